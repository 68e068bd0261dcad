/*
 * Sends the owning activity's profile to the server in the background. On a 200 response the saved
 * email is updated, with the literal "NULL" stored as an empty string. Any other response code is
 * posted to the activity's uiHandler as the message's what value.
 */
package unique.packagename.features.profile;

import android.os.AsyncTask;

final class ProfileSaveTask extends AsyncTask {
	final MyProfileActivity activity;
	
	ProfileSaveTask(MyProfileActivity activity) { 
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored.
	 */
	ProfileSaveTask(MyProfileActivity activity, byte dummy) {
		this(activity);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if (activity.userProfile != null) {
			ProfileApi profileApi = new ProfileApi();
			int responseCode = ProfileApi.setProfile(activity.context, activity.userProfile);
			if (responseCode == 200) {
				if (!"NULL".equals(activity.userProfile.email)) {
					ProfileApi.setSavedEmail(activity.userProfile.email);
				} else {
					ProfileApi.setSavedEmail("");
				}
			} else {
				activity.uiHandler.sendEmptyMessage(responseCode);
			}
		}
		return null;
	}
}
