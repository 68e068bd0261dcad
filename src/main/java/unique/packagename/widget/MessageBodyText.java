/*
 * A message body view that reserves room at the end of the text for overlays drawn elsewhere.
 * setText stores the plain text and shows it followed by invisible padding: a copy of the date
 * view's text in that view's font and size, a blank image sized like a status icon, a "q", and a
 * blank image sized like a star, with the text parts in the transparent color resource. Each
 * setter re-runs setText on the stored text, and getText returns that stored text rather than the
 * padded one.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.ui.CustomTypefaceSpan;

public class MessageBodyText extends MainTextView
{
	public MessageBodyText(Context context)
	{
		super(context);
	}

	public MessageBodyText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MessageBodyText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private CharSequence text;

	private boolean starVisible = false;
	private boolean drawableStatusVisible = false;

	private TextView fakeDateView;


	@Override
	public void setText(CharSequence text, BufferType type)
	{
		// Stored before padding, so getText and the setters always see the message alone.
		this.text = text;

		if (text == null || text.length() <= 0)
		{
			super.setText(text, type);
		}
		else
		{
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			int lenghtBeforeSet = builder.length();

			if (fakeDateView != null)
			{
				lenghtBeforeSet = builder.length();
				CharSequence textToAdd = fakeDateView.getText();
				builder.append(textToAdd);

				// The date copy takes the date view's typeface, pixel size and the transparent
				// color, so it takes the same width without showing.
				builder.setSpan(new CustomTypefaceSpan("", fakeDateView.getTypeface()), lenghtBeforeSet, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new AbsoluteSizeSpan((int) fakeDateView.getTextSize()), lenghtBeforeSet, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)), lenghtBeforeSet, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (drawableStatusVisible)
			{
				// A placeholder character carries the image span, which draws a blank drawable of
				// status-icon size in its place.
				builder.append("g");
				int width = (int) getResources().getDimension(R.dimen.messages_status_width);
				int height = (int) getResources().getDimension(R.dimen.messages_status_height);
				Drawable image = getTransparentDrawable();
				image.setBounds(0, 0, width, height);
				builder.setSpan(new ImageSpan(image), builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			lenghtBeforeSet = builder.length();
			// Always added, in the transparent color, whether or not the other parts are.
			builder.append("q");
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)), lenghtBeforeSet, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (starVisible)
			{
				builder.append("g");
				int width = (int) getResources().getDimension(R.dimen.messages_star_width);
				int height = (int) getResources().getDimension(R.dimen.messages_star_height);
				Drawable image = getTransparentDrawable();
				image.setBounds(0, 0, width, height);
				builder.setSpan(new ImageSpan(image), builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			super.setText(builder, BufferType.SPANNABLE);
		}
	}

	public void setFakeDate(TextView textView)
	{
		fakeDateView = textView;
		// Re-applies the stored text so the padding updates at once.
		setText(text);
	}

	public void setFakeDrawableStatus(boolean visible)
	{
		drawableStatusVisible = visible;
		setText(text);
	}

	public void setFakeStarVisible(boolean visible)
	{
		starVisible = visible;
		setText(text);
	}

	@Override
	public CharSequence getText()
	{
		// Returns the unpadded text, not what is displayed.
		return text;
	}

	private Drawable getTransparentDrawable()
	{
		Drawable image;

		// The theme-aware getDrawable is used from Lollipop on; older versions use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			image = getResources().getDrawable(R.drawable.transparent_bg, getContext().getTheme());
		}
		else
		{
			image = getResources().getDrawable(R.drawable.transparent_bg);
		}
		return image;
	}


}
