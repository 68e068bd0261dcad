/*
 * Login screen that puts a number-based fragment and an id-based fragment from one layout on the
 * same page, separated by an "or" label. Either the intent or a selectMode call can hide one
 * fragment. Whenever a fragment is hidden, the label goes too, leaving a single form.
 */
package unique.packagename.registration.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActionBarActivity;

public class SingleActivityLogin extends BaseActionBarActivity implements LoginModeListener
{
	private Fragment numberFragment;
	private Fragment idFragment;
	TextView orLabel;

	/**
	 * Only "user_id" is read in this class. A non-empty value makes onCreate hide the number
	 * fragment.
	 */
	public static Intent createIntent(Activity host, String userName, String password, int countryPosition)
	{
		Intent toRet = new Intent(host, SingleActivityLogin.class);
		toRet.putExtra("user_id", userName);
		toRet.putExtra("user_password", password);
		toRet.putExtra("country_position", countryPosition);
		return (toRet);
	}

	public static Intent createIntent(Activity host)
	{
		Intent toRet = new Intent(host, SingleActivityLogin.class);
		return (toRet);
	}

	@Override
	public final boolean shouldTrackForeground() { return (false); }

	@Override
	public final String getActionBarTitle() { return (getString(R.string.registration_log_in_title)); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_screen_login);

		numberFragment = getSupportFragmentManager().findFragmentById(R.id.single_screen_login_number);
		idFragment = getSupportFragmentManager().findFragmentById(R.id.single_screen_login_id);
		orLabel = (TextView) findViewById(R.id.registration_mode_or);
		final Intent dataIntent = getIntent();
		// TextUtils.isEmpty is true for both a missing extra and an empty string, so in either
		// case both fragments stay visible. This runs after orLabel is assigned, which
		// hideFragment needs.
		if (!TextUtils.isEmpty(dataIntent.getStringExtra("user_id")))
			hideFragment(numberFragment);
	}

	@Override
	public final void selectMode(final int fragmentId)
	{
		Fragment toHide = null;
		// Mode 2 hides the number fragment and mode 1 hides the id fragment. Any other value
		// leaves toHide null, so nothing changes.
		switch (fragmentId)
		{
			case 2:
				toHide = numberFragment;
				break;
			case 1:
				toHide = idFragment;
				break;
		}

		if (toHide != null)
			hideFragment(toHide);
	}

	/**
	 * Needs orLabel, so it can only be called after onCreate has looked the label up.
	 */
	private void hideFragment(final Fragment toHide)
	{
		// commit schedules the hide with a fade rather than running it at once.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in,
				android.R.anim.fade_out).hide(toHide).commit();
		orLabel.setVisibility(View.GONE);
	}
}
