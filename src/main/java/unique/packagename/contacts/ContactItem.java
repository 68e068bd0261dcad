/*
 * Abstract contract for one contact-list entry: building or reusing its row view, binding a
 * selection listener, and matching a normalized query. It also reports the entry's title, its id
 * and whether it is a header, accepts a selection state, and exposes its content and context-menu
 * listeners.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base class of contact list items.
 */
public abstract class ContactItem {

    public abstract View newView(Context context, LayoutInflater inflater, View recycle, boolean numberSelected, int selectedNumber, int accountsCount, boolean lastItem);
    public abstract void bind(ContactSelectionListener2 listener);
    public abstract boolean matches(String normalizedQuery, int combinedContactsMode);
    public abstract String getTitle();
    public abstract Long getId();
    public abstract boolean isHeader();
    public abstract void setSelectedState(boolean state);

    public abstract ContactSelectionListener getContent();
    public abstract ContactContextMenuListener getAction();
}
