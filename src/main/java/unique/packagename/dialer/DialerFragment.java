/*
 * Base dialer screen that inflates the dialer layout and turns SIP registration and call-state
 * events into empty protected hooks for subclasses to override. Registration events are listened
 * to from onCreate until onDestroy, while call-state events are listened to only between onResume
 * and onPause. The launching intent's action decides whether callNumber may start an internal
 * call: with "ACTION_GET_NUMBER" only emergency numbers are dialled.
 */
package unique.packagename.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.CallStateListener;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipListener;
import com.jalvatra.sip.SipUri;

import unique.packagename.BaseScreenFragment;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.registration.CountryCodeResolver;
import unique.packagename.sip.SipContactsSync;

/**
 * This class contain basic functionality for dialer screen.
 */
public abstract class DialerFragment extends BaseScreenFragment {
	/**
	 * Fetched from VippieApplication in onCreate, so it is null before then; every lifecycle
	 * method after onCreate relies on it.
	 */
	SipAccount sipManager;
	/**
	 * True when the screen was opened with "ACTION_GET_NUMBER"; it then stops callNumber from
	 * placing non-emergency calls.
	 */
	private boolean loginAsCallAction = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialer, container, false);
        
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 
    	 sipManager= VippieApplication.getSipManager();
    	 sipManager.addListener(registrationListener);
	 }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final Activity context = getActivity();
		Intent intent = context.getIntent();
		
		// The flag is reset only when the intent carries an action, so an intent without an action
		// leaves the previous value unchanged.
		if(intent.getAction()!=null){
			loginAsCallAction = false;
			if(intent.getAction().equals("ACTION_GET_NUMBER")){
				Log2.info();
				loginAsCallAction = true;
			}
		}
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();	
		
		// Registered only while resumed, so hidden fragments get no answered, held or failed
		// callbacks.
		sipManager.getCallMonitor().addListener(callStateListener);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		sipManager.getCallMonitor().removeListener(callStateListener);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Undoes the addListener call in onCreate; dropping it would leave the manager holding the
		// listener after this fragment is destroyed.
		sipManager.removeListener(registrationListener);
	}
	
	/**
	 * Emergency numbers take precedence and always go through VippieApplication.callNumber, even
	 * when the screen was opened to pick a number.
	 */
	protected final void callNumber(String number) {	
		if(EmergencyNumbers.isEmergencyNumber(number))
	    	VippieApplication.callNumber(number);
		else{
			// When loginAsCallAction is true a non-emergency number starts no call at all.
			if(!loginAsCallAction){
				CountryCodeResolver.matchesPhonePattern(number);
				// The user part is the literal "int" followed by the normalized number, and the
				// number as typed is passed as well.
				SipUri sipUri = SipUri.create("int" + SipContactsSync.normalizeNumber(number), "", number, "");
				CallActivity.startInternalCall(getActivity(),sipUri);				
			}
		}
	}
//	Listeners:
	
	// SIP REGISTRATION LISTENER
				
	private SipListener registrationListener = new SipListener() {
		// Each override only forwards to the matching protected hook; onRegistering and onStopped
		// are ignored, and onCallEnd drops its code and errorCode.
		@Override
		public final void onRegistered() {
			onSipRegistered();
		}
		@Override
		public final void onRegistering() {}
		@Override
		public final void onUnregistered() {
			onSipUnregistered();
		}
		@Override
		public final void onCallStart() {
			onCallStarted();
		}
		@Override
		public final void onCallEnd(int code, int errorCode) {
			onCallEnded();
		}
		@Override
		public final void onStopped() {}
	};
	
	/**
	 * Empty defaults, so subclasses override only the events they handle.
	 */
	protected void onSipRegistered() {}
	
	protected void onSipUnregistered() {}
	
	protected void onCallStarted() {}
	
	protected void onCallEnded() {}
	
	// CALL STATE LISTENER
	
	private CallStateListener callStateListener = new CallStateListener() {
		@Override
		public final void onAnswered() {
			onCallAnswered();
		}
		@Override
		public final void onHeld() {
			onCallHeld();
		}
		@Override
		public final void onFailed() {
			onCallFailed();
		}		
	};
	
	protected void onCallAnswered() {}
	
	protected void onCallHeld() {}
	
	protected void onCallFailed() {}
	
	// ON CLICK LISTENER
	
	public void nop(View v){}
	
}
