/*
 * Declares callbacks for building a context menu on a view and for handling the item chosen for a
 * contact item.
 */
package unique.packagename.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface ContactContextMenuListener {
	public void onCreateContextMenu2(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
	public boolean onContextItemSelected2(ContactItem ci, MenuItem item);
}
