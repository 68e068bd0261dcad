/*
 * Receives the actions a user takes on PushMessageContent: reply focus, message tap, reply send,
 * voice and video call.
 */
package unique.packagename.push.widget;

public interface MessageContentListener {

	void onReplyFocus();
	void onMessageClick(int messageType, String callerDisplayName, String callerLogin);
	void onSendReply(String callerLogin, String calledDisplayName, String replyText);
	void onCall();
	void onVideoCall();
}
