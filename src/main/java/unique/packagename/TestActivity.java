/*
 * Shows the call log in a list. onCreate sets the layout, starts loader 1 and attaches a
 * BaseCallLogAdapter. The loader callbacks then swap the adapter's cursor as call log query
 * results arrive or are reset.
 */
package unique.packagename;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.callslog.BaseCallLogAdapter;
import unique.packagename.callslog.CallsLogImplProvider;

public class TestActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks {

    private ListView listView;
    private BaseCallLogAdapter adapter;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log2.debug();
        // Queries the whole call log with the provider's projection, with no selection and no sort
        // order.
        return new CursorLoader(this,
                CallsLogImplProvider.callLogUri, CallsLogImplProvider.projection,
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        Log2.debug();
        adapter.changeCursor(cursor);

    }

    @Override
    public void onLoaderReset(Loader loader) {
        Log2.debug();
        // Dropping the cursor on reset keeps the adapter from reading data the loader is about to
        // close.
        adapter.changeCursor(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_activity);

        Log2.debug();
        listView = (ListView) findViewById(R.id.list_view);
        getSupportLoaderManager().initLoader(1, null, this);

        adapter = new BaseCallLogAdapter(this) {
        };
        listView.setAdapter(adapter);

    }
}
