/*
 * A Robolectric test of the messages tab of the tabs screen. Incoming SIP messages from two
 * accounts become two thread rows; the test then checks the name and photo taken from the phone
 * book, the unread count, the typing notice, search by number or by name in any case, and
 * archiving, unarchiving, deleting and opening a row. It ends by opening the all-starred list and
 * checking that a tap there opens the conversation scrolled to the starred message. Later steps
 * count rows left by earlier ones, so the sequence builds on shared state and its order matters.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.messages.widget.MessageThreadsList;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * The messages tab lists the conversations under the contact's name and photo
 * (typing shown), searches them by name or number (any case), archives, unarchives from the
 * archived list, deletes and opens one; a starred message opens its conversation scrolled to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {

    /** Shows the messages tab of the tabs screen and returns its page. */
    public static MessageThreadsFragment openMessagesTab(Activity tabs) {
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Stays null if the pager has not yet created the messages page; callers then fail on the
        // first use.
        MessageThreadsFragment threads = null;
        // All fragments of the activity are scanned, and the last MessageThreadsFragment found is
        // kept, since the pager's other pages live in the same manager.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            threads = f instanceof MessageThreadsFragment ? (MessageThreadsFragment) f : threads;
        }
        return threads;
    }

    /**
     * The number of thread rows grows and shrinks across the steps, from 2 to 1, to 2, to 1, then
     * 2 again, so every count assertion depends on the steps before it.
     */
    @Test
    public void listSearchArchiveOpen() throws Exception {
        WebApiServer server = StandIns.start();
        StandIns.registeredUser("48501234567");
        WebApiServer.Account anna = server.addAccount("48511111111");
        WebApiServer.Account bob = server.addAccount("48522222222");
        // Anna is in the phone book, with a photo (7x5) as the contacts app saves one, her number
        // stored with the international prefix 00.
        long maria = StandIns.deviceContact("Maria Kowalska", "0048 511 111 111");
        // The 7x5 size lets the avatar check further down recognise this photo by its width of 7.
        StandIns.contactPhoto(maria, 7, 5);
        Activity tabs = StandIns.launch();
        StandIns.sipService();
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));
        // The quoted display name is the bare number. Anna's row can only show "Maria Kowalska" if
        // her number is matched to the phone book entry stored as "0048 511 111 111".
        PJSIPWrapper.injectMessage("\"" + anna.number + "\" <sip:" + anna.login + "@sip.example>", "text/plain", "~[ID:aaa111]From Anna", "a");
        PJSIPWrapper.injectMessage("\"" + bob.number + "\" <sip:" + bob.login + "@sip.example>", "text/plain", "~[ID:bbb222]From Bob", "b");

        MessageThreadsFragment threads = openMessagesTab(tabs);
        MessageThreadsList list = threads.listView;
        // Two different senders give two threads.
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 2));
        assertTrue(StandIns.until(() -> StandIns.visibleText(tabs).contains("From Anna") && StandIns.visibleText(tabs).contains("From Bob")));
        // Anna's row shows her name and photo from the phone book.
        int annaRow = ((com.jalvatra.messages.MessageThread) list.getAdapter().getItem(0)).getLastMessage().login.equals(anna.login) ? 0 : 1;
        android.widget.TextView name = list.getChildAt(annaRow).findViewById(R.id.messages_threads_list_row_address);
        ImageView avatar = list.getChildAt(annaRow).findViewById(R.id.avatar_image);
        assertTrue("name", StandIns.until(() -> name.getText().toString().equals("Maria Kowalska")));
        // Only a BitmapDrawable exactly 7 pixels wide is accepted, which is the photo attached
        // above and not a default avatar.
        assertTrue("photo", StandIns.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 7));
        // Row 0 is checked without regard to whose it is, because every thread has exactly one
        // unread message.
        android.widget.TextView unread = list.getChildAt(0).findViewById(R.id.messages_threads_list_number);
        assertEquals("one unread message each", "1", unread.getText().toString());

        // Search: "+4852" matches Bob's number only.
        tabs.invalidateOptionsMenu();
        Toolbar toolbar = tabs.findViewById(R.id.toolbar);
        // The search item appears only after the options menu is rebuilt, so the test waits for it
        // after invalidateOptionsMenu.
        assertTrue(StandIns.until(() -> toolbar.getMenu().findItem(R.id.menu_search) != null));
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_search));
        // Bob's number 48522222222 contains "4852" and Anna's 48511111111 does not, so the one
        // remaining row must be Bob's.
        search.setQuery("+4852", false);
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 1));
        // "MARIA" matches Anna's phone book name only when the match ignores case; her number does
        // not contain it.
        search.setQuery("MARIA", false);
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 1
                && ((com.jalvatra.messages.MessageThread) list.getAdapter().getItem(0)).getLastMessage().login.equals(anna.login)));
        // An empty query restores both rows.
        search.setQuery("", false);
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 2));

        // Archive the first row: it leaves the tab.
        final MessageThreadsFragment fragment = threads;
        // The row comes from the position set in menuItem; the assertions that follow show that
        // row leaving the tab and appearing among the archived entries.
        fragment.onContextItemSelected(menuItem(5, 0));
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 1));
        assertEquals(1, VippieApplication.getMessageDirectory().getArchivedEntries(0).size());

        // A tap opens the conversation of the row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A tap starts the conversation through the tabs activity, so the intent is taken from
        // that activity's shadow.
        Intent open = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Bob's row (latest) was archived, Anna's is left", anna.login, open.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));

        // Typing: Anna's row says so while she types.
        PJSIPWrapper.injectInfo("<sip:" + anna.login + "@sip.example>", "<?xml version=\"1.0\"?><info><typing_state>start</typing_state></info>");
        // The typing INFO carries state "start", and the list must then show the typing string
        // somewhere on screen.
        assertTrue(StandIns.until(() -> StandIns.visibleText(tabs).contains(tabs.getString(R.string.messages_typing))));

        // Archived threads: Bob's is there; unarchived it is back in the tab, where it is deleted.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // The archived list is hosted in a plain FragmentActivity, added with commitNow so that
        // its listView exists at once.
        ArchivedThreadsFragment archived = new ArchivedThreadsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, archived).commitNow();
        assertTrue(StandIns.until(() -> archived.listView.getAdapter().getCount() == 1));
        // Acting on the single archived row must empty that list and put Bob's thread back into
        // the tab, as the following wait checks.
        archived.onContextItemSelected(menuItem(6, 0));
        assertTrue(StandIns.until(() -> archived.listView.getAdapter().getCount() == 0 && list.getAdapter().getCount() == 2));
        // After unarchiving, the order of the rows is not known, so Bob's position is looked up
        // before the row is removed.
        int bobRow = ((com.jalvatra.messages.MessageThread) list.getAdapter().getItem(0)).getLastMessage().login.equals(bob.login) ? 0 : 1;
        fragment.onContextItemSelected(menuItem(7, bobRow));
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 1));
        // Removing the row also deletes Bob's messages from the message directory, not only the
        // row.
        assertTrue(VippieApplication.getMessageDirectory().getMessages(0, bob.login).isEmpty());

        // Search is not case sensitive.
        PJSIPWrapper.injectMessage("\"Carol\" <sip:carol@sip.example>", "text/plain", "~[ID:ccc333]From Carol", "c");
        // Carol's message starts a new thread, which brings the count back to 2.
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 2));
        // "CAR" in upper case matches only Carol.
        search.setQuery("CAR", false);
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 1));
        search.setQuery("", false);

        // Starred (as settings opens them): a tap opens the conversation scrolled to the message.
        PJSIPWrapper.injectMessage("\"" + anna.number + "\" <sip:" + anna.login + "@sip.example>", "text/plain", "~[ID:aaa222]Later", "a2");
        PJSIPWrapper.injectMessage("\"" + anna.number + "\" <sip:" + anna.login + "@sip.example>", "text/plain", "~[ID:aaa333]Latest", "a3");
        // Anna now has three messages, so the conversation opened at the end has three rows.
        assertTrue(StandIns.until(() -> VippieApplication.getMessageDirectory().getMessages(0, anna.login).size() == 3));
        com.jalvatra.messages.Message first = null;
        // The message with body "From Anna" is picked out by body, because list order here is not
        // relied on.
        for (com.jalvatra.messages.Message m : VippieApplication.getMessageDirectory().getMessages(0, anna.login)) {
            if (m.body.equals("From Anna")) {
                first = m;
            }
        }
        // Starring a message directly in the directory puts it into the starred list.
        VippieApplication.getMessageDirectory().setStarred(first, true);
        Intent starredIntent = new Intent(tabs, MessagesFragmentActivity.class);
        // Type 8, the show-starred flag and the "load_all_starred" login together open the list of
        // all starred messages; the address is only the label.
        BaseMessagesFragment.putMessagesType(starredIntent, 8);
        BaseMessagesFragment.putShowStarred(starredIntent);
        BaseMessagesFragment.putLoginExtra(starredIntent, "load_all_starred");
        BaseMessagesFragment.putAddressExtra(starredIntent, tabs.getString(R.string.messages_starred_label));
        MessagesFragmentActivity starred = Robolectric.buildActivity(MessagesFragmentActivity.class, starredIntent).setup().get();
        android.widget.ListView rows = starred.findViewById(android.R.id.list);
        assertTrue(StandIns.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        // A null view is enough for the click; the listener only needs position 0, the one starred
        // message.
        rows.performItemClick(null, 0, 0);
        Intent at = Shadows.shadowOf(starred).getNextStartedActivity();
        // The starred message's id is carried as EXTRA_SCROLL_TO, with -1 as the value when it is
        // missing.
        assertEquals(first.id, at.getLongExtra(BaseMessagesFragment.EXTRA_SCROLL_TO, -1));
        MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, at).setup().get();
        android.widget.ListView chatRows = chat.findViewById(android.R.id.list);
        assertTrue(StandIns.until(() -> chatRows.getAdapter() != null && chatRows.getAdapter().getCount() == 3));
        // "From Anna" is the oldest of the three, so scrolling to it selects position 0.
        assertTrue(StandIns.until(() -> chatRows.getSelectedItemPosition() == 0));
    }

    /**
     * onContextItemSelected reads the row from the item's menu info, which RoboMenuItem does not
     * provide, so this subclass supplies one.
     */
    private static RoboMenuItem menuItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The target view is null and the row id is 0; only the position matters here.
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }
}
