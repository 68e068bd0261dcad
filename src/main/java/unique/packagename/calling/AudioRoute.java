/*
 * Lists three audio outputs: speakerphone, wired headset and earpiece.
 */
package unique.packagename.calling;

public enum AudioRoute
{
	SPEAKER_PHONE, WIRED_HEADSET, EARPIECE;
}
