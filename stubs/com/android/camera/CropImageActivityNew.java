/*
 * Stand-in for the device's crop screen (com.android.camera.CropImageActivityNew), which is not to
 * be had here: crops the centre square of the picture given as data, scales it to outputX by
 * outputY and writes it as JPEG to the EXTRA_OUTPUT uri.
 */
package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivityNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int result = RESULT_CANCELED;
		try {
			Uri output = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			int side = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
			Bitmap scaled = Bitmap.createScaledBitmap(square, getIntent().getIntExtra("outputX", side), getIntent().getIntExtra("outputY", side), true);
			OutputStream out = getContentResolver().openOutputStream(output);
			scaled.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			result = RESULT_OK;
		} catch (Exception e) {
			// no picture or no place to write it: the crop is cancelled
		}
		setResult(result);
		finish();
	}
}
