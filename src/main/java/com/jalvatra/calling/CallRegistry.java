/*
 * Keeps the live calls in a HashMap keyed by call id and reports each change to the single
 * CallListener given at construction. Calls can be looked up by id or by remote URI, have their
 * video flags set by URI, and be moved to a new id. Lookups by URI scan every stored call.
 */
package com.jalvatra.calling;

import android.util.Log;

import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.SipUri;

import java.util.HashMap;
import java.util.Map;

public final class CallRegistry {

    CallListener listener;
    Map<Integer, SipCall> callsById = new HashMap<>();

    public CallRegistry(CallListener listener) {

        this.listener = listener;
    }

    public final void addCall(SipCall call) {
        // A call added under an id that is already in use replaces the earlier one, and no removal
        // is reported for it.
        callsById.put(call.getCallId(), call);
        listener.onCallAdded(call);
        // Sent right after onCallAdded. For example, adding a second call passes multiple as true,
        // because the size is checked after insertion.
        listener.onCallStateChanged(call, call.getState(), callsById.size() > 1);
    }

    public final SipCall getCallById(int id) {
        return callsById.get(id);
    }

    public final SipCall getCallByUri(SipUri sipUri) {

        SipCall call = null;
        // Returns the first matching call in HashMap iteration order, which is unspecified when
        // several calls share a URI. Returns null when nothing matches. Every stored call needs a
        // non-null remote URI, because equals is called on it.
        for (SipCall entryCall : callsById.values()) {
            if (entryCall.getRemoteUri().equals(sipUri)) {
                call = entryCall;
                break;
            }
        }
        return call;
    }

    public final void setCallFlag(SipUri sipUri, int flag, boolean value) {

        SipCall sipCall = this.getCallByUri(sipUri);
        if (sipCall != null) {
            switch (flag) {
                case RequestType.VIDEO_STARTED:
                    sipCall.setVideoStarted(value);
                    break;
                case RequestType.VIDEO_ACCEPTED:
                    sipCall.setVideoAccepted(value);
                    break;
                // Flag values other than the two video flags change nothing, but onCallUpdated is
                // still sent.
                default:
                    break;
            }
            listener.onCallUpdated(sipCall);
        }
    }

    public final void relocateCallId(int oldCallId, int newCallId) {
        SipCall call = callsById.remove(oldCallId);
        if (call != null) {
            new StringBuilder("relocateCallId old:").append(oldCallId).append(" newCallId:").append(newCallId);
            // Any call already stored under newCallId is overwritten.
            callsById.put(newCallId, call);
            listener.onCallIdRelocated(oldCallId, newCallId);
        } else {
            // On failure the listener is not notified and the map is left unchanged.
            Log.w("SipRTCClient", "relocateCallId failed! from old:" + oldCallId + " newCallId:" + newCallId);
        }
    }
}
