/*
 * Span that measures and draws text in a given Typeface. When the paint's previous style had bold
 * or italic but the new typeface lacks it, the style is faked on the paint so it survives the font
 * swap.
 */
package unique.packagename.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	/**
	 * TypefaceSpan for CustomTypeface.
	 * 
	 * @param family -
	 *            The font family for this typeface. Examples include
	 *            "monospace", "serif", and "sans-serif".
	 * @param typeface -
	 *            the {@link Typeface}.
	 */
	public CustomTypefaceSpan(String family, Typeface typeface) {
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyTypeface(ds, this.typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypeface(paint, this.typeface);
	}

	/**
	 * Shared by measuring and drawing, so width and rendering agree. A null current typeface
	 * counts as style 0 (normal).
	 */
	private static void applyTypeface(Paint paint, Typeface tf) {
		int oldStyle;

		Typeface old = paint.getTypeface();
		if (old == null) {
			oldStyle = 0;
		} else {
			oldStyle = old.getStyle();
		}

		// The bits set in the old style but missing from the new one are the ones to synthesize.
		// For example, old BOLD_ITALIC (3) over NORMAL (0) gives 3, so both fake bold and skew
		// apply; old BOLD over BOLD gives 0 and nothing is faked.
		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}

		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}

		paint.setTypeface(tf);
	}
}
