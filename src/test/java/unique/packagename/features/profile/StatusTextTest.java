/*
 * Starts the test SIP service and waits for registration before opening My profile, because the
 * status must reach SIP presence as well as the web account. The test edits the status through its
 * dialog and then checks four places. The profile row and the shared profile holder are read at
 * once, while the server account and the wrapper's published presence are polled, since those
 * updates are asynchronous.
 */
package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.stub.webapi.WebApiServer;

/** The status text edited in My profile is saved and published (web presence and SIP presence). */
@RunWith(RobolectricTestRunner.class)
public class StatusTextTest {

    @Test
    public void editStatus() throws Exception {
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        android.app.Activity tabs = MoreDrawer.launch();
        StandIns.sipService();
        StandIns.until(() -> unique.packagename.sip.SipManager.getInstance().isRegistered());
        MyProfileActivity profile = ProfileScreens.open(tabs).get();
        assertEquals("Profile my status OCY", String.valueOf(profile.statusEdit.getHint()));
        profile.statusEdit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enter_status_et)).setText("At work");
        dialog.findViewById(R.id.custom_dialog_ok).performClick();
        assertEquals("At work", profile.statusEdit.getText().toString());
        assertEquals("At work", ProfileHolder.getInstance().getPresenceText());
        MoreDrawer.await(() -> "At work".equals(account.statusText));
        // The published presence carries a prefix before the colon, so only its ending is
        // compared.
        MoreDrawer.await(() -> String.valueOf(com.jalvatra.pjsipwrapper.PJSIPWrapper.publishedPresence).endsWith(":At work"));
    }
}
