/*
 * Pages through the deduplicated emoticon set, building one GridView per page whose adapter shows
 * itemsPerPage icons starting at the page number times itemsPerPage. The layout fields pageCount,
 * itemsPerPage, columns, cellWidth, cellHeight and iconPadding are package-visible and must be set
 * before pages are built, because instantiateItem reads them then. Each grid's click listener
 * reads emotIconListener from this adapter when a cell is tapped.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unique.packagename.messages.Emoticon;
import unique.packagename.messages.Emoticons;

final class EmotIconsPagerAdapter
		extends PagerAdapter {

	private Context context;
	/**
	 * Starts at 0, so the pager shows no pages until it is assigned.
	 */
	int pageCount;
	int itemsPerPage;
	int columns;
	int cellWidth;
	int cellHeight;
	int iconPadding;
	Emoticon[] emotIcons;
	EmotIconPickedListener emotIconListener;

	public EmotIconsPagerAdapter(Context context) {
		this.context = context;

		Emoticon[] icons = Emoticons.getEmoticons();

		Set<Integer> idSet = new HashSet<>();
		ArrayList<Emoticon> iconList = new ArrayList<>();

		// Keeps only the first emoticon for each icon resource, in their original order, so
		// emoticons that share an image appear once.
		for (Emoticon icon : icons) {
			Integer id = icon.iconResource;
			if (!idSet.contains(id)) {
				idSet.add(id);
				iconList.add(icon);
			}
		}
		Emoticon[] uniqueItems = new Emoticon[iconList.size()];
		iconList.toArray(uniqueItems);
		this.emotIcons = uniqueItems;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the grid view itself as the page key, so a page belongs to a
		// view only when they are the same object.
		return view.equals(object);
	}

	@Override
	public final int getCount() {
		return pageCount;
	}

	@Override
	public final Object instantiateItem(View container, int position) {
		GridView emotIconGrid = new GridView(this.context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		emotIconGrid.setLayoutParams(layoutParams);

		emotIconGrid.setHorizontalSpacing(0);
		emotIconGrid.setVerticalSpacing(0);
		emotIconGrid.setNumColumns(this.columns);
		emotIconGrid.setGravity(Gravity.CENTER);
		emotIconGrid.setOnItemClickListener(new EmotIconClickListener(this));
		emotIconGrid.setPadding(0, this.context.getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding), 0, 0);

		// Page 2 with 20 icons per page starts at icon 40.
		int offset = position * this.itemsPerPage;

		EmotIconGridAdapter adapter = new EmotIconGridAdapter(this.context, this.emotIcons, offset, this.itemsPerPage, this.cellWidth, this.cellHeight, this.iconPadding);
		emotIconGrid.setAdapter(adapter);
		((ViewPager) container).addView(emotIconGrid, 0);

		return emotIconGrid;
	}

	@Override
	public final void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((GridView) object);
	}
}
