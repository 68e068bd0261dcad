/*
 * A TextView that uses the light font asset, loaded once into a static typeface shared by all its
 * instances and skipped in layout preview mode. It sets the typeface without carrying over any
 * existing style.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.VippieApplication;

public class MinorTextView extends TextView
{
	private static Typeface typeface;

	public MinorTextView(Context context)
	{
		super(context);
		if (!isInEditMode()) applyFont();
	}

	public MinorTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode()) applyFont();
	}

	public MinorTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (!isInEditMode()) applyFont();
	}

	private void applyFont()
	{
		if (typeface == null)
		{
			typeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Roboto-Light.ttf");
		}
		setTypeface(typeface);
	}
}
