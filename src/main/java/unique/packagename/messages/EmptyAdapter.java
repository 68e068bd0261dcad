/*
 * An adapter that always reports zero rows, so a list never asks it for a view; MessageSharer
 * gives it to a ChatContext that needs an adapter.
 */
package unique.packagename.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class EmptyAdapter extends BaseAdapter {

	@Override
	public final int getCount() {
		return 0;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
