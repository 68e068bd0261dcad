/*
 * Emoticon picker that pages icons horizontally. On each measure it derives a grid from the width
 * and dimension resources, forces its own height to fit that grid, and writes the columns, cell
 * size, items per page and page count into the adapter before refreshing it. The picked-icon
 * listener lives on the adapter and is dropped on detach.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

public class HorizontalEmotIconsPicker extends ViewPager {
	
	private EmotIconsPagerAdapter emotAdapter;

	public HorizontalEmotIconsPicker(Context context) {
		super(context);
		init(context);
	}

	public HorizontalEmotIconsPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		emotAdapter = new EmotIconsPagerAdapter(context);
		this.setAdapter(emotAdapter);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mw = MeasureSpec.getMode(widthMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
	
		int mh = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		int iconSize = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_width);
		int heightSize = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_height);
		int iconPadding = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding);
		int maxH = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_max_height);
		
		// Columns is how many padded icons fit across the width. For example, a width of 300 with
		// 40px icons and 5px padding gives 300/50 = 6 columns. If the width is smaller than one
		// cell, 1 column is still used.
		int columns = Math.max(1, w / (iconSize  + (iconPadding * 2)));
		
		
		// Rows per page are half the rows needed for all icons, rounded up: 50 icons in 6 columns
		// need ceil(8.33) = 9 rows, so a page gets ceil(4.5) = 5.
		int rows = (int) Math.ceil(Math.ceil(emotAdapter.emotIcons.length / (double) columns) / 2);
		
		// With 40px cells and 5px padding, 5 rows give 40*5 + 5*4 + 5*2*5 = 270px.
		int desiredH = heightSize * rows + iconPadding * 4 + iconPadding * 2 * rows;
		
		String.format("EMOTS maxH:%d H:%d rows : %d iconSize:%d iconPadding:%d",  maxH, desiredH, rows, heightSize, iconPadding);
		Log2.verbose();
		
		// The height becomes EXACTLY desiredH, whatever the parent offered.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredH, MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		emotAdapter.itemsPerPage = rows * columns;
		emotAdapter.columns = columns;
		emotAdapter.cellWidth = iconSize;
		emotAdapter.cellHeight = heightSize;
		emotAdapter.iconPadding = iconPadding;
		// The page count rounds up: 50 icons at 5*6 = 30 per page give 1 full page plus one more
		// for the remaining 20.
		emotAdapter.pageCount = emotAdapter. emotIcons.length / emotAdapter.itemsPerPage;
		if(emotAdapter. emotIcons.length % emotAdapter.itemsPerPage > 0){
			emotAdapter.pageCount ++;
		}
		emotAdapter.notifyDataSetChanged();
	}
	
	public void setEmotIconPickedListener(EmotIconPickedListener listener) {
		emotAdapter.emotIconListener = listener;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Cleared so the adapter can no longer call into the listener after the view leaves the
		// window.
		emotAdapter.emotIconListener = null;
		super.onDetachedFromWindow();
	}
}
