/*
 * Completion listener for background jobs, where kind decides what is done with a TaskResult. The
 * MainActivity kinds clear actionBusy and schedule the progress dialog to hide. Along the way they
 * record a loaded or saved item and post a FileLoadTask, install a new bitmap holder and post a
 * redraw, or share an exported PDF. The FilterActivity kind stores the processed image and posts
 * follow-up work. Results can arrive off the UI thread, so UI work is posted or sent through
 * runOnUiThread.
 */
package app.events;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import app.callback.TaskListener;
import app.export.TaskResult;
import app.media.MediaItem;
import app.util.BundleColors;

/**
 * The kind value selects the target type: MainActivity for kinds 0, 1, 2, 4 and 5, FilterActivity
 * otherwise, including kind 3. It also selects whether the result sits in result.item or
 * result.holder.
 */
public final class TaskResultHandler implements TaskListener {
    public final int kind;
    public final Object target;

    public TaskResultHandler(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(TaskResult result) {
        switch(this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                // Kind 0 stores result.item as current without a null check.
                MediaItem item = result.item;
                ItemConfig settings = MainActivity.itemConfig;
                // The current item is set and marked saved before the posted task shows it.
                settings.currentItem = item;
                activity.actionBusy = false;
                settings.itemSaved = true;
                activity.processDialog.scheduleHide();
                activity.processDialog.post(new FileLoadTask(activity, item, 1));
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                MediaItem item = result.item;
                ItemConfig settings = MainActivity.itemConfig;
                settings.currentItem = item;
                // A null item means the save failed. The menu is freed, the progress view is
                // hidden and the toast is raised on the UI thread, as this runs on the task's.
                if (item == null) {
                    activity.actionBusy = false;
                    activity.processDialog.scheduleHide();
                    activity.runOnUiThread(() -> ViewHelper.showToast(activity, R.string.errorFileSaveFailed, Toast.LENGTH_LONG));
                } else {
                    BitmapHolder holder = MainActivity.canvasController.getFinalHolder().clone();
                    // The thumbnail is <name>_t.png next to the PDF, where the gallery looks.
                    File file = item.getThumbnailFile();
                    String name = file.getName();
                    MediaItem savedItem;
                    // Under scoped storage the thumbnail is saved through MediaStore and wrapped
                    // by its returned Uri. Otherwise it is written to the file path at quality 50
                    // and wrapped by the written File.
                    if (VersionCheck.isScopedStorage()) {
                        Uri uri = MediaStoreHelper.saveBitmapToMediaStore(activity.getBaseContext(), holder.getBitmap(), file.getName());
                        savedItem = new MediaItem(name, uri);
                    } else {
                        File savedFile = FileHelper.saveBitmap(activity.getBaseContext(), holder.getBitmap(), file, 50);
                        savedItem = new MediaItem(name, savedFile);
                    }
                    activity.actionBusy = false;
                    settings.itemSaved = true;
                    activity.processDialog.scheduleHide();
                    // The posted task gets the thumbnail item, not result.item.
                    activity.processDialog.post(new FileLoadTask(activity, savedItem, 0));
                }
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) this.target;
                // Kind 2 has no output to handle; it only frees the menu and schedules the
                // progress view to hide.
                activity.actionBusy = false;
                activity.processDialog.scheduleHide();
                break;
            }
            case 4: {
                MainActivity activity = (MainActivity) this.target;
                CanvasController controller = MainActivity.canvasController;
                // Kind 4 installs the result's bitmap holder and marks the canvas dirty, and
                // MainActivityTask kind 2 then invalidates the drawing view through a post.
                controller.setBitmapHolder(result.holder);
                activity.actionBusy = false;
                controller.dirty = true;
                activity.drawingView.post(new MainActivityTask(activity, 2));
                activity.processDialog.scheduleHide();
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.target;
                // result.item must be non-null here; only a null file is handled.
                File exportFile = result.item.file;
                // Sharing happens only when there is a file. The menu is freed and the progress
                // view stops either way.
                if (exportFile != null) {
                    String title = activity.getResources().getString(R.string.txtSharePdfDialogTitle);
                    String text = activity.getResources().getString(R.string.txtSharePdfDialogText);
                    try {
                        // The file is exposed through the app's FileProvider authority. Any
                        // exception from building the Uri or starting the share is logged and the
                        // handler carries on.
                        FileHelper.sharePdfByUri(activity, title, text,
                                FileProvider.getUriForFile(activity, "com.aw.mandalaapp.provider", exportFile));
                    } catch (Exception e) {
                        Log.e("FileHelper", "couldn't start activity by activity to share pdf " + exportFile, e);
                    }
                }
                activity.actionBusy = false;
                activity.processDialog.scheduleHide();
                break;
            }
            default: {
                FilterActivity activity = (FilterActivity) this.target;
                MediaItem item = result.item;
                // A result with an error leaves edited and exportOnExit unchanged.
                if (!item.isInvalid()) {
                    activity.edited = false;
                    activity.exportOnExit = true;
                    FilterActivity.currentImage = item;
                    // A shared intent sets pendingLoad and hands the image to processImage.
                    // Otherwise ActivityRunnable kinds 0 and 3 are posted to the image view, in
                    // that order.
                    if (FilterActivity.isSharedIntent) {
                        MainActivity.pendingLoad = true;
                        activity.clearShareFlag();
                        BundleColors.processImage(activity, item, 2, false);
                    } else {
                        activity.layeredImage.post(new ActivityRunnable(activity, 0));
                        activity.layeredImage.post(new ActivityRunnable(activity, 3));
                    }
                }
            }
        }
    }
}
