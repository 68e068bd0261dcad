// Stand-in for the callback interface of the native PJSIP wrapper library (not available on the JVM).
package com.jalvatra.pjsipwrapper;

public interface PJSIPWrapperListener {

	void onRegistrationStateChanged(int status, String statusText);

	void onIncomingCall(int callId, String callUri, boolean isVideo);

	void onCallStateChanged(int callId, int callState, int statusCode, String statusText);

	void onMessageReceived(String from, String contentType, String message, String confirmationId);

	void onMessageSendStatus(String to, String confirmationId, int statusCode);

	void onMediaStateChanged(int callId, int audioState);

	void onVideoModeChanged(int callId, int isVideoCallRequested);

	void onRemoteVideoOffer(int callId);

	void onMwi(String body);

	void onPresence(String jid, int status, String statusName);

	void onPresenceSubscriptionRequest(String from);

	void onPresenceNotify(String body, String from);

	void onSipInfo(String from, String body);

	void onAccountsMessage();
}
