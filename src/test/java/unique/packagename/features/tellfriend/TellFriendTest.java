/*
 * Drives TellFriendActivity, opened from the more drawer, through each invitation button and
 * checks the intent each one starts. The SMS button and the who-invited report go through pick,
 * which answers the contacts picker with a SipUri extra. The Facebook and Twitter buttons go
 * through answerYes, which confirms a dialog first. The who-invited number leaves by a request
 * rather than an intent, so it is awaited on the WebApiServer's referrals list.
 */
package unique.packagename.features.tellfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** Tell a friend by SMS, mail, Facebook's share page and a tweet; "who invited me" goes to /reco.ashx. */
@RunWith(RobolectricTestRunner.class)
public class TellFriendTest {

    /** Taps the button, then hands back the number the picker would return (its pick modes are tested with the contacts). */
    private static void pick(Activity tell, int button, int resultCode, String number) {
        tell.findViewById(button).performClick();
        // getNextStartedActivity consumes the picker intent, so the next started activity the
        // caller reads is the one the result leads to.
        Intent picker = Shadows.shadowOf(tell).getNextStartedActivity();
        assertEquals(ContactsFragmentActivity.class.getName(), picker.getComponent().getClassName());
        // The number travels under the "uri" extra as a SipUri; with RESULT_CANCELED the same
        // extra is still passed, so the screen has to go by the result code rather than the data
        // for nothing to be sent.
        Shadows.shadowOf(tell).receiveResult(picker, resultCode, new Intent().putExtra("uri", new SipUri(number)));
    }

    private static void answerYes(Activity tell, int button) {
        tell.findViewById(button).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted, so the started activity
        // is already there when the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void invitesByEachWayAndReportsWhoInvited() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account me = StandIns.registeredUser("48501234567");
        TellFriendActivity tell = MoreDrawer.open(MoreDrawer.launch(), R.id.more_tell_friends_click_receiver, TellFriendActivity.class);
        ShadowActivity screen = Shadows.shadowOf(tell);

        pick(tell, R.id.tell_sms, Activity.RESULT_OK, "+48600111222");
        Intent sms = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+48600111222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(tell.getString(R.string.dialer_get_vippie)));
        pick(tell, R.id.tell_sms, Activity.RESULT_CANCELED, "+48600111222");
        assertNull("a cancelled pick sends nothing", screen.getNextStartedActivity());

        tell.findViewById(R.id.tell_mail).performClick();
        // The mail button starts a wrapping intent; the SENDTO intent that is checked sits inside
        // it under EXTRA_INTENT.
        Intent mail = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:?subject="));

        answerYes(tell, R.id.tell_facebook);
        assertTrue(screen.getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
        answerYes(tell, R.id.tell_twitter);
        // The tweet screen is a separate activity that loads its page in a WebView, so it is built
        // from the started intent and its last loaded URL is checked.
        Tweet tweet = Robolectric.buildActivity(Tweet.class, screen.getNextStartedActivity()).setup().get();
        String page = Shadows.shadowOf((WebView) tweet.findViewById(R.id.web_view_screen)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://twitter.com/intent/tweet?text="));

        pick(tell, R.id.tell_who_invites, Activity.RESULT_OK, "+48 600 333 444");
        StandIns.await(() -> server.referrals.size() == 1);
        String sent = server.referrals.get(0);
        // The number was picked with spaces and a plus sign, but the request must carry only its
        // digits, 48600333444, together with the setUntrustedReferrer call.
        assertTrue(sent, sent.startsWith(me.login + " recommends") && sent.contains("setUntrustedReferrer") && sent.contains("48600333444"));
    }
}
