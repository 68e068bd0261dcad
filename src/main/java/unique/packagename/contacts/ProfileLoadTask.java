/*
 * Fetches a user profile for details.login on a background thread, then on the UI thread wraps the
 * returned JSON in a UserProfile, stores it on details and calls showProfile. A null result leaves
 * details untouched, and the byte argument of the package-visible constructor is ignored.
 */
package unique.packagename.contacts;

import android.os.AsyncTask;

import org.json.JSONObject;

import unique.packagename.features.profile.ProfileApi;
import unique.packagename.features.profile.UserProfile;

final class ProfileLoadTask extends AsyncTask {

    final PersonalDetails details;

    private ProfileLoadTask(PersonalDetails details) {
        this.details = details;
    }

    ProfileLoadTask(PersonalDetails details, byte unused) {
        this(details);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        new ProfileApi();
        // The fetch is a static call and does not use the params passed to execute.
        return ProfileApi.fetchProfileByClient(details.login);
    }

    @Override
    protected void onPostExecute(Object result) {
        JSONObject json = (JSONObject) result;
        // A null result, for example when no profile was returned, skips both the assignment and
        // showProfile.
        if (json != null) {
            details.profile = new UserProfile(json);
            details.showProfile();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
