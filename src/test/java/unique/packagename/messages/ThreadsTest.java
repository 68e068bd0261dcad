package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.widget.AdapterView;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.messages.widget.MessageThreadsList;
import unique.packagename.stub.webapi.WebApiServer;

/** Threads job 1: the messages tab lists the conversations, searches them, archives one and opens one. */
@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {

    @Test
    public void listSearchArchiveOpen() throws Exception {
        WebApiServer server = StandIns.start();
        StandIns.registeredUser("48501234567");
        WebApiServer.Account anna = server.addAccount("48511111111");
        WebApiServer.Account bob = server.addAccount("48522222222");
        Activity tabs = StandIns.launch();
        StandIns.sipService();
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));
        PJSIPWrapper.injectMessage("\"" + anna.number + "\" <sip:" + anna.login + "@sip.example>", "text/plain", "~[ID:aaa111]From Anna", "a");
        PJSIPWrapper.injectMessage("\"" + bob.number + "\" <sip:" + bob.login + "@sip.example>", "text/plain", "~[ID:bbb222]From Bob", "b");

        ViewPager pager = tabs.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        MessageThreadsFragment threads = null;
        for (Fragment f : ((android.support.v4.app.FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageThreadsFragment) {
                threads = (MessageThreadsFragment) f;
            }
        }
        MessageThreadsList list = threads.listView;
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 2));
        assertTrue(StandIns.until(() -> StandIns.visibleText(tabs).contains("From Anna") && StandIns.visibleText(tabs).contains("From Bob")));

        // Search: "+4852" matches Bob's number only.
        tabs.invalidateOptionsMenu();
        Toolbar toolbar = tabs.findViewById(R.id.toolbar);
        assertTrue(StandIns.until(() -> toolbar.getMenu().findItem(R.id.menu_search) != null));
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_search));
        search.setQuery("+4852", false);
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 1));
        search.setQuery("", false);
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 2));

        // Archive the first row: it leaves the tab.
        final MessageThreadsFragment fragment = threads;
        fragment.onContextItemSelected(menuItem(5, 0));
        assertTrue(StandIns.until(() -> list.getAdapter().getCount() == 1));
        assertEquals(1, VippieApplication.getMessageDirectory().getArchivedEntries(0).size());

        // A tap opens the conversation of the row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Bob's row (latest) was archived, Anna's is left", anna.login, open.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));
    }

    private static RoboMenuItem menuItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }
}
