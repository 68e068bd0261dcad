/*
 * Follows contact sharing from a chat: it seeds a contact with two numbers, an e-mail and a photo,
 * opens a chat with an app account, and goes through the attachment popup, the picker and the
 * vCard screen. receiveResult hands the picker's result back to the chat the way the system would,
 * and the chat then starts the vCard screen, whose intent is built into a real activity. After one
 * field is unchecked and send is chosen, the test reads the vCard text from the screen's result.
 * It checks the chosen fields and the id line, and that the peer can fetch the uploaded photo from
 * the web API server using the peer's own credentials.
 */
package unique.packagename.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import unique.packagename.StandIns;
import unique.packagename.contacts.vcard.CreateVcardFromContactActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** The contact picked from the chat; the chosen numbers and e-mails, the photo uploaded for the receiver and the id line go into the vCard the chat sends. */
@RunWith(RobolectricTestRunner.class)
public class VcardShareTest {

    @Test
    public void sharesCheckedFieldsUploadedPhotoAndIdAsVcard() throws Exception {
        WebApiServer server = StandIns.start();
        // The peer's login and password are used at the end to fetch the photo as the receiver
        // would.
        WebApiServer.Account peer = server.addAccount("48600999888");
        StandIns.registeredUser("48501234567");
        long anna = StandIns.deviceContact("Anna Nowak", "+48501111222", "+48223334455");
        // The e-mail row has to hang off a raw contact, so the raw contact id is found through
        // contact_id; moveToFirst takes the first raw contact of the seeded contact.
        android.database.Cursor raw = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id"}, "contact_id = ?", new String[] {String.valueOf(anna)}, null);
        raw.moveToFirst();
        ContentValues email = new ContentValues();
        email.put("raw_contact_id", raw.getLong(0));
        raw.close();
        email.put("mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        // For the Email mimetype, data1 holds the address, as it does for the other data kinds in
        // the contacts provider.
        email.put("data1", "anna@example.com");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, email);
        // Giving the contact a photo makes sending upload it and write an attachment id into the
        // vCard.
        StandIns.contactPhoto(anna, 4, 4);
        StandIns.launch();

        // The chat's share-contact button opens the app's contact picker; the picked contact goes to the vCard screen (request 32).
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagesFragmentActivity.class);
        // The address and login extras name the receiver; the photo is uploaded for this login.
        BaseMessagesFragment.putAddressExtra(open, peer.number);
        BaseMessagesFragment.putLoginExtra(open, peer.login);
        MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, open).setup().get();
        chat.findViewById(R.id.btn_messages_attachment).performClick();
        // The attachment button shows a popup window rather than a dialog, so its content view
        // comes from the application's latest popup.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.messages_attachment_share_contact).performClick();
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        ContactPicker picker = PickModesTest.open(pick);
        PickModesTest.tap(picker, "Anna Nowak");
        // The same intent is passed back so the chat can match the result to its request before it
        // starts the vCard screen.
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(picker.getActivity()).getResultIntent());
        Intent share = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        FragmentActivity screen = Robolectric.buildActivity(CreateVcardFromContactActivity.class, share).setup().get();
        ListView fields = screen.findViewById(android.R.id.list);
        // Position 1 is the second number; unchecking it means the vCard must leave that number
        // out and keep the other two fields.
        assertEquals("two numbers and an e-mail", 3, fields.getAdapter().getCount());
        fields.setItemChecked(1, false);
        // Calls the options-menu handler with a fake send item; sending uploads the photo in the
        // background, so the test polls for the result intent.
        screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.send));
        StandIns.await(() -> Shadows.shadowOf((Activity) screen).getResultIntent() != null);

        String vcard = Shadows.shadowOf((Activity) screen).getResultIntent().getStringExtra("contact_vcard");
        assertTrue(vcard, vcard.contains("FN:Anna Nowak") && vcard.contains("+48501111222") && vcard.contains("anna@example.com"));
        assertFalse(vcard, vcard.contains("+48223334455"));
        assertTrue(vcard, vcard.contains("X-ID") && vcard.contains("CONTACT_ID=" + anna));
        // The photo went up for the receiver's login: the peer fetches it.
        java.util.regex.Matcher photoId = java.util.regex.Pattern.compile("ATT_ID;(\\d+)").matcher(vcard);
        assertTrue(vcard, photoId.find());
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/attachment/" + photoId.group(1)).openConnection();
        // Basic authorization is login:password in UTF-8 bytes, Base64-encoded; a 200 shows the
        // receiver's login may read the photo.
        get.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((peer.login + ":" + peer.password).getBytes("UTF-8")));
        assertEquals(200, get.getResponseCode());
    }
}
