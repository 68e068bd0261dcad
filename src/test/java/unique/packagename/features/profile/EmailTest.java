/*
 * Walks the e-mail row of My profile through three openings of the screen, each a fresh activity
 * started from the same drawer. The first opening enters an address already held by another
 * account on the test server, the second a free one, and the third reopens the dialog on the saved
 * address. Saving happens only when an activity is paused, stopped and destroyed, so each save is
 * awaited on the server's account data after teardown. The helper enter opens the dialog and
 * checks its idle state before typing.
 */
package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.features.profile.dialogs.EmailDialog;
import unique.packagename.stub.webapi.WebApiServer;

/** Setting the e-mail in My profile: checked while typed, saved with /pd.ashx on leaving; an address in use shows its toast. */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    @Test
    public void setEmail() throws Exception {
        WebApiServer server = StandIns.start();
        server.addAccount("48600000001").profile.put("em", "used@mail.example");
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        Activity tabs = MoreDrawer.launch();

        ActivityController<MyProfileActivity> first = ProfileScreens.open(tabs);
        EmailDialog dialog = enter(first.get(), "used@mail");
        // The partial address typed first is refused while it is typed: OK stays off and the hint
        // line shows the error string.
        assertFalse("not an address", dialog.okButton.isEnabled());
        assertEquals(first.get().getString(R.string.my_profile_set_email_error), ((android.widget.TextView) dialog.findViewById(R.id.set_vippie_id_hint)).getText().toString());
        dialog.emailInput.setText("used@mail.example");
        assertTrue(dialog.okButton.isEnabled());
        dialog.okButton.performClick();
        // Tearing the activity down is what sends the save; the server refuses the taken address,
        // so a toast names it and the own account's e-mail stays empty.
        first.pause().stop().destroy();
        String used = first.get().getString(R.string.profile_error_email_used);
        MoreDrawer.await(() -> used.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", account.profile.optString("em"));

        ActivityController<MyProfileActivity> second = ProfileScreens.open(tabs);
        enter(second.get(), "anna@mail.example").okButton.performClick();
        assertEquals("anna@mail.example", second.get().emailView.getText().toString());
        second.pause().stop().destroy();
        // The save is asynchronous, so the server-side value is polled rather than read once.
        MoreDrawer.await(() -> "anna@mail.example".equals(account.profile.optString("em")));

        // The dialog judges the current address as it opens, so an invalid one pasted at once turns OK off.
        ActivityController<MyProfileActivity> third = ProfileScreens.open(tabs);
        third.get().emailView.performClick();
        EmailDialog again = third.get().emailDialog;
        assertEquals("anna@mail.example", again.emailInput.getText().toString());
        assertTrue(again.okButton.isEnabled());
        again.emailInput.setText("kos@poczta");
        assertFalse("pasted over the current address", again.okButton.isEnabled());
    }

    /**
     * Opens the e-mail dialog from the profile's row and checks that it starts with no error line,
     * no progress bar and OK disabled, then types the address; the caller decides whether to press
     * OK.
     */
    private static EmailDialog enter(MyProfileActivity profile, String address) {
        profile.emailView.performClick();
        EmailDialog dialog = profile.emailDialog;
        assertTrue(dialog.isShowing());
        assertEquals("no error line yet", "", ((android.widget.TextView) dialog.findViewById(R.id.set_vippie_id_hint)).getText().toString());
        assertFalse("no progress", dialog.findViewById(R.id.set_vippie_id_proggress_bar).isShown());
        assertFalse("OK is off for an empty field", dialog.okButton.isEnabled());
        dialog.emailInput.setText("");
        dialog.emailInput.setText(address);
        return dialog;
    }
}
