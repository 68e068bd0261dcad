// Stand-in for the WebRTC engine's AudioTrack (org.webrtc), which cannot be had here.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    /**
     * Built from an id here, whereas the engine builds tracks from a native pointer.
     */
    AudioTrack(String id) {
        super(id);
    }
}
