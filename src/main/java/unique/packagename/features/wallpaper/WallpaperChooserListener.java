/*
 * Callbacks from the wallpaper chooser: a chosen image URI, or a reset.
 */
package unique.packagename.features.wallpaper;

import android.net.Uri;

public interface WallpaperChooserListener {
    void onImageSelected(Uri imageUri);

    void onReset();
}
