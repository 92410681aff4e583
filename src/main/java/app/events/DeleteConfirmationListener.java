/*
 * Deletes the gallery selection when the confirmation message reports onCancel; onConfirm only
 * dismisses the message. Deletion runs in stages. First it deletes the files of each selected
 * non-header item and collects the ones that failed. It then takes those out of the selection and
 * deselects date headers whose day was only partly deleted. Finally it removes the remaining
 * MediaItems from HistoryManager.pending and notifies the adapter over the covered position range.
 * The list from getActiveItems is edited in place across these stages, each reading what the
 * previous one left, and resetItems closes the sequence.
 */
package app.events;

import android.util.Log;
import android.widget.Toast;

import app.color.FileHelper;
import app.color.ViewHelper;
import app.drawing.HistoryManager;
import app.gallery.GalleryViewHolder;
import app.media.HeaderItem;
import app.media.MediaItem;
import app.media.MediaItem2;

import com.aw.mandalaapp.GalleryActivity;
import com.aw.mandalaapp.R;
import com.aw.mandalaapp.view.ConfirmationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class DeleteConfirmationListener implements ConfirmationMessage.ConfirmationListener {

    public final GalleryActivity activity;

    public DeleteConfirmationListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        this.hideConfirmation();
    }

    @Override
    public void onCancel() {
        hideConfirmation();
        GalleryActivity activity = this.activity;
        // Only the delete action continues; for any other selected action the message is just
        // hidden.
        if (activity.selectedItemId != R.id.action_delete) {
            return;
        }
        Objects.requireNonNull(activity);
        HistoryManager historyManager = HistoryManager.getInstance();
        List<MediaItem2> items = historyManager.getActiveItems();
        List<MediaItem2> errorItems = new ArrayList<>();
        Log.d("GalleryActivity","item selection:");
        GalleryActivity.logItems(items);
        // Groups the selection by key before any deletion, so that per-date sizes can later be
        // compared with a grouping made after failures are removed.
        HashMap<String,ArrayList<MediaItem2>> itemMap = HistoryManager.groupByKey(items);
        // deleteItems returns the items that could not be deleted
        for (MediaItem2 iItem : items) {
            // skip headers
            if(iItem instanceof HeaderItem) {
                continue;
            }
            MediaItem mediaItem = (MediaItem) iItem;
            // deleteItems returns the items of this entry that could not be deleted, and these are
            // gathered into one failure list.
            List<MediaItem> targetFiles = FileHelper.deleteItems(activity, mediaItem);
            errorItems.addAll(targetFiles);
        }
        // Walks backwards so that removing an entry by index does not shift the entries still to
        // be visited. Names containing _t. are dropped from the failure list, and the rest are
        // deselected.
        for (int targetIndex = errorItems.size() - 1; targetIndex >= 0; targetIndex--) {
            MediaItem2 targetItem = errorItems.get(targetIndex);
            // don't keep thumbnails in the error list
            boolean isThumbnailItem = targetItem.name != null && targetItem.name.contains("_t.");
            if (isThumbnailItem) {
                errorItems.remove(targetIndex);
            } else {
                errorItems.get(targetIndex).selected = false;
            }
        }
        Log.d("GalleryActivity","item not deleted:");
        GalleryActivity.logItems(errorItems);
        // display error
        if(!errorItems.isEmpty()) {
            ViewHelper.showToast(activity.getBaseContext(), R.string.errorDeletionFailed, Toast.LENGTH_LONG);
        }
        // -> remove all items not deleted from the selection
        items.removeAll(errorItems);
        Log.d("GalleryActivity","item selection after deletion:");
        GalleryActivity.logItems(items);
        // -> for each date where not all selected items were deleted, deselect the header
        final HashMap<String,ArrayList<MediaItem2>> itemMapAfter = HistoryManager.groupByKey(items);
        String targetDate;
        for (Iterator<String> dateIterator = itemMapAfter.keySet().iterator(); dateIterator.hasNext(); ) {
            targetDate = dateIterator.next();
            List<MediaItem2> dateItems = itemMapAfter.get(targetDate);
            if(dateItems == null) {
                continue;
            }
            // find header if any
            MediaItem2 header = null;
            for (MediaItem2 subItem : dateItems) {
                if (subItem instanceof HeaderItem) {
                    header = subItem;
                    break;
                }
            }
            // if header found and some items of this date were not deleted
            if (header != null && itemMap.get(targetDate) != null && dateItems.size() != itemMap.get(targetDate).size()) {
                // deselect item (to be removed) and remove from selection
                header.selected = false;
                items.remove(header);
                // A null holder is skipped; only a returned holder gets its check mark hidden.
                GalleryViewHolder viewHolder = activity.getViewHolder(header.position);
                if (viewHolder != null) {
                    // deselect if displayed
                    viewHolder.hideCheck();
                }
            }
        }
        Log.d("GalleryActivity","item selection after cleaning:");
        GalleryActivity.logItems(items);
        // cleaning done -> remove items from data model
        List<MediaItem> mediaItems = new ArrayList<>();
        // Only MediaItem entries are removed from pending; other MediaItem2 entries, such as
        // headers, are left out of this list.
        for (MediaItem2 item : items) {
            if (item instanceof MediaItem) {
                mediaItems.add((MediaItem) item);
            }
        }
        if(!mediaItems.isEmpty()) {
            int minIndex = Integer.MAX_VALUE;
            int maxIndex = Integer.MIN_VALUE;
            // The range is taken over the whole remaining selection, including any header still in
            // it. Example: positions 3, 4 and 7 give minIndex 3, maxIndex 7 and a count of 5, so
            // positions 5 and 6 are also announced as removed and changed.
            for (MediaItem2 item : items) {
                int itemIndex = item.position;
                if (itemIndex < minIndex) {
                    minIndex = itemIndex;
                }
                if (maxIndex < itemIndex) {
                    maxIndex = itemIndex;
                }
            }
            historyManager = HistoryManager.getInstance();
            // pending is edited and rebuilt under the HistoryManager lock, as the other writers of
            // these lists do.
            synchronized (historyManager) {
                historyManager.pending.removeAll(mediaItems);
                historyManager.rebuildItems();
            }
            // warn adapter of deltions
            int deletedCount = maxIndex - minIndex + 1;
            Log.d("GalleryActivity", "removeGalleryItems->items affected: " + items.size());
            Log.d("GalleryActivity", "removeGalleryItems->from index " + minIndex + " to index " + maxIndex + " = " + deletedCount);
            activity.adapter.notifyItemRangeRemoved(minIndex, deletedCount);
            activity.adapter.notifyItemRangeChanged(minIndex, deletedCount);
        }
        // Runs whether or not anything was removed, once the delete action reaches this point.
        this.activity.resetItems();
    }

    /**
     * Unregisters this listener before hiding the message, so a later showing does not call it
     * again unless it is added back.
     */
    public final void hideConfirmation() {
        ConfirmationMessage confirmation = this.activity.confirmation;
        if(confirmation.listeners.contains(this)) {
            confirmation.listeners.remove(this);
        }
        this.activity.confirmation.setVisible(false);
    }
}
