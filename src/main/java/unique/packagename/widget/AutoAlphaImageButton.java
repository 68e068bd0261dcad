/*
 * An image button that dims itself when disabled: setEnabled sets alpha to 255 when enabled and to
 * disabledAlpha otherwise, through the deprecated integer setAlpha.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AutoAlphaImageButton extends ImageButton
{
	/**
	 * Alpha on the 0 to 255 scale used while disabled; 100 is about 39% opacity.
	 */
	private int disabledAlpha = 100;

	@SuppressWarnings("UnusedDeclaration")
	public AutoAlphaImageButton(final Context context)
	{
		super(context);
	}

	@SuppressWarnings("UnusedDeclaration")
	public AutoAlphaImageButton(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("UnusedDeclaration")
	public AutoAlphaImageButton(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);

		if (enabled)
		{
			this.setAlpha(255);
		}
		else
		{
			this.setAlpha(disabledAlpha);
		}
	}
}
