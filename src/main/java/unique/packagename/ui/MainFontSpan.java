/*
 * Span that applies the typeface from MainTextView.getCustomTypeface(), adding subpixel text
 * positioning, in both measuring and drawing so the laid-out width matches what is drawn.
 */
package unique.packagename.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import unique.packagename.widget.MainTextView;

public final class MainFontSpan extends MetricAffectingSpan {

	private Typeface typeface;
	
	public MainFontSpan() {
		// The typeface is read once here, not on each measure or draw.
		this.typeface = MainTextView.getCustomTypeface();
	}
	@Override
	public final void updateMeasureState(TextPaint p) {
		p.setTypeface(typeface);
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
	@Override
	public final void updateDrawState(TextPaint p) {
		p.setTypeface(typeface);
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
	
}
