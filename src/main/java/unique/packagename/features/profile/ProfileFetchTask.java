/*
 * Fetches the user's profile through ProfileApi on a background thread, then copies it into the
 * owning MyProfileActivity's fields and views on the UI thread. A null result is reported to the
 * activity through onProfileLoadFailed. Whether or not the fetch succeeds, a password status
 * thread is started afterwards unless the activity is finishing.
 */
package unique.packagename.features.profile;

import android.os.AsyncTask;

import org.json.JSONObject;

import unique.packagename.util.StringUtils2;

public final class ProfileFetchTask extends AsyncTask {
	
	private String login=null;
	final MyProfileActivity activity;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		new ProfileApi();
		return ProfileApi.fetchProfileByClient(login);
	}

	@Override
	protected final void onPostExecute(Object object) {
		// The cast assumes doInBackground returned a JSONObject or null.
		JSONObject result = (JSONObject) object;
		if (result != null) {
			activity.userProfile = new UserProfile(result);
			if (activity.userProfile != null) {
				String login = activity.userProfile.username;
				
				activity.vippieIdView.setText(login);
				activity.emailView.setText(activity.userProfile.email);
				// Profile details are filled and the ID field is locked only when the server
				// returned a non-blank username.
				if (!StringUtils2.isBlank(login)) {
					activity.setProfileDetails();
					activity.disableVippieIdEditing();
				}
				
				
				ProfileApi profileApi = new ProfileApi();
				String myPhoneNumber=activity.userProfile.phone;
				// A blank phone leaves the activity's number and the registration username
				// unchanged, while the email is saved in every case, even when it is empty.
				if (!StringUtils2.isBlank(myPhoneNumber)) {
					activity.updatePhoneNumber(myPhoneNumber);
					ProfileApi.setRegistrationUsername(myPhoneNumber);
				}
				ProfileApi.setSavedEmail(activity.userProfile.email);
			}
		} else {
			activity.onProfileLoadFailed();
		}
		
		// Reached after both the success and the failure branches.
		if (!activity.isFinishing()) {
			PasswordManager passwordManager = activity.passwordManager;
			new PasswordManager.PasswordStatusThread(passwordManager).start();
		}
		
	}
	
	public ProfileFetchTask(MyProfileActivity a){
		this.activity=a;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

}
