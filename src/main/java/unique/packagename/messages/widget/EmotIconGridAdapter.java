/*
 * Backs one page of the emoticon grid with a window of a shared Emoticon array. The window starts
 * at offset and holds up to count entries, and each entry is drawn as a padded, center-cropped
 * ImageView.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import unique.packagename.messages.Emoticon;

final class EmotIconGridAdapter
		extends BaseAdapter {

	private int count;
	private int offset;
	private Emoticon[] emotIcons;
	private Context context;
	private int cellWidthBase;
	private int cellHeightBase;
	private int padding;
	private int itemWidth;
	private int itemHeight;

	public EmotIconGridAdapter(Context context, Emoticon[] emotIcons, int offset, int count, int cellWidthBase, int cellHeightBase, int padding) {
		this.emotIcons = emotIcons;
		this.offset = offset;
		this.count = count;
		this.context = context;
		this.cellWidthBase = cellWidthBase;
		this.cellHeightBase = cellHeightBase;
		this.padding = padding;
		// Cell size includes padding on both sides: a 40 px base with 4 px padding gives 48 px.
		this.itemWidth = padding * 2 + cellWidthBase;
		this.itemHeight = padding * 2 + cellHeightBase;
	}

	@Override
	public final int getCount() {
		// Clips the last page: 45 icons with offset 40 and count 20 give 5 cells.
		return Math.min(this.count, this.emotIcons.length - this.offset);
	}

	@Override
	public final Object getItem(int position) {
		return this.emotIcons[this.offset + position];
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, so any view the grid hands back must be an
		// ImageView created here.
		ImageView imageView = convertView != null
				? (ImageView) convertView
				: new ImageView(this.context);
		Emoticon emotIcon = (Emoticon) this.getItem(position);
		imageView.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, this.itemHeight));
		imageView.setImageResource(emotIcon.iconResource);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setPadding(this.padding, this.padding, this.padding, this.padding);
		return imageView;
	}
}
