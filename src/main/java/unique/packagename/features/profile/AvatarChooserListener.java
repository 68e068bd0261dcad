/*
 * Handles a choice in the two-entry avatar chooser built by
 * MyProfileActivity.createAvatarChooserDialog. Index 0 launches the camera and index 1 opens the
 * gallery picker; any other index does nothing. Both pickers report back to the hosting activity's
 * onActivityResult.
 */
package unique.packagename.features.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import unique.packagename.util.StorageUtils;

final class AvatarChooserListener implements
		DialogInterface.OnClickListener {
	final Context context;

	AvatarChooserListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		if (item == 0) {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The capture target is stored in the shared static tempImageUri because
			// onActivityResult reads it to start cropping once the camera returns.
			MyProfileActivity.tempImageUri = Uri
					.fromFile(new File(StorageUtils.getStoragePath("avatars/") + "VippieAvatarTemp.jpg"));
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					MyProfileActivity.tempImageUri);
			try {
				((Activity) context).startActivityForResult(cameraIntent,
						MyProfileActivity.IMAGE_CAPTURE_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

		} else if (item == 1) {
			MyProfileActivity.pickImageFromGallery(context);
		}
	}
}
