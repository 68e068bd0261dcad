/*
 * Receives PushSocialContent's call, video call and free SMS button clicks.
 */
package unique.packagename.push.widget;

public interface SocialContentListener {
	void onCall();
	void onVideoCall();
	void onFreeSms(String callerLogin, String calledDisplayName);
}
