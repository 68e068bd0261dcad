/*
 * Stand-in for the device's crop screen (com.android.camera.CropImageActivityNew), which is not to
 * be had here: crops the largest centred frame of aspectX:aspectY (a square without them) from the
 * picture given as data, scales it to outputX by outputY and writes it as JPEG to the EXTRA_OUTPUT uri.
 */
package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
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
			int ax = getIntent().getIntExtra("aspectX", 1), ay = getIntent().getIntExtra("aspectY", 1);
			int w = Math.min(source.getWidth(), source.getHeight() * ax / ay), h = w * ay / ax;
			Bitmap frame = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(frame, getIntent().getIntExtra("outputX", w), getIntent().getIntExtra("outputY", h), true);
			// a file uri is written directly (the resolver's file descriptor route needs JDK internals off the device)
			OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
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
