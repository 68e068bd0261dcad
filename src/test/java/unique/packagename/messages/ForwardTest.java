package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.ListView;
import com.jalvatra.messages.Message;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.forward.ForwardRecipientPickerActivity;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * Messages chosen in a chat are forwarded to a recipient picked from the forward
 * picker's recent tab; the texts are re-sent (my own photo by its server id) and the attachments
 * shared with PUT /attachment/<rid>.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @Test
    public void forwardTextAndAttachmentToRecentThread() throws Exception {
        WebApiServer server = StandIns.start();
        StandIns.registeredUser("48501234567");
        // Three accounts: the sender whose messages are forwarded, the recipient picked in the
        // recent tab, and a phone-book contact picked later.
        WebApiServer.Account anna = server.addAccount("48511111111");
        WebApiServer.Account bob = server.addAccount("48522222222");
        WebApiServer.Account carol = server.addAccount("48533333333");
        // The number is stored with spaces; it must still map to her login when she is picked.
        StandIns.deviceContact("Carol", "+48 533 333 333");
        android.support.v4.app.FragmentActivity tabs = (android.support.v4.app.FragmentActivity) StandIns.launch();
        StandIns.sipService();
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));
        String me = VippieApplication.getSettings().getUsername();
        // The upload response body is the RID; the length check only asks for more than three
        // characters.
        String rid = upload(server, anna, me);
        assertTrue(rid.length() > 3);
        // The second sender's message creates a second thread, so the recent tab has two rows to
        // choose from.
        PJSIPWrapper.injectMessage("\"" + bob.number + "\" <sip:" + bob.login + "@sip.example>", "text/plain", "~[ID:bbb111]From Bob", "b");
        PJSIPWrapper.injectMessage("\"" + anna.number + "\" <sip:" + anna.login + "@sip.example>", "text/plain", "~[ID:aaa111]From Anna", "a1");
        // This body attaches the uploaded file by RID, with its display name in the JSON.
        PJSIPWrapper.injectMessage("\"" + anna.number + "\" <sip:" + anna.login + "@sip.example>", "text/plain",
                "~[ID:aaa222]~[ATT RID:'" + rid + "' type:'6' ext:'.txt' or:'0']{\"filename\":\"note.txt\"}", "a2");
        // The chat is opened only once both of the sender's messages are stored.
        assertTrue(StandIns.until(() -> VippieApplication.getMessageDirectory().getMessages(0, anna.login).size() == 2));
        // Before the forward, the recipient gets 404 for this RID, which gives the later 200 its
        // meaning: the forward shares it.
        assertEquals(404, get(server, bob, "/attachment/" + rid));

        // Item 0 of the thread supplies address and login, and both extras are set so the chat
        // opens the sender's thread.
        Message last = VippieApplication.getMessageDirectory().getMessages(0, anna.login).get(0);
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessagesFragmentActivity.class);
        BaseMessagesFragment.putAddressExtra(open, last.address);
        BaseMessagesFragment.putLoginExtra(open, last.login);
        MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, open).setup().get();
        ListView list = chat.findViewById(android.R.id.list);
        assertTrue(StandIns.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // My photo to Anna (camera, crop): uploaded, then sent with the server's id.
        int photoSent = PJSIPWrapper.sentMessages.size();
        ChatAttachmentsTest.popup(chat).findViewById(com.northeastvoip.ocy.R.id.messages_attachment_photo).performClick();
        Intent capture = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        // The capture intent names an output URI, and a JPEG is written to that path as a camera
        // would before the result is delivered.
        ChatAttachmentsTest.writeJpeg(new java.io.File(((android.net.Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent crop = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        // The crop activity is built from the crop intent before its result is delivered, so the
        // chat then uploads the cropped photo and sends it.
        Robolectric.buildActivity(com.android.camera.CropImageActivityNew.class, crop).setup();
        Shadows.shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(ChatAttachmentsTest.waitFor(() -> PJSIPWrapper.sentMessages.size() > photoSent && list.getAdapter().getCount() == 3));
        // My photo's RID is read from the RID:'digits' tag of the last sent body; the forwarded
        // messages must carry the same RID.
        java.util.regex.Matcher photoRid = java.util.regex.Pattern.compile("RID:'(\\d+)'").matcher(ChatAttachmentsTest.lastSent());
        assertTrue(photoRid.find());

        // Select the rows; the action mode's forward item opens the picker.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        // The list keeps its choice action mode in the private field mChoiceActionMode of
        // AbsListView, read by reflection; the field is passed on to forwardToFirstContact for
        // reuse.
        java.lang.reflect.Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        // Menu item 128 must be handled, and the picker activity it starts is checked next.
        assertTrue(((ActionMode) mode.get(list)).getMenu().performIdentifierAction(128, 0));
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ForwardRecipientPickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The recent tab lists the threads; Bob's row is picked.
        ForwardRecipientPickerActivity picker = Robolectric.buildActivity(ForwardRecipientPickerActivity.class, pick.intent).setup().get();
        // The recent tab is the picker's fragment of exactly the LimitedMessageFragment class; the
        // loop keeps the last one it finds.
        LimitedMessageFragment recent = null;
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == LimitedMessageFragment.class) {
                recent = (LimitedMessageFragment) f;
            }
        }
        ListView threads = recent.listView;
        // Two threads are expected, one for each account that sent me messages.
        assertTrue(StandIns.until(() -> threads.getAdapter().getCount() == 2));
        // The test does not assume a row order: it picks the row whose last message comes from the
        // recipient's login, 0 or 1.
        int bobRow = ((com.jalvatra.messages.MessageThread) threads.getAdapter().getItem(0)).getLastMessage().login.equals(bob.login) ? 0 : 1;
        threads.performItemClick(threads.getChildAt(bobRow), bobRow, 0);
        // Tapping a thread finishes the picker, and its result extra fetch_values_content holds
        // the recipient's login as identifier.
        assertTrue(picker.isFinishing());
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        Policy.FetchValues recipient = result.getParcelableExtra("fetch_values_content");
        assertEquals(bob.login, recipient.identifier);

        // Back in the chat: all re-sent to Bob (my photo by the server's id), the attachments shared with him, his chat opened.
        int before = PJSIPWrapper.sentMessages.size();
        Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertTrue(StandIns.until(() -> PJSIPWrapper.sentMessages.size() >= before + 3));
        assertTrue(PJSIPWrapper.sentMessages.get(before)[0].contains(bob.login));
        // The three bodies are joined so that the check does not depend on the order in which they
        // went out.
        String forwarded = PJSIPWrapper.sentMessages.get(before)[2] + PJSIPWrapper.sentMessages.get(before + 1)[2] + PJSIPWrapper.sentMessages.get(before + 2)[2];
        assertTrue(forwarded, forwarded.contains("From Anna") && forwarded.contains("RID:'" + photoRid.group(1) + "'"));
        // The recipient can now fetch both the received file and my photo, with 200 where the file
        // gave 404 earlier.
        StandIns.await(() -> get(server, bob, "/attachment/" + rid) == 200 && get(server, bob, "/attachment/" + photoRid.group(1)) == 200);
        // After forwarding, the chat starts the recipient's conversation, identified by its login
        // extra.
        Intent next = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(bob.login, next.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));

        // Anna's text forwarded again, to a contact picked in the contacts tab: a tapped contact's login (its number, stored with spaces, maps to it) is the recipient.
        StandIns.awaitAppUser(carol);
        // This pick goes through the contacts tab, and the number stored with spaces resolves to
        // the contact's login.
        recipient = forwardToFirstContact(chat, list, mode);
        assertEquals(carol.login, recipient.identifier);
        assertEquals(0, recipient.type);

        // Forwarded to her, her chat opens: the thread is kept under her login, yet the title and the messages tab's row show her name.
        MessagesFragmentActivity carolChat = Robolectric.buildActivity(MessagesFragmentActivity.class, Shadows.shadowOf(chat).getNextStartedActivity()).setup().get();
        assertTrue(StandIns.until(() -> StandIns.visibleText(carolChat).contains("Carol")));
        MessageThreadsFragment messagesTab = ThreadsTest.openMessagesTab(tabs);
        // The messages tab row keyed by her login must show the phone-book name.
        assertTrue(StandIns.until(() -> "Carol".equals(rowName(messagesTab, carol.login))));

        // Forwarded to a contact who is no app user: the text goes to her number at its server.
        StandIns.deviceContact("Ada Las", "+48 600 100 200");
        // The count is taken before the forward, so the entry at that index is the forwarded text;
        // it goes to the bare number at sip.example.
        int sent = PJSIPWrapper.sentMessages.size();
        forwardToFirstContact(chat, list, mode);
        assertTrue(StandIns.until(() -> PJSIPWrapper.sentMessages.size() > sent));
        assertTrue(PJSIPWrapper.sentMessages.get(sent)[0], PJSIPWrapper.sentMessages.get(sent)[0].startsWith("sip:48600100200@sip.example"));
    }

    /** Forwards the chat's first row to the first contact of the forward picker's contacts tab, as a tap there does. */
    private static Policy.FetchValues forwardToFirstContact(MessagesFragmentActivity chat, ListView list, java.lang.reflect.Field mode) throws Exception {
        // Selecting row 0 starts a new action mode on the list, read again through the reflected
        // field.
        list.setItemChecked(0, true);
        assertTrue(((ActionMode) mode.get(list)).getMenu().performIdentifierAction(128, 0));
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        ForwardRecipientPickerActivity picker = Robolectric.buildActivity(ForwardRecipientPickerActivity.class, pick.intent).setup().get();
        // The contacts tab is found among the picker's fragments, and its ListView is found by
        // walking its view tree.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof unique.packagename.contacts.ContactsFragmentDefault) {
                ListView contacts = listIn(f.getView());
                // The first contact's row is the one that picks (section headers do not).
                for (int i = 0; i < contacts.getAdapter().getCount() && !picker.isFinishing(); i++) {
                    contacts.performItemClick(null, i, 0);
                }
            }
        }
        assertTrue(picker.isFinishing());
        // The picker's result is delivered to the chat as the tapped contact; the same extra is
        // returned for the caller's checks.
        Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        return Shadows.shadowOf(picker).getResultIntent().getParcelableExtra("fetch_values_content");
    }

    /** The name the messages tab's row of the login's thread shows. */
    static String rowName(MessageThreadsFragment tab, String login) {
        android.widget.ListAdapter threads = tab.listView.getAdapter();
        // Rows are matched by the login of their last message, and each row view is built fresh by
        // getView to read its address text; null when no thread has the login, so a caller's
        // equals check stays false and its poll keeps waiting.
        for (int i = 0; i < threads.getCount(); i++) {
            if (((com.jalvatra.messages.MessageThread) threads.getItem(i)).getLastMessage().login.equals(login)) {
                return ((android.widget.TextView) threads.getView(i, null, tab.listView)
                        .findViewById(com.northeastvoip.ocy.R.id.messages_threads_list_row_address)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Searches depth first for the first ListView, the view itself first; for a view that is no
     * ViewGroup the loop ends at once; null when the tree has none.
     */
    private static ListView listIn(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Anna's app uploading a file for me (multipart POST /attachment); returns the RID. */
    private static String upload(WebApiServer server, WebApiServer.Account from, String to) throws Exception {
        HttpURLConnection c = open(server, from, "/attachment");
        c.setDoOutput(true);
        // The multipart body uses boundary BND: field l holds the sender's login, r the recipient,
        // then the datafile part named note.txt with content "note"; --BND-- closes it.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BND");
        String body = "--BND\r\nContent-Disposition: form-data; name=\"l\"\r\n\r\n" + from.login
                + "\r\n--BND\r\nContent-Disposition: form-data; name=\"r\"\r\n\r\n" + to
                + "\r\n--BND\r\nContent-Disposition: form-data; name=\"datafile\"; filename=\"note.txt\"\r\nContent-Type: text/plain\r\n\r\nnote"
                + "\r\n--BND--\r\n";
        // Writing the body and then reading the input stream performs the POST, and the whole
        // response text is returned as the RID.
        c.getOutputStream().write(body.getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.getInputStream().transferTo(out);
        return out.toString("UTF-8");
    }

    /**
     * Returns the status of a GET made as the account; getResponseCode gives 404 without throwing,
     * so only failures to connect become an AssertionError.
     */
    private static int get(WebApiServer server, WebApiServer.Account as, String path) {
        try {
            return open(server, as, path).getResponseCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds the Basic header from the account's login:password, UTF-8 encoded then Base64, on a
     * connection not yet connected, so callers can still set output and headers.
     */
    private static HttpURLConnection open(WebApiServer server, WebApiServer.Account as, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((as.login + ":" + as.password).getBytes("UTF-8")));
        return c;
    }
}
