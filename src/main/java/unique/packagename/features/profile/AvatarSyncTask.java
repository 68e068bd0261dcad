/*
 * Runs on the worker thread that MyProfileActivity.deleteAvatar starts. When
 * AvatarManager.deleteAvatars returns a non-empty value, that value, with each 'T' turned into a
 * space, is saved as the avatar change time and published as presence text with the display name.
 */
package unique.packagename.features.profile;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;

final class AvatarSyncTask implements Runnable {

	@Override
	public final void run() {
		String sync_alert_data = AvatarManager.deleteAvatars();
		if (sync_alert_data != null && !sync_alert_data.equals("")) {
			String sync_alert = sync_alert_data.replace("T", " ");
			Log2.debug();
			VippieApplication.getSettings().setAvatarLastChange(sync_alert);
			String displayName = VippieApplication.getSettings().getDisplayName();
			String newStatus = ProfileApi.formatAlertXml(sync_alert, displayName);
			MyProfileActivity.updateSipProfile(newStatus, displayName);
		}
	}

}
