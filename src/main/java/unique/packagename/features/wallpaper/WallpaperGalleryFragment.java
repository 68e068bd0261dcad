/*
 * Lists the bundled wallpapers for the gallery screen. The file names come from the wallpaper
 * assets folder, but each one is turned into a file URL of the same name in the wallpaper/gallery
 * storage directory. The thumbnails therefore load from those storage files, not from the assets
 * themselves. reload() is called only after the list is filled, so createAdapter hands the full
 * list to WallpaperGalleryAdapter.
 */
package unique.packagename.features.wallpaper;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvatra.log.Log2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.features.gallery.GalleryAdapter;
import unique.packagename.features.gallery.GalleryFragment;
import unique.packagename.util.StorageUtils;

public final class WallpaperGalleryFragment extends GalleryFragment {

    private List<String> imageUrls;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        String[] strings = null;
        final AssetManager assets = getContext().getAssets();
        try {
            // Only names are read here; no asset content is opened.
            strings = assets.list("wallpaper");
        } catch (IOException e) {
            Log2.error("StorageUtils", e);
        }
        imageUrls = new ArrayList<>();

        for (int i = 0; i < strings.length; i++) {
            String string = strings[i];
            // For example, the asset "sea.jpg" becomes a file URL ending in
            // wallpaper/gallery/sea.jpg.
            imageUrls.add(Uri.fromFile(new File(StorageUtils.getStoragePath("wallpaper/gallery/") + string)).toString());
        }
        reload();

        return view;
    }

    @Override
    public final GalleryAdapter createAdapter() {
        return new WallpaperGalleryAdapter(this, imageUrls);
    }

    @Override
    public final void deleteItem(Object object) {

    }
}
