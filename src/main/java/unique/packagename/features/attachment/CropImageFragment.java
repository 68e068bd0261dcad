/*
 * Shows one image, from a file uri or from a bitmap argument, in a CropImageView and lets the host
 * rotate or crop it. Each rotated or cropped result is written back over the uri's file as a PNG.
 * Crop mode is a flag: toggleCropMode flips it, and applyCrop saves only when the mode is on and
 * then flips it. Subclasses disable rotating and cropping by overriding the is...Allowed methods,
 * and the lifecycle methods check isCropAllowed before touching cropView.
 */
package unique.packagename.features.attachment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.isseiaoki.simplecropview.CropImageView;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.messages.item.AttachmentRow;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CropImageFragment extends Fragment {
	protected Uri uri;
	protected Bitmap bitmap;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CropImageView cropView;
	protected boolean cropEnabled = false;

	private boolean pendingRotate;
	private boolean pendingCropToggle;

	public CropImageFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		uri = (Uri)args.getParcelable("uri");
		// When both arguments are present, the uri wins and the bitmap is ignored.
		bitmap = (Bitmap)args.getParcelable("bitmap");

		View root = inflater.inflate(R.layout.image_fragment, container, false);

		cropView = (CropImageView)root.findViewById(R.id.image);
		cropView.setCropEnabled(this.cropEnabled);

		if (uri != null) {
			// This decoded string is the same key prefix that applyCrop later matches in the
			// loader's memory cache.
			String uriString = Uri.decode(uri.toString());
			imageLoader.displayImage(uriString, cropView, AttachmentRow.thumbnailOptions);
		} else if (bitmap != null) {
			cropView.setImageBitmap(bitmap);
		}

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (isCropAllowed()) {
			cropView.setCropEnabled(this.cropEnabled);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (isCropAllowed()) {
			// Only the view's crop overlay is switched off; the cropEnabled field keeps its value,
			// so onViewCreated can reapply it.
			cropView.setCropEnabled(false);
		}
	}

	@Override
	public void onDetach() {
		if (isCropAllowed()) {
			cropView.setCropEnabled(false);
		}

		super.onDetach();
	}

	public static CropImageFragment newInstance(Uri uri) {
		CropImageFragment fragment = new CropImageFragment();

		Bundle args = new Bundle();
		args.putParcelable("uri", uri);
		fragment.setArguments(args);

		return fragment;
	}

	public void rotateImage() {
		if (cropView != null) {
			// rotate the view's bitmap by 270 degrees, then write it back to the file
			int degrees = CropImageView.RotateDegrees.ROTATE_270D.getValue();
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap source = cropView.getImageBitmap();
			// For example, a 400x300 bitmap becomes 300x400; true turns on filtering for the
			// resampled pixels.
			cropView.setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
			Bitmap bitmap = cropView.getImageBitmap();
			saveBitmap(uri, bitmap);
		} else {
			pendingRotate = true;
		}
	}

	public boolean isRotateAllowed() {
		return true;
	}

	public void toggleCropMode() {
		if (cropView != null) {
			toggleCropEnabled();
		} else {
			pendingCropToggle = true;
		}
	}

	public void applyCrop() {
		// When crop mode is off, no crop is made, and the toggle below just turns crop mode on.
		if (cropEnabled) {
			String path = uri.getPath();

			// drop the memory cache entries of this file
			com.nostra13.universalimageloader.cache.memory.MemoryCache memCache = imageLoader.getMemoryCache();
			List<String> kill = new ArrayList<String>();
			for (String key : memCache.keys()) {
				// Cache keys begin with the decoded uri string given to the loader, so a prefix
				// match drops every cached size of this file and the next load reads the cropped file.
				if (key.startsWith(Uri.decode(uri.toString()))) {
					kill.add(key);
				}
			}

			for (String key : kill) {
				memCache.remove(key);
			}

			// Only the area inside the crop frame is kept, and it replaces the shown image before
			// being saved.
			Bitmap cropped = cropView.getCroppedBitmap();
			cropView.setImageBitmap(cropped);
			saveBitmap(uri, cropped);
		}

		// After a crop this turns crop mode off again.
		toggleCropEnabled();
	}

	public boolean isCropAllowed() {
		return true;
	}

	public boolean isCropEnabled() {
		return cropEnabled;
	}

	private void toggleCropEnabled() {
		cropEnabled = !cropEnabled;
		cropView.setCropEnabled(cropEnabled);
	}

	/**
	 * Synchronized on the fragment, so saves from one instance run one after another. PNG ignores
	 * the quality value of 100. Failures are only logged, so callers are never told that a save
	 * failed.
	 */
	private synchronized void saveBitmap(Uri uri, Bitmap bitmap) {
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(uri.getPath());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			Log2.warning("CropImageFragment problem saving bitmap", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) { Log2.warning("CropImageFragment problem saving bitmap", e); }
		}
	}
}
