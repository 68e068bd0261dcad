// Stand-in for HeaderListView (applidium HeaderListView, not on Maven Central): a ListView that
// shows a SectionAdapter's sections with their header rows in line.
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {

	private final ListView listView;

	public HeaderListView(Context context) {
		this(context, null);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return listView;
	}

	public void setAdapter(SectionAdapter adapter) {
		// Headers only scroll here; the library pins the current one on top.
		listView.setAdapter(adapter);
	}
}
