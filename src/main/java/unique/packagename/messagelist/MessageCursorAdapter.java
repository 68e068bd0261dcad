/*
 * List adapter for message rows that hands each row to the row type registered for its att_type
 * column. newView and bindView look the type up again for every row and pass a null message, so
 * row types read everything from the cursor. refreshItem does the same lookup for the onBindExtra
 * hook.
 */
package unique.packagename.messagelist;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unique.packagename.attachment.AttachmentRegistry;
import unique.packagename.attachment.MessageRowBase;

public final class MessageCursorAdapter extends CursorAdapter {
    private AttachmentRegistry registry;
    private LayoutInflater inflater;

    public MessageCursorAdapter(Context context, AttachmentRegistry registry) {
        // Starts with no cursor and flags 0, so rows appear only after a cursor is supplied, and
        // no content observer is registered.
        super(context, null, 0);
        this.registry = registry;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        int mimeColumn = cursor.getColumnIndex("att_type");
        String mimeType = cursor.getString(mimeColumn);
        MessageRowBase rowType = this.registry.getTypeByName(mimeType);

        return rowType.createRowView(inflater, parent, null, cursor);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        int mimeColumn = cursor.getColumnIndex("att_type");
        String mimeType = cursor.getString(mimeColumn);
        MessageRowBase rowType = this.registry.getTypeByName(mimeType);

        rowType.bindRowView(view, context, null, cursor);

    }

    public final void refreshItem(int position, View view) {
        Cursor cursor = (Cursor)getItem(position);

        int mimeColumn = cursor.getColumnIndex("att_type");
        String mimeType = cursor.getString(mimeColumn);
        MessageRowBase rowType = this.registry.getTypeByName(mimeType);

        // mContext is the context given to the constructor.
        rowType.onBindExtra(null, cursor, view, mContext);
    }

    @Override
    public final int getItemViewType(int position) {
        Cursor cursor = (Cursor)getItem(position);
        int mimeColumn = cursor.getColumnIndex("att_type");
        String mimeType = cursor.getString(mimeColumn);

        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        // One view type per registered row type.
        return registry.getRegisteredTypes().size();
    }
}
