/*
 * Base fragment for a four-column gallery grid with multi-select deletion through a contextual
 * ActionMode. Subclasses provide createAdapter and deleteItem and call reload after their data
 * changes. reload attaches a fresh adapter with an empty selection and shows the message view when
 * nothing is listed. The adapter starts the mode with this fragment as callback.
 * onPrepareActionMode rebuilds the menu from the selected count, and the delete action passes each
 * selected item to deleteItem.
 */
package unique.packagename.features.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import java.util.Iterator;
import java.util.List;

import unique.packagename.BaseScreenFragment;

public abstract class GalleryFragment extends BaseScreenFragment implements ActionMode.Callback {
    protected GalleryAdapter adapter;

    protected Handler handler = new Handler();
    protected RecyclerView recyclerView;

    protected TextView messageView;
    /**
     * Null when no mode is active; package-visible so GalleryAdapter can start, invalidate and
     * clear it.
     */
    ActionMode actionMode;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_fragment, null);

        recyclerView = (RecyclerView) v.findViewById(R.id.gallery_recycler);
        // The span count 4 must agree with the 4 in GalleryItemDecoration and the column count
        // GalleryAdapter passes to calculateColumnWidth.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.addItemDecoration(new GalleryItemDecoration(this, getActivity()));

        messageView = (TextView) v.findViewById(R.id.gallery_message);

        // A mode left from an earlier view is finished when the view is recreated.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        return v;
    }

    public abstract GalleryAdapter createAdapter();

    /**
     * The message view is hidden only when there are items; with none, the new adapter is still
     * attached and the message is shown.
     */
    public final void reload() {
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        if (adapter != null && adapter.getItemCount() > 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public abstract void deleteItem(Object item);

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the mode start; the menu itself is filled in onPrepareActionMode.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean b = false;
        int count = adapter.getSelectedCount();

        com.jalvatra.log.Log2.debug();
        // The menu is cleared on each invalidation so items are not added twice.
        menu.clear();
        if (count > 0) {
            b = true;
            // Each item is added before addMenuItem, which looks it up by id; id 1 is forward and
            // id 0 is delete, both with empty titles and shown as icons.
            menu.add(0, 1, 1, "");
            addMenuItem(menu, 1, R.drawable.ic_forward);

            mode.setTitle(getString(R.string.gallery_selected, String.valueOf(count)));

            menu.add(0, 0, 0, "");
            addMenuItem(menu, 0, R.drawable.ic_delete_w);
        }

        // False when nothing is selected, telling the mode the menu was not updated.
        return b;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only id 0 (delete) does anything; forward and any other id just close the mode.
        switch (item.getItemId()) {
            case 0:
                // The selected items are collected before any deletion, since deleteItem may
                // reload and replace the adapter, as MediaFragment's does.
                List selectedItems = adapter.getSelectedItems();
                Iterator iterator = selectedItems.iterator();

                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    deleteItem(o);
                }
                break;
            default:
        }

        // The mode is finished and cleared after every action, so the next selection starts a new
        // one.
        mode.finish();
        actionMode = null;

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    private static MenuItem addMenuItem(Menu menu, int itemId, int ic_delete_w) {
        MenuItem item = menu.findItem(itemId)
                .setIcon(ic_delete_w);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return item;
    }

    /**
     * paddingCount is the column count. Example: widthPixels 1080, density 3 and recycler_margin
     * 12px give w = 360dp, padding = 4dp * 3 gaps = 12dp, and a result of (360 - 12) / 4 = 87dp.
     */
    public static float calculateColumnWidth(Activity activity, int paddingCount) {
        Display display = activity.getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        final float density = activity.getResources()
                .getDisplayMetrics().density;

        // Width and margin are both converted to dp because the caller converts the result back
        // with dpToPx.
        final float w = outMetrics.widthPixels / density;
        final float margin = activity.getResources()
                .getDimension(R.dimen.recycler_margin);
        final float padding = margin / density * (paddingCount - 1);

        return (w - padding) / paddingCount;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.gallery_title);
    }


}
