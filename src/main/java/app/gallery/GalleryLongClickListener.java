package app.gallery;

import android.view.View;

import com.aw.mandalaapp.GalleryActivity;

import java.util.Objects;

import app.drawing.HistoryManager;

import app.media.MediaItem2;

/**
 * Long click listener used by the adapter to listen to long clicks on gallery items.
 */
public final class GalleryLongClickListener implements View.OnLongClickListener {
    public final GalleryAdapter adapter;
    public final GalleryViewHolder holder;

    /**
     * Constructs a long click listener for the specified adapter/holder tuple.
     *
     * @param adapter adapter this listener is bound to.
     * @param holder holder this listener is bound to.
     */
    public GalleryLongClickListener(GalleryAdapter adapter, GalleryViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Handles long clicks on gallery items. If the held item is selected, the selection is
     * reset; otherwise the item is selected.
     *
     * @param view long-clicked view holding the gallery item.
     * @return <code>true</code> if the holder has an item.
     */
    private boolean onLongClickGalleryItem(View view) {
        // Returns false when the holder has no item, so the long click is not consumed.
        boolean handled = false;

        Objects.requireNonNull(adapter);
        final MediaItem2 mediaItem = holder.mediaItem;
        if (mediaItem != null) {
            // A long click on a selected item ends the whole selection, not only this item's.
            if (mediaItem.selected) {
                HistoryManager.getInstance().takeActive();
                // The host is cast to GalleryActivity. With no host, the selection stays as it is
                // but the click still counts as handled.
                GalleryActivity activity=(GalleryActivity) adapter.host;
                if (activity !=null) activity.resetSelection();
            } else {
                adapter.selectItem(view, mediaItem);
            }

            handled = true;
        }

        return handled;
    }

    /**
     * Implements the {@link View.OnLongClickListener} interface method.
     *
     * @param view long-clicked view.
     * @return <code>true</code> if the event was handled.
     */
    @Override
    public final boolean onLongClick(View view) {
        return onLongClickGalleryItem(view);
    }


}
