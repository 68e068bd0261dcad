/*
 * Base RecyclerView adapter for a gallery grid. It keeps a list of items and a position-keyed
 * selection set, and drives the owning GalleryFragment's contextual action mode. Subclasses supply
 * bindItem for item-specific views and onItemClicked for taps outside selection mode. While
 * anything is selected, a tap toggles that cell instead. toggleSelection starts the mode on the
 * first selection, invalidates it so the menu and count are rebuilt, and finishes it when the last
 * selection is cleared.
 */
package unique.packagename.features.gallery;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.ui.DimensionUtils;

public abstract class GalleryAdapter<T> extends RecyclerView.Adapter {
    protected List<T> items;
    /**
     * The adapter reads and writes this fragment's actionMode field directly.
     */
    final GalleryFragment fragment;
    /**
     * Keys are adapter positions; deselected positions are deleted rather than set false, so
     * size() equals the number selected.
     */
    protected SparseBooleanArray selection;
    /**
     * True while at least one position is selected; it decides whether a tap selects or opens.
     */
    boolean inSelection = false;
    private int padding;
    private float itemSize;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GalleryViewHolder galleryHolder = (GalleryViewHolder) holder;

        // The holder keeps its bound item so the click listener acts on what the cell currently
        // shows; the selection toggle uses the position captured at bind time.
        galleryHolder.item = getItem(position);
        // Clears any background left on a recycled thumbnail before the subclass binds.
        galleryHolder.thumbnail.setBackgroundColor(galleryHolder.thumbnail.getContext()
                .getResources()
                .getColor(R.color.transparent));

        bindItem(galleryHolder, (T) galleryHolder.item);

        // The overlay is set in both branches because a recycled holder may still show an earlier
        // item's selection.
        if (selection.get(position)) {
            galleryHolder.selectionOverlay.setVisibility(View.VISIBLE);
        } else {
            galleryHolder.selectionOverlay.setVisibility(View.GONE);
        }

        galleryHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inSelection) {
                    toggleSelection(position);
                } else {
                    onItemClicked((T) galleryHolder.item);
                }
            }
        });
    }

    public abstract void onItemClicked(T item);

    public abstract void bindItem(GalleryViewHolder holder, T item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_search_web_thumbnail, parent, false);

        GalleryViewHolder holder = new GalleryViewHolder(root);

        // itemSize is in dp, so it is converted to pixels for this parent's context.
        int size = DimensionUtils.dpToPx(parent.getContext(), itemSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        holder.thumbnail.setLayoutParams(params);

        // The overlay reuses the thumbnail's params so both are the same square; the check covers
        // layouts without an overlay view.
        if (holder.selectionOverlay != null) {
            holder.selectionOverlay.setLayoutParams(params);
        }

        return holder;

    }

    public GalleryAdapter(GalleryFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;

        // This value goes to calculateColumnWidth as its column count, matching the four-column
        // grid.
        padding = 4;
        // items must not be null, since size() is read here and in getItemCount.
        selection = new SparseBooleanArray(this.items.size());

        // The fragment must already be attached to an activity when the adapter is built.
        itemSize = GalleryFragment.calculateColumnWidth(fragment.getActivity(), padding);
    }

    public final void toggleSelection(int position) {
        // Example: selecting positions 2 and 5 gives size 2; toggling 2 again deletes it, leaving
        // size 1, so the mode stays open and its title count drops.
        if (selection.get(position, false)) {
            selection.delete(position);
        } else {
            selection.put(position, true);
        }
        inSelection = selection.size() > 0;

        if (inSelection) {
            if (fragment.actionMode == null) {
                fragment.actionMode = fragment.getActivity().startActionMode(fragment);
            }
            fragment.actionMode.invalidate();

        } else {
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
                fragment.actionMode = null;
            }
        }

        // Rebinds only this cell so its overlay shows the new state.
        notifyItemChanged(position);
    }

    public final int getSelectedCount() {
        return selection.size();
    }

    public final List<T> getSelectedItems() {
        final List<T> selected = new ArrayList<>(selection.size());

        // SparseBooleanArray keeps keys sorted, so the selected items come out in list order.
        for (int i = 0; i < selection.size(); i++) {
            int key = selection.keyAt(i);
            selected.add(getItem(key));
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private T getItem(int position) {
        return items.get(position);
    }
}
