/*
 * Hosts WallpaperGalleryFragment in a base frame layout under the wallpaper gallery title. The
 * chooser dialog starts it for a result; WallpaperGalleryAdapter sets that result and finishes it.
 */
package unique.packagename.features.wallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActionBarActivity;

public class WallpaperGalleryActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so only a single gallery fragment sits in the frame.
        ft.replace(R.id.content_frame, new WallpaperGalleryFragment());
        ft.commit();
    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.wallpaper_chooser_wallpaper_galery);
    }
}
