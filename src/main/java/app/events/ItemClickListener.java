/*
 * Click handler whose kind value picks one of three behaviours, with target and view cast to the
 * types that behaviour needs. Kind 0 starts a new drawing from the main screen's button, kind 1
 * handles a tap on a gallery cell according to the adapter's selection mode, and any other kind
 * copies a switch's checked state into a Bundle under "borderMode". The casts happen inside each
 * case, so a target or view of the wrong type fails only when the click arrives, with a
 * ClassCastException.
 */
package app.events;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.aw.mandalaapp.GalleryActivity;
import com.aw.mandalaapp.MainActivity;

import app.color.FileHelper;
import app.drawing.HistoryManager;
import app.gallery.GalleryAdapter;
import app.gallery.GalleryViewHolder;
import app.host.GalleryHost;
import app.media.HeaderItem;
import app.media.MediaItem;
import app.media.MediaItem2;
import app.util.BundleColors;
import util.Ordinals;

public final class ItemClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; every value other than 0 and 1 reaches the Bundle case.
     */
    public final int kind;
    public final Object target;
    public final Object view;

    public ItemClickListener(Object target, Object view, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                ImageButton button = (ImageButton) this.view;
                // With no item saved, a new drawing starts at once: busy is cleared and a task is
                // posted to the button. Otherwise the user is asked to confirm first.
                if (!MainActivity.itemConfig.itemSaved) {
                    activity.actionBusy = false;
                    // The UiTask is posted rather than run directly, so it runs after this click
                    // handler has returned.
                    button.post(new UiTask(activity, button, 3));
                } else {
                    activity.confirmNewDrawing();
                }
                break;
            }
            case 1: {
                GalleryAdapter adapter = (GalleryAdapter) this.target;
                GalleryViewHolder holder = (GalleryViewHolder) this.view;
                // The tapped holder goes to the adapter before the item or mode is checked, so
                // this happens even when the holder carries no item.
                adapter.setTransitionHolder(holder);
                MediaItem2 item = holder.mediaItem;
                if (item != null) {
                    // The selection mode is reduced to its ordinal: 0 opens the item, 1 toggles
                    // selection, and any other ordinal makes the tap do nothing.
                    int mode = Ordinals.ordinal(GalleryAdapter.selectionMode);
                    if (mode != 0) {
                        if (mode == 1) {
                            // selection mode: a click on a selected item deselects it
                            if (item.selected) {
                                GalleryHost host = adapter.host;
                                if (host != null) {
                                    GalleryActivity activity = (GalleryActivity) host;
                                    // Header items go to applySelection with false; any other item
                                    // is cleared here, together with its bound holder and the item
                                    // found by findPreviousBoundary.
                                    if (item instanceof HeaderItem) {
                                        activity.applySelection(item, false);
                                    } else {
                                        item.selected = false;
                                        // getViewHolder can return null when no holder is bound
                                        // for that position, and the reset is then skipped.
                                        GalleryViewHolder itemHolder = activity.getViewHolder(item.position);
                                        if (itemHolder != null) {
                                            itemHolder.resetSelection();
                                        }
                                        // findPreviousBoundary must return non-null here, or the
                                        // next line throws.
                                        MediaItem2 linked = HistoryManager.getInstance().findPreviousBoundary(item);
                                        if (linked.selected) {
                                            linked.selected = false;
                                            GalleryViewHolder linkedHolder = activity.getViewHolder(linked.position);
                                            if (linkedHolder != null) {
                                                linkedHolder.resetSelection();
                                            }
                                        }
                                    }
                                }
                                // Once the active list is empty after deselection, takeActive is
                                // called and the host gallery resets its items; with no host, only
                                // takeActive runs.
                                if (HistoryManager.getInstance().getActiveItems().size() <= 0) {
                                    HistoryManager.getInstance().takeActive();
                                    GalleryHost currentHost = adapter.host;
                                    if (currentHost != null) {
                                        ((GalleryActivity) currentHost).resetItems();
                                    }
                                }
                            } else {
                                // An item that is not yet selected goes to the adapter together
                                // with the clicked view.
                                adapter.selectItem(v, item);
                            }
                        }
                    } else {
                        // browse mode: open the item
                        GalleryHost host = adapter.host;
                        if (host != null) {
                            GalleryActivity activity = (GalleryActivity) host;
                            if (!(item instanceof HeaderItem)) {
                                MediaItem mediaItem = (MediaItem) item;
                                // Items of type 2 are first offered to FileHelper.openItem on API
                                // 24 (N) and above. Any other type, an older API, or a false
                                // return from openItem opens the filter screen instead. Header
                                // items open nothing.
                                if (mediaItem.type != 2 || Build.VERSION_CODES.N > Build.VERSION.SDK_INT || !FileHelper.openItem(activity, mediaItem)) {
                                    Log.d("GalleryActivity", "openFilterActivity");
                                    // The item is written into the filter intent's extras before
                                    // launch, so the filter screen receives it with the intent.
                                    BundleColors.putItemExtra(activity.filterIntent, mediaItem);
                                    Pair<View, String> imagePair = new Pair<>(v, "transition_image");
                                    // The clicked view is shared under two transition names,
                                    // background and image, and both pairs are passed to the scene
                                    // transition.
                                    Pair<View, String>[] sharedElements = new Pair[]{new Pair<>(v, "transition_background"), imagePair};
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                                            sharedElements);
                                    activity.filterLauncher.launch(activity.filterIntent, options);
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Any other kind stores whether the switch is checked in the target Bundle under
            // "borderMode".
            default: {
               ((Bundle) this.target).putBoolean("borderMode", ((SwitchCompat)this.view).isChecked());
            }
        }
    }
}
