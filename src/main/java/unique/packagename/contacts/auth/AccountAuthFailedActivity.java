/*
 * Shows a long toast with the account failure text and finishes at once, so it never stays on
 * screen; addAccount launches it when an account of the app's type already exists.
 */
package unique.packagename.contacts.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

/**
 * Activity which displays account activation failed message.
 */
public class AccountAuthFailedActivity extends AccountAuthenticatorActivity
{
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Toast.makeText(this, getString(R.string.account_sth_failed), Toast.LENGTH_LONG).show();

		this.finish();
	}
}
