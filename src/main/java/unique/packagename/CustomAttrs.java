package unique.packagename;

import com.northeastvoip.ocy.R;

/**
 * The styleable attribute sets of the app's own views, declared in res/values/attrs.xml.
 */
public final class CustomAttrs {

	/** Index 0: the font, an index into MainTextView's font files. */
	public static final int[] MainTextViewFont = R.styleable.MainTextView;
}
