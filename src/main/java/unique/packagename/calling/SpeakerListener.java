/*
 * Callback told whether the speakerphone is now on.
 */
package unique.packagename.calling;

public abstract interface SpeakerListener
{
	public abstract void onSpeakerChanged(boolean speakerOn);
}
