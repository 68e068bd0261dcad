// Stand-in for SimpleCropView's CropImageView (library not served): an ImageView that keeps the
// shown bitmap and crops it to the largest centred square frame when cropping is enabled.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	public enum RotateDegrees {
		ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270);

		private final int value;

		RotateDegrees(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private Bitmap bitmap;
	private boolean cropEnabled = true;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
	}

	public Bitmap getImageBitmap() {
		return bitmap;
	}

	public void setCropEnabled(boolean enabled) {
		cropEnabled = enabled;
		invalidate();
	}

	public Bitmap getCroppedBitmap() {
		if (bitmap == null) {
			return null;
		}
		if (!cropEnabled) {
			return bitmap;
		}
		// The frame is fixed here; in the library the user can move and resize it before cropping.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
	}
}
