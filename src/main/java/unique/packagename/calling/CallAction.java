/*
 * Command with a single execute method, run whenever its holder chooses.
 */
package unique.packagename.calling;

interface CallAction
{
	public abstract void execute();
}
