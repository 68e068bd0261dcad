/*
 * Places a call to user 9999 on the remote party's host, display name and port once accepted, and
 * hangs itself up if it is not accepted within 30 seconds. The constructor arms a Timer that runs
 * ParkingTimeoutTask. accept cancels that timer and then dials through SipService at once, or
 * leaves the dialing to a SipListener's onRegistered. callId stays -1 until placeCall stores the
 * id SipService returns.
 */
package unique.packagename.sip;

import android.content.Intent;

import com.jalvatra.calling.PjSipCall;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipListener;
import com.jalvatra.sip.SipUri;

import java.util.Timer;

import unique.packagename.VippieApplication;
import unique.packagename.service.SipService;

/** A call that dials the parking number 9999 on the remote host when accepted.
 * It hangs up by itself after 30 seconds if it is not accepted.
 */
public final class ParkingSipCall extends PjSipCall {
    private SipListener acceptListener;
    private String contextId;
    private Timer timeoutTimer;
    
    public ParkingSipCall(SipService service, SipUri to, String id, boolean incoming) {
        super(service, to, incoming);
        this.contextId = id;
        setState(3);
        timeoutTimer = new Timer(); 
        timeoutTimer.schedule(new ParkingTimeoutTask(this), (long) 30000);
    }


    /**
     * Always -1; dialing happens only through accept.
     */
    @Override
    public final int makeCall() {
        // Should use accept
        return -1;
    }    


    private void cancelTimeout() {
        if(timeoutTimer  != null) {
            timeoutTimer.cancel();
            // Nulling the field makes repeat calls from hangup and accept do nothing.
            timeoutTimer = null;
        }
    }

    @Override
    public final void hangup() {
        // Unregistering first stops a pending onRegistered from dialing after the hang-up.
        releaseAcceptListener();    
        super.hangup();
        Log2.debug();
        cancelTimeout();
        // Before it is accepted there is no SIP call to report a state: its disconnect is
        // broadcast here, as PJSIP's would be.
        if (callId == -1) {
            VippieApplication.getContext().sendBroadcast(new Intent("com.northeastvoip.ocy.CALLSTATE_CHANGED")
                    .setPackage(VippieApplication.getContext().getPackageName())
                    .putExtra("EXTRA_CALL_ID", -1).putExtra("EXTRA_CALLSTATE", 6));
        }
    }

    /** Accept the sip call
     * Places the parking call at once, or from a listener once it is notified
     */
    @Override
    public final int accept(final boolean incoming) {
        // Repeated accepts return the existing id instead of dialing again.
        if (callId != -1) {
            return callId;
        }
        // Cancelled before dialing so the timer cannot hang up an accepted call; on the deferred
        // path the wait therefore has no time limit.
        cancelTimeout();

        new StringBuilder("ParkingSipCall accept. Make parking call to:").append(remoteUri.getNumber());
        Log2.debug();

        final SipUri uri = SipUri.create("9999"
                , super.remoteUri.host, super.remoteUri.displayName, super.remoteUri.port);
        // Without a service or a current call id of 0 or more, -1 is returned and callId is set
        // later by the listener.
        if(sipService != null && SipService.getCurrentCallId() >= 0) {
            Log2.debug();
            return placeCall(incoming, uri);
        }
        else {
            Log2.debug();
            acceptListener = new SipListener() {
                @Override
                public void onRegistered() {
                    Log2.error();
                    placeCall(incoming, uri);
                    releaseAcceptListener();
                }
            };
            VippieApplication.getSipManager().addListener(acceptListener);
            return -1;
        }
    }

    /**
     * Setting callId makes later accepts return early and makes hangup skip its disconnect
     * broadcast.
     */
    int placeCall(final boolean incoming, final SipUri uri) {
        int id = SipService.makeCall(uri, incoming, contextId);
        callId = id;
        return callId;
    }

    void releaseAcceptListener() {
        if (acceptListener != null) {
            VippieApplication.getSipManager().removeListener(this.acceptListener);
            Log2.error();
        }
    }

    @Override
    public final String toString() {
        return "Parking" + super.toString();
    }
}
