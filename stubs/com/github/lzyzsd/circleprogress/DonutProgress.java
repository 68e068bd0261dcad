// Stand-in for the circleprogress library's DonutProgress (not served): a view holding a 0..max
// progress value.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing here; the library paints a progress ring.
 */
public class DonutProgress extends View {
	private int progress;
	private int max = 100;

	public DonutProgress(Context context) {
		super(context);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public int getMax() {
		return max;
	}
}
