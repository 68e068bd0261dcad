/*
 * An EditText that uses the light font asset, loaded once into a static typeface shared by all
 * instances. The three shorter constructors skip the font in layout preview mode; the
 * four-argument one always applies it.
 */
package unique.packagename.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import unique.packagename.VippieApplication;

public class MainEditText extends EditText
{
	private static Typeface typeface;

	public MainEditText(Context context)
	{
		super(context);
		if (!isInEditMode()) applyFont();
	}

	public MainEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode()) applyFont();
	}

	public MainEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (!isInEditMode()) applyFont();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MainEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		applyFont();
	}

	private void applyFont()
	{
		// The first instance loads the asset; later ones reuse it.
		if (typeface == null)
		{
			typeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Roboto-Light.ttf");
		}
		setTypeface(typeface);
	}
}
