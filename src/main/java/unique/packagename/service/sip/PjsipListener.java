/*
 * Turns callbacks from the native SIP wrapper into Android Intents so the rest of the app hears
 * about registration, calls, media, messages, presence and INFO events. Most callbacks build an
 * Intent through appIntent, add the callback's arguments as extras and broadcast it. An incoming
 * call instead starts the call activity directly. It shares static state with PjsipManager: it
 * reads appContext, which setContext supplies, and writes registrationState.
 * PjsipManager.initialize installs an instance with PJSIPWrapper.setListener, and shutdown removes
 * it.
 */
package unique.packagename.service.sip;

import android.content.Intent;

import com.jalvatra.log.Log2;
import com.jalvatra.pjsipwrapper.PJSIPWrapperListener;
import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;

import unique.packagename.VippieApplication;

final class PjsipListener implements PJSIPWrapperListener{

	@Override
	public void onRegistrationStateChanged(int status, String statusText) {
		// Written before the broadcast goes out, so code that reads PjsipManager.registrationState
		// while handling the broadcast already sees the new status.
		PjsipManager.registrationState = status;
		
		Intent regstateChangedIntent = 
				appIntent("com.northeastvoip.ocy.REGSTATE_CHANGED");
		regstateChangedIntent.putExtra(
				"EXTRA_REGSTATE", 
				status);
		
		regstateChangedIntent.putExtra(
				"EXTRA_REGSTATE_INFO", 
				statusText);
	
		// A null context means setContext has not run yet; the event is dropped, not queued.
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(regstateChangedIntent);
		
	}

	@Override
	public void onIncomingCall(int callId, String callUri, boolean isVideo) {
		// An incoming call opens the call screen directly rather than broadcasting, so the UI
		// comes up even when no receiver is listening.
		Intent intent = new Intent(PjsipManager.appContext, CallActivity.getActivityClass());
			
		// NEW_TASK is needed because Android requires it to start an activity from a non-Activity
		// context. CLEAR_TOP reuses an existing call activity and removes any activities stacked
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("EXTRA_CALL_ID", callId);
		// Receivers get a parsed SipUri rather than the raw string the wrapper passed in.
		intent.putExtra("EXTRA_CALL_URI", SipUri.parse(callUri));
		intent.putExtra("EXTRA_CALL_TYPE", 0);
		intent.putExtra("EXTRA_CALL_VIDEO", isVideo);
		PjsipManager.appContext.startActivity(intent);
	}

	@Override
	public void onCallStateChanged(int callId, int callState, int statusCode, String statusText) {
		Intent callstateChangedIntent = 
				appIntent("com.northeastvoip.ocy.CALLSTATE_CHANGED");
		
		callstateChangedIntent.putExtra(
				"EXTRA_CALL_ID", 
				callId);
		
		callstateChangedIntent.putExtra(
				"EXTRA_CALLSTATE", 
				callState);
		
		callstateChangedIntent.putExtra(
				"EXTRA_STATUS", 
				statusCode);
		
		callstateChangedIntent.putExtra(
				"EXTRA_STATUS_INFO", 
				statusText);
		
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(callstateChangedIntent);
		// The call monitor is notified directly after the broadcast and runs on the callback's
		// thread. It is reached even when no context is set and the broadcast was skipped.
		VippieApplication.getSipManager().getCallMonitor().onCallState(callState, statusCode);
	}

	@Override
	public void onMessageReceived(String from, String contentType, String message,
			String confirmationId) {
		Intent messageReceivedIntent = appIntent(
				"com.northeastvoip.ocy.MESSAGE_RECEIVED");
		
		messageReceivedIntent.putExtra(
				"EXTRA_MESSAGE_FROM", 
				from);
		
		messageReceivedIntent.putExtra(
				"EXTRA_CONTENT_TYPE", 
				contentType);
		
		messageReceivedIntent.putExtra(
				"EXTRA_MESSAGE_BODY", 
				message);
		
		messageReceivedIntent.putExtra(
				"EXTRA_MESSAGE_ID", 
				confirmationId);
		
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(messageReceivedIntent);
	}

	@Override
	public void onMessageSendStatus(String to, String confirmationId, int statusCode) {
		
		Intent messageSendStatusIntent = appIntent(
				"com.northeastvoip.ocy.MESSAGE_SEND_STATUS");
		
		messageSendStatusIntent.putExtra(
				"EXTRA_MESSAGE_TO", 
				to);
		
		messageSendStatusIntent.putExtra(
				"EXTRA_MESSAGE_CONFIRMATION_ID", 
				confirmationId);
		
		messageSendStatusIntent.putExtra(
				"EXTRA_STATUS", 
				statusCode);
		
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(messageSendStatusIntent);
		
	}

	@Override
	public void onMediaStateChanged(int callId, int audioState) {
		Intent mediastateChangedIntent = 
				appIntent("com.northeastvoip.ocy.MEDIASTATE_CHANGED");
		
		mediastateChangedIntent.putExtra(
				"EXTRA_CALL_ID", 
				callId);
		
		mediastateChangedIntent.putExtra(
				"EXTRA_AUDIO_MEDIA_STATE", 
				audioState);
	
		
		if(PjsipManager.appContext != null)
		PjsipManager.appContext.sendBroadcast(mediastateChangedIntent);
	}

	@Override
	public void onVideoModeChanged(int callId, int isVideoCallRequested) {
		Intent videoModeChangedIntent = 
				appIntent("com.northeastvoip.ocy.VIDEOMODE_CHANGED");
		
		videoModeChangedIntent.putExtra(
				"EXTRA_CALL_ID", 
				callId);
		
		videoModeChangedIntent.putExtra(
				"EXTRA_IS_VIDEO_CALL_REQUESTED", 
				isVideoCallRequested);
		
		if(PjsipManager.appContext != null)
		PjsipManager.appContext.sendBroadcast(videoModeChangedIntent);
	}

	@Override
	public void onRemoteVideoOffer(int callId) {
		Intent intent = appIntent("com.northeastvoip.ocy.INTENT_REMOTE_VIDEO_OFFER");
		intent.putExtra("EXTRA_CALL_ID", callId);
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(intent);
	}
	
	@Override
	public void onMwi(String body) {
		Intent intent = appIntent("com.northeastvoip.ocy.MWI");
		intent.putExtra("EXTRA_MESSAGE_BODY", body);
		
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(intent);
	}
	
	@Override
	public void onPresence(String jid, int status, String statusName) {
		Intent intent = appIntent("com.northeastvoip.ocy.SIP_PRESENCE");
		intent.putExtra("EXTRA_URI", jid);
		intent.putExtra("EXTRA_STATUS", status);
		intent.putExtra("EXTRA_STATUS_INFO", statusName);
		
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(intent);
	}
	
	@Override
	public void onPresenceSubscriptionRequest(String from){
		Intent intent = appIntent("com.northeastvoip.ocy.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
		intent.putExtra("EXTRA_URI", from);
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(intent);
	}
	
	@Override
	public void onPresenceNotify(String body, String from){
		Intent intent = appIntent("com.northeastvoip.ocy.SIP_PRESENCE_NOTIFY");
		intent.putExtra("EXTRA_CONTENT_TYPE", body);
		intent.putExtra("EXTRA_CONTENT", from);
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(intent);
	}
	
	@Override
	public void onSipInfo(String from, String body){
		Log2.debug();
		Intent intent = appIntent("com.northeastvoip.ocy.SIP_INFO_MSG");
		intent.putExtra("EXTRA_URI", from);
		intent.putExtra("EXTRA_SIP_INFO_BODY", body);
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(intent);
	}
	
	@Override
	public void onAccountsMessage() {
		Log2.debug();
		Intent intent = appIntent("com.northeastvoip.ocy.SIP_ACOUNTS_MSG");
		if(PjsipManager.appContext != null)
			PjsipManager.appContext.sendBroadcast(intent);
	}

	/**
	 * Ties the action to this app's package when a context is known, so only the app's own
	 * receivers get the broadcast. Without a context the intent stays implicit, but every caller
	 * then skips sending it.
	 */
	private static Intent appIntent(String action) {
		Intent intent = new Intent(action);
		if (PjsipManager.appContext != null)
			intent.setPackage(PjsipManager.appContext.getPackageName());
		return intent;
	}
}
