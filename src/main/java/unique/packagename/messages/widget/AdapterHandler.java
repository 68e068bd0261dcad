/*
 * Turns message code 0 into a data-set refresh of the owning messages list adapter, on the
 * handler's thread; other codes are ignored.
 */
package unique.packagename.messages.widget;

import android.os.Handler;
import android.os.Message;

final class AdapterHandler
		extends Handler {

	final MessagesListAdapter adapter;

	AdapterHandler(MessagesListAdapter adapter) { this.adapter = adapter; }

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
			case 0: {
				this.adapter.notifyDataSetChanged();
				break;
			}
			default: {
				// do nothing
				break;
			}
		}
	}
}
