/*
 * Multi-choice listener for the message list's contextual action mode. Each check change calls
 * invalidate, which leads to onPrepareActionMode. That call rebuilds the menu and sets the title
 * from the list returned by access$2300. A clicked item is applied to that list through
 * access$2100, and then the mode finishes.
 */
package unique.packagename.messages;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import java.util.List;

final class BaseMessagesFragment$12
    implements AbsListView.MultiChoiceModeListener
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$12(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem)
    {
        List list = BaseMessagesFragment.access$2300(fragment);
        BaseMessagesFragment.access$2100(fragment, menuitem, list);
        // Finishing here ends the action mode once the single action has been applied.
        actionmode.finish();
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionmode, Menu menu)
    {
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionmode)
    {
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode actionmode, int i, long l, boolean flag)
    {
        actionmode.invalidate();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionmode, Menu menu)
    {
        boolean flag = false;
        // Clearing first lets populateMenu start from an empty menu on every prepare. With an
        // empty list the menu stays empty and false is returned.
        menu.clear();
        List list = BaseMessagesFragment.access$2300(fragment);
        if (list.size() > 0)
        {
            actionmode.setTitle(String.valueOf(list.size()));
            fragment.populateMenu(menu, list);
            flag = true;
        }
        return flag;
    }
}
