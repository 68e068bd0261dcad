/*
 * Reports a tap on a row's action frame to the row's selection listener, passing the opposite of
 * the checkbox's current state and the list position captured when the view was bound.
 */
package unique.packagename.contacts;

import android.view.View;

final class ContactCheckClickListener implements android.view.View.OnClickListener {

    final ContactListRow outer;
    final ContactViewHolder holder;
    final int position;

    ContactCheckClickListener(ContactListRow row, ContactViewHolder viewHolder, int pos) {
        outer = row;
        holder = viewHolder;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        // The checkbox is not toggled here; only the requested new state is reported, and nothing
        // happens when no listener has been bound.
        boolean checked = !holder.checkBox.isChecked();

        if (outer.selectionListener != null) {
            outer.selectionListener.onSelectionChanged(checked, position);
        }
    }
}
