// Stand-in for the WebRTC engine's PeerConnectionFactory (org.webrtc fork: connections carry a call
// state and their SDP observer), which cannot be had here.
package org.webrtc;

import android.content.Context;
import android.opengl.EGLContext;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
    }

    private static boolean initialized;
    Options options;
    private boolean disposed;

    public static void initializeFieldTrials(String fieldTrialsInitString) {
    }

    /**
     * This only records whether a context was given, whereas the engine loads and sets up its
     * native audio and video support here.
     */
    public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio, boolean initializeVideo, boolean videoHwAcceleration) {
        initialized = context != null;
        return initialized;
    }

    public PeerConnectionFactory() {
        if (!initialized) {
            throw new IllegalStateException("initializeAndroidGlobals was not called");
        }
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void setVideoHwAccelerationOptions(EGLContext renderEGLContext) {
    }

    /**
     * The constraints argument is ignored here.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints, PeerConnection.Observer observer, PeerConnection.CallState callState, SdpObserver sdpObserver) {
        if (disposed) {
            return null;
        }
        return new PeerConnection(rtcConfig, observer, callState, sdpObserver);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    /** The source captures at the largest size the constraints allow (320x240 when unset). */
    public VideoSource createVideoSource(VideoCapturerAndroid capturer, MediaConstraints constraints) {
        String width = constraints.get("maxWidth");
        String height = constraints.get("maxHeight");
        return new VideoSource(capturer, width != null ? Integer.parseInt(width) : 320, height != null ? Integer.parseInt(height) : 240);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public void dispose() {
        disposed = true;
    }
}
