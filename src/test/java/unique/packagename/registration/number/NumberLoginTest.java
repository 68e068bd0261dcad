/*
 * Exercises log-in by number from the begin screen, opening SingleActivityLogin three times and
 * using its number fragment each time. An unknown number brings a dialog offering sign-up with the
 * number in "+" form; its go button starts SingleActivityRegistration with a RegistrationNumber
 * extra. A typed 01112 makes the country code field show "+1". A number the stub knows leads to a
 * registration screen already waiting for its SMS code, and entering that code saves the account's
 * login and password. The SIM country pl gives typed numbers the 48 prefix.
 */
package unique.packagename.registration.number;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import unique.packagename.AppStartTest;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.stub.webapi.WebApiServer;

/** Log in by number (code -4): an unknown number is offered sign-up, a known one logs in with its SMS code. */
@RunWith(RobolectricTestRunner.class)
public class NumberLoginTest {

    @Test
    public void logInByNumber() throws Exception {
        WebApiServer server = StandIns.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("pl");
        // Only this number is known to the server. 601 234 560 differs in its last digit, so it
        // counts as unknown.
        WebApiServer.Account account = server.addAccount("48601234569");
        Activity welcome = AppStartTest.launch();
        welcome.findViewById(R.id.welcome_agree).performClick();
        Activity begin = StandIns.next(welcome);

        begin.findViewById(R.id.login_id_text).performClick();
        SingleActivityLogin login = StandIns.next(begin);
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.single_screen_login_number);
        ((TextView) fragment.getView().findViewById(R.id.registration_user_login)).setText("601 234 560");
        fragment.getView().findViewById(R.id.registration_vippie_pass_button).performClick();
        StandIns.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_sms_number) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // With the SIM country pl, 601 234 560 is shown as +48601234560.
        assertEquals("+48601234560", ((TextView) offer.findViewById(R.id.registration_dialog_sms_number)).getText().toString());
        offer.findViewById(R.id.registration_dialog_go).performClick();
        Intent signUp = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(SingleActivityRegistration.class.getName(), signUp.getComponent().getClassName());
        // The prepared number travels in the extra without the "+" sign.
        assertEquals("48601234560", ((RegistrationNumber) signUp.getParcelableExtra("registration_number_extra")).preparedNumber);

        // Each run opens a fresh login screen from the same begin activity.
        begin.findViewById(R.id.login_id_text).performClick();
        SingleActivityLogin typed = StandIns.next(begin);
        android.view.View screen = typed.getSupportFragmentManager().findFragmentById(R.id.single_screen_login_number).getView();
        ((TextView) screen.findViewById(R.id.registration_user_login)).setText("01112");
        screen.findViewById(R.id.registration_user_login).requestFocus();
        // Focus goes to the login field and then away to the password field before the country
        // code field is read.
        screen.findViewById(R.id.registration_vippie_pass_value).requestFocus();
        StandIns.await(() -> "+1".equals(((TextView) screen.findViewById(R.id.registration_country_code_value)).getText().toString()));

        begin.findViewById(R.id.login_id_text).performClick();
        SingleActivityLogin again = StandIns.next(begin);
        LoginFragment known = (LoginFragment) again.getSupportFragmentManager().findFragmentById(R.id.single_screen_login_number);
        ((TextView) known.getView().findViewById(R.id.registration_user_login)).setText("601 234 569");
        known.getView().findViewById(R.id.registration_vippie_pass_button).performClick();
        StandIns.await(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null);
        SingleActivityRegistration code = StandIns.next(again);
        RegistrationFragment numberScreen = (RegistrationFragment) code.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);
        // The login screen opened the registration screen already in state 2, so the code can be
        // typed without pressing register.
        assertEquals(2, numberScreen.stateMachine.state);
        numberScreen.verificationCodeField.setText(server.smsCode("48601234569"));
        numberScreen.sendCodeButton.performClick();
        // A started activity marks the end of the code check, so the saved preferences are read
        // only after it.
        StandIns.await(() -> Shadows.shadowOf(code).peekNextStartedActivity() != null);
        assertEquals(account.login, VippieApplication.getSettings().getPreferenceStore().get("settings_key_user_name").value);
        // Both the stub account's login and its password must end up in the preferences.
        assertEquals(account.password, VippieApplication.getSettings().getPreferenceStore().get("settings_key_password").value);
    }
}
