/*
 * Drives group chat end to end against the stub web API server. Requests made as other accounts go
 * through gch as POSTs to /gch.ashx, and the SIP MESSAGEs the server queues in its outbox reach
 * the app only when deliver injects them, so each server-side action needs a deliver call before
 * the app can react. The app's side is checked through GroupChatManager, the message directory and
 * Robolectric shadows, and server-side effects are read back with group and member. The single
 * test runs its steps in a fixed order: later steps rely on groups, statuses and the delivered
 * index left by earlier ones.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatDefaults;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.messages.widget.GroupChatDrawer;
import unique.packagename.push.PushNotificationActivity;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * A group invitation arrives and is joined, group messages arrive (stored,
 * notified, confirmed) and go out, and the drawer's actions reach the group on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * Started once by the test; gch, deliver and sentTo all read it, so it must be set before any
     * of them runs.
     */
    private WebApiServer server;
    private WebApiServer.Account me;
    /**
     * Index of the first outbox entry not yet handed to the app; deliver injects from here on and
     * moves it to the end, so no entry is injected twice.
     */
    private int delivered;

    /**
     * One app run (Robolectric keeps the app's statics between tests of a class): Anna's group is
     * joined from its invitation, its messages arrive, and I leave it from the drawer; in my own
     * group I send, edit the subject, manage members and delete it.
     */
    @Test
    public void inviteReceiveSendAndDrawer() throws Exception {
        server = StandIns.start();
        me = StandIns.registeredUser("48501234567");
        // Taken after registration, so SIP traffic queued before this point is never replayed into
        // the app.
        delivered = server.outbox.size();
        // The invitation steps below expect a started PushNotificationActivity, and this setting
        // is switched on before the app launches.
        VippieApplication.getSettings().getPreferenceStore().setBoolean("settings_key_pop_up_notifications", true);
        // The name I signed up with; group requests carry it as my dn, as the restarted app reads it from the settings file.
        VippieApplication.getSettings().getPreferenceStore().setString("settings_key_display_name", "Wiesława Kos");
        // Saved before reloadSettings so the reload reads the values just set.
        VippieApplication.getSettings().getPreferenceStore().saveToFile();
        VippieApplication.reloadSettings();
        WebApiServer.Account anna = server.addAccount("48511111111");
        WebApiServer.Account bob = server.addAccount("48522222222");
        WebApiServer.Account carol = server.addAccount("48533333333");
        // The phone-book row picked later as the new member; its number has the same digits as
        // Carol's login.
        long carolContact = StandIns.deviceContact("Carol", "+48 533 333 333");
        StandIns.launch();
        StandIns.sipService();
        // Delivered MESSAGEs are injected through PJSIPWrapper, so the steps below wait for the
        // SIP account to register first.
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));

        // The invitation (NG) loads the group, stores a notice row and offers to join.
        long trip = new JSONObject(gch(anna, "addGroup", "{gs:'Trip',dn:'Anna',gm:[{l:'" + me.login + "',dn:'Me'}]}")).getLong("id");
        // Without this the server's notice of the invitation stays in the outbox and the app never
        // learns of the group.
        deliver();
        assertTrue(StandIns.until(() -> GroupChatManager.getInstance().getGroup(trip) != null));
        assertEquals("Trip", GroupChatManager.getInstance().getGroup(trip).subject);
        // Type 2 is the group conversation type, as openGroup also passes it; the single row is
        // the invitation notice.
        assertTrue(StandIns.until(() -> VippieApplication.getMessageDirectory().getMessages(2, String.valueOf(trip)).size() == 1));
        // Each call removes and returns the next started activity intent, so intents started
        // earlier have to be taken in order.
        Intent invite = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(PushNotificationActivity.class.getName(), invite.getComponent().getClassName());
        Activity push = Robolectric.buildActivity(PushNotificationActivity.class, invite).setup().get();
        push.findViewById(R.id.push_invite_join).performClick();
        // The status is read from Anna's view of the group on the server; "j" marks me as joined.
        StandIns.await(() -> "j".equals(member(anna, trip, me.login).optString("s")));
        assertEquals("Wiesława Kos", member(anna, trip, me.login).optString("dn"));

        // An invitation declined from its popup leaves the group.
        long party = new JSONObject(gch(anna, "addGroup", "{gs:'Party',dn:'Anna',gm:[{l:'" + me.login + "',dn:'Me'}]}")).getLong("id");
        deliver();
        assertTrue(StandIns.until(() -> GroupChatManager.getInstance().getGroup(party) != null));
        Intent popup;
        // Skips started intents from earlier steps until one carries the Party group's id in its
        // gid extra.
        do {
            popup = Shadows.shadowOf(app()).getNextStartedActivity();
        } while (!String.valueOf(party).equals(popup.getStringExtra("gid")));
        Activity decline = Robolectric.buildActivity(PushNotificationActivity.class, popup).setup().get();
        decline.findViewById(R.id.push_invite_decline).performClick();
        // "l" is the left status, read from the server as Anna sees the group.
        StandIns.await(() -> "l".equals(member(anna, party, me.login).optString("s")));
        assertEquals("Wiesława Kos", member(anna, party, me.login).optString("dn"));

        // A message to the group is stored and notified, and the server hears it was delivered.
        gch(anna, "sendMessage", "{id:" + trip + ",dn:'Anna',mb:'Hello group'}");
        deliver();
        assertTrue(StandIns.until(() -> bodies(trip).contains("Hello group")));
        // The notification service is app-wide, so any activity's context gives the same manager.
        NotificationManager nm = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(StandIns.until(() -> !Shadows.shadowOf(nm).getAllNotifications().isEmpty()));
        // getMessageInfo for mid 1, the first message in Trip; polls until the server's cf value
        // starts with 2.
        StandIns.await(() -> gch(anna, "getMessageInfo", "{id:" + trip + ",mid:1}").matches(".*\"cf\":\"2.*"));

        // Group events become notice rows and update the group: subject (EG), members added (NM).
        gch(anna, "setGroupSubject", "{id:" + trip + ",gs:'Trip 2'}");
        gch(anna, "addMember", "{id:" + trip + ",dn:'Anna',gm:[{l:'" + carol.login + "',dn:'Carol'}]}");
        deliver();
        assertTrue(StandIns.until(() -> "Trip 2".equals(GroupChatManager.getInstance().getGroup(trip).subject)
                && GroupChatManager.getInstance().getMembers(trip).size() == 3));
        // Four rows: the invitation notice, "Hello group", and one notice each for the subject
        // change and the added member.
        assertTrue(StandIns.until(() -> VippieApplication.getMessageDirectory().getMessages(2, String.valueOf(trip)).size() == 4));

        // Not an admin: the subject can't be edited; leave from the drawer.
        int listening = groupListeners();
        MessagesFragmentActivity tripChat = openGroup(trip);
        GroupChatDrawer tripDrawer = tripChat.findViewById(R.id.group_chat_drawer);
        assertTrue(StandIns.until(() -> tripDrawer.mode == GroupChatDrawer.MODE_USER));
        // The same latest dialog before and after the tap shows that no subject dialog opened for
        // a non-admin.
        Dialog before = ShadowDialog.getLatestDialog();
        tripDrawer.findViewById(R.id.gc_subject_edit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        tripDrawer.findViewById(R.id.group_chat_leave).performClick();
        StandIns.await(() -> "l".equals(member(anna, trip, me.login).optString("s")));
        assertTrue(StandIns.until(tripChat::isFinishing));
        // screen holds the controller from the latest openGroup, here the Trip chat; it is
        // destroyed before the listeners are counted again.
        screen.pause().stop().destroy();
        assertEquals("the closed chat no longer listens to the group store", listening, groupListeners());
        assertEquals("Wiesława Kos", member(anna, trip, me.login).optString("dn"));
        assertEquals(GroupChatDefaults.LEFT, GroupChatManager.getInstance().getStatus(trip));

        // In my own group.
        long gid = new JSONObject(gch(me, "addGroup", "{gs:'',dn:'Me',gm:[{l:'" + anna.login + "',dn:'Anna'},{l:'"
                + bob.login + "',dn:'Bob'}]}")).getLong("id");
        // My app hears of my own group only once these joins are delivered.
        gch(anna, "joinGroup", "{id:" + gid + ",dn:'Anna'}");
        gch(bob, "joinGroup", "{id:" + gid + ",dn:'Bob'}");
        deliver();
        assertTrue("their joins tell my app of the group", StandIns.until(() -> GroupChatManager.getInstance().getGroup(gid) != null));
        MessagesFragmentActivity chat = openGroup(gid);
        GroupChatDrawer drawer = chat.findViewById(R.id.group_chat_drawer);
        // Three contacts: me, Anna and Bob.
        assertTrue(StandIns.until(() -> drawer.isAdmin() && drawer.getmSlidingMenuAdapter().contacts.size() == 3));

        // Send: through /gch.ashx sendMessage, the server's message id becomes the order.
        ((EditText) chat.findViewById(R.id.edt_message_content)).setText("Hi all");
        chat.findViewById(R.id.btn_message_send).performClick();
        // The order is the server's message id, and this is the first message in the group, so it
        // is 1.
        assertTrue(StandIns.until(() -> bodies(gid).contains("Hi all") && order(gid, "Hi all") == 1));
        // Looks in the outbox for a MESSAGE to Anna of type MG whose text ends with the body.
        assertTrue(sentTo(anna.login, "MG", "Hi all"));
        // A tilde reaches the members escaped, as it is stored and as a one-to-one chat sends it.
        ((EditText) chat.findViewById(R.id.edt_message_content)).setText("Jutro 7~8 rano?");
        chat.findViewById(R.id.btn_message_send).performClick();
        // One tilde typed is sent as two.
        assertTrue(StandIns.until(() -> sentTo(anna.login, "MG", "Jutro 7~~8 rano?")));
        // Subject edit (admin): the group has none yet, so the field opens empty.
        drawer.findViewById(R.id.gc_subject_edit).performClick();
        Dialog subject = ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) subject.findViewById(R.id.set_gc_subject_et)).getText().toString());
        ((EditText) subject.findViewById(R.id.set_gc_subject_et)).setText("Weekend");
        subject.findViewById(R.id.set_gc_subject_ok_btn).performClick();
        StandIns.await(() -> "Weekend".equals(group(anna, gid).optString("gs")));

        // Member options: make admin, remove admin, kick.
        memberOption(drawer, anna.login, R.string.gc_make_admin);
        // Checked from Bob's view, so the change is on the server and not only in my app.
        StandIns.await(() -> member(bob, gid, anna.login).optBoolean("a"));
        assertTrue("the drawer reloads the group", StandIns.until(() -> contact(drawer, anna.login).isAdmin));
        memberOption(drawer, anna.login, R.string.gc_remove_admin);
        StandIns.await(() -> !member(bob, gid, anna.login).optBoolean("a"));
        memberOption(drawer, bob.login, R.string.gc_kick);
        // After the kick Anna sees Bob with status "d".
        StandIns.await(() -> "d".equals(member(anna, gid, bob.login).optString("s")));

        // Member option "message" opens the chat with the member.
        memberOption(drawer, anna.login, R.string.gc_message);
        assertEquals(anna.login, Shadows.shadowOf(chat).getNextStartedActivity().getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));

        // Add member: the number picked from the phone book (the picker returns its row) joins the group as waiting, under her login.
        StandIns.awaitAppUser(carol);
        drawer.findViewById(R.id.gc_add_member_icon).performClick();
        // Looks up the Phone data row of Carol's device contact; the picker result carries that
        // row's content URI, not the contact id.
        android.database.Cursor phone = app().getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {"_id"}, "contact_id = ?", new String[] {String.valueOf(carolContact)}, null);
        assertTrue(phone.moveToFirst());
        // Answers the picker intent started by the add-member tap, as if the user had picked that
        // number.
        Shadows.shadowOf(chat).receiveResult(Shadows.shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(
                android.content.ContentUris.withAppendedId(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone.getLong(0))));
        phone.close();
        // "w" is the waiting status, listed under Carol's login rather than her phone number.
        StandIns.await(() -> "w".equals(member(anna, gid, carol.login).optString("s")));
        assertEquals("Wiesława Kos", member(anna, gid, me.login).optString("dn"));

        // Delete group (owner): the server answers 444 for it afterwards.
        drawer.findViewById(R.id.gc_delete_btn_container).performClick();
        // gch returns the raw body, so a deleted group reads as the text 444.
        StandIns.await(() -> gch(anna, "getGroup", "{id:" + gid + "}").equals("444"));
        assertTrue(StandIns.until(chat::isFinishing));
        assertEquals(GroupChatDefaults.STATUS_DELETED, GroupChatManager.getInstance().getStatus(gid));
    }

    /**
     * Opens the chat as type 2 with the group id as address and keeps its controller in screen;
     * each call replaces the one kept before.
     */
    private static MessagesFragmentActivity openGroup(long gid) {
        Intent open = new Intent(app(), MessagesFragmentActivity.class);
        BaseMessagesFragment.putMessagesType(open, 2);
        BaseMessagesFragment.putAddressExtra(open, String.valueOf(gid));
        screen = Robolectric.buildActivity(MessagesFragmentActivity.class, open).setup();
        return screen.get();
    }

    /**
     * Only the latest chat opened by openGroup, so the test can pause, stop and destroy it later.
     */
    private static org.robolectric.android.controller.ActivityController<MessagesFragmentActivity> screen;

    /**
     * Reads the private listeners set of the GroupChatManager singleton by reflection; renaming
     * that field or changing its type breaks this helper.
     */
    private static int groupListeners() throws Exception {
        java.lang.reflect.Field listeners = GroupChatManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((java.util.Set<?>) listeners.get(GroupChatManager.getInstance())).size();
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Opens the member's options in the drawer and picks the one labelled with the given string. */
    private static void memberOption(GroupChatDrawer drawer, String login, int label) throws Exception {
        // Calls the adapter's admin listener directly instead of tapping a row. The options dialog
        // lists string resource ids, matched against label; an AssertionError is thrown when the
        // option is absent.
        drawer.getmSlidingMenuAdapter().adminListener.onMemberSelected(contact(drawer, login));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Integer) list.getAdapter().getItem(i)) == label) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    /**
     * Returns null when the login is not among the drawer's contacts.
     */
    private static GroupChatContact contact(GroupChatDrawer drawer, String login) {
        for (GroupChatContact c : drawer.getmSlidingMenuAdapter().contacts) {
            if (c.memberLogin.equals(login)) {
                return c;
            }
        }
        return null;
    }

    /** Hands the app each MESSAGE the server sent to this user over SIP since the test began. */
    private void deliver() {
        List<String[]> out;
        // The outbox is locked while the new entries are copied and the index moved, so injection
        // runs outside the lock.
        synchronized (server.outbox) {
            out = new ArrayList<>(server.outbox.subList(delivered, server.outbox.size()));
            delivered = server.outbox.size();
        }
        for (String[] m : out) {
            // Entries are [channel, from, to, body]; only SIP entries addressed to me are
            // injected, with the sender wrapped as a SIP From header at sip.example.
            if (m[0].equals("sip") && m[2].equals(me.login)) {
                PJSIPWrapper.injectMessage("\"" + m[1] + "\" <sip:" + m[1] + "@sip.example>", "text/plain", m[3], "gc" + delivered);
            }
        }
    }

    /**
     * Scans the whole outbox, delivered entries included, so a match can come from any earlier
     * step.
     */
    private boolean sentTo(String login, String type, String text) {
        synchronized (server.outbox) {
            for (String[] m : server.outbox) {
                if (m[2].equals(login) && m[3].contains("M:'" + type + "'") && m[3].endsWith(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> bodies(long gid) {
        List<String> r = new ArrayList<>();
        for (Message m : VippieApplication.getMessageDirectory().getMessages(2, String.valueOf(gid))) {
            r.add(m.body);
        }
        return r;
    }

    /**
     * Returns -1 when no stored message has that body; a match is cast to GroupChatMessage to read
     * its sort order.
     */
    private static long order(long gid, String body) {
        for (Message m : VippieApplication.getMessageDirectory().getMessages(2, String.valueOf(gid))) {
            if (body.equals(m.body)) {
                return ((GroupChatMessage) m).sortOrder;
            }
        }
        return -1;
    }

    /**
     * A body that is not a JSON object, such as 444, gives an empty object, so awaits keep polling
     * instead of failing.
     */
    private JSONObject group(WebApiServer.Account as, long gid) {
        try {
            return new JSONObject(gch(as, "getGroup", "{id:" + gid + "}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * An absent member gives an empty object, so optString returns "" and optBoolean false.
     */
    private JSONObject member(WebApiServer.Account as, long gid, String login) {
        JSONArray members = group(as, gid).optJSONArray("gm");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.optJSONObject(i).optString("l").equals(login)) {
                return members.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** What another member's app would ask the group chat web API. */
    private String gch(WebApiServer.Account as, String method, String pm) {
        return gch(server, as, method, pm);
    }

    /**
     * POSTs the form fields gm and pm with Basic auth from the account's login and password; e.g.
     * method getGroup with pm "{id:5}" sends gm=getGroup&pm=%7B%22id%22%3A5%7D. Any failure, an
     * HTTP error status included, becomes an AssertionError.
     */
    public static String gch(WebApiServer server, WebApiServer.Account as, String method, String pm) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/gch.ashx").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((as.login + ":" + as.password).getBytes("UTF-8")));
            try (OutputStream o = c.getOutputStream()) {
                o.write(("gm=" + method + "&pm=" + URLEncoder.encode(new JSONObject(pm).toString(), "UTF-8")).getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
