/*
 * Runs one Robolectric test through the contact number sync and the block list against the
 * WebApiServer from StandIns. The server gets two accounts, the device gets one contact, and after
 * launch the test waits until SipContactsSync maps that contact's number to its account. It then
 * edits the address book through the content resolver and calls onAccountChanged, so the sync must
 * send both an addition and a removal. Last, it blocks a number, opens BlockedListActivity and
 * unblocks it with a tap, checking the server and the local state. The waits go through
 * SipTests.eventually because the results arrive on the app's own threads.
 */
package unique.packagename.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unique.packagename.sip.SipTests.eventually;

import android.provider.ContactsContract;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.features.block.BlockedListActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** The address book's changes reach /contacts.ashx and vippie_numbers; the block list is kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class NumberSyncTest {

    @Test
    public void numberSyncFollowsTheAddressBookAndTheBlockListIsKeptOnTheServer() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account friend = server.addAccount("48600999888");
        WebApiServer.Account other = server.addAccount("48600777666");
        WebApiServer.Account me = StandIns.registeredUser("48501234567");
        // The returned contact id is kept so that its raw contacts can be deleted by contact_id
        // further down.
        long friendContact = StandIns.deviceContact("Friend", "+48 600 999 888");
        StandIns.launch();
        SipContactsSync sync = VippieApplication.getSipManager().getContactsSync();
        // Full upload at the start: the friend's number is known as an app user.
        assertTrue("full", eventually(() -> friend.login.equals(sync.getVippieNumber("48600999888"))));
        assertFalse(sync.hasNumber("48600777666"));
        // The address book changes: the new contact goes as an update, the removed one as a removal.
        StandIns.deviceContact("Other", "+48 600 777 666");
        // Deleting by contact_id removes every raw contact of Friend, so the next sync must report
        // that number as gone.
        RuntimeEnvironment.getApplication().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                "contact_id = ?", new String[] {String.valueOf(friendContact)});
        // Both edits are made before this call, so the sync it starts must see the addition and
        // the removal.
        sync.onAccountChanged();
        assertTrue("update", eventually(() -> other.login.equals(sync.getVippieNumber("48600777666"))));
        assertTrue("remove", eventually(() -> !sync.hasNumber("48600999888")));
        // One server-side contact remains, because Other replaced Friend.
        assertEquals(1, me.contacts.size());

        // Block list: a blocked number shows in the blocked list; a tap unblocks it on the server.
        assertEquals("200", SipContactsSync.blockNumber(friend.login));
        BlockedListActivity blocked = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        ListView list = blocked.getListView();
        // The blocked list fills asynchronously, so the count is awaited before the item is read.
        StandIns.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(friend.login, list.getAdapter().getItem(0));
        assertTrue(sync.isBlocked(friend.login));
        // A click on position 0 with no view is enough to unblock the first number.
        list.performItemClick(null, 0, 0);
        StandIns.await(() -> list.getAdapter().getCount() == 0);
        assertFalse(me.blocked.contains(friend.login));
        assertFalse(sync.isBlocked(friend.login));
    }
}
