package unique.packagename.calling;

import android.opengl.EGLContext;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaSdp;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import unique.packagename.VippieApplication;
import unique.packagename.util.HandlerExecutor;

/**
 * Peer connection client implementation.
 * <p/>
 * Most of the work is posted to the executor's thread.
 * This class is a singleton.
 */
public final class PeerConnectionClient {

    /**
     * Created eagerly with the class, so the executor thread is started once and shared by every
     * call.
     */
    private static final PeerConnectionClient INSTANCE = new PeerConnectionClient();

    /**
     * All tasks run on this executor's single thread, which orders them against each other.
     */
    final HandlerExecutor executor;

    CallEventListener events;
    CallSettings settings;

    private VideoRenderer.Callbacks localRender;
    VideoRenderer.Callbacks remoteRender;

    PeerConnectionFactory factory;

    int numberOfCameras;

    // The primary peer connection and the one of a second call
    PeerConnection peerConnection, secondPeerConnection;
    PeerConnectionFactory.Options factoryOptions = null;
    /**
     * Set when the peer's answer has video port 0; the next enable of local video then sends a
     * fresh offer with ICE restart instead of only enabling the track.
     */
    boolean videoPausedByPeer = false;

    VideoTrack localVideoTrack;
    AudioTrack localAudioTrack;
    VideoCapturerAndroid videoCapturer;

    /**
     * Once set, most tasks stop early until InitFactoryTask clears it.
     */
    boolean hasError;

    PeerConnection.IceGatheringState iceGatheringState;

    VideoSource videoSource;
    /**
     * Tracks whether videoSource is stopped, so stop and restart each run only once per state
     * change.
     */
    boolean captureStopped;

    MediaConstraints pcConstraints;

    private PeerConnectionClient() {
        executor = new HandlerExecutor();
        executor.start();
    }

    /**
     * @return single instance of local peer connection client ({@link PeerConnectionClient})
     */
    public static PeerConnectionClient getInstance() {
        return INSTANCE;
    }

    /**
     * Method is invoked when video call is being requested.
     * It creates a new instance of peer connection and defines its preferences.
     *
     * @param eglContext   An Android opengGL ES context
     *                     The GLSurfaceView that encodes and decodes the video should be using the same context.
     * @param localRender  local renderer
     * @param remoteRender remote renderer
     * @param outbound     0 to answer, 2 for a push call, any other value to send an offer
     * @param videoEnabled true if video is enabled for the current call
     * @param iceServers   a list of STUN/TURN servers for getting ICE candidates
     */
    public final void createPeerConnection(final EGLContext eglContext,
        final VideoRenderer.Callbacks localRender, final VideoRenderer.Callbacks remoteRender,
        final int outbound, final boolean videoEnabled, final List<PeerConnection.IceServer> iceServers) {
        // Renderers are stored on the caller's thread before the task is posted, so the task sees
        // them when it builds the local track.
        this.localRender = localRender;
        this.remoteRender = remoteRender;
        executor.execute(new CreatePeerConnectionTask(this, eglContext, outbound, videoEnabled, iceServers));
    }

    // Adds fixed ICE credentials and host candidates to a media section that has no candidates
    static void appendIceLiteCandidates(String media, MediaSdp.FilterBuilder filter, int port, String address) {
        if ("audio".equals(media)) {
            filter.append("a=ice-ufrag:71hefSG23SxcFfJ2");
            filter.append("a=ice-pwd:AUDIO_ICE_PASSWORD");
        } else {
            filter.append("a=ice-ufrag:4zZ4zwgJneJPenyc");
            filter.append("a=ice-pwd:VIDEO_ICE_PASSWORD");
        }
        filter.append(String.format(Locale.US, "a=candidate:lite-rtp 1 udp 2130706431 %s %d typ host", address, port));
        filter.append(String.format(Locale.US, "a=candidate:lite-rctp 2 udp 2130706430 %s %d typ host", address, port + 1));
    }

    /**
     * Video is only offered to receive when audio is also enabled, so an audio-off offer used for
     * hold asks for no media at all.
     */
    static MediaConstraints createOfferConstraints(boolean audioEnabled, boolean videoEnabled) {
        MediaConstraints sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", Boolean.toString(audioEnabled)));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(videoEnabled ? audioEnabled : false)));
        return sdpMediaConstraints;
    }

    /**
     * Builds the camera capturer and local video track once per session (DisposeTask clears them);
     * later calls return the cached track, and without a camera the result stays null.
     */
    final VideoTrack createLocalVideoTrack() {
        // First we create a VideoCapturer using a device camera. A VideoSource is created
        // to feed the VideoCapturer to a video track, which the callers add to a MediaStream.
        numberOfCameras = CameraEnumerationAndroid.getDeviceCount();
        if (videoCapturer == null && numberOfCameras > 0) {
            // Create videoCapturer
            final String deviceName = CameraEnumerationAndroid.getDeviceName(0);
            final String frontFacing = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
            // The front camera is used only when more than one camera exists and one is reported
            // as front facing, otherwise device 0.
            videoCapturer = VideoCapturerAndroid.create(numberOfCameras > 1 && frontFacing != null ? frontFacing : deviceName, null);

            // The failure is reported and no track is built without a capturer.
            if (videoCapturer == null) {
                reportError("Failed to open camera");
                return null;
            }

            if (localVideoTrack == null) {
                // Capture constraints from the call settings
                final MediaConstraints videoConstraints = new MediaConstraints();
                // A frame rate of 0 means unset, so the fixed rate comes from the hd flag: 20 fps
                // for hd, 15 otherwise.
                if (settings.profile.video.frameRate == 0) {
                    if (settings.profile.video.hd) {
                        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", "20"));
                        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "20"));
                    } else {
                        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", "15"));
                        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "15"));
                    }
                } else {
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", Integer.toString(settings.profile.video.frameRate)));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", Integer.toString(settings.profile.video.frameRate)));
                }
                // Width and height are used only when both are non-zero; otherwise hd gives
                // 640x480 and the default is 320x240. Equal min and max fix the size.
                if (settings.profile.video.resolution.width != 0 && settings.profile.video.resolution.height != 0) {
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", Integer.toString(settings.profile.video.resolution.width)));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", Integer.toString(settings.profile.video.resolution.width)));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", Integer.toString(settings.profile.video.resolution.height)));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", Integer.toString(settings.profile.video.resolution.height)));
                } else if (settings.profile.video.hd) {
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "640"));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "640"));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "480"));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "480"));
                } else {
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "320"));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "320"));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "240"));
                    videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "240"));
                }
                // Create a video source
                final VideoSource localVideoSource = factory.createVideoSource(this.videoCapturer, videoConstraints);
                // Create a video track from the above source
                final VideoTrack localVideoTrack = factory.createVideoTrack("ARDAMSv0", localVideoSource);
                // Enable the track
                localVideoTrack.setEnabled(true);
                // Render the local video preview.
                localVideoTrack.addRenderer(new VideoRenderer(localRender));
                this.videoSource = localVideoSource;
                this.localVideoTrack = localVideoTrack;
            }
        }
        // Returns the field, not the local variable in the block above, so a cached track is
        // returned on repeated calls.
        return localVideoTrack;
    }

    /**
     * The first stream is removed before dispose so the shared local tracks are not torn down with
     * this connection.
     */
    void closePeerConnection(final PeerConnection peerConnection, final int callId) {
        if (peerConnection.hasAnyStreams()) {
            peerConnection.removeStream(peerConnection.getFirstStream());
        }
        peerConnection.dispose();
        events.onDisconnected(callId);
    }

    /**
     * True while either call slot is still in use.
     */
    public final boolean hasConnection() {
        return (peerConnection != null || secondPeerConnection != null);
    }

    public final void setStatsPolling(boolean pollStats) {
        if (pollStats) {
            // Tagged with the class name so the same tag can cancel every pending poll.
            executor.postTagged(StatsPollTask.class.getSimpleName(), 0, new StatsPollTask(this));
        } else {
            executor.handler.removeCallbacksAndMessages(StatsPollTask.class.getSimpleName());
        }
    }

    void getStats() {
        if (peerConnection == null || hasError) {
            return;
        }
        if (!peerConnection.getStats(new StatsCallback(this), null)) {
            Log.e("PCRTCClient", "getStats() returns false!");
        }
    }

    final void createOffer(final boolean hasOutboundAudio) {
        executor.execute(new CreateOfferTask(this, hasOutboundAudio));
    }

    public final void setRemoteDescription(final int callId, final SessionDescriptionParser sdpParser, final boolean sendAnswer) {
        executor.execute(new SetRemoteDescriptionTask(this, callId, sdpParser, sendAnswer));
    }

    /**
     * A connection created before its call id is known carries -1; the primary slot is filled
     * first, and at most one slot is assigned per call.
     */
    void assignCallId(final int callId) {
        if (peerConnection != null && peerConnection.getCallId() == -1) {
            peerConnection.setCallId(callId);
        } else if (secondPeerConnection != null && secondPeerConnection.getCallId() == -1) {
            secondPeerConnection.setCallId(callId);
        }
    }

    /**
     * Assigns the id to a still-unassigned connection first, so the first lookup for a new call id
     * binds it; returns null when neither slot matches.
     */
    final PeerConnection getConnectionById(final int callId) {
        assignCallId(callId);
        return (peerConnection != null && peerConnection.getCallId() == callId) ? peerConnection :
            (secondPeerConnection != null && secondPeerConnection.getCallId() == callId) ? secondPeerConnection :
                null;
    }

    /**
     * Logged at once, but the listener is told on the executor thread, and only for the first
     * error.
     */
    void reportError(final String errorMessage) {
        Log.e("PCRTCClient", "Peerconnection error: " + errorMessage);
        executor.execute(new ReportErrorTask(this, errorMessage));
    }

    /**
     * LOCAL_HOLD is set in both branches; resuming still offers with audio enabled, after the
     * stream hold is released.
     */
    public final void holdCall(boolean hold) {
        if (peerConnection == null || hasError) {
            return;
        }
        peerConnection.setCallState(PeerConnection.CallState.LOCAL_HOLD);
        if (hold) {
            // Hold the stream once the LOCAL_HOLD event is fired (registered before the offer fires it).
            executor.runOnEvent(PeerConnection.CallState.LOCAL_HOLD.name(), new HoldStreamTask(this));
            createOffer(false);
        } else {
            peerConnection.holdStream(false);
            createOffer(true);
        }
    }

    /**
     * Exchanges the primary and second slots, so primary-only operations then act on the other
     * call.
     */
    final void swapConnections() {
        final PeerConnection temp = peerConnection;
        peerConnection = secondPeerConnection;
        secondPeerConnection = temp;
    }

    public final void runAfterStateChange(String stateTag, Runnable runnable) {
        executor.runOnEvent(stateTag, runnable);
    }

    public final int getCallId() {
        // Returns -1 when no primary connection exists, matching the unassigned id value.
        return peerConnection != null ? peerConnection.getCallId() : -1;
    }

    /**
     * Binds the call screen and its media settings, then builds the factory on the executor.
     */
    public final void createPeerConnectionFactory(CallActivity activity) {
        events = activity;
        settings = new CallSettings(VippieApplication.getSettings());
        executor.execute(new InitFactoryTask(this, activity.getApplicationContext()));
    }

    public final void onSessionEnded() {
        executor.execute(new DisposeTask(this));
    }

    public final void onCallEnded(int callId) {
        executor.execute(new DisconnectCallTask(this, callId));
    }

    /** After a blind transfer the transferred call's connection is closed. */
    public final void closeTransferredCall(int callId) {
        executor.execute(new RetryDisconnectCallTask(this, callId));
    }

    /** A connection made for a call that replaced the primary one takes over its slot and id. */
    public final void setCallId(int callId) {
        executor.execute(new ResetCallTask(this, callId));
    }

    public final void switchCamera() {
        executor.execute(new SwitchCameraTask(this));
    }

    public final void onVideoVisible() {
        executor.execute(new RestartVideoCapturerTask(this));
    }

    public final void onVideoInvisible() {
        executor.execute(new StopVideoCapturerTask(this));
    }

    /** Answers the call, with or without video. */
    public final void answerCall(int callId, boolean videoEnabled) {
        executor.execute(new ApplyCallStateTask(this, callId, videoEnabled));
    }

    /** The camera runs only while video is shown on an active call. */
    public final void processCallState(boolean videoActive) {
        executor.execute(videoActive ? new RestartVideoCapturerTask(this) : new StopVideoCapturerTask(this));
    }

    public final void sendDtmf(String tones) {
        executor.execute(new SendDtmfTask(this, tones));
    }

    /** Resumes the held call after the current one was put on hold. */
    public final void resumeOtherCall() {
        executor.execute(new ToggleHoldTask(this));
    }

    /** Turns sending the local video on or off. */
    public final void setVideoEnabled(boolean videoEnabled) {
        executor.execute(new ToggleVideoTrackTask(this, videoEnabled));
    }

    /**
     * Offers the media again with an ICE restart after the network came back; a held call offers
     * no audio.
     */
    public final void onNetworkRestored(final boolean held) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || hasError) {
                    return;
                }
                peerConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);
                MediaConstraints constraints = createOfferConstraints(!held, peerConnection.hasVideoTrack());
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
                peerConnection.createOffer(constraints);
            }
        });
    }
}
