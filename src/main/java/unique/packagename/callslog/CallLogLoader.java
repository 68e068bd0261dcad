/*
 * Runs one call-log load for a fragment. It fetches rows for the fragment's filter, sums their
 * durations, merges neighbouring rows from the same login, and resolves display names. It then
 * stores a CallLogResult on the fragment and posts message 1 to the fragment's handler. Before
 * querying, it joins the thread that was started before it, so loads finish in the order they
 * began.
 */
package unique.packagename.callslog;

import android.os.Message;

import com.northeastvoip.ocy.R;
import com.jalvatra.calllog.CallsLogEntry;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;

final class CallLogLoader implements Runnable{

	private Thread previousThread;
	final CallLogFragment2 fragment;
	private int filterType;
	/**
	 * Always set to true by the constructor.
	 */
	private boolean mergeDuplicates;

	public CallLogLoader(CallLogFragment2 fragment, int filterType, Thread loaderThread) {
		super();
		this.fragment = fragment;
		this.filterType = filterType;
		this.mergeDuplicates = true;
		this.previousThread = loaderThread;
	}

	public void run() {
		// A fragment that is not added gets no query and no message; the work after this uses
		// getActivity.
		if (fragment.isAdded()) {
			if(previousThread!=null){

				try {
					// If the wait is interrupted, the trace is printed and the load continues
					// anyway.
					previousThread.join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			CallsLogEntry[] calls = null;

			// Code 0 lists all entries; codes 1, 2 and 3 list types 0, 1 and 2. Any other code
			// leaves calls null.
			switch (filterType){ 
			case 0:
				calls = fragment.callLog.findEntriesByNumber(fragment.number);
				break;
			case 1:
				calls = fragment.callLog.findEntriesByType(0, fragment.number);
				break;
			case 2:
				calls = fragment.callLog.findEntriesByType(1, fragment.number);
				break;
			case 3:
				calls = fragment.callLog.findEntriesByType(2, fragment.number);
				break;
			}

			long seconds = 0;
			if (calls != null) {
				for (CallsLogEntry c : calls) {
					// Durations are summed before merging, so the total counts every call.
					seconds += c.duration;
				}

				// merge duplicates
				if (mergeDuplicates && calls.length > 0) {
					CallsLogEntry[] tmp = new CallsLogEntry[calls.length];
					int k = 0;
					tmp[k] = calls[k];
					tmp[k].incrementGroupCount();
	                tmp[k].addId(calls[k].id);
					for (int i = 1; i < calls.length; i++) {
						if (tmp[k].login.equals(calls[i].login)) {
							tmp[k].incrementGroupCount();
	                        tmp[k].addId(calls[i].id);
						} else {
							k++;
							tmp[k] = calls[i];
							tmp[k].incrementGroupCount();
	                        tmp[k].addId(calls[i].id);
						}
					}

					calls = new CallsLogEntry[k + 1];
					for (int i = 0; i < calls.length; i++) {
						calls[i] = tmp[i];
					}
				}
				String defaultDisplayName = null;
				try {
					// If the activity is gone, the loader returns without posting a result.
					defaultDisplayName = fragment.getActivity().getString(R.string.contact_name_default);
				}
				catch (Exception e) {
					Log2.error();
					return;
				}

				for (int i = 0; i< calls.length; i++){
					String number = calls[i].number;
					Account2 account = VippieApplication.getContactDirectory().findContact(number, true);
					String displayName = VippieApplication.resolveDisplayName(account, defaultDisplayName);
					calls[i].setDisplayName(displayName);
				}
			}
			// Calls is null when the query found no rows, and onResume treats that as a reason to
			// load again.
			fragment.result = new CallLogResult(calls, seconds);

			Message message = fragment.handler.obtainMessage(1);

			fragment.handler.sendMessage(message);
		} else {
			Log2.error();
		}
	}

}
