/*
 * Sign-up screen showing a number-based and an id-based registration fragment from one layout,
 * separated by an "or" label. When the intent carries extras, its registration type decides which
 * fragment to hide, and the same extras are passed to the number fragment to restore its state.
 */
package unique.packagename.registration.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.registration.number.RegistrationFragment;

public class SingleActivityRegistration extends BaseActionBarActivity implements RegistrationModeListener
{
	private Fragment idFragment;
	TextView orLabel;
	private RegistrationFragment numberFragment;

	public static Intent createIntent(Activity host)
	{
		Intent toRet = new Intent(host, SingleActivityRegistration.class);
		return (toRet);
	}

	/**
	 * Stores type 1, which makes onCreate call selectMode(1) and hide the id fragment, leaving
	 * number registration.
	 */
	public static Intent withRegistrationType(Intent registrationIntent)
	{
		return registrationIntent.putExtra("registration_type_extra", 1);
	}

	@Override
	public final boolean shouldTrackForeground() { return (false); }

	@Override
	public final String getActionBarTitle() { return (getString(R.string.registration_create_account_title)); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_screen_registration);

		// The cast to RegistrationFragment is needed so that restoreFromBundle can be called
		// below.
		numberFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);
		idFragment = getSupportFragmentManager().findFragmentById(R.id.single_screen_register_id);
		orLabel = (TextView) findViewById(R.id.registration_mode_or);
		// getExtras is null when the intent has no extras, as with a plain createIntent. Both
		// fragments then stay visible and nothing is restored.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// The passed in registration type decides which fragment gets hidden.
			int registrationType =
					extras.getInt(
							"registration_type_extra");
			selectMode(registrationType);
			// This runs even after type 2 has hidden the number fragment.
			numberFragment.restoreFromBundle(extras);
		}
	}

	@Override
	public final void selectMode(final int fragmentId)
	{
		Fragment toHide = null;
		switch (fragmentId)
		{
			// 2 hides the number fragment and 1 hides the id fragment; other values change
			// nothing.
			case 2:
				toHide = numberFragment;
				break;
			case 1:
				toHide = idFragment;
				break;
		}

		if (toHide != null)
		{
			getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out).hide(toHide).commit();
			// With one form left, the "or" separator no longer applies, so it is removed from the
			// layout.
			orLabel.setVisibility(View.GONE);
		}
	}
}
