/*
 * Bundles the activity, handler and adapter shared by a chat's rows; rows use the activity for
 * resources and the adapter to refresh.
 */
package unique.packagename.messages.item;

import android.app.Activity;
import android.os.Handler;
import android.widget.BaseAdapter;

public final class ChatContext {

	BaseAdapter adapter;
	Activity activity;
	Handler handler;

	public ChatContext(Activity activity, Handler handler, BaseAdapter adapter) {
		this.activity = activity;
		this.handler = handler;
		this.adapter = adapter;
	}
}
