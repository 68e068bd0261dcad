package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.messages.groupchat.CommonGroupsActivity;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * The info screen of my message shows when it was delivered (web-presence history
 * for a chat, /gch.ashx getMessageInfo for a group), and a contact's groups in common open.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageInfoTest {

    @Test
    public void directAndGroupInfoAndGroupsInCommon() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account me = StandIns.registeredUser("48501234567");
        WebApiServer.Account anna = server.addAccount("48511111111");
        // The device contact stores Anna's number with a plus sign, so the contact screen opened
        // later can be matched to her account by number.
        long annaContact = StandIns.deviceContact("Anna", "+48511111111");
        StandIns.launch();
        StandIns.sipService();
        // No message can go out before SIP registration succeeds, so the test waits for it first.
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));

        // A chat message: the server relays it and Anna's phone confirms it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagesFragmentActivity.class);
        // The chat is opened with both Anna's address and her login; the login is the key the
        // message directory later uses to look up the conversation.
        BaseMessagesFragment.putAddressExtra(open, "+48511111111");
        BaseMessagesFragment.putLoginExtra(open, anna.login);
        MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, open).setup().get();
        send(chat, "Hello Anna");
        String body = PJSIPWrapper.sentMessages.get(PJSIPWrapper.sentMessages.size() - 1)[2];
        // The waits make sure the stored message already carries its confirmation id before the
        // server relays it; otherwise the confirmation arriving next would have nothing to match.
        StandIns.await(() -> VippieApplication.getMessageDirectory().getMessages(0, anna.login).get(0).confirmationId.startsWith("~[ID:"));
        server.sipMessage(me.login, anna.login, body);
        // The confirmation repeats the six characters after the "~[ID:" prefix. For a body
        // "~[ID:abc123]Hello Anna", substring(5, 11) gives "abc123", so Anna sends back
        // "~[CONF:abc123]".
        server.sipMessage(anna.login, me.login, "~[CONF:" + body.substring(5, 11) + "]");
        // The info screen is a second MessagesFragmentActivity, built from the intent the action
        // mode starts.
        MessagesFragmentActivity info = openInfo(chat);
        TextView delivered = info.findViewById(R.id.messages_info_delivered_date);
        // The delivered date arrives asynchronously, so the test only waits for non-empty text and
        // does not check a specific value.
        StandIns.await(() -> delivered.getText().length() > 0);

        // A group message: Anna's app confirms it to the group server.
        long gid = new JSONObject(GroupChatTest.gch(server, me, "addGroup", "{gs:'Plans',dn:'Me',gm:[{l:'" + anna.login + "',dn:'Anna'}]}")).getLong("id");
        // Anna has to join the group before her confirmation below counts as a delivery to a
        // member.
        GroupChatTest.gch(server, anna, "joinGroup", "{id:" + gid + ",dn:'Anna'}");
        open = new Intent(RuntimeEnvironment.getApplication(), MessagesFragmentActivity.class);
        // Messages type 2 together with the group id as the address opens the group chat instead
        // of a direct one.
        BaseMessagesFragment.putMessagesType(open, 2);
        BaseMessagesFragment.putAddressExtra(open, String.valueOf(gid));
        chat = Robolectric.buildActivity(MessagesFragmentActivity.class, open).setup().get();
        send(chat, "Hi group");
        // The first group message gets sortOrder 1 once the group server accepts it; the
        // confirmation below refers to it by that number.
        StandIns.await(() -> ((com.jalvatra.messages.GroupChatMessage) VippieApplication.getMessageDirectory()
                .getMessages(2, String.valueOf(gid)).get(0)).sortOrder == 1);
        // Anna confirms message id 1 through the group web API, and this confirmation is what the
        // info screen lists under "delivered to".
        GroupChatTest.gch(server, anna, "confMessage", "{id:" + gid + ",dn:'Anna',mid:1}");
        info = openInfo(chat);
        LinearLayout deliveredTo = info.findViewById(R.id.messages_gc_deliveredto_rows);
        // One row is expected, because Anna is the only other member who confirmed.
        StandIns.await(() -> deliveredTo.getChildCount() == 1);

        // Anna's contact info: groups in common lists the group and opens its chat.
        StandIns.await(() -> VippieApplication.getSipManager().getContactsSync().getVippieNumber("48511111111").length() > 0);
        // The contact screen is opened by device contact id. The wait just above ensures that
        // contacts sync has already linked this contact to Anna's account; without it the
        // groups-in-common button has no account to query.
        ContactInfoActivity contact = Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class).putExtra("EXTRA_CONTACT_ID", annaContact)).setup().get();
        contact.findViewById(R.id.contact_info_options_groups_in_common_button).performClick();
        // The next activity starts asynchronously, so the test waits with peek, which leaves the
        // intent queued. The following get then takes it off the queue.
        StandIns.await(() -> Shadows.shadowOf(contact).peekNextStartedActivity() != null);
        Intent common = Shadows.shadowOf(contact).getNextStartedActivity();
        CommonGroupsActivity groups = Robolectric.buildActivity(CommonGroupsActivity.class, common).setup().get();
        assertTrue(StandIns.visibleText(groups).contains("Plans"));
        ListView list = groups.findViewById(android.R.id.list);
        // Tapping the first row must start that group's chat, with the group id as its contact
        // address.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent group = Shadows.shadowOf(groups).getNextStartedActivity();
        assertEquals(String.valueOf(gid), group.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_ADDRESS));
    }

    /**
     * Types the text and presses send, then waits until the chat list holds exactly one row. Each
     * chat here is newly opened, so that single row is the message just sent.
     */
    private static void send(MessagesFragmentActivity chat, String text) throws Exception {
        ListView list = chat.findViewById(android.R.id.list);
        ((EditText) chat.findViewById(R.id.edt_message_content)).setText(text);
        chat.findViewById(R.id.btn_message_send).performClick();
        assertTrue(StandIns.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
    }

    /** Selects the one row of the chat and picks "info" in the action mode. */
    private static MessagesFragmentActivity openInfo(MessagesFragmentActivity chat) throws Exception {
        ListView list = chat.findViewById(android.R.id.list);
        // Checking a row starts the list's modal action mode.
        list.setItemChecked(0, true);
        // The action mode has no public getter on the list, so it is read from the private
        // AbsListView field by reflection.
        java.lang.reflect.Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        // The item id is passed as it stands. The assertion requires that the menu handled the
        // action, so the info screen must have been started.
        assertTrue(((ActionMode) mode.get(list)).getMenu().performIdentifierAction(64, 0));
        // Taking the started intent removes it from the shadow queue, so a later openInfo call
        // receives its own intent.
        Intent info = Shadows.shadowOf(chat).getNextStartedActivity();
        return Robolectric.buildActivity(MessagesFragmentActivity.class, info).setup().get();
    }
}
