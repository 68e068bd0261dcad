/*
 * Concrete call that hands signaling to static SipService operations: placing, accepting, hanging
 * up, transferring, holding, releasing and sending INFO bodies, all addressed by callId. Service
 * failures are wrapped in SipException, except in sendInfo, which only logs them. Local state
 * still moves through the inherited setState, so hangup ends in DISCONNECTED and triggers the
 * call-log handling.
 */
package com.jalvatra.calling;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;

import unique.packagename.service.SipService;

public class PjSipCall extends AbstractSipCall {
    public SipService sipService;


    public PjSipCall(SipService sipService, SipUri remoteUri, boolean videoRequested) {
        // Creates a push call with no id yet. callId stays -1 until makeCall stores the id that
        // the service returns.
        this(sipService, -1, remoteUri, 2, videoRequested);
    }

    public PjSipCall(SipService sipService, int callID, SipUri uri, int direction, boolean videoRequested) {
        super(direction);
        this.sipService = sipService;
        this.callId = callID;
        this.remoteUri = uri;
        this.videoRequested = videoRequested;
        // Only outgoing calls start with video marked as started when video is requested. Other
        // directions set it later in accept.
        if (direction == 1) {
            this.videoStarted = videoRequested;
        }
    }

    @Override
    public String toString() {
        return String.format("SipCall uri: %s id: %d state: %s type: %d, isVideoRequested: %b", remoteUri, callId, stateName(state), direction, videoRequested);
    }

    @Override
    public int makeCall() throws SipException {
        int id;
        try {
            new StringBuilder("SipCall making ").append(this.toString());
            Log2.debug();
            id = SipService.placeCall(remoteUri, videoRequested);
            // callId is stored before the negative check below, so a failing id such as -1 remains
            // in callId when the SipException is thrown.
            callId = id;
            Log2.info();
        } catch (Exception e) {
            throw new SipException(e);
        }
        if (id < 0) {
            throw new SipException("PJSipCall: id < 0");
        }
        return id;
    }

    @Override
    public int accept(boolean acceptVideo) {
        new StringBuilder("SipCall accepting with video:").append(acceptVideo).append(" call:").append(this);
        Log2.debug();
        if (!isDisconnected()) {
            // The video flags change only when the call requested video and the acceptance
            // includes it. A disconnected call is left untouched, yet its callId is still
            // returned.
            if (videoRequested && acceptVideo) {
                this.videoStarted = true;
                this.videoAccepted = true;
            }
            // Only incoming calls send an accept through the service; for outgoing calls this
            // updates the video flags alone.
            if (isIncoming()) {
                SipService.acceptCall(callId, acceptVideo);
            }
        }
        return callId;
    }

    @Override
    public void hangup() {
        new StringBuilder("SipCall ending ").append(this.toString());
        Log2.debug();
        // An outgoing call not yet answered is hung up, any other is destroyed; the state becomes
        // DISCONNECTED (writing the call-log entry) after the service is told.
        if (isOutbound() && !isDisconnected() && !isConfirmed()) {
            SipService.hangupCall(callId);
        } else {
            onStateChanged(5, state);
            SipService.destroyCall(callId);
        }
        this.setState(6);
    }

    @Override
    public final void transfer(SipUri uri) throws SipException {
        try {
            new StringBuilder("SipCall transfer to:").append(uri);
            Log2.debug();
            SipService.transferCall(callId, uri);
        } catch (Exception e) {
            throw new SipException(e);
        }
    }

    @Override
    public final void setHeld(boolean held) throws SipException {
        // The held field changes only after the service call succeeds. Any exception leaves it as
        // it was and surfaces as a SipException.
        if (this.held != held) {
            try {
                SipService.setHeld(callId, held);
                super.setHeld(held);
            } catch (Exception e) {
                throw new SipException(e);
            }
        }
    }

    @Override
    public final void release() throws SipException {
        try {
            SipService.releaseCall(callId);
        } catch (Exception e) {
            // The failure is logged first and then rethrown as a SipException.
            Log2.info(e);
            throw new SipException(e);
        }
    }
    @Override
    final void sendInfo(String mimeType, String body) {
        try {
            // callId is sent as a decimal string, so 7 becomes "7". Failures are logged and
            // swallowed, so the caller gets no error signal.
            SipService.sendInfo(mimeType, remoteUri, body, Integer.toString(callId));
        } catch (Exception e) {
            Log2.info(e);
        }
    }
}
