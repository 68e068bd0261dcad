// Stand-in for the WebRTC engine's GL renderer (org.webrtc.VideoRendererGui), which cannot be had here:
// no GL drawing; it reports the EGL context as ready at once, keeps each renderer's layout and fires
// the renderer events on the first frame and on size changes.
package org.webrtc;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class VideoRendererGui {
    public static class YuvImageRenderer implements VideoRenderer.Callbacks {
        public int x, y, width, height;
        public RendererCommon.ScalingType scalingType;
        public boolean mirror;
        RendererCommon.RendererEvents events;
        int frameWidth, frameHeight;
        public int framesRendered;

        YuvImageRenderer(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
            setPosition(x, y, width, height, scalingType, mirror);
        }

        void setPosition(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scalingType = scalingType;
            this.mirror = mirror;
        }

        @Override
        public synchronized void renderFrame(int frameWidth, int frameHeight) {
            boolean first = framesRendered++ == 0;
            if (events != null && (first || frameWidth != this.frameWidth || frameHeight != this.frameHeight)) {
                // Rotation is always 0 here; the WebRTC renderer passes the frame's rotation.
                events.onFrameResolutionChanged(frameWidth, frameHeight, 0);
            }
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            if (first && events != null) {
                events.onFirstFrameRendered();
            }
        }
    }

    private static final List<YuvImageRenderer> renderers = new ArrayList<YuvImageRenderer>();
    private static GLSurfaceView surface;

    /** The stand-in has no GL thread: the context counts as created and the callback runs now. */
    public static synchronized void setView(GLSurfaceView view, Runnable eglContextReadyCallback) {
        surface = view;
        if (eglContextReadyCallback != null) {
            eglContextReadyCallback.run();
        }
    }

    /**
     * Takes any layout, even before setView(); the WebRTC class throws for a window outside 0 to
     * 100 percent or when no view is set.
     */
    public static synchronized YuvImageRenderer create(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
        YuvImageRenderer renderer = new YuvImageRenderer(x, y, width, height, scalingType, mirror);
        renderers.add(renderer);
        return renderer;
    }

    public static synchronized void setRendererEvents(VideoRenderer.Callbacks renderer, RendererCommon.RendererEvents events) {
        ((YuvImageRenderer) renderer).events = events;
    }

    public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
        ((YuvImageRenderer) renderer).setPosition(x, y, width, height, scalingType, mirror);
    }

    /** No GL context exists without a GL thread; the engine stand-in needs none. */
    public static EGLContext getEGLContext() {
        return null;
    }

    public static synchronized void dispose() {
        renderers.clear();
        surface = null;
    }
}
