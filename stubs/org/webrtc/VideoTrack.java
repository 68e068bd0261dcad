// Stand-in for the WebRTC engine's VideoTrack (org.webrtc): each renderer added gets one frame of the
// track's size, which is what the on-screen views react to.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();
    final VideoSource source;

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
        if (enabled()) {
            renderer.callbacks.renderFrame(width(), height());
        }
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    @Override
    public boolean setEnabled(boolean enable) {
        boolean was = enabled();
        super.setEnabled(enable);
        if (enable && !was) {
            for (VideoRenderer renderer : renderers) {
                renderer.callbacks.renderFrame(width(), height());
            }
        }
        // Always returns true; the WebRTC track returns its native call's result.
        return true;
    }

    int width() {
        return source != null ? source.width : 320;
    }

    int height() {
        return source != null ? source.height : 240;
    }
}
