/*
 * Adds a second account on the test server holding the ID that will be refused, then drives the ID
 * dialog of My profile from its idle state, through typing checks, to two submissions. After a
 * taken ID the dialog stays open and shows the in-use message. It closes only after a free ID,
 * which must then appear both on the profile row and on the server account.
 */
package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.features.profile.dialogs.VippieIdDialog;
import unique.packagename.stub.webapi.WebApiServer;

/** Setting the ID in My profile (/un.ashx): a short or empty ID is refused in the dialog, a taken one is named, a free one is set. */
@RunWith(RobolectricTestRunner.class)
public class VippieIdTest {

    @Test
    public void setId() throws Exception {
        WebApiServer server = StandIns.start();
        server.addAccount("48600000001").username = "taken.id";
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        MyProfileActivity profile = ProfileScreens.open(MoreDrawer.launch()).get();
        profile.vippieIdView.performClick();
        VippieIdDialog dialog = profile.usernameDialog;
        assertTrue(dialog.isShowing());
        assertEquals("the ID field opens empty, under its hint", "", dialog.idInput.getText().toString());
        assertFalse(dialog.idInput.getHint().toString().isEmpty());
        assertFalse("OK waits for an ID", dialog.okButton.isEnabled());
        assertEquals("no error line yet", "", dialog.hintView.getText().toString());
        assertFalse("no progress yet", dialog.findViewById(R.id.set_vippie_id_proggress_bar).isShown());
        // Typing one character and then two runs the length check on each change; two characters
        // still leave OK off and fill the error line.
        dialog.idInput.setText("a");
        dialog.idInput.setText("ab");
        assertFalse(dialog.okButton.isEnabled());
        assertFalse(dialog.hintView.getText().toString().isEmpty());
        dialog.idInput.setText("");
        assertFalse("an empty ID is refused", dialog.okButton.isEnabled());

        dialog.idInput.setText("taken.id");
        assertTrue(dialog.okButton.isEnabled());
        dialog.okButton.performClick();
        String taken = profile.getString(R.string.set_username_already_in_use_please_choose_another);
        // The refusal comes back from the server asynchronously, so the hint text is polled.
        MoreDrawer.await(() -> taken.equals(dialog.hintView.getText().toString()));
        assertTrue(dialog.isShowing());

        dialog.idInput.setText("anna.n");
        dialog.okButton.performClick();
        // Success shows as the dialog closing, which is awaited before the row is read.
        MoreDrawer.await(() -> !dialog.isShowing());
        assertEquals("anna.n", profile.vippieIdView.getText().toString());
        assertEquals("anna.n", account.username);
    }
}
