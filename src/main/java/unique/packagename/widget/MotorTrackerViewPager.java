/*
 * A ViewPager whose swiping can be turned off: with paging disabled it neither intercepts nor
 * handles touches, so swipes go to child views and the page stays put, while page changes made in
 * code still work.
 */
package unique.packagename.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MotorTrackerViewPager extends ViewPager
{
	public MotorTrackerViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Paging is enabled by default.
	 */
	private boolean pagingEnabled = true;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return (pagingEnabled) ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return (pagingEnabled) ? super.onInterceptTouchEvent(event) : false;
	}

	public void setPagingEnabled(boolean pagingEnabled)
	{
		this.pagingEnabled = pagingEnabled;
	}
}
