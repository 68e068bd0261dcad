/*
 * Finishes answering a call that arrived on the second connection, once the primary call has
 * reached local hold. It reads the call id and video flag from the task that scheduled it. It then
 * swaps the two connections so the answered call becomes primary. Finally it matches the local
 * video track to the flag and either creates an SDP answer or passes a push call to the listener.
 */
package unique.packagename.calling;

import android.util.Log;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

// Swaps the connections, then answers the call on the new primary connection
final class ApplyCallStateAfterHoldTask implements Runnable {
    final ApplyCallStateTask outer;

    ApplyCallStateAfterHoldTask(ApplyCallStateTask applyCallStateTask) {
        this.outer = applyCallStateTask;
    }

    @Override
    public final void run() {
        final PeerConnectionClient owner = outer.owner;
        final int callId = outer.callId;
        final boolean videoEnabled = outer.videoEnabled;

        // After the swap the answered call sits in the primary slot, so the null and error check
        // below tests that call.
        owner.swapConnections();
        if (owner.peerConnection == null || owner.hasError) {
            return;
        }
        final PeerConnection peerConnection = owner.getConnectionById(callId);

        final PeerConnection.SignalingState signalingState = peerConnection.signalingState();
        final MediaStream mediaStream = peerConnection.getFirstStream();

        if (videoEnabled) {
            if (!mediaStream.hasVideoTrack()) {
                mediaStream.addTrack(owner.createLocalVideoTrack());
            }
        } else if (mediaStream.hasVideoTrack()) {
            mediaStream.removeTrack(owner.localVideoTrack);
        }
        // An answer can only be created after a remote offer has been set; a push call has no
        // offer yet, so the listener answers it instead.
        if (PeerConnection.SignalingState.HAVE_REMOTE_OFFER.equals(signalingState)) {
            peerConnection.createAnswer(PeerConnectionClient.createOfferConstraints(true, videoEnabled));
        } else if (peerConnection.getCallState() == PeerConnection.CallState.PUSH) {
            owner.events.answerPushCall(callId, videoEnabled);
        } else {
            Log.w("PCRTCClient", "cannot answer without remote offer. Current state:" + signalingState);
        }
    }
}
