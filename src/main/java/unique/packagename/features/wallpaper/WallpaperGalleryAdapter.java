/*
 * Shows the bundled wallpaper file URLs as gallery thumbnails and turns a tap into the activity's
 * result. The items are the URL strings built by WallpaperGalleryFragment. A tap returns the
 * parsed URI under key_result_uri with RESULT_OK, and the chooser dialog then uses it as its
 * output image.
 */
package unique.packagename.features.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import unique.packagename.features.gallery.GalleryAdapter;
import unique.packagename.features.gallery.GalleryViewHolder;

public final class WallpaperGalleryAdapter extends GalleryAdapter {

    final WallpaperGalleryFragment fragment;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public final void onItemClicked(Object item) {
        // The items must be Strings, since the fragment fills the list with URL strings.
        String imageUrl = (String) item;
        Intent intent = new Intent();
        intent.putExtra("key_result_uri", Uri.parse(imageUrl));
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        fragment.getActivity().finish();
    }

    @Override
    public final void bindItem(final GalleryViewHolder holder, Object item) {
        String imageUrl = (String) item;
        // Universal Image Loader loads the file URL into the thumbnail view in the background.
        imageLoader.displayImage(imageUrl, holder.thumbnail);
    }

    public WallpaperGalleryAdapter(WallpaperGalleryFragment fragment, List list) {
        super(fragment, list);
        this.fragment = fragment;
    }
}
