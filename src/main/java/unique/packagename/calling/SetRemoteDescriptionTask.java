/*
 * Applies a remote SDP to the connection for a call id, rewriting the SDP first. If the connection
 * already holds a remote description whose audio fingerprint differs, the connection is disposed
 * and the SDP goes to the listener instead. Otherwise filters adjust transport profiles, the opus
 * clock, ICE candidates and bitrates, and the result is set as the remote description. An answer
 * is created for an offer when asked, and an answer to our own offer reports whether the peer's
 * video is on.
 */
package unique.packagename.calling;

import org.webrtc.MediaSdp;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

final class SetRemoteDescriptionTask implements Runnable {

    final int callId;
    final SessionDescriptionParser parser;
    final boolean createAnswer;
    final PeerConnectionClient owner;

    SetRemoteDescriptionTask(PeerConnectionClient peerConnectionClient, int callId, SessionDescriptionParser parser, boolean createAnswer) {
        this.owner = peerConnectionClient;
        this.callId = callId;
        this.parser = parser;
        this.createAnswer = createAnswer;
    }

    @Override
    public final void run() {
        // Set once the connection has been disposed, so the rest of the method is skipped.
        boolean refreshConnection = false;
        PeerConnection peerConnection = owner.getConnectionById(callId);
        if (peerConnection != null) {
            SessionDescription description = peerConnection.getRemoteDescription();
            if (description != null) {
                MediaSdp remoteAudioSdp = SessionDescriptionParser.parseSdp(description.description).getAudioSdp();
                // If either side has no audio section, the same placeholder is compared, so two
                // descriptions without audio count as matching.
                String fingerprint1 = remoteAudioSdp != null ? remoteAudioSdp.getFingerprint() : "";
                MediaSdp newAudioSdp = parser.getAudioSdp();
                String fingerprint2 = newAudioSdp != null ? newAudioSdp.getFingerprint() : "";
                // A different fingerprint means the peer presents another DTLS certificate, so the
                // existing connection is disposed and the listener receives the new SDP to handle.
                if (!(fingerprint1).equals(fingerprint2)) {
                    if (peerConnection.hasAnyStreams()) {
                        peerConnection.removeStream(peerConnection.getFirstStream());
                    }
                    peerConnection.dispose();
                    refreshConnection = true;
                    owner.events.onSdpReceived(callId, parser);
                }
            }
        }
        if (peerConnection != null && !refreshConnection) {
            // Adjust the remote SDP before applying it
            SessionDescriptionParser.FilterBuilder sdpFilter = parser.getFilterBuilder();
            SessionDescription sdp = parser.getDescription();
            // An offer's plain RTP/AVP becomes RTP/AVPF, while an answer's becomes the DTLS-SRTP
            // feedback profile UDP/TLS/RTP/SAVPF.
            if (org.webrtc.SessionDescription.Type.OFFER.equals(sdp.type)) {
                if (sdpFilter.getAudioFilter() != null) {
                    sdpFilter.getAudioFilter().replace(MediaSdp.Field.TRANSPORT, "RTP/AVP", "RTP/AVPF");
                }
                if (sdpFilter.getVideoFilter() != null) {
                    sdpFilter.getVideoFilter().replace(MediaSdp.Field.TRANSPORT, "RTP/AVP", "RTP/AVPF");
                }
            } else {
                if (sdpFilter.getAudioFilter() != null) {
                    sdpFilter.getAudioFilter().replace(MediaSdp.Field.TRANSPORT, "RTP/AVP", "UDP/TLS/RTP/SAVPF");
                }
                if (sdpFilter.getVideoFilter() != null) {
                    sdpFilter.getVideoFilter().replace(MediaSdp.Field.TRANSPORT, "RTP/AVP", "UDP/TLS/RTP/SAVPF");
                }
            }
            if ((sdpFilter.getAudioFilter() != null)) {
                // Forces the opus rtpmap to a 48000 Hz clock with 2 channels.
                sdpFilter.getAudioFilter().addOrModifyCodecParam(MediaSdp.Field.RTPMAP, "opus", "opus/48000/2");
            }
            // When the peer sends no candidates, a session marker plus host candidates for RTP and
            // RTCP are appended, built from the SDP's connection address. Example: port 4000 gives
            // RTP on 4000 and RTCP on 4001.
            if (!sdp.description.contains("a=candidate")) {
                sdpFilter.append("a=ice-fake");
                if (sdpFilter.getAudioFilter() != null) {
                    PeerConnectionClient.appendIceLiteCandidates("audio", sdpFilter.getAudioFilter(), parser.getAudioSdp().getPort(), parser.getConnection());
                }
                if (sdpFilter.getVideoFilter() != null) {
                    PeerConnectionClient.appendIceLiteCandidates("video", sdpFilter.getVideoFilter(), parser.getAudioSdp().getPort(), parser.getConnection());
                }
            }
            // Audio max average bitrate and video start bitrate
            if (sdpFilter.getAudioFilter() != null && owner.settings.audioMaxBitrate > 0) {
                // The setting is in kbit/s and opus expects bit/s. Example: 32 becomes
                // maxaveragebitrate=32000.
                sdpFilter.getAudioFilter().addOrModifyCodecParam(MediaSdp.Field.FMTP, "opus", "maxaveragebitrate=" + (owner.settings.audioMaxBitrate * 1000));
            }
            // A configured start bitrate goes to both vp8 and h264. Without one, a non-HD call
            // gets 256 on vp8, and an HD call keeps the codec default.
            if (sdpFilter.getVideoFilter() != null && owner.settings.videoStartBitrate > 0) {
                sdpFilter.getVideoFilter().addOrModifyCodecParam(MediaSdp.Field.FMTP, "vp8", "x-google-start-bitrate=" + owner.settings.videoStartBitrate);
                sdpFilter.getVideoFilter().addOrModifyCodecParam(MediaSdp.Field.FMTP, "h264", "x-google-start-bitrate=" + owner.settings.videoStartBitrate);
            } else if ((sdpFilter.getVideoFilter() != null) && !owner.settings.hd) {
                sdpFilter.getVideoFilter().addOrModifyCodecParam(MediaSdp.Field.FMTP, "vp8", "x-google-start-bitrate=256");
            }
            // Apply all Sdp Filters.
            sdpFilter.build();

            // Read only after the build step above has applied every filter edit.
            SessionDescription sdpRemote = parser.getModifiedDescription();
            new StringBuilder("Set remote SDP ").append(sdpRemote.type).append(" [callId:").append(callId).append("] sdp:").append(sdpRemote.description);
            peerConnection.setRemoteDescription(sdpRemote);
            // Create answer. If we have received offer SDP, then default answer constraints to create answer without video
            // If offer SDP has video stream, then answer with negotiation with video feed.
            if (createAnswer && org.webrtc.SessionDescription.Type.OFFER.equals(parser.getType())) {
                // Example: a video section marked SENDRECV or SENDONLY means the peer sends video,
                // so the answer asks for video. RECVONLY, INACTIVE or no video section gives an
                // audio-only answer.
                boolean sendAnswerForVideo = false;
                if (parser.getVideoSdp() != null) {
                    switch (parser.getVideoSdp().getMediaState()) {
                        case SENDRECV:
                        case SENDONLY:
                            sendAnswerForVideo = true;
                            break;
                        default:
                            sendAnswerForVideo = false;
                    }
                }
                peerConnection.createAnswer(PeerConnectionClient.createOfferConstraints(true, sendAnswerForVideo));
            }
            // On receiving ANSWER for out going call, check if the other party has enabled video at the other end
            if (org.webrtc.SessionDescription.Type.ANSWER.equals(parser.getType()) && PeerConnection.CallState.SENDING_OFFER.equals(peerConnection.getCallState()) && parser.getVideoSdp() != null) {
                // Port 0 means the peer rejected video. The local track is muted and
                // videoPausedByPeer is set, so ToggleVideoTrackTask sends a new offer when video
                // is turned back on.
                if (parser.getVideoSdp().getPort() == 0) {
                    owner.videoPausedByPeer = true;
                    owner.localVideoTrack.setEnabled(false);
                    // Peer has disabled video at the other end, notify the app
                    owner.events.onRemoteVideoChanged(callId, false);
                } else {
                    // Peer has video enabled at the other end, notify the app
                    owner.events.onRemoteVideoChanged(callId, true);
                }
            }
        }
    }
}
