/*
 * A pager page for a video attachment. It keeps the CropImageFragment contract but plays the uri
 * in a VideoView with a MediaController. Rotate and crop are reported as unavailable and their
 * actions do nothing. onCreateView fully replaces the parent's version, so cropView stays null.
 * The parent's onViewCreated, onSaveInstanceState and onDetach touch cropView only when
 * isCropAllowed is true, and here it is false.
 */
package unique.packagename.features.attachment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.northeastvoip.ocy.R;

public final class VideoPreviewFragment extends CropImageFragment {
    VideoView videoView;
    MediaController mediaController;

    public VideoPreviewFragment() {
        super();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        uri = (Uri)getArguments().getParcelable("uri");
        View view = layoutinflater.inflate(R.layout.video_fragment, viewgroup, false);
        videoView = (VideoView)view.findViewById(R.id.video);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        videoView.setVideoURI(uri);
        videoView.seekTo(100);
        videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

            public final void onPrepared(MediaPlayer mediaplayer) {
                // If prepare runs again, the previous controller is hidden before a new one is
                // attached, so two controllers are never left showing.
                if(mediaController != null)
                    mediaController.hide();
                mediaController = new MediaController(getActivity());
                mediaController.setMediaPlayer(videoView);
                videoView.setMediaController(mediaController);
            }
        });
    }

    /**
     * Typed as CropImageFragment so the pager adapter can treat video and image pages the same
     * way.
     */
    public static CropImageFragment newVideoInstance(Uri uri) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        fragment.setArguments(args);
        return ((CropImageFragment) (fragment));
    }

    @Override
    public final boolean isRotateAllowed() {
        return false;
    }

    @Override
    public final void rotateImage() {}

    @Override
    public final boolean isCropAllowed() {
        return false;
    }

    @Override
    public final void toggleCropMode() {}

    @Override
    public final void applyCrop() {}

    @Override
    public final boolean isCropEnabled() {
        return false;
    }

}
