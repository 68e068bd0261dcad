/*
 * Holds the shared state of one SIP call: remote URI, id, direction, a numeric state, hold and
 * video flags, and start, connect and end times. Subclasses do the signaling through the abstract
 * methods, while setState does the bookkeeping. Reaching CONFIRMED stamps the connect time.
 * Reaching DISCONNECTED stamps the end time, writes a call-log entry and, for missed incoming
 * calls, raises a notification. The state codes are the ones stateName prints.
 */
package com.jalvatra.calling;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;

import java.util.Calendar;
import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.util.Notifications;

public abstract class AbstractSipCall implements SipCall {
    /**
     * Must be set, with a non-null user part, before the call enters DISCONNECTED, because
     * setState reads remoteUri.user at that point.
     */
    public SipUri remoteUri;
    public int callId;
    boolean videoRequested;
    boolean videoStarted;
    boolean videoAccepted;
    /**
     * One of the codes stateName names. Change it through setState so that timing, logging and
     * onStateChanged run.
     */
    int state;
    protected int errorCode;
    boolean held;
    /**
     * Latches true on the first entry into CONFIRMED and is never cleared. The call-log type
     * therefore depends on whether the call was ever confirmed, not on the state just before it
     * disconnected.
     */
    private boolean confirmed;
    int direction;
    /**
     * Epoch milliseconds. For connectTime and endTime, 0 means that point has not been reached
     * yet.
     */
    private long startTime;
    private long connectTime;
    private long endTime;

    /**
     * Direction codes: 0 incoming, 1 outgoing, 2 push (incoming through the parking number).
     * Only 0 starts in EARLY; start time is taken at construction, so call-log entries date from object creation.
     */
    protected AbstractSipCall(int type) {
        // direction 0 starts in EARLY (3), every other direction in IDLE (0)
        state = type == 0 ? 3 : 0;
        direction = type;
        held = false;
        startTime = Calendar.getInstance().getTimeInMillis();
        connectTime = 0;
        endTime = 0;
    }

    @Override
    public final int getDirection() {
        return direction;
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final boolean isEarly() {
        return state == 3;
    }

    @Override
    public final boolean isConfirmed() {
        return state == 5;
    }

    @Override
    public final boolean isDisconnected() {
        return state == 6;
    }

    @Override
    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public final int getErrorCode() {
        // Codes below 400 are reported as 0. For example, 200 gives 0, while 486 is returned as
        // 486.
        return errorCode >= 400 ? errorCode : 0;
    }

    @Override
    public final SipUri getRemoteUri() {
        return remoteUri;
    }

    @Override
    public final boolean isIncoming() {
        return direction == 0 || direction == 2;
    }

    @Override
    public final boolean isOutbound() {
        return direction == 1;
    }

    @Override
    public final boolean isHeld() {
        return held;
    }

    @Override
    public final long getConnectTime() {
        return connectTime;
    }

    public abstract void hangup();

    public abstract int makeCall() throws SipException;

    abstract void transfer(SipUri uri) throws SipException;

    public abstract int accept(boolean acceptVideo);

    /**
     * The base version only updates the field and never throws. The subclass override does the
     * signaling first and then calls this.
     */
    public void setHeld(boolean held) throws SipException {
        if (this.held != held) {
            this.held = held;
        }
    }

    abstract void sendInfo(String mimeType, String body);

    @Override
    public final void setState(int state) {
        int oldState = this.state;
        // Setting the current state again is a no-op: no timestamps, no log entry and no
        // onStateChanged call.
        if (oldState != state) {
            this.state = state;

            if (this.state == 5) {
                // Overwritten each time the state re-enters CONFIRMED, so the logged duration
                // counts from the latest confirmation.
                connectTime = Calendar.getInstance().getTimeInMillis();
                confirmed = true;
            } else if (this.state == 6) {
                endTime = Calendar.getInstance().getTimeInMillis();

                // Incoming and push calls log as received (0) or missed (2), outgoing ones as
                // outgoing (1) or unanswered (3).
                final int type;
                if (isIncoming()) {
                    type = confirmed ? 0 : 2;
                } else {
                    type = confirmed ? 1 : 3;
                }
                final String number = remoteUri.user;
                // Numbers whose user part starts with this prefix get no call-log entry, but they
                // can still raise the missed-call notification below.
                if (!number.startsWith("88881")) {
                    int time = 0;
                    // A call that was never confirmed keeps connectTime at 0 and is logged with a
                    // duration of 0 seconds.
                    if (connectTime != 0) {
                        if (endTime != 0) {
                            // Whole seconds, truncated. For example, connected at 10,000 ms and
                            // ended at 75,500 ms gives 65,500 / 1000 = 65.
                            time = (int) ((endTime - connectTime) / 1000);
                        } else {
                            time = (int) ((Calendar.getInstance().getTimeInMillis() - connectTime) / 1000);
                        }
                    }
                    VippieApplication.getCallLog().logCall(remoteUri, type, time, new Date(startTime));
                }
                // An unconfirmed incoming or push call is missed and raises a notification.
                if (type == 2) {
                    Notifications.showMissedCallNotification(VippieApplication.getContext(), remoteUri.displayName);
                }
            }
            // Runs after the timestamps, log entry and notification are handled, and receives both
            // the old and the new state.
            onStateChanged(oldState, this.state);
        }
    }

    protected static void onStateChanged(int old, int current) {
        String.format("AbstractSipCall onStateChanged %s->%s", AbstractSipCall.stateName(old), AbstractSipCall.stateName(current));
        Log2.debug();
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" when no remote URI is set, instead of throwing.
        return "SipCall(number=" + String.valueOf(remoteUri) + " state=" + stateName(state) + ")";
    }

    /**
     * Any code outside 0 to 7 maps to "INVALID!!!".
     */
    public static String stateName(int state) {
        switch (state) {
            case 0:
                return "IDLE";
            case 1:
                return "CALLING";
            case 2:
                return "INCOMING";
            case 3:
                return "EARLY";
            case 4:
                return "CONNECTING";
            case 5:
                return "CONFIRMED";
            case 6:
                return "DISCONNECTED";
            case 7:
                return "TRANSFERING";
            default:
                return "INVALID!!!";
        }
    }

    @Override
    public final boolean isVideoRequested() {
        return videoRequested;
    }

    @Override
    public final int getCallId() {
        return callId;
    }

    @Override
    public final void setVideoAccepted(boolean accepted) {
        videoAccepted = accepted;
    }

    @Override
    public final boolean isVideoAccepted() {
        return videoAccepted;
    }

    @Override
    public final void setVideoStarted(boolean started) {
        videoStarted = started;
    }

    @Override
    public final boolean isVideoStarted() {
        return videoStarted;
    }

    abstract void release() throws SipException;
}
