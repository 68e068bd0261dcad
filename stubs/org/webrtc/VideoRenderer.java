// Stand-in for the WebRTC engine's VideoRenderer (org.webrtc), which cannot be had here; frames are
// reduced to their size.
package org.webrtc;

/**
 * Keeps the callbacks; WebRTC's constructor wraps a native renderer.
 */
public class VideoRenderer {
    public interface Callbacks {
        void renderFrame(int width, int height);
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
