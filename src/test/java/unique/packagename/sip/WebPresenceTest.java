/*
 * Checks presence on the web side and the presence broadcasts from SIP. The account's status text
 * and time are set on the server before launch and read back through PresenceService, whose
 * listener and the account's lastActive are watched too. Clearing pres_expire in the app account's
 * user data makes refresh ask /presence again: first for an unchanged answer, then for a newer
 * status text. Once SipService is registered, two presences injected into PJSIPWrapper must each
 * produce an onPresenceChanged broadcast for that login.
 */
package unique.packagename.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unique.packagename.sip.SipTests.eventually;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.PresenceService;
import com.jalvatra.sip.SipUri;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AppAccountAuthenticator;
import unique.packagename.stub.webapi.WebApiServer;

/** Last activity published, buddies' status texts fetched through /presence, a SIP presence change broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WebPresenceTest {

    @Test
    public void publishesLastActiveFetchesBuddiesAndBroadcastsAChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebApiServer.Account friend = StandIns.start().addAccount("48600999888");
        WebApiServer.Account me = StandIns.registeredUser("48501234567");
        // The status text set on another device comes back with the buddy list (the account is its own buddy).
        me.statusText = "Out for lunch";
        me.statusTime = System.currentTimeMillis();
        StandIns.launch();
        PresenceService presence = VippieApplication.getSipManager().getPresenceManager();
        List<String> changes = new CopyOnWriteArrayList<>();
        presence.addListener(() -> changes.add("changed"));
        // Presence is stored per SipUri, so the own login at sip.example is the key for the buddy
        // entry.
        SipUri meUri = SipUri.create(me.login, "sip.example", null, "");
        assertTrue("buddy status", eventually(() -> "Out for lunch".equals(presence.getPresence(meUri).presenceText)));
        assertTrue("change reported", eventually(() -> !changes.isEmpty()));
        // A positive lastActive on the server shows that the app published its last activity.
        assertTrue("last active", eventually(() -> me.lastActive > 0));
        // Asked again once the list expired: unchanged since the last answer's date, the server answers
        // 304 and nothing changes; a newer status text comes back in full.
        AccountManager accounts = AccountManager.get(app);
        Account account = AppAccountAuthenticator.getAccount(app);
        // With the expiry removed, the next refresh treats the buddy list as expired and asks the
        // server again.
        accounts.setUserData(account, "pres_expire", null);
        changes.clear();
        presence.refresh();
        // The condition never holds, so this waits the full time of one until and lets the refresh
        // finish before anything is checked.
        StandIns.until(() -> false);
        assertTrue(changes.isEmpty());
        // The expiry is still empty after the 304, so the unchanged answer stored no new one.
        assertNull(accounts.getUserData(account, "pres_expire"));
        me.statusText = "Back at work";
        // Two seconds ahead, so the new status text is newer than the date of the last answer.
        me.statusTime = System.currentTimeMillis() + 2000;
        presence.refresh();
        assertTrue("newer status", eventually(() -> "Back at work".equals(presence.getPresence(meUri).presenceText)));
        StandIns.sipService();
        assertTrue("registered", eventually(SipManager.getInstance()::isRegistered));

        // Two friends' SIP presences arrive within a second: each one's last activity is fetched and its change broadcast.
        WebApiServer.Account other = StandIns.start().addAccount("48600777666");
        friend.lastActive = System.currentTimeMillis();
        // Both friends get the same last activity, matching two presences that arrive within a
        // second.
        other.lastActive = friend.lastActive;
        List<Integer> broadcast = new CopyOnWriteArrayList<>();
        List<String> buddies = new CopyOnWriteArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                buddies.add(intent.getAction());
                // The status extra reads -1 when the broadcast does not carry it.
                broadcast.add(intent.getIntExtra("onPresenceChangedStatusExtra", -1));
            }
        };
        IntentFilter filter = new IntentFilter("onPresenceChanged:" + friend.login);
        filter.addAction("onPresenceChanged:" + other.login);
        // An export flag is given because Robolectric can be set to refuse, as a device with
        // targetSdk 34 does, a receiver registered without one.
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Status 1 is injected, yet the broadcast and the stored presence below both expect 2, so
        // the app's value differs from the one given to the wrapper.
        PJSIPWrapper.injectPresence("sip:" + friend.login + "@sip.example", 1, "Online");
        PJSIPWrapper.injectPresence("sip:" + other.login + "@sip.example", 1, "Online");
        assertTrue("both broadcast", eventually(() -> buddies.size() == 2));
        assertTrue(buddies.contains("onPresenceChanged:" + friend.login));
        // Both lists grow in the same callback, so the position of the friend's action picks its
        // own status extra.
        assertEquals(Integer.valueOf(2), broadcast.get(buddies.indexOf("onPresenceChanged:" + friend.login)));
        assertEquals(2, presence.getPresence(SipUri.create(friend.login, "sip.example", null, "")).presenceStatus);
    }
}
