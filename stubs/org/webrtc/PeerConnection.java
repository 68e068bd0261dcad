// Stand-in for the WebRTC engine's PeerConnection (org.webrtc fork with call ids, call states and an
// SDP observer given at creation), which cannot be had here. It writes SDP text for its local streams,
// moves the signalling state as descriptions are set, counts ICE as connected once an offer/answer
// exchange is complete, sends the remote stream to the observer and reports stats.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Every callback here runs synchronously, on the caller's thread, inside the call that causes it,
 * whereas the engine delivers observer and SDP callbacks later from its signalling thread. This
 * Observer also lacks the engine's ICE candidate, data channel and renegotiation callbacks, so no
 * candidate is ever reported to the app.
 */
public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    public enum KeyType { RSA, ECDSA }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public KeyType keyType = KeyType.RSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public enum CallState { SENDING_OFFER, SENDING_ANSWER, PUSH, LOCAL_HOLD, SENDING_REINVITE, UPDATE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    /** Round-trip time the stats report for the active candidate pair (a test may change it). */
    public static int statsRttMs = 60;

    private static final Random random = new Random();
    private static int nextPort = 50000;

    private final RTCConfiguration config;
    private final Observer observer;
    private final SdpObserver sdpObserver;
    private CallState callState;
    private int callId = -1;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private MediaStream remoteStream;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private final String originId;
    private long originVersion = 1;
    /** Each ICE restart gives the media new ICE credentials. */
    private int iceRestarts;
    private final String fingerprint;
    private final int port;
    private boolean held;
    private boolean dtmfSender;
    private boolean disposed;
    /** The DTMF tones sent, in order. */
    public final StringBuilder sentDtmf = new StringBuilder();

    PeerConnection(RTCConfiguration config, Observer observer, CallState callState, SdpObserver sdpObserver) {
        this.config = config;
        this.observer = observer;
        this.callState = callState;
        this.sdpObserver = sdpObserver;
        this.originId = Long.toString(Math.abs(random.nextLong() % 1000000000000L) + 1);
        StringBuilder fp = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            fp.append(i == 0 ? "" : ":").append(String.format(Locale.US, "%02X", random.nextInt(256)));
        }
        this.fingerprint = "sha-256 " + fp;
        synchronized (PeerConnection.class) {
            this.port = nextPort;
            nextPort += 4;
        }
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public RTCConfiguration getConfiguration() {
        return config;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public boolean hasAnyStreams() {
        return !localStreams.isEmpty();
    }

    public MediaStream getFirstStream() {
        return localStreams.isEmpty() ? null : localStreams.get(0);
    }

    public boolean hasVideoTrack() {
        for (MediaStream stream : localStreams) {
            if (stream.hasVideoTrack()) {
                return true;
            }
        }
        return false;
    }

    /** A held stream sends nothing until released. */
    public void holdStream(boolean hold) {
        held = hold;
    }

    public boolean isHeld() {
        return held;
    }

    /**
     * The SDP here is text built by the stub: loopback addresses, host candidates on this
     * connection's fixed ports and a fingerprint of random bytes. The engine builds it from its
     * media engine, real network interfaces and a certificate.
     */
    public void createOffer(MediaConstraints constraints) {
        if (disposed) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        boolean receiveAudio = !"false".equals(constraints.get("OfferToReceiveAudio"));
        boolean receiveVideo = "true".equals(constraints.get("OfferToReceiveVideo"));
        if ("true".equals(constraints.get("IceRestart"))) {
            iceRestarts++;
        }
        StringBuilder sdp = sessionPart();
        appendAudio(sdp, receiveAudio, null);
        if (hasVideoTrack() || receiveVideo) {
            appendVideo(sdp, receiveVideo, null, true);
        }
        sdpObserver.onCreateSuccess(new SessionDescription(callId, SessionDescription.Type.OFFER, sdp.toString()));
    }

    /** Answers the remote offer's media sections; video is refused (port 0) unless asked for. */
    public void createAnswer(MediaConstraints constraints) {
        if (disposed || remoteDescription == null || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            sdpObserver.onCreateFailure("No remote offer to answer");
            return;
        }
        SessionDescriptionParser offer = SessionDescriptionParser.parseSdp(remoteDescription.description);
        boolean receiveVideo = "true".equals(constraints.get("OfferToReceiveVideo"));
        StringBuilder sdp = sessionPart();
        if (offer.getAudioSdp() != null) {
            appendAudio(sdp, !"false".equals(constraints.get("OfferToReceiveAudio")), offer.getAudioSdp());
        }
        if (offer.getVideoSdp() != null) {
            appendVideo(sdp, receiveVideo, offer.getVideoSdp(), receiveVideo && offer.getVideoSdp().getPort() != 0);
        }
        sdpObserver.onCreateSuccess(new SessionDescription(callId, SessionDescription.Type.ANSWER, sdp.toString()));
    }

    public void setLocalDescription(SessionDescription description) {
        if (disposed) {
            sdpObserver.onSetFailure("PeerConnection is closed");
            return;
        }
        localDescription = description;
        // Gathering reports GATHERING and then COMPLETE at once, with no candidates in between,
        // and only while ICE is still NEW. The engine gathers candidates over time.
        if (iceConnectionState == IceConnectionState.NEW) {
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
        // Any local description is accepted in any signalling state, whereas the engine reports
        // onSetFailure for a description that does not fit the current state.
        changeSignaling(description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
    }

    public void setRemoteDescription(SessionDescription description) {
        if (disposed) {
            sdpObserver.onSetFailure("PeerConnection is closed");
            return;
        }
        remoteDescription = description;
        if (description.type == SessionDescription.Type.OFFER) {
            changeSignaling(SignalingState.HAVE_REMOTE_OFFER);
        } else {
            changeSignaling(description.type == SessionDescription.Type.PRANSWER ? SignalingState.HAVE_REMOTE_PRANSWER : SignalingState.STABLE);
        }
        // Only the first remote description makes a remote stream, and it is never changed or
        // removed afterwards, so onRemoveStream is never called. A later description that adds or
        // drops video leaves the stream as it was. The engine adds and removes remote streams as
        // descriptions change.
        if (remoteStream == null) {
            SessionDescriptionParser parsed = SessionDescriptionParser.parseSdp(description.description);
            remoteStream = new MediaStream("ARDAMS-remote");
            if (parsed.getAudioSdp() != null) {
                remoteStream.addTrack(new AudioTrack("ARDAMSa0-remote"));
            }
            MediaSdp video = parsed.getVideoSdp();
            if (video != null && video.getPort() != 0 && video.getMediaState() != MediaSdp.MediaState.RECVONLY && video.getMediaState() != MediaSdp.MediaState.INACTIVE) {
                remoteStream.addTrack(new VideoTrack("ARDAMSv0-remote", null));
            }
            observer.onAddStream(remoteStream);
        }
        sdpObserver.onSetSuccess();
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void createDtmfSender(AudioTrack track) {
        dtmfSender = track != null;
    }

    public boolean sendDtmf(String tones) {
        if (!dtmfSender || disposed) {
            return false;
        }
        sentDtmf.append(tones);
        return true;
    }

    /**
     * The reports are made up and handed to the observer before this returns. The round-trip time
     * is statsRttMs, and bitrates and frame rates are fixed numbers that drop to zero while held
     * or disabled. The engine measures them from the live call and reports them asynchronously.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (disposed) {
            return false;
        }
        double now = System.currentTimeMillis();
        List<StatsReport> reports = new ArrayList<StatsReport>();
        boolean connected = iceConnectionState == IceConnectionState.CONNECTED;
        reports.add(new StatsReport("Conn-audio-1-0", "googCandidatePair", now, new StatsReport.Value[]{
                new StatsReport.Value("googActiveConnection", Boolean.toString(connected)),
                new StatsReport.Value("googRtt", Integer.toString(statsRttMs)),
                new StatsReport.Value("googLocalAddress", "127.0.0.1:" + port),
        }));
        if (hasVideoTrack()) {
            VideoTrack local = getFirstStream().videoTracks.getFirst();
            boolean sending = local.enabled() && !held;
            reports.add(new StatsReport("bweforvideo", "VideoBwe", now, new StatsReport.Value[]{
                    new StatsReport.Value("googTargetEncBitrate", sending ? "300000" : "0"),
                    new StatsReport.Value("googActualEncBitrate", sending ? "280000" : "0"),
                    new StatsReport.Value("googAvailableSendBandwidth", "300000"),
            }));
            reports.add(new StatsReport("ssrc_1001_send", "ssrc", now, new StatsReport.Value[]{
                    new StatsReport.Value("googTrackId", local.id()),
                    new StatsReport.Value("googFrameRateSent", sending ? "15" : "0"),
                    new StatsReport.Value("googFrameWidthSent", Integer.toString(local.width())),
            }));
        }
        if (remoteStream != null && remoteStream.hasVideoTrack()) {
            VideoTrack remote = remoteStream.videoTracks.getFirst();
            reports.add(new StatsReport("ssrc_2001_recv", "ssrc", now, new StatsReport.Value[]{
                    new StatsReport.Value("googTrackId", remote.id()),
                    new StatsReport.Value("googFrameWidthReceived", Integer.toString(remote.width())),
                    new StatsReport.Value("googFrameRateReceived", "15"),
            }));
        }
        statsObserver.onComplete(reports.toArray(new StatsReport[reports.size()]));
        return true;
    }

    /**
     * Clears the local streams without disposing them. The engine also disposes each local stream
     * and frees its native connection here.
     */
    public void dispose() {
        if (!disposed) {
            disposed = true;
            changeSignaling(SignalingState.CLOSED);
            iceConnectionState = IceConnectionState.CLOSED;
            localStreams.clear();
        }
    }

    private void changeSignaling(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
        // An offer/answer exchange has completed: the (loopback) ICE check succeeds.
        if (state == SignalingState.STABLE && localDescription != null && remoteDescription != null
                && iceConnectionState != IceConnectionState.CONNECTED) {
            // ICE jumps straight to CONNECTED without passing through CHECKING, and it can never
            // fail here. The engine reaches CONNECTED only after real connectivity checks succeed.
            iceConnectionState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    private StringBuilder sessionPart() {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(originId).append(' ').append(originVersion++).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("c=IN IP4 127.0.0.1\r\n");
        sdp.append("t=0 0\r\n");
        sdp.append("a=msid-semantic: WMS ARDAMS\r\n");
        return sdp;
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    private boolean sendsAudio() {
        MediaStream stream = getFirstStream();
        return !held && stream != null && stream.getAudioTrack() != null && stream.getAudioTrack().enabled();
    }

    private boolean sendsVideo() {
        MediaStream stream = getFirstStream();
        return !held && stream != null && stream.hasVideoTrack() && stream.videoTracks.getFirst().enabled();
    }

    private void appendAudio(StringBuilder sdp, boolean receive, MediaSdp offered) {
        String[][] codecs = {{"111", "opus/48000/2", "minptime=10;useinbandfec=1"}, {"103", "ISAC/16000", null},
                {"9", "G722/8000", null}, {"18", "G729/8000", null}, {"0", "PCMU/8000", null}, {"8", "PCMA/8000", null},
                {"13", "CN/8000", null}, {"126", "telephone-event/8000", null}};
        appendMedia(sdp, "audio", port, codecs, offered, direction(sendsAudio(), receive));
    }

    private void appendVideo(StringBuilder sdp, boolean receive, MediaSdp offered, boolean accepted) {
        String[][] codecs = {{"100", "VP8/90000", null}, {"107", "H264/90000", "profile-level-id=42e01f;packetization-mode=1"},
                {"116", "red/90000", null}, {"117", "ulpfec/90000", null}, {"96", "rtx/90000", "apt=100"}};
        appendMedia(sdp, "video", accepted || offered == null ? port + 2 : 0, codecs, offered, direction(sendsVideo(), receive));
    }

    /** An answer keeps the offer's payload types and codec lines; an offer lists this engine's codecs. */
    private void appendMedia(StringBuilder sdp, String media, int mediaPort, String[][] codecs, MediaSdp offered, String direction) {
        StringBuilder attrs = new StringBuilder();
        StringBuilder payloads = new StringBuilder();
        if (offered != null) {
            for (String payload : offered.getFmts()) {
                payloads.append(' ').append(payload);
                List<MediaSdpAttr> lines = offered.getCodecMap().getAttrByPayload(payload);
                if (lines != null) {
                    for (MediaSdpAttr line : lines) {
                        attrs.append(line.getFullLine()).append("\r\n");
                    }
                }
            }
        } else {
            for (String[] codec : codecs) {
                payloads.append(' ').append(codec[0]);
                attrs.append("a=rtpmap:").append(codec[0]).append(' ').append(codec[1]).append("\r\n");
                if (codec[2] != null) {
                    attrs.append("a=fmtp:").append(codec[0]).append(' ').append(codec[2]).append("\r\n");
                }
            }
        }
        sdp.append("m=").append(media).append(' ').append(mediaPort).append(" UDP/TLS/RTP/SAVPF").append(payloads).append("\r\n");
        sdp.append("c=IN IP4 127.0.0.1\r\n");
        sdp.append("a=rtcp:").append(mediaPort + 1).append(" IN IP4 127.0.0.1\r\n");
        if (mediaPort != 0) {
            sdp.append("a=candidate:1 1 udp 2122260223 127.0.0.1 ").append(mediaPort).append(" typ host generation 0\r\n");
            sdp.append("a=candidate:1 2 udp 2122260222 127.0.0.1 ").append(mediaPort + 1).append(" typ host generation 0\r\n");
        }
        String restart = iceRestarts == 0 ? "" : "r" + iceRestarts;
        sdp.append("a=ice-ufrag:").append(originId.substring(0, Math.min(4, originId.length()))).append(restart).append(media).append("\r\n");
        sdp.append("a=ice-pwd:").append(originId).append(restart).append(media).append("pwd\r\n");
        sdp.append("a=fingerprint:").append(fingerprint).append("\r\n");
        sdp.append("a=setup:").append(offered == null ? "actpass" : "active").append("\r\n");
        sdp.append("a=mid:").append(media).append("\r\n");
        sdp.append("a=").append(mediaPort == 0 ? "inactive" : direction).append("\r\n");
        sdp.append("a=rtcp-mux\r\n");
        sdp.append(attrs);
    }
}
