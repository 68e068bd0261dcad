/*
 * Fetches the user's profile JSON off the UI thread; when it arrives, it stores a UserProfile in
 * the fragment and writes the first and last name into the fragment's username view.
 */
package unique.packagename.tabs;

import android.os.AsyncTask;

import org.json.JSONObject;

import unique.packagename.features.profile.ProfileApi;
import unique.packagename.features.profile.UserProfile;

final class ProfileLoadTask extends AsyncTask {
  final MoreFragment fragment;

  ProfileLoadTask(MoreFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  protected final Object doInBackground(Object[] arrayOfObject) {
    new ProfileApi();
    return ProfileApi.fetchProfile();
  }

  @Override
  protected final void onPostExecute(Object jsonObject) {
    JSONObject localJSONObject = (JSONObject)jsonObject;
    String str =  "";
    // A null result leaves the name view unchanged; otherwise the names are joined as first name,
    // then a newline only if both are non-empty, then last name, so "Ann" and "" give "Ann".
    if (localJSONObject != null)
    {
      fragment.userProfile = new UserProfile(localJSONObject);
      String fname = fragment.userProfile.firstName;
      String lname = fragment.userProfile.lastName;


      if (!fname.isEmpty()){
        str += fname;
      }
      if (!fname.isEmpty() && !lname.isEmpty()){
        str += "\n";
      }
      str += lname;
      fragment.usernameView.setText(str);
    }
  }

  @Override
  protected final void onCancelled()
  {
    super.onCancelled();
  }
}
