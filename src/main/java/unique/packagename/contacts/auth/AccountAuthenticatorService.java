/*
 * Hands the account manager the binder of a single AppAccountAuthenticator. The authenticator is
 * created lazily on the first bind whose action is the authenticator intent and is kept in a
 * static field that every instance of the service shares. Binds with any other action get null.
 * hasAccount only delegates to the authenticator's static check.
 */
package unique.packagename.contacts.auth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service used to bind authentication activity with account manager.
 */
public class AccountAuthenticatorService extends Service {
	private static AppAccountAuthenticator authenticator = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		IBinder ret = null;
		if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
		{
			if (authenticator == null)
			{
				authenticator = new AppAccountAuthenticator(this);
			}
			ret = authenticator.getIBinder();
		}
		return ret;
	}

	public static Boolean hasAccount(Context context, String username)
	{
		return AppAccountAuthenticator.hasAccount(context, username);
	}
}
