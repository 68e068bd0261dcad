/*
 * Spaces the cells of the four-column gallery grid, giving every cell half a margin above and
 * below. Cells whose position is not a multiple of 4 also get a full margin on the right.
 */
package unique.packagename.features.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.northeastvoip.ocy.R;

public final class GalleryItemDecoration extends RecyclerView.ItemDecoration {
    final GalleryFragment fragment;

    private int margin;

    public GalleryItemDecoration(GalleryFragment fragment, Context context) {
        this.fragment = fragment;

        // Reads the same recycler_margin dimen that calculateColumnWidth subtracts, in pixels.
        margin = context.getResources().getDimensionPixelSize(R.dimen.recycler_margin);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);

        // Example: positions 0, 4 and 8 get no right offset, while 1, 2 and 3 get the full margin.
        if (pos % 4 == 0) {
            outRect.set(0, margin / 2, 0, margin / 2);
        } else {
            outRect.set(0, margin / 2, margin, margin / 2);
        }
    }
}
