/*
 * Plays authenticated media onto a SurfaceView and, once preparation completes, resizes the
 * surface to the video's aspect ratio within its current size.
 */
package unique.packagename.features.audio;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;

public final class VideoPlayer extends AuthenticatedAudioPlayer
{
    private SurfaceView videoSurface;

    public VideoPlayer(Activity activity) {
        super(activity);
    }

    /**
     * Needs to be called before preparation completes, because onPrepared reads videoSurface.
     */
    public final VideoPlayer setVideoSurface(SurfaceView surface) {
        mediaPlayer.setSurface(surface.getHolder().getSurface());
        videoSurface = surface;
        return this;
    }

    @Override
    protected final void onPrepared() {
        super.onPrepared();

        /* resize video */
        int deviceWidth = videoSurface.getWidth();
        int deviceHeight = videoSurface.getHeight();

        float sourceWidth = mediaPlayer.getVideoWidth();
        float sourceHeight = mediaPlayer.getVideoHeight();
        float aspectRatio = sourceWidth / sourceHeight;

        ViewGroup.LayoutParams params = videoSurface.getLayoutParams();
        // Example: a 1080x1920 surface with a 1280x720 video gives 0.84 against 2.67, so the width
        // limits the size and the height becomes 1080 / 1.78 = 607.
        if ((deviceWidth / sourceWidth) > (deviceHeight / sourceHeight)) {
            params.width = (int)(deviceHeight * aspectRatio);
            params.height = deviceHeight;
        } else {
            params.width = deviceWidth;
            params.height = (int)(deviceWidth / aspectRatio);
        }
        videoSurface.setLayoutParams(params);
    }
}
