/*
 * Subclasses supply the layout, the button ids and the click handling; refresh, called from both
 * constructors, inflates the layout into the bar and sets a click and a long-click listener on
 * each listed button. Because refresh runs inside the superclass constructor, the abstract methods
 * are called before the subclass's own fields are initialised, so they must not depend on them.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bar that inflates the layout getLayoutId names and hands clicks on the buttons getButtonsIds
 * names to onButtonPressed. refresh builds it again.
 */
public abstract class BottomBarBase extends LinearLayout
{
	public BottomBarBase(Context context)
	{
		super(context);
		refresh();
	}

	public BottomBarBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		refresh();
	}

	protected abstract int getLayoutId();

	protected abstract int[] getButtonsIds();

	protected abstract void onButtonPressed(Button button);

	public void refresh()
	{
		// Clears the earlier inflation so a second refresh does not stack a second copy of the
		// layout.
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
		int[] ids = getButtonsIds();
		// No ids means a bar with no buttons wired.
		if (ids == null)
		{
			return;
		}
		for (int id : ids)
		{
			// Each id must name a Button in the layout; the final local lets both listeners pass
			// that same view on.
			final Button button = (Button) findViewById(id);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onButtonPressed(button);
				}
			});
			button.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					return onButtonLongClicked(button);
				}
			});
		}
	}

	/**
	 * A long press is not handled unless a subclass handles it.
	 */
	protected boolean onButtonLongClicked(Button button)
	{
		return false;
	}

	protected final Button findButton(int id)
	{
		return (Button) findViewById(id);
	}
}
