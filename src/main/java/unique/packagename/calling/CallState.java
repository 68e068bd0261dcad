/*
 * Enumerates six call states, declared in order from NONE to CLOSE.
 */
package unique.packagename.calling;

public enum CallState
{
	NONE, RINGING, DIALING, ACTIVE, STOP, CLOSE;
}
