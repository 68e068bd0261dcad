/*
 * Loads the profile off the UI thread. It shows the activity's progress dialog first; then, if
 * fetchProfile returned JSON, it sets the activity's pending display name to the profile's
 * username and asks the activity's loader to load numbers. A null result leaves the activity
 * untouched.
 */
package unique.packagename.features.profile;

import android.os.AsyncTask;

import org.json.JSONObject;

final class ProfileLoadTask extends AsyncTask {

    final UserDidNumberActivity activity;

    @Override
    protected final Object doInBackground(Object[] objects) {
        new ProfileApi();
        return ProfileApi.fetchProfile();
    }

    @Override
    protected final void onPostExecute(Object object) {
        JSONObject json = (JSONObject) object;
        if (json != null) {
            UserProfile profile = new UserProfile(json);
            activity.pendingDisplayName = profile.username;
            activity.didLoader.loadNumbers();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.showProgressDialog();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    private ProfileLoadTask(final UserDidNumberActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is not used; this constructor only exposes the private one within the
     * package.
     */
    ProfileLoadTask(final UserDidNumberActivity activity, byte id) {
        this(activity);
    }
}
