/*
 * Refits the text after every text change, size change or new maximum: the size goes back to the
 * maximum and then steps down one dp at a time while the text, measured on one line, is wider than
 * the content width.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text whose size shrinks from the maximum set by setMaxSizeInDP until the whole text fits the
 * view's width in one line.
 */
public class TextLengthDependantTextView extends TextView
{
	private int maxSizeInDP;

	public TextLengthDependantTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMaxSizeInDP(int maxSizeInDP)
	{
		this.maxSizeInDP = maxSizeInDP;
		fitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitText();
	}

	private void fitText()
	{
		// 0 until setMaxSizeInDP is called (also while the TextView constructor sets the text).
		if (maxSizeInDP <= 0)
		{
			return;
		}
		// Content width without padding; before layout it is 0 or less, and the text then stays at
		// the maximum.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int size = maxSizeInDP;
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		// setTextSize updates the paint, so each measureText sees the new size; the loop stops at
		// 1 dp even if the text still does not fit.
		while (width > 0 && size > 1 && getPaint().measureText(getText().toString()) > width)
		{
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, --size);
		}
	}
}
