/*
 * Drives one account from sign-up to log-in through the ID screens, against the WebApiServer stub
 * returned by StandIns.start. The test goes from welcome to begin to SingleActivityRegistration,
 * fills the ID form through fill, and follows the activation dialog to SingleActivityLogin. Later
 * it activates the account by resolving and opening the mailed link. The steps share state, so
 * they must run in this order: the server keeps accounts and activation codes, and the preference
 * store receives the saved credentials. Checks that follow a server request wait through
 * StandIns.await instead of asserting at once.
 */
package unique.packagename.registration.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.AppStartTest;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * In the order a user meets them: sign up by ID, open the activation link,
 * log in by ID; the lost-password link on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class IdAccountTest {

    @Test
    public void signUpActivateAndLogInById() throws Exception {
        WebApiServer server = StandIns.start();
        Activity welcome = AppStartTest.launch();
        welcome.findViewById(R.id.welcome_agree).performClick();
        Activity begin = StandIns.next(welcome);
        begin.findViewById(R.id.register_id_text).performClick();
        SingleActivityRegistration screen = StandIns.next(begin);
        RegistrationFragment signUp = (RegistrationFragment) screen.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_id);
        signUp.usernameField.requestFocus();
        assertEquals(View.VISIBLE, signUp.emailRow.getVisibility());

        // A bad e-mail is refused on screen; a good sign-up shows the activation dialog and the filled login
        fill(signUp, "alice.smith", "secret1", "alice@example");
        // The malformed address is turned down before any request, so the toast can be read at
        // once without waiting.
        assertEquals(screen.getString(R.string.registration_invalid_email), ShadowToast.getTextOfLatestToast());
        fill(signUp, "alice.smith", "secret1", "alice@example.com");
        StandIns.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_go) != null);
        // The sign-up counts as done only once the server has stored an activation code for the
        // typed ID.
        assertNotNull(server.activationCode("alice.smith"));
        ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_go).performClick();
        SingleActivityLogin login = StandIns.next(screen);
        LoginFragment byId = (LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.single_screen_login_id);
        assertEquals("alice.smith", byId.usernameField.getText().toString());
        ShadowLooper.idleMainLooper();
        // Queued main-looper work runs first, so that hiding the number-login fragment has taken
        // effect and only the ID log-in is left on the screen.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.single_screen_login_number).isHidden());

        // the used ID and the used e-mail show their messages
        fill(signUp, "alice.smith", "secret2", "other@example.com");
        // The sign-up fragment can still be used after the login screen opened. Reusing the first
        // ID with a new e-mail gives the used-ID toast, whose text is formatted with the app name.
        StandIns.await(() -> screen.getString(R.string.registration_used_vippie_id, screen.getString(R.string.app_name)).equals(ShadowToast.getTextOfLatestToast()));
        // A new ID with the first e-mail gives the used-e-mail message instead.
        fill(signUp, "bob.jones", "secret2", "alice@example.com");
        StandIns.await(() -> screen.getString(R.string.registration_used_email).equals(ShadowToast.getTextOfLatestToast()));

        // an empty password is refused on screen
        byId.passwordField.setText("");
        byId.loginButton.performClick();
        // An empty password is caught on the field itself as an error, not by a toast or a
        // request.
        assertEquals(login.getString(R.string.registration_cant_leave), byId.passwordField.getError().toString());
        byId.passwordField.setText("secret1");

        // A login before activation: refused as not activated
        byId.loginButton.performClick();
        StandIns.await(() -> login.getString(R.string.registration_not_activated).equals(ShadowToast.getTextOfLatestToast()));

        // The mailed link opens the login screen, which activates the account
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://webapi.example/activate?code=" + server.activationCode("alice.smith")));
        // Resolving through the package manager checks that this activation URI leads to
        // LoginActivity before the activity is built with it.
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(LoginActivity.class, link).setup();
        StandIns.await(() -> login.getString(R.string.registration_activated_with_link).equals(ShadowToast.getTextOfLatestToast()));

        // A wrong password shows the error, the right one saves the account and opens Main
        byId.passwordField.setText("secret9");
        byId.loginButton.performClick();
        StandIns.await(() -> login.getString(R.string.registration_wrong_user_pass).equals(ShadowToast.getTextOfLatestToast()));
        byId.passwordField.setText("secret1");
        byId.loginButton.performClick();
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity can still read it.
        StandIns.await(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(unique.packagename.Main.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The display name holds the typed ID. The user name is only checked to be non-empty,
        // because its value comes from the server.
        assertEquals("alice.smith", VippieApplication.getSettings().getPreferenceStore().get("settings_key_display_name").value);
        assertFalse(VippieApplication.getSettings().getPreferenceStore().get("settings_key_user_name").value.isEmpty());

        // The lost-password link opens its screen, which writes to support and goes back to the login
        byId.lostPasswordLink.performClick();
        LostPasswordActivity lost = StandIns.next(login);
        lost.findViewById(R.id.registration_lost_password_support).performClick();
        // The support button starts an intent that carries the mail intent in EXTRA_INTENT.
        // Everything after "?" is stripped from its data, so only the mailto address is compared.
        Intent mail = Shadows.shadowOf(lost).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + lost.getString(R.string.support_email), mail.getData().toString().replaceAll("\\?.*", ""));
        lost.onBackPressed();
        // Pressing back on the lost-password screen starts SingleActivityLogin as a new activity.
        assertEquals(SingleActivityLogin.class.getName(), Shadows.shadowOf(lost).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Types the same password into both password fields, so a failure can only come from the user
     * name or the e-mail, then submits. The caller checks or waits for the result.
     */
    private static void fill(RegistrationFragment f, String user, String password, String email) {
        f.usernameField.setText(user);
        f.passwordField.setText(password);
        f.passwordConfirmField.setText(password);
        f.emailField.setText(email);
        f.submitButton.performClick();
    }
}
