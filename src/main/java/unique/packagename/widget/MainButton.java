/*
 * A Button that uses the light font asset, loaded once into a static typeface shared by all
 * instances, keeping any bold or italic style already set. Layout preview mode skips the font.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import unique.packagename.VippieApplication;

public class MainButton extends Button
{
	private static Typeface typeface;

	public MainButton(Context context)
	{
		super(context);
		if (!isInEditMode()) applyFont();
	}

	public MainButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode()) applyFont();
	}

	public MainButton(Context context, AttributeSet attrs, int defStyle)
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

		if (getTypeface() != null)
		{
			setTypeface(typeface, getTypeface().getStyle());
		}
		else
		{
			setTypeface(typeface);
		}
	}
}
