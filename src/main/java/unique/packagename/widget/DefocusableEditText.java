/*
 * An edit text that drops focus when Back is pressed while the input method is up, and can send
 * error messages to a separate TextView instead of the built-in error popup.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public class DefocusableEditText extends MainEditText
{
	public DefocusableEditText(Context context)
	{
		super(context);
	}

	public DefocusableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DefocusableEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Focus is cleared first, and the base still receives the Back key afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			super.clearFocus();
		}

		return super.onKeyPreIme(keyCode, event);
	}


	private TextView errorTextView = null;

	public void setErrorTextView(TextView textView)
	{
		errorTextView = textView;
	}


	@Override
	public void setError(CharSequence error)
	{
		// With a text view set, the error text goes there and the built-in error indicator is not
		// shown.
		if (errorTextView != null)
		{
			errorTextView.setText(error);
		}
		else
		{
			super.setError(error);
		}
	}
}
