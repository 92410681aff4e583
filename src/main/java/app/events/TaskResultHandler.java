package app.events;

import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.aw.mandalaapp.FilterActivity;
import com.aw.mandalaapp.MainActivity;
import com.aw.mandalaapp.R;

import java.io.File;

import app.canvas.BitmapHolder;
import app.canvas.CanvasController;
import app.color.FileHelper;
import app.color.MediaStoreHelper;
import app.color.ViewHelper;
import app.drawing.ItemConfig;
import app.drawing.VersionCheck;
import callback.TaskListener;
import model.MediaItem;
import nav.IntentHelper;

/**
 * The kind value selects the target type: MainActivity for kinds 0, 1, 2, 4 and 5, FilterActivity
 * otherwise, including kind 3. It also selects whether the result sits in result.b or result.a.
 */
public final class TaskResultHandler implements TaskListener {
    public final int kind;
    public final Object target;

    public TaskResultHandler(e.h target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(androidx.appcompat.widget.y_2 result) {
        switch(this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                MediaItem item = (MediaItem) result.b;
                ItemConfig settings = MainActivity.drawingSettings;
                // The current item is set and marked loaded before the posted task shows it.
                settings.currentItem = item;
                activity.busy = false;
                settings.itemLoaded = true;
                activity.progressView.stop();
                activity.progressView.post(new FileLoadTask(activity, item, 1));
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                MediaItem item = (MediaItem) result.b;
                ItemConfig settings = MainActivity.drawingSettings;
                settings.currentItem = item;
                // A null item means the save failed. In that branch busy stays set and the
                // progress view is not stopped.
                if (item == null) {
                    ViewHelper.showToast(activity, R.string.errorFileSaveFailed, 1);
                } else {
                    BitmapHolder holder = MainActivity.bitmapManager.getBitmapHolder().clone();
                    File file = item.getFile();
                    String name = file.getName();
                    MediaItem savedItem;
                    // Under scoped storage, the image is inserted through MediaStore and the item
                    // refers to the returned Uri. Otherwise the bitmap is written to the item's
                    // own file.
                    if (VersionCheck.isScopedStorage()) {
                        Uri uri = MediaStoreHelper.insertImage(activity.getBaseContext(), holder.getMutableBitmap(), file.getName());
                        savedItem = new MediaItem(name, uri);
                    } else {
                        File savedFile = FileHelper.saveBitmapToFile(activity.getBaseContext(), holder.getMutableBitmap(), file, 50);
                        savedItem = new MediaItem(name, savedFile);
                    }
                    activity.busy = false;
                    settings.itemLoaded = true;
                    activity.progressView.stop();
                    activity.progressView.post(new FileLoadTask(activity, savedItem, 0));
                }
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) this.target;
                activity.busy = false;
                activity.progressView.stop();
                break;
            }
            case 4: {
                MainActivity activity = (MainActivity) this.target;
                CanvasController controller = MainActivity.bitmapManager;
                // Swapping the holder and marking the controller dirty comes before the posted
                // redraw (kind 2), so the redraw uses the new bitmap.
                controller.setBitmapHolder((BitmapHolder) result.a);
                activity.busy = false;
                controller.dirty = true;
                activity.drawingView.post(new MainActivityTask(activity, 2));
                activity.progressView.stop();
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.target;
                File exportFile = ((MediaItem) result.b).exportFile;
                // Busy is cleared only when there is a file to share. The progress view stops
                // either way.
                if (exportFile != null) {
                    String title = activity.getResources().getString(R.string.txtSharePdfDialogTitle);
                    String text = activity.getResources().getString(R.string.txtSharePdfDialogText);
                    try {
                        FileHelper.shareFile(activity, title, text,
                                FileProvider.getUriForFile(activity, "com.aw.mandalaapp.provider", exportFile));
                    } catch (Exception e) {
                        // A failure to build the Uri or to start sharing is logged, not rethrown.
                        Log.e("FileHelper", "couldn't start activity by activity to share pdf " + exportFile, e);
                    }
                    activity.busy = false;
                }
                activity.progressView.stop();
                break;
            }
            default: {
                FilterActivity activity = (FilterActivity) this.target;
                MediaItem item = (MediaItem) result.b;
                // A result with an error leaves processing and saved unchanged.
                if (!item.hasError()) {
                    activity.processing = false;
                    activity.saved = true;
                    FilterActivity.resultItem = item;
                    // When opened from the main screen, the filter activity cleans up and
                    // relaunches main with the item. Otherwise preview tasks 0 and 3 are posted in
                    // that order.
                    if (FilterActivity.openedFromMain) {
                        MainActivity.pendingLoad = true;
                        activity.cleanUp();
                        IntentHelper.launchWithItem(activity, item, 2, false);
                    } else {
                        activity.previewView.post(new FilterActivityTask(activity, 0));
                        activity.previewView.post(new FilterActivityTask(activity, 3));
                    }
                }
            }
        }
    }
}
