/*
 * Answers the account manager for this app's account type and limits the device to one such
 * account. addAccount sends the user to the splash screen when no account exists, or to the
 * failure activity when one already does. Removal is refused while the app's settings report a
 * registration. Every other operation returns null. The static hasAccount and getAccount helpers
 * look up accounts by the type string from resources, so they work without an authenticator
 * instance.
 */
package unique.packagename.contacts.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.SplashActivity;

/**
 * Activated when new {@link android.accounts.Account} is created.
 */
public final class AppAccountAuthenticator extends AbstractAccountAuthenticator
{
	private Context context;
	
	public AppAccountAuthenticator(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public final Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType,
			final String authTokenType, final String[] requiredFeatures,
			final Bundle options)
	{
		Bundle reply = new Bundle();
		// An empty login makes hasAccount true for any existing account of this type. Either way
		// the reply carries only KEY_INTENT, so the account manager starts that activity and
		// passes it the response to report back through.
		if( hasAccount(context,"") )
		{
			reply = new Bundle();
			final Intent intent = new Intent(context, AccountAuthFailedActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			reply.putParcelable(AccountManager.KEY_INTENT, intent);
		}
		else
		{
			final Intent intent = new Intent(context, SplashActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			reply.putParcelable(AccountManager.KEY_INTENT, intent);
		}
		return reply;
	}

	@Override
	public final Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account,
			final Bundle options)
	{
		return null;
	}

	@Override
	public final Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType)
	{
		return null;
	}

	@Override
	public final Bundle getAuthToken(final AccountAuthenticatorResponse arg0, final Account arg1, final String arg2,
			final Bundle arg3)
	{
		return null;
	}

	@Override
	public final String getAuthTokenLabel(final String arg0)
	{
		return null;
	}

	@Override
	public final Bundle hasFeatures(final AccountAuthenticatorResponse arg0, final Account arg1, final String[] arg2)
	{
		return null;
	}

	@Override
	public final Bundle updateCredentials(final AccountAuthenticatorResponse arg0, final Account arg1, final String arg2,
			final Bundle arg3)
	{
		return null;
	}
	
	@Override
	public final Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
			Account account)
	{
		Bundle result = new Bundle();
		
		// Removal is allowed only when not registered. For example, isRegistered true gives
		// allowRemoval false, and the result then also carries an error code and the
		// sync-in-progress message.
		final boolean allowRemoval = !VippieApplication.getSettings().isRegistered();
		
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, allowRemoval);
		
		if( !allowRemoval )
		{
			result.putString(AccountManager.KEY_ERROR_CODE, "001");
			result.putString(AccountManager.KEY_ERROR_MESSAGE, (String)context.getText(R.string.account_sync_progress));
		}
		return result;
	}
	
	/**
	 * Returns true when an account of this type matches aLogin. An empty aLogin matches any
	 * account, and any other login must equal an account name exactly. For example, with one
	 * account named "u1", the logins "" and "u1" give true and "U1" gives false. Any exception is
	 * caught and gives false.
	 */
	public static Boolean hasAccount(Context aContext, String aLogin)
	{
		Boolean ret = false;
		try
		{
			AccountManager am = AccountManager.get(aContext);
			Account[] availableAccounts = am.getAccountsByType(aContext.getString(R.string.account_type));
			if (availableAccounts != null && availableAccounts.length > 0 && "".equals(aLogin))
			{
				ret = true;
			}
			else
			{
				for (int i = 0; i < availableAccounts.length; i++)
				{
					if (availableAccounts[i].name.equals(aLogin))
					{
						ret = true;
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			new StringBuilder("Authenticator hasAccount error: ").append(e);
			Log2.warning();
		}
		return ret;
	}

	/**
	 * Returns the first account of this type, or null when there is none or the lookup throws.
	 */
	public static Account getAccount(Context aContext)
	{
		Account ret = null;
		try
		{
			AccountManager am = AccountManager.get(aContext);
			Account[] availableAccounts = am.getAccountsByType(aContext.getString(R.string.account_type));
			if (availableAccounts != null && availableAccounts.length > 0)
			{
				ret = availableAccounts[0];
			}
		}
		catch (Exception e)
		{
			new StringBuilder("Authenticator getAccount error: ").append(e);
			Log2.warning();
		}
		return ret;
	}
}
