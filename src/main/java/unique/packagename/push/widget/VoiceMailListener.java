/*
 * Receives PushVoiceMailContent's listen, free call and free SMS button clicks.
 */
package unique.packagename.push.widget;

public interface VoiceMailListener {
	void onListen();
	void onFreeSms(String callerLogin, String calledDisplayName);
	void onFreeCall();
}
