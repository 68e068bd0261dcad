/*
 * Checks changing the number of an already registered account from My profile. The test opens the
 * profile through MoreDrawer, clicks the shown number to bring up ChangeNumberFragment, and runs
 * the number flow against the WebApiServer stub. A too-short number is refused on the field and no
 * SMS is sent. Another account's number is refused with the server's message. The new number then
 * goes through the SMS code step. Afterwards the server account, the saved preferences and the
 * profile text all carry the new number, and the fragment is gone.
 */
package unique.packagename.registration.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** Change of number from My profile: the number flow against /spn.ashx (another account's number refused), the credentials saved, the screen shows the new number. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNumberTest {

    @Test
    public void changeNumber() throws Exception {
        WebApiServer server = StandIns.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("pl");
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        MyProfileActivity profile = MoreDrawer.start(MoreDrawer.click(MoreDrawer.launch(), R.id.avatar_image), MyProfileActivity.class).get();
        TextView number = (TextView) profile.findViewById(R.id.profile_your_number_val);
        // The profile shows the number with a leading "+" in front of the digits the server
        // stores.
        MoreDrawer.await(() -> "+48501234567".equals(number.getText().toString()));
        number.performClick();
        // Running the main looper lets the click's fragment transaction take effect, so the
        // fragment can be found by its tag.
        ShadowLooper.idleMainLooper();
        ChangeNumberFragment fragment = (ChangeNumberFragment) profile.getSupportFragmentManager().findFragmentByTag("ChangeNumberFragment");
        fragment.phoneNumberField.setText("601");
        fragment.registerButton.performClick();
        assertNotNull("a short number is refused", fragment.phoneNumberField.getError());
        // Nothing was sent for the short number, so the server holds no code for 48601.
        assertNull(server.smsCode("48601"));

        // another account's number: the server refuses it (441) and its message shows
        server.addAccount("48601234599");
        fragment.phoneNumberField.setText("601 234 599");
        fragment.registerButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_go).performClick();
        MoreDrawer.await(() -> profile.getString(R.string.registration_already_assigned_number).equals(ShadowToast.getTextOfLatestToast()));

        fragment.phoneNumberField.setText("601 234 567");
        fragment.registerButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_go).performClick();
        // The test waits both for the code to exist on the server and for the fragment to reach
        // state 2 before typing it.
        MoreDrawer.await(() -> server.smsCode("48601234567") != null && fragment.stateMachine.state == 2);
        fragment.verificationCodeField.setText(server.smsCode("48601234567"));
        fragment.sendCodeButton.performClick();
        MoreDrawer.await(() -> "+48601234567".equals(number.getText().toString()));
        // The account object fetched at the start is the one the server changed, so its number
        // field shows the new number.
        assertEquals("48601234567", account.number);
        assertEquals(account.login, VippieApplication.getSettings().getPreferenceStore().get("settings_key_user_name").value);
        // The user name stays the account's login, while the registration user name becomes the
        // new number without the "+".
        assertEquals("48601234567", VippieApplication.getSettings().getPreferenceStore().get("settings_key_registration_username").value);
        // The fragment is removed once the change completes.
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("ChangeNumberFragment"));
    }
}
