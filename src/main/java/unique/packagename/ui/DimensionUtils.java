/*
 * Scales by the display density and rounds to the nearest pixel.
 */
package unique.packagename.ui;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels.
 */
public final class DimensionUtils {

    public static int dpToPx(Context context, float dp) {
        // 11 dp at density 1.5 is 16.5, which Math.round makes 17.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
