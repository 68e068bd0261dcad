/*
 * Takes a bitmap from a load and hands it to the ImageViewer by posting itself to the viewer's
 * handler; run then stores the bitmap in viewer.bitmap and shows it. Once cancelled is set, later
 * results are dropped, and a null bitmap is never posted.
 */
package unique.packagename.features.attachment;

import android.graphics.Bitmap;

import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;

import unique.packagename.util.BitmapCallback;

final class ImageViewerBitmapLoader implements Runnable, BitmapCallback<AccountUri> {
    boolean cancelled;
    final ImageViewer viewer;
    private Bitmap loadedBitmap;

    private ImageViewerBitmapLoader(ImageViewer viewer) {
        this.viewer = viewer;
    }

    ImageViewerBitmapLoader(ImageViewer viewer, byte unused) {
        this(viewer);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if(!cancelled && bitmap != null) {
            loadedBitmap = bitmap;
            viewer.handler.post(this);
        }
    }

    @Override
    public final void run() {
        viewer.bitmap = loadedBitmap;
        if(loadedBitmap != null)
            viewer.imageView.setImageBitmap(viewer.bitmap);
        Log2.error();
    }
}
