/*
 * Receives an activity result and routes it by the task number fixed at construction. Task 0
 * treats the owning activity as a GalleryActivity and updates the shared HistoryManager lists and
 * the gallery adapter. Any other task hands the result's Intent to a MainActivity. The gallery
 * path reads a MediaItem and an integer mode extra from the returned Intent: mode 1 removes an
 * item, mode 4 inserts one at the top, and any other value scrolls to an item and gives its view
 * holder to the adapter for the transition. Changes to pending are made while holding the
 * HistoryManager lock and are followed by rebuildItems before the adapter is notified.
 */
package app.events;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.drawing.HistoryManager;
import app.gallery.GalleryViewHolder;
import app.media.MediaItem;
import app.media.MediaItem2;
import app.util.BundleColors;

import com.aw.mandalaapp.GalleryActivity;
import com.aw.mandalaapp.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

//区分不同的返回结果
public final class ActivityResultHandler implements ActivityResultCallback {

    /**
     * Selects the branch in onActivityResult: 0 for the gallery update, every other value for
     * openIntent.
     */
    public final int task;
    /**
     * Declared as Object, so the cast to GalleryActivity or MainActivity happens only when a
     * result arrives; if task does not match the activity type, a ClassCastException is thrown
     * there.
     */
    public final Object handler;

    public ActivityResultHandler(AppCompatActivity handler, int task) {
        this.task = task;
        this.handler = handler;
    }

    @Override
    public final void onActivityResult(Object o) {
        switch (this.task) {

            case 0:
                this.updateGallery((GalleryActivity) this.handler, (ActivityResult) o);
                break;

            default:
                this.openIntent((MainActivity) this.handler, (ActivityResult) o);
                break;

        }
    }

    private void updateGallery(GalleryActivity activity, ActivityResult result) {
        Objects.requireNonNull(activity);
        /*如果结果不为空，且result包含data,就读取其中的item，并根据 mode 更新 galleryList*/
        if (result != null && result.getData() != null) {
            Intent data = result.getData();
            // A null item from the Intent ends the update with no change.
            MediaItem newItem = BundleColors.getItem(data);
            if (newItem != null) {
                HistoryManager historyManager;
                int imageIndex;
                // A missing extra yields -1, which falls through to the default scroll branch.
                int mode = data.getIntExtra("mode", -1);
                switch (mode) {
                    case 1:
                        imageIndex = newItem.mediaIndex;
                        int itemIndex = newItem.position;
                        historyManager = HistoryManager.getInstance();
                        synchronized (historyManager) {
                            // Removal from pending uses the item's mediaIndex, while the views and
                            // the adapter use its position. The list is rebuilt only when
                            // something was actually removed.
                            MediaItem2 removedItem = historyManager.pending.remove(imageIndex);
                            if (removedItem != null) {
                                historyManager.rebuildItems();
                            }
                        }
                        Log.d("GalleryActivity", "removeContentItemAt: " + imageIndex);
                        ViewGroup galleryList = activity.galleryList;
                        // The view removal is guarded by the child count, and any exception is
                        // only logged. The adapter is notified in either case.
                        if(galleryList != null && itemIndex < galleryList.getChildCount()) {
                            try {
                                activity.galleryList.removeViewAt(itemIndex);
                            } catch (Exception e) {
                                Log.e("GalleryActivity", "view not removed at position " + itemIndex, e);
                            }
                        }
                        activity.adapter.notifyItemRangeRemoved(itemIndex, 1);
                        activity.adapter.notifyItemRangeChanged(itemIndex, 1);
                        break;

                    case 4:
                        //添加到日期第一行，插入数据源，RecyclerView下移
                        String dayDate = newItem.day;
                        historyManager = HistoryManager.getInstance();
                        List<MediaItem2> itemList;
                        // Counts the entries already listed for the new item's day under the lock
                        // and before the insert, so the count does not include the new item.
                        synchronized (historyManager) {
                            itemList = new ArrayList<>();
                            for (MediaItem2 dayItem : historyManager.items) {
                                if (!dayDate.equals(dayItem.day)) {
                                    continue;
                                }
                                itemList.add(dayItem);
                            }
                        }
                        int itemCount = itemList.size();
                        historyManager = HistoryManager.getInstance();
                        synchronized (historyManager) {
                            // Index 0 puts the new item first in pending, and rebuildItems then
                            // runs under the same lock.
                            historyManager.pending.add(0, newItem);
                            historyManager.rebuildItems();
                        }
                        // Example: with no entries for that day yet, itemCount is 0 and two rows
                        // are announced from position 0. With 3 entries, one row is announced at
                        // position 1.
                        imageIndex = itemCount < 1 ? 0:1;
                        int adapterCount = itemCount < 1 ? 2:1;
                        activity.adapter.notifyItemRangeInserted(imageIndex, adapterCount);
                        activity.galleryList.scrollToPosition(0);
                        break;
                    default:
                        //滚动到 item 的位置并更新对应的 ViewHolder
                        int position = newItem.position;
                        // The holder is looked up after the scroll request, and whatever
                        // getViewHolder returns is passed to the adapter unchecked.
                        activity.galleryList.scrollToPosition(position);
                        GalleryViewHolder holder = activity.getViewHolder(position);
                        activity.adapter.setTransitionHolder(holder);
                }
            }
        }
    }

    private void openIntent(MainActivity mainActivity, ActivityResult result) {
        Objects.requireNonNull(mainActivity);
        if(result != null) {
            // A null result does nothing. A result without data still reaches handleIntent, with a
            // null Intent.
            mainActivity.handleIntent(result.getData());
        }
    }

}
