/*
 * Covers number sign-up that falls back to a callback. With the SIM country set to pl, the test
 * enters a number, confirms the dialog and waits for the fragment's state machine to reach state
 * 2. Advancing the main looper past a minute makes the callback button show. Starting the callback
 * moves the machine to state 7 and leaves a call entry in the server's outbox. The SMS code the
 * stub holds for the number then finishes sign-up, saves the account's login and leads on to
 * IntroActivity.
 */
package unique.packagename.registration.number;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.View;
import com.northeastvoip.ocy.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.AppStartTest;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.registration.intro.IntroActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** Sign-up by number with a callback, offered once the SMS code has not come in time. */
@RunWith(RobolectricTestRunner.class)
public class CallbackSignUpTest {

    @Test
    public void signUpByCallback() throws Exception {
        WebApiServer server = StandIns.start();
        // The SIM country decides the prefix: with pl, the typed 601 234 568 becomes 48601234568,
        // the key the stub uses for the SMS code and the account.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("pl");
        Activity welcome = AppStartTest.launch();
        welcome.findViewById(R.id.welcome_agree).performClick();
        Activity begin = StandIns.next(welcome);
        begin.findViewById(R.id.register_id_text).performClick();
        SingleActivityRegistration screen = StandIns.next(begin);
        RegistrationFragment fragment = (RegistrationFragment) screen.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);
        fragment.phoneNumberField.requestFocus();
        fragment.phoneNumberField.setText("601 234 568");
        fragment.registerButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_go).performClick();
        StandIns.await(() -> fragment.stateMachine.state == 2);

        // a minute without the code offers the callback
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // 61 seconds of main-looper time, one past the minute, let the delayed callback offer run
        // before the button is checked.
        assertEquals(View.VISIBLE, fragment.startCallbackButton.getVisibility());
        fragment.startCallbackButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_go).performClick();
        StandIns.await(() -> fragment.stateMachine.state == 7);
        assertEquals(screen.getString(R.string.registration_callback_started), ShadowToast.getTextOfLatestToast());
        // The newest outbox entry is the one the callback produced, and its first field must read
        // "call".
        String[] call = server.outbox.get(server.outbox.size() - 1);
        assertEquals("call", call[0]);

        fragment.verificationCodeField.setText(server.smsCode("48601234568"));
        fragment.sendCodeButton.performClick();
        StandIns.await(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(server.accountByNumber("48601234568").login, VippieApplication.getSettings().getPreferenceStore().get("settings_key_user_name").value);
        // Two hops: the activity started after sign-up itself starts IntroActivity.
        assertEquals(IntroActivity.class, StandIns.next(StandIns.next(screen)).getClass());
    }
}
