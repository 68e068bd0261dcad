/*
 * Rejects a second click on a view with the same id within 500 ms. A pending delayed Handler
 * message, keyed by that id, acts as the timer.
 */
package unique.packagename.ui.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public final class DebounceClickHandler {
	
	private Handler handler = new Handler();
	
	public final boolean acceptClick(View v) {
		boolean accept = false;
		int id = v.getId();
		if (!handler.hasMessages(id)) { // filter double clicks
			Message msg = handler.obtainMessage(id);
			// The message carries no work; it only marks the id busy until it is delivered 500 ms
			// later. Views sharing an id share one window.
			handler.sendMessageDelayed(msg, 500);
			accept = true;
		} else {
			accept = false;
		}
		return accept;
	}
}
