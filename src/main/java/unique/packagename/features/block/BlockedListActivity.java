/*
 * Shows the numbers from loadBlockList in a plain list. load runs on a background thread at start
 * and again after each tap, then hands the finished list to the UI thread, where the adapter is
 * cleared and refilled. A tap starts a thread that unblocks the number and then reloads, so the
 * list reflects the server after the change. If loading throws, the warning is logged and only the
 * numbers read before the failure are shown.
 */
package unique.packagename.features.block;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSync;

/** The blocked numbers of the account, fetched from the server (getBlock); a tap unblocks one. */
public class BlockedListActivity extends ListActivity {

	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The number is read on the UI thread before the worker starts, because the
				// adapter's contents can change afterwards.
				final String number = adapter.getItem(position);
				new Thread(new Runnable() {
					@Override
					public void run() {
						SipContactsSync.unblockNumber(number);
						load();
					}
				}).start();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}).start();
	}

	/** Runs off the main thread; shows the list on it. */
	final void load() {
		final List<String> numbers = new ArrayList<String>();
		try {
			for (BlockEntry entry : VippieApplication.getSipManager().getContactsSync().loadBlockList().entries) {
				numbers.add(entry.number);
			}
		} catch (Exception e) {
			Log2.warning("BlockedListActivity: cannot load the block list", e);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
				adapter.addAll(numbers);
			}
		});
	}
}
