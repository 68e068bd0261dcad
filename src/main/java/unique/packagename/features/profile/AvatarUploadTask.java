/*
 * Uploads a cropped avatar bitmap from the worker thread that MyProfileActivity.onActivityResult
 * starts. The bitmap is written as JPEG to a temp file and sent as a multipart file part. On
 * success, the response becomes the avatar timestamp, the bitmap is saved again as the per-login
 * cache file, and an AvatarUploadDoneTask is posted to the UI handler. The temp and crop files are
 * removed whatever the outcome.
 */
package unique.packagename.features.profile;

import android.graphics.Bitmap;

import com.jalvatra.log.Log2;
import com.jalvatra.settings.AccountSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.avatar.Tuple;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.DeviceUtils;

final class AvatarUploadTask implements Runnable {
	final Bitmap bitmap;
	final MyProfileActivity activity;

	AvatarUploadTask(MyProfileActivity avatarHandler, Bitmap bitmap) {
		activity = avatarHandler;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		try {
			// This path is also the camera capture target, so the cropped bitmap overwrites any
			// earlier capture here.
			File f = new File(StorageUtils.getStoragePath("avatars/") + "VippieAvatarTemp.jpg");
			OutputStream outStream = new FileOutputStream(f);
			// Quality 95 out of 100. The crop screen was asked for a 400x400 image, so the file
			// stays small.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
			Log2.debug();
			outStream.flush();
			outStream.close();
			String avatarPath = f.getPath();
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair("a", "add"));
			List<Tuple> files = new ArrayList<Tuple>(1);
			files.add(new Tuple(avatarPath, "image/jpeg", "datafile"));
			// The returned string serves both as the success test and as the stored timestamp. A
			// null return throws on length() and ends in the catch block, so nothing is saved or
			// refreshed.
			String password = AvatarManager.sendMultipart(files,
					DeviceUtils.serverUrl("https://avatars.example/avatar.ashx"), params, false);
			AccountSettings settings = VippieApplication.getSettings();

			// A response longer than 3 characters counts as success. It is stored as the avatar,
			// the bitmap is saved to the per-login cache file, and the view is refreshed.
			if (password.length() > 3) {
				ProfileSource instance = ProfileHolder.getInstance();
				instance.getEditor().setAvatarTimestamp(password).commit();

				File avatarFile = new File(StorageUtils.getStoragePath("avatars/") + settings.getUsername()
						+ "av.jpg");
				outStream = new FileOutputStream(avatarFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
				outStream.flush();
				outStream.close();

				activity.uiHandler.post(new AvatarUploadDoneTask(this));
			}
		} catch (Exception e) {
			Log2.warning("MyProfileActivity: error sending avatar", e);
		} finally {
			// Cleanup runs on success and on failure, so each upload attempt deletes both the temp
			// capture and the crop output.
			File tempFile = new File(StorageUtils.getStoragePath("avatars/")
					+ "VippieAvatarTemp.jpg");
			if (tempFile.exists()) {
				tempFile.delete();
			}

			File cropFile = new File(StorageUtils.getStoragePath("avatars/")
					+ "VippieCropTemp.jpg");
			if (cropFile.exists()) {
				cropFile.delete();
			}
		}
	}
}
