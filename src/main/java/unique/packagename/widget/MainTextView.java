/*
 * A TextView whose font is one static typeface shared by every instance and by any view passed to
 * setCustomFont. The typeface is built on first use, from the font index in the custom attribute
 * if one has been read, otherwise from the regular default. Because the attribute and the typeface
 * are both static, only the first build counts, and later views with a different attribute still
 * get the first font.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.CustomAttrs;
import unique.packagename.VippieApplication;

public class MainTextView extends TextView
{
	private static Typeface customTypeface;
	private static String fontAttr;
	private static String[] fontFiles = {
			"Roboto-Medium.ttf",
			"Roboto-Regular.ttf",
			"Solomon_Sans_Book.ttf",
			"Solomon_Sans_Normal.ttf"
	};

	public MainTextView(Context context)
	{
		super(context);
		if (!isInEditMode()) setCustomFont(this);
	}

	public MainTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        // Stores the attribute in the static field, so the value from the latest constructed view
        // is the one a first build will use.
        TypedArray array=context.obtainStyledAttributes(attrs, CustomAttrs.MainTextViewFont);
        fontAttr = array.getString(0);
        array.recycle();
		if (!isInEditMode()) setCustomFont(this);
	}

	public MainTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray array=context.obtainStyledAttributes(attrs, CustomAttrs.MainTextViewFont);
        fontAttr = array.getString(0);
        array.recycle();
		if (!isInEditMode()) setCustomFont(this);
	}

	public static void setCustomFont(TextView textView)
	{
		getCustomTypeface();
		if (textView.getTypeface() != null)
		{
			// The view's current style is carried over to the custom typeface.
			textView.setTypeface(customTypeface, textView.getTypeface().getStyle());
		}
		else
		{
			textView.setTypeface(customTypeface);
		}
	}

	public static Typeface getCustomTypeface(){
		if (customTypeface == null)
		{
			if(fontAttr == null) {
				customTypeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), getFont());
			} else {
                // The attribute must be a number indexing fontFiles from 0 to 3, e.g. "2" picks
                // the third file; a value that isn't a number throws.
                customTypeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/" + fontFiles[Integer.parseInt(fontAttr)]);
            }
		}
        return customTypeface;
	}

	@NonNull
	public static String getFont()
	{
		return "fonts/Roboto-Regular.ttf";
	}
}
