/*
 * Displays another user's profile: first and last name, gender, birth date, city and a country
 * flag. The login comes from the "extra_login" extra set by putLogin. onCreate binds the views and
 * then starts a ProfileLoadTask with this activity. showProfile copies the profile field into the
 * views, and the action bar's home item closes the screen.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import java.io.IOException;

import org.json.JSONObject;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.features.profile.UserProfile;
import unique.packagename.features.search.UserAddActivity;

public class PersonalDetails extends BaseActionBarActivity {

	private Context appContext;
	
	private AsyncTask<Void, Void, JSONObject> loadTask;

	// Fills the views with the loaded profile
	void showProfile() {
		firstNameView.setText(profile.firstName);
		lastNameView.setText(profile.lastName);
		sexView.setText(profile.gender);
		birthdayView.setText(profile.formatBirthDate(this));
		cityView.setText(profile.city);
		countryView.setText(profile.country);
		try {
			// The flag asset path comes from the lower-cased country. For example, country "DE"
			// gives "flags/de.png".
			flagView.setImageBitmap(UserAddActivity.loadAsset(String.format("flags/%s.png", profile.country.toLowerCase()),
					this));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Callers use this to set the extra that onCreate reads back into login.
	 */
	public static void putLogin(Intent intent, String login) {
		intent.putExtra("extra_login", login);
	}

	// Items
	TextView firstNameView;
	TextView lastNameView;
	TextView sexView;
	TextView birthdayView;
	TextView cityView;
	TextView countryView;
	ImageView flagView;

	// Data
	String login;
	UserProfile profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info_personal_details);

		// Get login value from intent
		login = getIntent().getStringExtra("extra_login");

		firstNameView = (TextView) findViewById(R.id.profile_first_name_val);
		lastNameView = (TextView) findViewById(R.id.profile_last_name_val);
		sexView = (TextView) findViewById(R.id.profile_sex_val);
		birthdayView = (TextView) findViewById(R.id.profile_birthday_val);
		cityView = (TextView) findViewById(R.id.profile_city_val);
		countryView = (TextView) findViewById(R.id.contact_personal_details_country);
		flagView = (ImageView) findViewById(R.id.contact_personal_details_flag);
		
		// Get application context
	    appContext = getApplicationContext();
		
		// Start task to load profile values
		loadTask = new ProfileLoadTask(this, (byte) 0).execute();

		super.setupActionBar();
	}

	@Override
	public final String getActionBarTitle() {
		return "Personal details";
	}

	@Override
	public final void setupActionBar() {
		super.setupActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean consumed;
		switch (itemId) {
		// The action bar's home/up item closes this screen, and any other item is left unconsumed
		// for other handlers.
		case android.R.id.home:
			finish();
			consumed = true;
			break;
		default:
			consumed = false;
			break;
		}
		return consumed;
	}
}
