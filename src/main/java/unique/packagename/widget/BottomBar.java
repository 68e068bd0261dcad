/*
 * A bottom bar whose layout and button ids come from an optional BottomBarEventHandler; with no
 * handler it uses the bottom_bar layout and a null id array. Setting a handler refreshes the base
 * so the new layout and buttons take effect, and detaching drops the handler.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.northeastvoip.ocy.R;

public class BottomBar extends BottomBarBase
{
	public BottomBar(Context context)
	{
		super(context);
	}

	public BottomBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private BottomBarEventHandler eventHandler;

	@Override
	protected final void onButtonPressed(Button button)
	{
		// A press is passed straight to the button's own onPress.
		button.onPress();
	}

	@Override
	public final void refresh()
	{
		super.refresh();
	}

	@Override
	protected int getLayoutId()
	{
		return (eventHandler!=null)?eventHandler.getLayoutId():R.layout.bottom_bar;
	}

	@Override
	protected int[] getButtonsIds()
	{
		return (eventHandler!=null)?eventHandler.getButtonsIds():null;
	}

	public void setEventHandler(BottomBarEventHandler handler)
	{
		eventHandler = handler;
		super.refresh();
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		eventHandler = null;
	}
}
