/*
 * Gives every thumbnail cell the same margin on the left and right, plus equal top and bottom
 * offsets that center the activity's thumbnail size within the recycler height.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.northeastvoip.ocy.R;

public final class ThumbnailSpacingDecoration extends RecyclerView.ItemDecoration {
    final ImageCaptureFragmentActivity activity;
    private int margin;
    private int verticalOffset;

    public ThumbnailSpacingDecoration(ImageCaptureFragmentActivity activity, Context context) {
        super();
        this.activity = activity;
        margin = context.getResources().getDimensionPixelSize(R.dimen.recycler_margin);
        DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        // half of the free space (in dp) between the recycler height and the thumbnail size
        float f = context.getResources().getDimension(R.dimen.recycler_height) / displaymetrics.density - (float) ImageCaptureFragmentActivity.getThumbnailSizeDp(this.activity);
        verticalOffset = (int)(float)Math.round((f / 2F) * (displaymetrics.xdpi / 160F));
    }

    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerview, RecyclerView.State state) {
        rect.set(margin, verticalOffset, margin, verticalOffset);
    }
}
