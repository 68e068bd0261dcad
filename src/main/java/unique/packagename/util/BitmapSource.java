/*
 * One origin for bitmaps; its cacheability decides whether results are stored.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

public interface BitmapSource<T> {

	boolean isCacheable();

	Bitmap loadBitmap(T key);
}
