/*
 * A Robolectric test that feeds push messages into CloudMessagingService and works through the
 * popup each one opens: message, missed call, voicemail, social, payment, feedback and group
 * invite. Each popup's buttons must reach the expected screen or action, and the system
 * notifications posted along the way must open the right place. A notification's content intent is
 * read back by its notification id; group notices are moved from the web API server's outbox into
 * the SIP stack by deliverSip. The last part checks the popup's timeout by advancing the main
 * looper clock, and shows that a popup the user has started to answer stays open.
 */
package unique.packagename.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.dialer.FeedbackActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.voicemail.MainVoicemailActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.groupchat.GroupChatDefaults;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.service.cloud.CloudMessagingService;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsScreenTest;
import unique.packagename.sip.SipManager;
import unique.packagename.stub.webapi.WebApiServer;
import unique.packagename.tabs.TabsFragmentActivity;

/**
 * The push popup of each type acts, and closes by itself after its timeout; each system
 * notification (message, missed call, invitation, group message, voicemail) opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPopupAndNotificationsTest {

    /**
     * All activity starts and notifications are read through this one application's shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in the test only after registration; popup cannot be used before that.
     */
    private CloudMessagingService service;

    /** The popup the push opens, as the system starts it. */
    private PushNotificationActivity popup(String... pairs) {
        // The varargs are read as key/value pairs: ("key", "tm", "cl", "x") becomes {key=tm,
        // cl=x}. An odd count fails with an index error at the last key.
        Map<String, String> data = new HashMap<>();
        // The loop steps by 2, so each pair fills one map entry.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // Empties the application's started-activity queue, so the intent read after the push is
        // the popup's and not one left by an earlier step.
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // what came before
        }
        // The push is delivered directly to the service, which is expected to start the popup at
        // once; the assertion below fails if it started something else.
        service.onMessageReceived(new RemoteMessage(data));
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PushNotificationActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PushNotificationActivity.class, open).setup().get();
    }

    /**
     * Builds the popup straight from an intent, skipping the service, for types the test does not
     * push, such as payment and feedback.
     */
    private static PushNotificationActivity popupOfType(int type, String cl) {
        // The action, the numeric type and the "cl" extra are all the popup reads here.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PushNotificationActivity.class)
                .setAction("ACTION_PUSH_NOTIFICATION_INTENT").putExtra("push_notification_type", type).putExtra("cl", cl);
        return Robolectric.buildActivity(PushNotificationActivity.class, open).setup().get();
    }

    /**
     * Consumes the next started intent and names it by class; an intent with no component, such as
     * a market link, is named by its data URI.
     */
    private static String next(Activity from) {
        Intent open = Shadows.shadowOf(from).getNextStartedActivity();
        return open.getComponent() != null ? open.getComponent().getClassName() : open.getData().toString();
    }

    /** The screen the notification of that id opens. */
    private Intent opens(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Reads the intent saved inside the notification's PendingIntent. Without a posted
        // notification getNotification returns null and this call fails.
        return Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }

    /**
     * Lets the test wait for a notification to appear before reading its intent.
     */
    private boolean posted(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getNotification(id) != null;
    }

    /**
     * Counts outbox entries already handled, kept between deliverSip calls so that each entry is
     * injected only once.
     */
    private int delivered;

    /** The SIP server hands this user the MESSAGEs the web API sent him (group notices). */
    private void deliverSip(WebApiServer server, WebApiServer.Account to) {
        // The server may append to the outbox on its own threads, so the loop holds the outbox's
        // lock while reading it.
        synchronized (server.outbox) {
            // delivered is advanced even for entries not meant for this user, so they are not
            // checked again.
            for (; delivered < server.outbox.size(); delivered++) {
                String[] m = server.outbox.get(delivered);
                // Only SIP entries addressed to this user's login are passed on; the fields used
                // are channel, sender, recipient and body.
                if (m[0].equals("sip") && m[2].equals(to.login)) {
                    // The sender login also serves as the display name, and "gc" plus the index
                    // gives each injected message its own id.
                    PJSIPWrapper.injectMessage("\"" + m[1] + "\" <sip:" + m[1] + "@sip.example>", "text/plain", m[3], "gc" + delivered);
                }
            }
        }
    }

    /** What a user of the web API does from another phone: a form POST with his credentials. */
    static String post(WebApiServer server, WebApiServer.Account as, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        // Basic authentication with the login and password, joined by a colon and encoded in
        // Base64.
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((as.login + ":" + as.password).getBytes(StandardCharsets.UTF_8)));
        // setDoOutput(true) above makes this a POST, with the form as its body.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response completes the request; the reply, such as the JSON with the new
        // group id, is returned as text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * One long scenario, because the notification ids read later must still hold the notifications
     * posted earlier.
     */
    @Test
    public void popupsOfEachTypeActAndCloseAfterTheirTimeout() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account me = StandIns.registeredUser("48501234567");
        WebApiServer.Account anna = server.addAccount("48511111111");
        // The user turns the popup and the status notification on in the settings.
        SettingsActivity settings = MoreDrawer.open(StandIns.launch(), R.id.more_settings_click_receiver, SettingsActivity.class);
        // The popup and the status icon are settings the user turns on; without the popup setting
        // the service would have no popup to start.
        SettingsScreenTest.click(settings, "settings_key_pop_up_notifications");
        SettingsScreenTest.click(settings, "settings_key_show_registration_icon");
        settings.finish();
        StandIns.sipService();
        StandIns.await(() -> SipManager.getInstance().isRegistered());
        // Notification 1 is posted once registered, with the status-icon setting on, and the test
        // waits for it before pushing.
        StandIns.await(() -> posted(1));
        // The service is created only now, after registration, so that replies sent from popups
        // can go out over SIP.
        service = Robolectric.buildService(CloudMessagingService.class).create().get();

        // 1 message: the reply goes out to the sender; a tap opens the chat with the sender's login.
        PushNotificationActivity message = popup("key", "tm", "cl", anna.login, "cdn", anna.number, "message", "Lunch?");
        // Only the message section may be visible; the next loop checks that the other three are
        // hidden.
        assertTrue(StandIns.visibleText(message).contains("Lunch?"));
        for (int other : new int[] {R.id.push_feedback_content, R.id.push_group_chat_invite_content, R.id.push_group_chat_message_content}) {
            assertEquals("a message popup shows only the message", View.GONE, message.findViewById(other).getVisibility());
        }
        // The message push also posts notification 2, which opens Anna's chat by login.
        assertEquals(anna.login, opens(2).getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));
        android.view.View content = message.findViewById(R.id.push_message_content);
        EditText reply = content.findViewById(R.id.push_message_notification_reply_msg_text);
        // Checks the reply field's initial text and hint before anything is typed.
        assertEquals("the reply field opens empty", "", reply.getText().toString());
        assertEquals("it says what it is for", "Reply", String.valueOf(reply.getHint()));
        reply.setText("Sure");
        content.findViewById(R.id.push_message_notification_reply_btn).performClick();
        // The reply goes out as a SIP message. The test searches all sent messages for "Sure" and
        // does not check which entry holds it.
        StandIns.await(() -> Arrays.deepToString(PJSIPWrapper.sentMessages.toArray()).contains("Sure"));
        // Sending closes the popup.
        assertTrue(message.isFinishing());
        message = popup("key", "tm", "cl", anna.login, "cdn", anna.number, "message", "Lunch?");
        // A second popup is needed because the first one closed; here tapping the message body
        // opens the chat.
        message.findViewById(R.id.push_message_content).findViewById(R.id.push_message_notification_message_body).performClick();
        Intent chat = Shadows.shadowOf(message).getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(anna.login, chat.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));

        // 0 missed call: call back takes the lock screen off and closes.
        PushNotificationActivity call = popup("key", "mc", "cl", anna.login, "cdn", anna.number, "ci", "c1");
        // The missed-call popup reuses the missed-call string of the resources; any activity can
        // resolve it.
        assertEquals(message.getString(R.string.push_notyfication_missed), ((TextView) call.findViewById(R.id.call_status)).getText());
        // The missed-call notification, id 4, opens tab 3 of the tabs screen.
        assertEquals(3, opens(4).getIntExtra(TabsFragmentActivity.SHOW_TAB_EXTRA, 0));
        // Calling back closes the popup.
        call.findViewById(R.id.push_missied_call_vippie_call).performClick();
        assertTrue(call.isFinishing());

        // 2 voicemail, 3 social, 4 payment, 5 feedback.
        PushNotificationActivity voicemail = popup("key", "vn", "cl", anna.login, "cdn", anna.number);
        // Each button is checked only by the screen or login of the intent it starts.
        voicemail.findViewById(R.id.push_voicemail_listen_btn).performClick();
        assertEquals(MainVoicemailActivity.class.getName(), next(voicemail));
        PushNotificationActivity social = popup("key", "cj", "cl", anna.login, "cdn", anna.number);
        // The social popup's button opens a chat with the sender's login.
        social.findViewById(R.id.push_social_vippie_freesms).performClick();
        assertEquals(anna.login, Shadows.shadowOf(social).getNextStartedActivity().getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));
        // Types 4 and 5 are built directly with popupOfType.
        PushNotificationActivity payment = popupOfType(4, anna.login);
        payment.findViewById(R.id.push_payment_top_up_button).performClick();
        assertEquals(AccountFragmentActivity.class.getName(), next(payment));
        PushNotificationActivity feedback = popupOfType(5, anna.login);
        // 11 seconds is past the 10-second timeout checked at the end, yet the feedback popup must
        // stay open.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertFalse("feedback waits for the user", feedback.isFinishing());
        // After this button, 4 seconds of looper time are allowed before the feedback screen must
        // have started.
        feedback.findViewById(R.id.ib1).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(FeedbackActivity.class.getName(), next(feedback));
        PushNotificationActivity stars = popupOfType(5, anna.login);
        // With this button and then close, the popup opens the store page of the app's own package
        // and not the feedback screen.
        stars.findViewById(R.id.ib5).performClick();
        stars.findViewById(R.id.message_notification_close_btn).performClick();
        // This intent has no component, so next names it by its URI.
        assertEquals("market://details?id=" + app.getPackageName(), next(stars));

        // 6 group invite: Anna's new group; join opens its thread, decline leaves it.
        String group = "gm=addGroup&pm=" + URLEncoder.encode(new JSONObject().put("gs", "Team").put("dn", "Anna")
                .put("gm", new org.json.JSONArray().put(new JSONObject().put("l", me.login))).toString(), "UTF-8");
        // Anna creates the group through the web API as another phone would, with the user as a
        // member; the new id is read from the JSON reply.
        long gid = new JSONObject(post(server, anna, "/gch.ashx", group)).getLong("id");
        // The server's group notice to the user is delivered over SIP, which posts invitation
        // notification 5 for the new group.
        deliverSip(server, me);
        StandIns.await(() -> posted(5));
        assertEquals(String.valueOf(gid), opens(5).getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_ADDRESS));
        // The invite popup shows the group's name, "Team", once the group is fetched, so the test
        // waits for the text before pressing join.
        PushNotificationActivity invite = popup("key", "gc_ng", "cl", anna.login, "cdn", anna.number, "gid", String.valueOf(gid));
        StandIns.await(() -> StandIns.visibleText(invite).contains("Team"));
        invite.findViewById(R.id.push_invite_join).performClick();
        // Joining finishes the popup asynchronously.
        StandIns.await(invite::isFinishing);
        // The joined status is stored locally, and the group thread is opened with the group id as
        // its address.
        assertEquals(GroupChatDefaults.JOINED, GroupChatManager.getInstance().getStatus(gid));
        Intent thread = Shadows.shadowOf(invite).getNextStartedActivity();
        assertEquals(String.valueOf(gid), thread.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_ADDRESS));
        // A message from Anna comes in before the group's: its notification keeps opening her chat.
        popup("key", "tm", "cl", anna.login, "cdn", anna.number, "message", "Lunch?");
        // Anna's group message is posted through the web API and then delivered over SIP, which
        // posts group notification 7.
        post(server, anna, "/gch.ashx", "gm=sendMessage&pm=" + URLEncoder.encode(new JSONObject().put("id", gid).put("mb", "Hi all").toString(), "UTF-8"));
        deliverSip(server, me);
        StandIns.await(() -> posted(7));
        // Notification 7 opens messages type 2, the group chat, while notification 2 below must
        // still open Anna's direct chat as type 0. The group notice must not overwrite it.
        assertEquals(2, opens(7).getIntExtra(BaseMessagesFragment.EXTRA_MESSAGES_TYPE, 0));
        assertEquals(String.valueOf(gid), opens(7).getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_ADDRESS));
        assertEquals(anna.login, opens(2).getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));
        assertEquals("the direct message still opens its own chat", 0, opens(2).getIntExtra(BaseMessagesFragment.EXTRA_MESSAGES_TYPE, -1));
        // Its popup: the quick reply goes to the group, the server passes it on to Anna.
        PushNotificationActivity groupMessage = popup("key", "gc_tm", "cl", anna.login, "cdn", anna.number, "gid", String.valueOf(gid), "message", "Hi all");
        // In the group popup the reply field and button sit inside the group-message section, not
        // the message section.
        View groupContent = groupMessage.findViewById(R.id.push_group_chat_message_content);
        ((EditText) groupContent.findViewById(R.id.push_message_notification_reply_msg_text)).setText("On my way");
        // The reply is expected at the group server, which relays it to Anna with the group id and
        // the next message id.
        groupContent.findViewById(R.id.push_message_notification_reply_btn).performClick();
        // The reply is the group's second message, so it is sent with MID:2; the message that
        // reached the group first was Anna's "Hi all".
        StandIns.await(() -> Arrays.deepToString(server.outbox.toArray()).contains(anna.login + ", ~[GC M:'MG' GID:" + gid + " MID:2]On my way"));
        // The same form creates a second group, which gets a new id for the decline case.
        long gid2 = new JSONObject(post(server, anna, "/gch.ashx", group)).getLong("id");
        PushNotificationActivity decline = popup("key", "gc_ng", "cl", anna.login, "cdn", anna.number, "gid", String.valueOf(gid2));
        StandIns.await(() -> StandIns.visibleText(decline).contains("Team"));
        // Declining must leave the group, not just close the popup.
        decline.findViewById(R.id.push_invite_decline).performClick();
        StandIns.await(decline::isFinishing);
        // LEFT is the status stored for the declined group.
        assertEquals(GroupChatDefaults.LEFT, GroupChatManager.getInstance().getStatus(gid2));

        // Voicemail waiting on the server: the notification opens the voicemail part of the call log tab.
        PJSIPWrapper.injectMwi("Messages-Waiting: yes\r\nVoice-Message: 2/0");
        // The MWI notice posts notification 3, which opens tab 4; the missed-call notification 4
        // must still point to tab 3.
        StandIns.await(() -> posted(3));
        assertEquals(4, opens(3).getIntExtra(TabsFragmentActivity.SHOW_TAB_EXTRA, 0));
        assertEquals("the missed call still opens the missed calls", 3, opens(4).getIntExtra(TabsFragmentActivity.SHOW_TAB_EXTRA, 0));

        // Left alone a popup closes after 10 s; once the user starts a reply it stays.
        PushNotificationActivity left = popup("key", "tm", "cl", anna.login, "cdn", anna.number, "message", "Still there?");
        // After 9 seconds the popup is still open; after 2 more, 11 in total, it has closed, so
        // the timeout falls between those two times.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(left.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(left.isFinishing());

        // This is a new popup, so its timer starts at zero.
        PushNotificationActivity typing = popup("key", "tm", "cl", anna.login, "cdn", anna.number, "message", "Still there?");
        // Tapping the reply field counts as starting a reply.
        typing.findViewById(R.id.push_message_content).findViewById(R.id.push_message_notification_reply_msg_text).performClick();
        // Even after 11 seconds, past the timeout, the popup must stay open.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertFalse(typing.isFinishing());
    }
}
