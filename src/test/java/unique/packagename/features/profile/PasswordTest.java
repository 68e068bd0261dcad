/*
 * Runs the password dialog of My profile five times against one test-server account, first with no
 * password set and then with one. Each round goes through submit, which resets the toast record,
 * opens a new dialog from the password row, checks that every field starts empty, fills the fields
 * and presses OK. The outcome is then read from a toast or from the server's stored password.
 * Order matters: the set step has to succeed before the change steps, whose old-password field
 * appears only once a password exists.
 */
package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.stub.webapi.WebApiServer;

/** Password in My profile (/scp.ashx): set when there is none, then changed with the old one; a wrong old one and a repeat of the old one are named. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void setAndChange() throws Exception {
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        MyProfileActivity profile = ProfileScreens.open(MoreDrawer.launch()).get();
        assertEquals(profile.getString(R.string.set_password), profile.passwordView.getHint().toString());
        assertEquals("the row shows its hint", "", profile.passwordView.getText().toString());

        // Mismatched new passwords are caught in the dialog itself, so the dialog stays up and is
        // dismissed by hand before the next round.
        Dialog dialog = submit(profile, null, "secret1", "secret2");
        assertEquals(profile.getString(R.string.passwords_mismatch), ((TextView) dialog.findViewById(R.id.password_dialog_hint)).getText().toString());
        assertTrue("a mismatch keeps the dialog open", dialog.isShowing());
        dialog.dismiss();

        submit(profile, null, "secret1", "secret1");
        awaitToast(profile.getString(R.string.password_set_success));
        assertEquals("secret1", account.idPassword);
        // Once a password is set, the row shows a fixed mask of six asterisks instead of the
        // password.
        assertEquals("******", profile.passwordView.getText().toString());

        submit(profile, "wrong00", "secret2", "secret2");
        awaitToast(profile.getString(R.string.password_wrong_old_pass));
        submit(profile, "secret1", "secret1", "secret1");
        awaitToast(profile.getString(R.string.new_password_equals_old_error));
        submit(profile, "secret1", "secret2", "secret2");
        awaitToast(profile.getString(R.string.password_changed));
        assertEquals("secret2", account.idPassword);
    }

    private static Dialog submit(MyProfileActivity profile, String old, String password, String confirm) {
        // Clearing the toast record keeps a toast from an earlier round from satisfying this
        // round's wait.
        ShadowToast.reset();
        profile.passwordView.performClick();
        Dialog dialog = profile.passwordDialog;
        for (int id : new int[] {R.id.enter_old_password, R.id.enter_password, R.id.confirm_password}) {
            EditText field = dialog.findViewById(id);
            assertEquals("a field opens empty, under its hint", "", field.getText().toString());
            assertFalse(field.getHint().toString().isEmpty());
        }
        // A null old password stands for the first-time set, where the old-password field must be
        // hidden.
        assertEquals("the old password is asked only for a change", old != null, dialog.findViewById(R.id.enter_old_password).isShown());
        if (old != null) {
            ((EditText) dialog.findViewById(R.id.enter_old_password)).setText(old);
        }
        ((EditText) dialog.findViewById(R.id.enter_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(confirm);
        dialog.findViewById(R.id.custom_dialog_ok).performClick();
        return dialog;
    }

    /**
     * Polls until the latest toast's text equals the expected one; String.valueOf turns a missing
     * toast into the text null, so the comparison never throws.
     */
    private static void awaitToast(String text) throws InterruptedException {
        MoreDrawer.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
