/*
 * Saves a copy of the first given bitmap as an image and reports where it went. On Android Q and
 * later it goes through the MediaStore under a generated name. Older versions write a uniquely
 * named PNG into app-private or shared picture storage, chosen by VersionCheck. Listeners get a
 * MediaItem plus the copy, not the original holder.
 */
package app.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.canvas.BitmapHolder;
import app.color.FileHelper;
import app.color.MediaStoreHelper;
import app.drawing.VersionCheck;
import app.media.MediaItem;

import java.io.File;

public class SaveImageTask extends ListenerThread {
    public final Context context;
    public final BitmapHolder[] bitmaps;

    public SaveImageTask(final Context context, final BitmapHolder... bitmaps) {
        super();
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public void run() {
        String fileName = null;
        File file = null;
        Uri savedFileUri = null; // only set when saved through the MediaStore

        // Holders after the first are ignored; with none there is nothing to save.
        if (bitmaps == null || bitmaps.length < 1) {
            notifyListeners(new TaskResult(null));
            return;
        }

        // Working on a clone leaves the caller's holder untouched, and the clone is what listeners
        // receive.
        final BitmapHolder copy = bitmaps[0].clone();
        Bitmap working = copy.getBitmap();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileName = FileHelper.createImageFileName();
            Log.d("SaveImageTask", "FileHelper30.saveBitmap->displayName: " + fileName);
            savedFileUri = MediaStoreHelper.saveBitmapToMediaStore(context, working, fileName);
        } else {
            File storageDir = null;

            if (VersionCheck.usePrivateStorage()) {
                storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            } else {
                storageDir = FileHelper.getStorageDirectory();
            }

            File filePath = null;
            // A missing directory leaves fileName and file null, and the MediaItem below is still
            // sent with those nulls.
            if (storageDir != null && storageDir.exists()) {
                filePath = FileHelper.createUniqueFile("png", storageDir);
            }
            Log.d("SaveImageTask", "FileHelper.saveBitmap-> filePath: " + filePath);
            if (filePath != null) {
                fileName = filePath.getName();
                // The returned file, not filePath, is what the MediaItem reports.
                file = FileHelper.saveBitmap(context, working, filePath, 100);
            }
        }

        MediaItem mediaItem = new MediaItem(fileName, file, savedFileUri, 1);
        notifyListeners(new TaskResult(mediaItem, copy));
    }
}
