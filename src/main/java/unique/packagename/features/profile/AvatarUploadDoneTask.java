/*
 * Refreshes the avatar view on the UI thread after AvatarUploadTask has stored a successful
 * upload.
 */
package unique.packagename.features.profile;

final class AvatarUploadDoneTask implements Runnable {
	final AvatarUploadTask task;

	AvatarUploadDoneTask(AvatarUploadTask avatarhandler) {
		task = avatarhandler;
	}

	@Override
	public final void run() {
		task.activity.loadAvatar();
	}
}
