/*
 * Pairs a loaded bitmap with whether its source allows caching; BitmapLoadTask stores only
 * cacheable entries.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

final class BitmapEntry {

    public Bitmap bitmap;
	/**
	 * Indicates if bitmap is cacheable
	 */
    boolean cacheable;

    public BitmapEntry(Bitmap bitmap, boolean cacheable) {
        this.bitmap = bitmap;
        this.cacheable = cacheable;
    }

}
