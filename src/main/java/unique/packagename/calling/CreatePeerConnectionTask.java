/*
 * Builds a peer connection with DTLS-SRTP key agreement, ECDSA certificates and the given ICE
 * servers, then attaches a local stream. The index picks the starting state: 0 answers, 2 is a
 * push call, and any other value sends an offer. With no call yet, the connection becomes primary
 * and creates the shared audio track and a DTMF sender. Otherwise it becomes the second connection
 * and reuses that audio track; for index 1 it is then swapped into the primary slot.
 */
package unique.packagename.calling;

import android.opengl.EGLContext;
import android.util.Log;

import java.util.List;

import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

final class CreatePeerConnectionTask implements Runnable {

    final PeerConnectionClient owner;
    final EGLContext eglContext;
    final int index;
    final boolean withVideo;
    /**
     * Raw list of ICE servers, passed unchanged into the RTC configuration.
     */
    final List iceServers;

    CreatePeerConnectionTask(PeerConnectionClient peerConnectionClient, EGLContext eglContext, int index, boolean videoEnabled, List iceServers) {
        this.owner = peerConnectionClient;
        this.eglContext = eglContext;
        this.index = index;
        this.withVideo = videoEnabled;
        this.iceServers = iceServers;
    }

    @Override
    public final void run() {
        // The constraints are rebuilt on every run and kept on the client.
        owner.pcConstraints = new MediaConstraints();
        // Create peer connection constraints.
        owner.pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        // Relies on InitFactoryTask having run first; a missing factory or a reported error stops
        // here before any connection exists.
        if (owner.factory == null || owner.hasError) {
            Log.e("PCRTCClient", "Peerconnection factory is not created");
            return;
        }
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // Use ECDSA keys for the DTLS certificate.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        new StringBuilder("PCConstraints: ").append(owner.pcConstraints.toString());
        new StringBuilder("EGLContext: ").append(eglContext);
        owner.factory.setVideoHwAccelerationOptions(eglContext);

        // Example: index 0 gives SENDING_ANSWER, 2 gives PUSH, and 1 or 3 give SENDING_OFFER.
        PeerConnection.CallState initialState = index == 0 ? PeerConnection.CallState.SENDING_ANSWER :
            index == 2 ? PeerConnection.CallState.PUSH : PeerConnection.CallState.SENDING_OFFER;
        if (owner.peerConnection != null) {
            // A call already exists, create the second peer connection
            owner.secondPeerConnection = owner.factory.createPeerConnection(rtcConfig, owner.pcConstraints, new PCObserver(owner), initialState, new SDPObserver(owner));
            final MediaStream stream = owner.factory.createLocalMediaStream("ARDAMS1");
            // Only outgoing (1) and push (2) calls start with video; an answered call starts
            // audio-only and gets video from ApplyCallStateTask.
            if (withVideo && (index == 1 || index == 2)) {
                final VideoTrack localVideoTrack = owner.createLocalVideoTrack();
                // Without a camera there is no track to add.
                if (localVideoTrack != null) {
                    // createLocalVideoTrack returns the cached track when one exists, so disabling
                    // it here also disables the track object used by the primary connection.
                    localVideoTrack.setEnabled(false);
                    stream.addTrack(localVideoTrack);
                }
            }
            // Reuses the audio track that the primary branch created, so a primary connection must
            // have been built by this task earlier.
            stream.addTrack(owner.localAudioTrack);
            owner.secondPeerConnection.addStream(stream);
            if (index == 1) {
                // A new outgoing second call takes the primary slot, and the earlier call moves to
                // the second slot.
                owner.swapConnections();
            }
        } else {
            // Primary peer connection for audio and video
            owner.peerConnection = owner.factory.createPeerConnection(rtcConfig, owner.pcConstraints, new PCObserver(owner), initialState, new SDPObserver(owner));
            final MediaStream mediaStream = owner.factory.createLocalMediaStream("ARDAMS");
            if (withVideo && (index == 1 || index == 2)) {
                mediaStream.addTrack(owner.createLocalVideoTrack());
            }
            // The audio track is created only here, once per primary connection, and is shared
            // with any second connection.
            owner.localAudioTrack = owner.factory.createAudioTrack("ARDAMSa0", owner.factory.createAudioSource(new MediaConstraints()));
            mediaStream.addTrack(owner.localAudioTrack);
            owner.peerConnection.addStream(mediaStream);
            // DTMF is sent on this audio track; SendDtmfTask always uses the primary connection.
            owner.peerConnection.createDtmfSender(mediaStream.getAudioTrack());
        }
    }
}
