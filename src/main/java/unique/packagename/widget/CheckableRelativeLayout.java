/*
 * A RelativeLayout that acts as one Checkable and mirrors its checked state onto every Checkable
 * view found anywhere beneath it. The descendants are gathered once after inflation, so views
 * added later are not mirrored. setEnabledToCheck(false) freezes the state so setChecked and
 * toggle do nothing, and a single listener hears about changes.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable
{
	private boolean checked;
	private boolean checkable;
	private List<Checkable> checkables;
	private CheckedChangeListener checkedChangeListener;

	public CheckableRelativeLayout(final Context context, final AttributeSet attributeSet)
	{
		super(context, attributeSet);
		init();
	}

	public CheckableRelativeLayout(final Context context, final int theme)
	{
		super(context);
		init();
	}




	@Override
	public boolean isChecked()
	{
		return checked;
	}

	@Override
	public void setChecked(final boolean value)
	{
		if(checkable)
		{
			// Children are set on every call, but the listener fires only when the value actually
			// changes.
			boolean changed = checked != value;
			checked = value;
			for(Checkable checkable : checkables)
			{
				checkable.setChecked(value);
			}
			if(changed && checkedChangeListener != null)
			{
				checkedChangeListener.onCheckedChanged(this, value);
			}
		}
	}

	@Override
	public void toggle()
	{
		// Children are each toggled rather than set to the new value, and the listener is told on
		// every toggle.
		if(checkable)
		{
			checked = !checked;
			for(Checkable checkable : checkables)
			{
				checkable.toggle();
			}
			if(checkedChangeListener != null)
			{
				checkedChangeListener.onCheckedChanged(this, checked);
			}
		}
	}


	public void setEnabledToCheck(final boolean value)
	{
		this.checkable = value;
	}


	public void setOnCheckedChangeListener(final CheckedChangeListener listener)
	{
		checkedChangeListener = listener;
	}


	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		int viewCount = getChildCount();
		for(int i=0; i<viewCount; ++i)
		{
			// Runs once, after the inflated children exist; views added later are not tracked.
			collectCheckables(getChildAt(i));
		}
	}


	private void init()
	{
		checkable = true;
		checked = false;
		checkables = new ArrayList<>(5);
	}

	/**
	 * Depth-first walk: a view that is both Checkable and a ViewGroup is added and also searched.
	 */
	private void collectCheckables(final View view)
	{
		if(view instanceof Checkable)
		{
			checkables.add((Checkable) view);
		}

		if(view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			int viewCount = group.getChildCount();

			for (int i=0; i<viewCount; ++i)
			{
				collectCheckables(group.getChildAt(i));
			}
		}
	}

	/**
	 * The listener setOnCheckedChangeListener keeps for the layout.
	 */
	public interface CheckedChangeListener
	{
		void onCheckedChanged(CheckableRelativeLayout layout, boolean checked);
	}
}
