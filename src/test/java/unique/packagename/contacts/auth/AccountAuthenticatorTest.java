/*
 * Checks the lifecycle of the app's system account through AppAccountAuthenticator and
 * AccountAuthenticatorService. Launching the app creates exactly one account of the app's type,
 * and the service returns a binder only for the authenticator action. A second addAccount returns
 * an intent for the failure screen, which toasts and finishes. Removal is allowed while no user is
 * registered and refused afterwards with a sync-in-progress message.
 */
package unique.packagename.contacts.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.StandIns;
import unique.packagename.dialer.SplashActivity;

/** The app's system account is added at start, a second add opens the failure screen, removal is guarded. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

    @Test
    public void startAddsTheAccountAndASecondAddFails() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // Built straight on the application, so its methods run without binding the service.
        AppAccountAuthenticator authenticator = new AppAccountAuthenticator(app);
        StandIns.launch();
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        assertEquals(app.getString(R.string.app_name), accounts[0].name);

        AccountAuthenticatorService service = Robolectric.buildService(AccountAuthenticatorService.class).create().get();
        assertNotNull(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        assertNull(service.onBind(new Intent("other")));

        // addAccount answers with an intent under KEY_INTENT rather than adding anything; with an
        // account already present, that intent points to the failure screen.
        Intent second = authenticator.addAccount(null, app.getString(R.string.account_type), null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AccountAuthFailedActivity.class.getName(), second.getComponent().getClassName());
        AccountAuthFailedActivity failed = Robolectric.buildActivity(AccountAuthFailedActivity.class, second).setup().get();
        // The failure screen finishes during setup and leaves only its toast.
        assertTrue(failed.isFinishing());
        assertEquals(app.getString(R.string.account_sth_failed), ShadowToast.getTextOfLatestToast());

        // Removed (allowed while not registered), the next add goes to the start screen, which adds it again.
        assertTrue(authenticator.getAccountRemovalAllowed(null, accounts[0]).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        // removeAccountExplicitly does not ask the authenticator, which is why the permission is
        // checked separately just before.
        AccountManager.get(app).removeAccountExplicitly(accounts[0]);
        Intent first = authenticator.addAccount(null, app.getString(R.string.account_type), null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        // With no account present, addAccount points to the splash screen; the test calls
        // ensureAccount directly instead of running that screen.
        assertEquals(SplashActivity.class.getName(), first.getComponent().getClassName());
        unique.packagename.VippieApplication.ensureAccount(app);
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
        StandIns.registeredUser("48501234567");
        // Account equality uses name and type, so the old Account object still names the re-added
        // account.
        Bundle refused = authenticator.getAccountRemovalAllowed(null, accounts[0]);
        assertFalse(refused.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertEquals(app.getString(R.string.account_sync_progress), refused.getString(AccountManager.KEY_ERROR_MESSAGE));
    }
}
