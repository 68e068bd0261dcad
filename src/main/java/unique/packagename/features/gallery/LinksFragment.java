/*
 * Lists the text messages of one conversation or group chat whose body contains "http". It uses a
 * CursorLoader and a MessageCursorAdapter backed by LinkTypeRegistry. onCreateView reads the fetch
 * values from the activity's intent and starts loader 1. onCreateLoader picks the query by type,
 * and the finished cursor is swapped in or out.
 */
package unique.packagename.features.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
 * Search for links within text messages.
 */
public final class LinksFragment extends BaseScreenListFragment implements LoaderManager.LoaderCallbacks {


	private MessageCursorAdapter adapter;
	private Policy.FetchValues fetchValues;


	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		adapter.changeCursor(cursor);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before initLoader, because onCreateLoader reads fetchValues.
		fetchValues = Policy.FetchValues.fromIntent(getActivity().getIntent());

		View v = inflater.inflate(R.layout.links_fragment_layout, null);

		adapter = new MessageCursorAdapter(getActivity(), new LinkTypeRegistry());

		setListAdapter(adapter);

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
	public final void onListItemClick(ListView l, View v, int position, long id) {
		// A tap only refreshes that row's view.
		adapter.refreshItem(position, v);
	}




	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Type 1 queries group-chat text by chat_id; type 0 matches login or address, binding
		// identifier twice; any other type returns null. In String.format %% becomes %, so the
		// selection reads LOWER(body) like '%http%', a case-insensitive substring match. args is
		// not used, so there is no search filter.
		return (fetchValues.type == 1 ? new CursorLoader(getActivity(), CallsLogImplProvider.gcTextUri,
				AppDatabase.groupChatMessageColumns, String.format("%s = ? AND LOWER(%s) like '%%http%%'",
						"chat_id", "body"), new String[] { fetchValues.identifier },
				"id DESC") : (fetchValues.type == 0 ? (new CursorLoader(
				getActivity(), CallsLogImplProvider.textMessagesUri, AppDatabase.messageColumns, String.format("(%s = ? OR %s = ?) AND LOWER(%s) like '%%http%%'", "login",
						"address", "body"),
				new String[] { fetchValues.identifier, fetchValues.identifier }, "id DESC"))
				: null));
	}



	@Override
	public final void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor when the loader's data is no longer valid.
		adapter.changeCursor(null);
	}

	@Override
	public final String getTitle(Context context) {
		return getString(R.string.gallery_title);
	}
}
