/*
 * Shows archived conversations by reusing the shared message-thread list. It supplies its own
 * layout, title and empty-list text, and leaves the header, footer, empty-list and options-menu
 * hooks doing nothing. Its threads come from the message directory's archived entries rather than
 * the inbox, and its context menu gains an unarchive entry.
 */
package unique.packagename.messages;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.MessageThread;

import java.util.Vector;

import unique.packagename.VippieApplication;

public final class ArchivedThreadsFragment extends MessageThreadsFragment
{

    public ArchivedThreadsFragment()
    {
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.messages_threads_archived;
    }

    @Override
    protected final void onHeaderCreated(View view)
    {
    }

    @Override
    protected final void onFooterCreated(View view)
    {
    }

    @Override
    public final String getTitle(Context context)
    {
        return context.getString(R.string.archived_chats_title);
    }

    @Override
    protected final int getEmptyListTextResId()
    {
        return R.string.archived_empty_list;
    }

    @Override
    protected final void onListEmpty()
    {
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
    }

    @Override
    protected final void addUnarchiveMenuItem(ContextMenu contextmenu)
    {
        // The item goes in group 0 with order 0, and its id MENU_UNARCHIVE is defined in the base
        // class.
        contextmenu.add(0, MENU_UNARCHIVE, 0, R.string.messages_menu_unarchive);
    }

    @Override
    protected final Vector<MessageThread> getThreadsOfType(int i)
    {
        // Asking for archived entries of the requested type, not inbox entries, is what limits
        // this list to archived conversations.
        return VippieApplication.getMessageDirectory().getArchivedEntries(i);
    }
}
