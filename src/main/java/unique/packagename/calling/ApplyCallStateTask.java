/*
 * Answers a call on the executor thread, with or without local video. When the id belongs to the
 * second connection, it puts the primary call on hold and defers the rest to
 * ApplyCallStateAfterHoldTask, which runs on the LOCAL_HOLD event. Otherwise it adds or removes
 * the local video track on the first stream, then answers a pending remote offer or passes a push
 * call to the listener.
 */
package unique.packagename.calling;

import android.util.Log;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

final class ApplyCallStateTask implements Runnable {

    /**
     * These three fields are also read by ApplyCallStateAfterHoldTask, which finishes the work for
     * a call on the second connection.
     */
    final int callId;
    final boolean videoEnabled;
    final PeerConnectionClient owner;

    ApplyCallStateTask(PeerConnectionClient peerConnectionClient, int callId, boolean videoEnabled) {
        this.owner = peerConnectionClient;
        this.callId = callId;
        this.videoEnabled = videoEnabled;
    }

    @Override
    public final void run() {
        if (owner.peerConnection == null) {
            return;
        } else if (owner.peerConnection.getCallId() != callId) {
            if ((owner.secondPeerConnection != null) && (owner.secondPeerConnection.getCallId() == callId)) {
                // The hold offer goes out first; the answer is finished only when the LOCAL_HOLD
                // event fires on the executor.
                owner.holdCall(true);
                // Once the primary call is on hold, answer on the second connection
                owner.executor.runOnEvent(PeerConnection.CallState.LOCAL_HOLD.name(), new ApplyCallStateAfterHoldTask(this));
            }
            return;
        }
        if (owner.peerConnection == null || owner.hasError) {
            return;
        }
        final PeerConnection peerConnection = owner.getConnectionById(callId);

        final PeerConnection.SignalingState signalingState = peerConnection.signalingState();
        final MediaStream mediaStream = peerConnection.getFirstStream();

        // A track is added only when the stream has none yet, so answering twice with video does
        // not add a second one.
        if (videoEnabled) {
            if (!mediaStream.hasVideoTrack()) {
                mediaStream.addTrack(owner.createLocalVideoTrack());
            }
        } else if (mediaStream.hasVideoTrack()) {
            mediaStream.removeTrack(owner.localVideoTrack);
        }
        // Example: with video on and state HAVE_REMOTE_OFFER, the constraints ask to receive both
        // audio and video.
        if (PeerConnection.SignalingState.HAVE_REMOTE_OFFER.equals(signalingState)) {
            peerConnection.createAnswer(PeerConnectionClient.createOfferConstraints(true, videoEnabled));
        } else if (peerConnection.getCallState() == PeerConnection.CallState.PUSH) {
            owner.events.answerPushCall(callId, videoEnabled);
        } else {
            Log.w("PCRTCClient", "cannot answer without remote offer. Current state:" + signalingState);
        }
    }
}
