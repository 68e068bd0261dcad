/*
 * Forwards a tap on an emoticon grid cell to the pager adapter's picked-emoticon listener, passing
 * the Emoticon that the grid's adapter holds at that position.
 */
package unique.packagename.messages.widget;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import unique.packagename.messages.Emoticon;

final class EmotIconClickListener
		implements AdapterView.OnItemClickListener {

	final EmotIconsPagerAdapter pagerAdapter;

	EmotIconClickListener(EmotIconsPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		Emoticon emotIcon = (Emoticon) adapter.getItem(position);
		// The listener is read at click time, so one set after the grid was built still gets the
		// tap; if none is set, the tap is dropped.
		EmotIconPickedListener emotIconListener = this.pagerAdapter.emotIconListener;
		if (emotIconListener != null) {
			emotIconListener.onEmotIconPicked(emotIcon);
		}
	}
}
