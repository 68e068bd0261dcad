/*
 * A dialpad number field that tidies what is typed while keeping the caret usable. A text watcher
 * installed in applyFont works in two modes: outside edit mode it rewrites the whole text as an
 * international number using the country code from settings; in edit mode it keeps only digits, *,
 * # and spaces and holds the selection at the same distance from the end. A touch turns edit mode
 * on, and the watcher turns it off when the text empties, is a lone space, or the caret reaches
 * the end. The font size switches between a big and a small dimension at ten characters.
 */
package unique.packagename.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.VippieApplication;
import unique.packagename.sip.PhoneNumberHelper;

public class DialpadNumber extends MainEditText
{
	public DialpadNumber(Context context)
	{
		super(context);
		applyFont();
	}

	public DialpadNumber(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyFont();
	}

	public DialpadNumber(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyFont();
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DialpadNumber(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		applyFont();
	}

	boolean editMode = false;
	TextWatcher watcher;

	private void applyFont()
	{
		// Selectable text is what lets setText and the watcher read and restore the selection.
		setTextIsSelectable(true);
		watcher = getNewTextWatcher();
		addTextChangedListener(watcher);

		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public final boolean onTouch(View view, MotionEvent event)
			{
				// Returns false so the touch still goes on to place the caret.
				setIsEditMode(true);
				return false;
			}
		});

		// Starts outside edit mode, with the caret hidden.
		setIsEditMode(false);
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		if (text == null)
		{
			super.setText(text, type);
		}
		else
		{

			setupTextSize(text);

			int selectionStart = -1;
			int selectionEnd = -1;
			int length = -1;

			// The selection is kept relative to the end: after the new text is set, both ends
			// shift by the length change. E.g. caret at 3 in "12345" and new text "1234567": the
			// difference is 5 - 7 = -2, so the caret moves to 5, still two characters before the
			// end.
			if (isTextSelectable())
			{
				selectionStart = getSelectionStart();
				selectionEnd = getSelectionEnd();
				length = getText().length();
			}


			super.setText(text, type);

			if (isTextSelectable())
			{
				int lengthDiff = length - text.length();

				selectionStart -= lengthDiff;
				selectionEnd -= lengthDiff;

				setSelectionSafe(text, selectionStart, selectionEnd);
			}
		}

	}

	private void setupTextSize(CharSequence text)
	{
		// Under ten characters the big size is used, ten or more the small one.
		if (text.length() < 10)
		{
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialpad_size_text_big));
		}
		else
		{
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialpad_size_text_small));
		}
	}

	/**
	 * Clamps both ends into 0..length so setSelection never gets an out-of-range offset.
	 */
	final void setSelectionSafe(CharSequence text, int selectionStart, int selectionEnd)
	{
		if (selectionStart > text.length())
		{
			selectionStart = text.length();
		}

		if (selectionEnd > text.length())
		{
			selectionEnd = text.length();
		}

		if (selectionStart < 0)
		{
			selectionStart = 0;
		}

		if (selectionEnd < 0)
		{
			selectionEnd = 0;
		}


		setSelection(selectionStart, selectionEnd);
	}

	@Override
	public void append(CharSequence text, int start, int end)
	{
		// The start and end arguments are ignored: the whole text is written over the current
		// selection, so appending acts like typing at the caret.
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();

		// the typed text replaces the current selection
		getText().replace(selectionStart, selectionEnd, text);

		setupTextSize(getText());
	}

	final void setIsEditMode(boolean edit)
	{
		setCursorVisible(edit);
		editMode = edit;
	}

	private TextWatcher getNewTextWatcher()
	{
		return new TextWatcher()
		{
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public final void afterTextChanged(Editable text)
			{
				// The watcher removes itself so its own clear and append do not call it again, and
				// adds itself back at the end.
				removeTextChangedListener(watcher);
				if (!editMode)
				{
					String defaultCountryCode = VippieApplication.getSettings().getCountryCode();
					String clearedString = PhoneNumberHelper.formatInternational(text.toString(), defaultCountryCode);

					text.clear();
					text.append(clearedString);
				}
				else
				{
					int selectionStart = -1;
					int selectionEnd = -1;
					int length = -1;

					if (isTextSelectable())
					{
						selectionStart = getSelectionStart();
						selectionEnd = getSelectionEnd();
						length = getText().length();
					}

					String baseString = text.toString();
					// Keeps digits, *, # and spaces; if a plus sign appears anywhere, one leading
					// + is put back. E.g. "12+3-4" becomes "+1234".
					String clearedString = baseString.contains("+") ? "+" + baseString.replaceAll("[^0-9*#\\u0020]", "") : baseString.replaceAll("[^0-9*#\\u0020]", "");
					text.clear();
					text.append(clearedString);

					if (isTextSelectable())
					{
						int lenghtDiff = length - text.length();
						selectionStart -= lenghtDiff;
						selectionEnd -= lenghtDiff;

						setSelectionSafe(text, selectionStart, selectionEnd);
					}
				}

				// Edit mode ends when the text is empty, is a single space, or the caret sits at
				// the end, so the next change gets full international formatting.
				if (text.length() == 0)
				{
					setIsEditMode(false);
				}

				if (text.length() == 1 && text.toString().startsWith(" "))
				{
					setIsEditMode(false);
				}

				if (isTextSelectable())
				{
					if (text.length() == getSelectionStart())
					{
						setIsEditMode(false);
					}
				}

				addTextChangedListener(watcher);
			}
		};
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result = super.dispatchKeyEvent(event);

		// Resizes after every key so key deletions also switch the font size.
		setupTextSize(getText());

		return result;
	}
}
