/*
 * Lists the document attachments of one conversation or one group chat. It loads them through a
 * CursorLoader from the app's content provider and shows them with a MessageCursorAdapter whose
 * registry maps key 6 to GalleryFileAttachment. onCreateView reads the fetch values from the
 * hosting activity's intent, builds the adapter and starts loader 1. onCreateLoader then picks the
 * URI, columns and selection by fetchValues.type. onLoadFinished and onLoaderReset swap the cursor
 * into and out of the adapter.
 */
package unique.packagename.features.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.AppDatabase;
import unique.packagename.BaseScreenListFragment;
import unique.packagename.messagelist.MessageCursorAdapter;
import unique.packagename.callslog.CallsLogImplProvider;
import unique.packagename.features.policies.Policy;

/**
 * Fragment for showing attachment list for 1) selected conversation 2) group.
 */
public final class DocumentsFragment extends BaseScreenListFragment implements LoaderManager.LoaderCallbacks {
    private MessageCursorAdapter adapter;
    private Policy.FetchValues fetchValues;

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Hands the finished query's cursor to the adapter so the list shows the new rows.
        adapter.changeCursor(cursor);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This has to run before initLoader below, because onCreateLoader reads fetchValues.
        fetchValues = Policy.FetchValues.fromIntent(getActivity().getIntent());

        View v = inflater.inflate(R.layout.documents_fragment_layout, null);

        adapter = new MessageCursorAdapter(getActivity(), new MessageTypeRegistry());

        setListAdapter(adapter);

        // Loader id 1 starts with null args, so the first query has no filename filter;
        // appendSearchFilter adds one only when the args bundle carries a non-empty "substring".
        getLoaderManager().initLoader(1, null, this);

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        final TextView emptyView = (TextView) view.findViewById(R.id.empty_list);
        getListView().setEmptyView(emptyView);
    }

    @Override
    public final String getTitle(Context context) {
        return getString(R.string.gallery_title);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // A tap only asks the adapter to refresh that row's view; nothing else happens here.
        adapter.refreshItem(position, v);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // Type 1 selects a group chat by chat_id, and type 0 selects a one-to-one conversation by
        // login or address; any other type leaves loader null.
        if (fetchValues.type == 1) {
            final StringBuilder sb = new StringBuilder(String.format("%s = ?", "chat_id"));
            // Example: with substring "Report" the selection becomes chat_id = ? AND LOWER(body)
            // GLOB '*"filename":"*report*"*'.
            appendSearchFilter(args, sb);
            loader = new CursorLoader(getActivity(), CallsLogImplProvider.gcDocumentUri,
                    AppDatabase.groupChatMessageColumns, sb.toString(),
                    new String[] { fetchValues.identifier }, "id DESC");
        } else if (fetchValues.type == 0) {
            final StringBuilder sb2 = new StringBuilder(String.format("(%s = ? OR %s = ?)", "login",
                    "address"));
            appendSearchFilter(args, sb2);
            // The same identifier is bound twice, once for each placeholder, so a row matches if
            // either login or address equals it.
            loader = new CursorLoader(getActivity(), CallsLogImplProvider.documentMessagesUri,
                    AppDatabase.messageColumns, sb2.toString(), new String[] {
                    fetchValues.identifier, fetchValues.identifier }, "id DESC");
        }
        return loader;
    }

    /**
     * Adds a case-insensitive match on the "filename" value inside the message body, lowercasing
     * the search text to match LOWER(body); it does nothing when args is null, lacks "substring",
     * or holds an empty value.
     */
    private static void appendSearchFilter(Bundle args, final StringBuilder sb) {
        if (args != null && args.containsKey("substring")) {
            String substring = args.getString("substring");
            if (!TextUtils.isEmpty(substring)) {
                // quotes are doubled so the search text stays inside the SQL string literal
                sb.append(String
                        .format(" AND LOWER(%s) GLOB '*\"filename\":\"*%s*\"*'", "body",
                                substring.toLowerCase().replace("'", "''")));
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader's data is no longer valid.
        adapter.changeCursor(null);
    }
}
