/*
 * Exercises one open conversation with a registered peer, using ChatAttachmentsTest's helpers to
 * start the app, open the chat, inject incoming messages and read the last one sent. Rows are
 * selected by checking list items, and actions are fired through the list's multi-choice callback.
 * Each step then waits for its effect in the message directory, PJSIPWrapper.sentMessages, the
 * clipboard or the started intents. Later steps depend on the rows earlier ones leave, so the
 * order matters: two rows after the emoticon message, one after the delete, and two again after
 * the vCard.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unique.packagename.messages.ChatAttachmentsTest.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import com.jalvatra.messages.Message;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.vcard.CreateVcardFromContactActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * In one open conversation (the app's statics allow one start per JVM): emoticons,
 * row actions (copy, star, unstar, resend, forward, delete), typing shown until its timeout, a
 * contact sent as vCard.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

    @Test
    public void emoticonsRowActionsTypingAndContactCard() throws Exception {
        WebApiServer.Account peer = start();
        // A second account is added so the forward step has a recipient other than the peer.
        WebApiServer.Account other = StandIns.start().addAccount("48507777777");
        StandIns.deviceContact("Anna Nowak", "+48501111222");
        MessagesFragmentActivity chat = open(peer);
        MessagesFragment fragment = fragment(chat);
        ListView list = chat.findViewById(android.R.id.list);
        inject(peer, "~[ID:abc123]Hi there");

        // The picker inserts the code, the row shows it as an image.
        popup(chat).findViewById(R.id.btn_message_toggle_emot_icons_picker).performClick();
        View picker = chat.findViewById(R.id.emot_icons_picker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) picker;
        GridView icons = (GridView) pager.getAdapter().instantiateItem((View) pager, 0); // the pager's first page
        Emoticon first = (Emoticon) icons.getAdapter().getItem(0);
        EditText input = chat.findViewById(R.id.edt_message_content);
        input.setText("Fine ");
        // The cursor sits right after "Fine ", so the emoticon code is inserted there and followed
        // by a space, as the assertion expects.
        input.setSelection(5);
        icons.performItemClick(null, 0, 0);
        assertEquals("Fine " + first.text + " ", input.getText().toString());
        chat.findViewById(R.id.btn_message_send).performClick();
        // The sent message becomes row 1, after the received row 0.
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 2));
        Spanned shown = (Spanned) ((android.widget.TextView) row(list, 1).findViewById(R.id.messages_list_row_text)).getText();
        // The row text must carry at least one ImageSpan, meaning the code was drawn as a picture
        // rather than left as plain text.
        assertTrue("emoticon drawn", shown.getSpans(0, shown.length(), ImageSpan.class).length > 0);

        // Long press selects rows; the action mode's items act on them.
        select(list, 0, 1);
        // With both rows selected, this action puts their texts on the clipboard joined by a
        // newline, in row order.
        action(list, 4);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi there\nFine " + first.text + " ", clipboard.getText().toString());
        select(list, 0);
        action(list, 8);
        // Starring and unstarring change the stored Message, which is read back by its text
        // through message and may update after the action returns, hence until.
        assertTrue(StandIns.until(() -> message(peer, "Hi there").starred));
        select(list, 0);
        action(list, 16);
        assertTrue(StandIns.until(() -> !message(peer, "Hi there").starred));
        int before = PJSIPWrapper.sentMessages.size();
        // The resend must reuse the original confirmationId, so the last sent body is that id
        // followed directly by the text.
        String mine = message(peer, "Fine").confirmationId;
        select(list, 1);
        action(list, 1);
        assertTrue("resent with its own id", waitFor(() -> PJSIPWrapper.sentMessages.size() > before));
        assertEquals(mine + "Fine " + first.text + " ", lastSent());
        // peekNextStartedActivity leaves any intent in place, and a resend must start no activity
        // such as a call.
        assertTrue("no call placed", Shadows.shadowOf(chat).peekNextStartedActivity() == null);
        select(list, 0);
        action(list, 128);
        // Forward opens a recipient picker for a result, and the result names the other account
        // through Policy.FetchValues.
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(unique.packagename.messages.forward.ForwardRecipientPickerActivity.class.getName(), pick.getComponent().getClassName());
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("fetch_values_content", new Policy.FetchValues(other.login, 0)));
        assertTrue(waitFor(() -> VippieApplication.getMessageDirectory().getMessages(0, other.login).size() == 1));
        // After forwarding, the screen opens the conversation with the recipient, whose login is
        // in the started intent.
        assertEquals(other.login, Shadows.shadowOf(chat).getNextStartedActivity().getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));
        select(list, 0);
        action(list, 2);
        // Deleting row 0 removes its message from the directory, which makes message return null,
        // and leaves the list with one row.
        assertTrue(waitFor(() -> message(peer, "Hi there") == null && list.getAdapter().getCount() == 1));

        // "typing" shows in the title until the 13 s timeout.
        View typing = fragment.customTitleView.findViewById(R.id.activity_title_typing_container);
        PJSIPWrapper.injectInfo("<sip:" + peer.login + "@sip.example>", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>start</typing_state></info>");
        assertTrue(StandIns.until(() -> typing.getVisibility() == View.VISIBLE));
        // Advancing the looper by 14 s passes the 13 s typing timeout, so the indicator hides
        // without any stop notice from the peer.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals(View.GONE, typing.getVisibility());

        // A contact picked in the app's contact picker, turned into a vCard, sent as the contact tag.
        popup(chat).findViewById(R.id.messages_attachment_share_contact).performClick();
        Intent contacts = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        unique.packagename.contacts.ContactPicker contactPicker = unique.packagename.contacts.PickModesTest.open(contacts);
        unique.packagename.contacts.PickModesTest.tap(contactPicker, "Anna Nowak");
        // The picker's result intent is handed back unchanged as the chat's activity result, and
        // the chat then starts the vCard screen for a result.
        Shadows.shadowOf(chat).receiveResult(contacts, Activity.RESULT_OK, Shadows.shadowOf(contactPicker.getActivity()).getResultIntent());
        Intent card = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        CreateVcardFromContactActivity screen = Robolectric.buildActivity(CreateVcardFromContactActivity.class, card).setup().get();
        screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.send));
        // Send on the vCard screen sets its result asynchronously, so the test waits for it before
        // passing it back to the chat.
        StandIns.await(() -> Shadows.shadowOf((Activity) screen).getResultIntent() != null);
        int sent = PJSIPWrapper.sentMessages.size();
        Shadows.shadowOf(chat).receiveResult(card, Activity.RESULT_OK, Shadows.shadowOf((Activity) screen).getResultIntent());
        assertTrue(waitFor(() -> PJSIPWrapper.sentMessages.size() > sent));
        // The body must be an ID tag of six word characters, then an ATT tag with type 5 and .vcf,
        // then the card text containing the contact's FN line; (?s) lets .* cross the card's line
        // breaks.
        assertTrue(lastSent(), lastSent().matches("(?s)~\\[ID:\\w{6}\\]~\\[ATT RID:'0' type:'5' ext:'.vcf' or:'0'\\]BEGIN:VCARD.*FN:Anna Nowak.*"));

        // Share: the vCard row's card goes to the app chooser as a file.
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 2));
        // The vCard row is row 1 because the delete left a single row; its shared stream is read
        // back and must hold the card's FN line.
        assertTrue(streamText(shared(chat, list, 1)).contains("FN:Anna Nowak"));
    }

    /** A long press on the first row starts the action mode; the other rows are ticked. */
    private static void select(ListView list, int... positions) {
        // Clearing first drops the selection the previous action left, so only the given positions
        // end up checked.
        list.clearChoices();
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
    }

    /** A tap on an item of the selection's action mode. */
    private static void action(ListView list, int id) throws Exception {
        // The list keeps its MultiChoiceModeListener in the private field
        // mMultiChoiceModeCallback; reflection reaches it so the item id is delivered as a tap
        // would deliver it, with no ActionMode passed.
        java.lang.reflect.Field callback = AbsListView.class.getDeclaredField("mMultiChoiceModeCallback");
        callback.setAccessible(true);
        ((AbsListView.MultiChoiceModeListener) callback.get(list)).onActionItemClicked(null, new RoboMenuItem(id));
        // Idling runs the work the action posted to the main looper before the caller checks its
        // effect.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first stored message for the peer whose body contains the text, or null when
     * none does; the delete check relies on that null.
     */
    private static Message message(WebApiServer.Account peer, String text) {
        for (Message m : VippieApplication.getMessageDirectory().getMessages(0, peer.login)) {
            if (m.body.contains(text)) {
                return m;
            }
        }
        return null;
    }
}
