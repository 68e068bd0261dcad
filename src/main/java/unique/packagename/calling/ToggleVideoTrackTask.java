/*
 * Turns local video sending on or off on the primary connection. Turning it off only mutes the
 * existing track. Turning it on unmutes the track, sends an ICE-restart offer when the peer had
 * rejected video, or adds a new track and sends a fresh offer for audio and video when the stream
 * had none.
 */
package unique.packagename.calling;

import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

final class ToggleVideoTrackTask implements Runnable {

    final PeerConnectionClient owner;
    final boolean enabled;

    ToggleVideoTrackTask(PeerConnectionClient peerConnectionClient, boolean enabled) {
        this.owner = peerConnectionClient;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        if (owner.peerConnection == null || owner.hasError) {
            return;
        }
        final MediaStream stream = owner.peerConnection.getFirstStream();
        if (enabled) {
            if (stream.hasVideoTrack()) {
                // Because the peer refused video in its last answer, unmuting alone sends nothing;
                // a new offer renegotiates it, and the flag is cleared so the next enable just
                // unmutes.
                if (owner.videoPausedByPeer) {
                    // Local video stream is off, turn it on by createOffer with VideoTrack
                    owner.localVideoTrack.setEnabled(true);
                    // SENDING_REINVITE marks this offer as a renegotiation of the call already in
                    // progress.
                    owner.peerConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);
                    MediaConstraints constraints = PeerConnectionClient.createOfferConstraints(true, true);
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
                    owner.peerConnection.createOffer(constraints);
                    owner.videoPausedByPeer = false;
                } else {
                    // Local video not paused by Peer, just enable the track
                    owner.localVideoTrack.setEnabled(true);
                }
            } else {
                // start media renegotiation
                stream.addTrack(owner.createLocalVideoTrack());
                // The track added above comes from createLocalVideoTrack, either cached or newly
                // built, and the offer then asks for both audio and video.
                owner.peerConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);
                MediaConstraints constraints = PeerConnectionClient.createOfferConstraints(true, true);
                owner.peerConnection.createOffer(constraints);
            }
        } else if (stream.hasVideoTrack()) {
            // The track stays in the stream, so turning video back on needs no renegotiation
            // unless the peer has paused video.
            owner.localVideoTrack.setEnabled(false);
        }
    }
}
