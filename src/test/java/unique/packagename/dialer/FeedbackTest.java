/*
 * Drives the feedback screen end to end. send builds the activity, fills the feedback text, taps
 * send, types the address into the dialog, confirms it and waits until the activity finishes, then
 * unwraps the mail intent from the chooser. The test calls registeredUser and start before send,
 * so the account and the server already exist when the screen is built. Both sends share that
 * server, and the checks afterwards read its outbox and the saved profile e-mail. Toasts are reset
 * between the two sends, so the second check counts only its own toasts.
 */
package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.StandIns;
import unique.packagename.features.profile.ProfileApi;
import unique.packagename.stub.webapi.WebApiServer;
import unique.packagename.util.LogCollectorInputActivity;

/** Feedback asks for the e-mail, has it verified, then opens the mail chooser to support. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** Types the text, taps send, gives the address in the dialog; returns the mail intent the chooser got. */
    private static Intent send(String email) throws Exception {
        // setup() runs create, start and resume in one step, so the views looked up on the next
        // lines already exist.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_text)).setText("Calls drop");
        activity.findViewById(R.id.feedback_send).performClick();
        // getLatestDialog returns only the most recently shown dialog. The address dialog must
        // therefore be the newest one when send is clicked; its custom view is cast to the input
        // field.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) Shadows.shadowOf(dialog).getView();
        input.setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The address is checked through the server asynchronously, so the helper waits for the
        // activity to finish before reading any started intents.
        StandIns.await(activity::isFinishing);
        // The chooser may be started through the application or through the activity, so the
        // application's shadow is checked first and the activity's second. If neither started one,
        // chooser stays null and the return line throws.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (chooser == null) {
            chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        // The chooser carries the real mail intent in EXTRA_INTENT, so callers can check its
        // action and mailto data directly.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The log report screen (nothing in the app opens it, so its own intent does): its description opens empty. */
    @Test
    public void logReportOpensWithEmptyDescription() throws Exception {
        StandIns.start();
        // No account is registered here; the screen is built straight from its own intent.
        LogCollectorInputActivity report = Robolectric.buildActivity(LogCollectorInputActivity.class).setup().get();
        assertEquals("", ((EditText) report.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void feedbackVerifiesEmailAndOpensMail() throws Exception {
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        WebApiServer server = StandIns.start();

        // a malformed address: the server refuses it, the error toast shows, the mail still goes
        Intent mail = send("not-an-address");
        // A refused address still reaches the chooser: send returns a mail intent, so the error
        // toast and the mail are both checked after one call.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_email_sent_error), ShadowToast.getTextOfLatestToast());
        // The refused address is not stored, so the saved e-mail stays empty.
        assertEquals("", ProfileApi.getSavedEmail());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + RuntimeEnvironment.getApplication().getString(R.string.support_email)));
        // The body is URL-encoded inside the mailto data, so the space in "Calls drop" appears as
        // %20.
        assertTrue(mail.getDataString().contains("body=Calls%20drop"));

        // a good address is verified (mail out) and saved, and no error shows
        ShadowToast.reset();
        // The toast log was just reset, so the zero count below covers only this second attempt.
        send("user@mail.example");
        assertEquals("user@mail.example", ProfileApi.getSavedEmail());
        assertEquals(0, ShadowToast.shownToastCount());
        boolean verification = false;
        // Outbox entries are string arrays. An entry counts as the verification mail when its
        // first element is "mail" and its third is the address, and |= keeps the flag true once
        // any entry matches.
        for (String[] m : server.outbox) verification |= m[0].equals("mail") && m[2].equals("user@mail.example");
        assertTrue(verification);
    }
}
