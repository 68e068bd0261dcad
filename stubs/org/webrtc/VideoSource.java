// Stand-in for the WebRTC engine's VideoSource (org.webrtc), which cannot be had here: keeps the
// capture size asked for and whether capturing runs.
package org.webrtc;

public class VideoSource {
    final VideoCapturerAndroid capturer;
    final int width;
    final int height;
    boolean running = true;

    VideoSource(VideoCapturerAndroid capturer, int width, int height) {
        this.capturer = capturer;
        this.width = width;
        this.height = height;
    }

    public void stop() {
        running = false;
    }

    public void restart() {
        running = true;
    }

    /**
     * Only marks it stopped; WebRTC's dispose frees the native source.
     */
    public void dispose() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
