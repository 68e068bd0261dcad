/*
 * Receives a bitmap once a background load produces a non-null one.
 */
package unique.packagename.util;

import android.graphics.Bitmap;

public interface BitmapCallback<T> {

	void onBitmapLoaded(Bitmap bitmap);

}
