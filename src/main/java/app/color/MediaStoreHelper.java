/*
 * Reads and writes image rows in the MediaStore under the Pictures subfolder given by
 * picturesRelativePath. createContentValues builds the row metadata that saveBitmapToMediaStore
 * inserts as a pending entry, fills with PNG data and then publishes. findMediaItem looks up a row
 * by display name and turns its id into a content Uri, while readImageSize reads the stored width
 * and height for a given Uri. The static Uris choose the storage volume once, when the class
 * loads.
 */
package app.color;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import app.media.MediaItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import app.drawing.VersionCheck;

public class MediaStoreHelper {

    public static final String picturesRelativePath;
    public static final String downloadsRelativePath;
    public static final Uri imagesUri;
    public static final Uri downloadsUri;

    static {
        // Relative paths in the form MediaStore stores them: a standard public directory plus an
        // app subfolder.
        picturesRelativePath = Environment.DIRECTORY_PICTURES + File.separator + "Mandoo";
        downloadsRelativePath = Environment.DIRECTORY_DOWNLOADS + File.separator + "Mandoo";
        // Under scoped storage the primary external volume is addressed by name; otherwise the
        // legacy external images Uri is used.
        imagesUri = VersionCheck.isScopedStorage() ? MediaStore.Images.Media.getContentUri("external_primary")
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        downloadsUri = MediaStore.Downloads.getContentUri("external_primary");
    }

    /**
     * With isPending true the row stays hidden from other apps until IS_PENDING is cleared;
     * DATE_MODIFIED is taken from the current clock.
     */
    public static ContentValues createContentValues(
            String fileName, String mimeType, String relativePath, boolean isPending) {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.IS_PENDING, isPending);
        return values;
    }

    /**
     * Returns the item's stored width and height as a Rect at the origin, or an all-zero Rect when
     * the query yields no row or reading fails. The values come from MediaStore columns, so the
     * image itself is not decoded.
     */
    public static Rect readImageSize(Context context, Uri itemUri) {
        final String WIDTH = MediaStore.MediaColumns.WIDTH;
        final String HEIGHT = MediaStore.MediaColumns.HEIGHT;
        String bySelected = null;
        String[] neededColumnsByWhenReading = new String[]{WIDTH, HEIGHT};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                itemUri,
                neededColumnsByWhenReading,
                bySelected,
                null,
                null);
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null) {
                cursor.close();
            }
            return new Rect();
        }
        try {
            int columnIndexWidth = cursor.getColumnIndexOrThrow(WIDTH);
            int columnIndexHeight = cursor.getColumnIndexOrThrow(HEIGHT);
            // Moves from before the first row onto the first row; only that row is read.
            cursor.moveToNext();
            int width = cursor.getInt(columnIndexWidth);
            int height = cursor.getInt(columnIndexHeight);
            return new Rect(0, 0, width, height);
        } catch (Exception e) {
            Log.e("FILE_HELPER", "decodeBitmapSize->error on decoding then bitmap size: ", e);
        } finally {
            try {
                cursor.close();
            } catch (Exception ignore) {
            }
        }
        return new Rect();
    }

    /**
     * Finds the first image whose DISPLAY_NAME equals displayName and whose RELATIVE_PATH starts
     * with picturesRelativePath, with rows sorted by name. Returns a MediaItem holding its content
     * Uri, or null when nothing matches or reading fails.
     */
    public static MediaItem findMediaItem(Context context, String displayName) {
        final String ID = MediaStore.MediaColumns._ID;
        final String MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE;
        final String DISPLAY_NAME = MediaStore.MediaColumns.DISPLAY_NAME;
        final String RELATIVE_PATH = MediaStore.MediaColumns.RELATIVE_PATH;
        // Both values are passed as bound arguments; the name must match exactly, while the path
        // only has to match as a prefix.
        String bySelected = RELATIVE_PATH + " LIKE ? AND " + DISPLAY_NAME + "=?";
        String likePath = MediaStoreHelper.picturesRelativePath + "%"; // search also subfolders
        String[] selectedArguments = new String[]{likePath, displayName};
        String[] neededColumnsByWhenReading = new String[]{ID, MIME_TYPE, DISPLAY_NAME};
        String byColumn = DISPLAY_NAME;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStoreHelper.imagesUri,
                neededColumnsByWhenReading,
                bySelected,
                selectedArguments,
                byColumn);
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        MediaItem item = null;
        try {
            int columnIndexId = cursor.getColumnIndexOrThrow(ID);
            // The body runs once and breaks right away, so the loop amounts to a single read of
            // the first row.
            while (cursor.moveToFirst()) {
                int id = cursor.getInt(columnIndexId);
                // Appending the row id to the same collection Uri that was queried gives the
                // item's content Uri.
                Uri contentUri = ContentUris.withAppendedId(MediaStoreHelper.imagesUri, id);
                item = new MediaItem(displayName, contentUri);
                // add just first found
                break;
            }
        } catch (Exception e) {
            Log.e("FILE_HELPER", "listMedia->error on iterating the results: ", e);
        } finally {
            try {
                cursor.close();
            } catch (Exception ignore) {
            }
        }
        return item;
    }

    /**
     * Flow: insert a pending row, write the image into it, then clear IS_PENDING. On an
     * IOException or SecurityException the row is deleted and null is returned. filePath is
     * stored as the display name.
     */
    public static Uri saveBitmapToMediaStore(Context context, Bitmap bitmap, String filePath) {
        // setup metadata for the new MediaStore entry
        String fileName = filePath;
        String mimeType = "image/png";
        String relativePath = picturesRelativePath;
        // The row starts pending so other apps never see a half-written image.
        boolean isPending = true;
        ContentValues values = MediaStoreHelper.createContentValues(fileName, mimeType, relativePath, isPending);
        long dateAdded = System.currentTimeMillis();
        // DATE_ADDED stays in values and is sent again by the update that publishes the row.
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // save the bitmap and store in the MediaStore
        OutputStream outputStream = null;
        boolean saveFailed = false;
        ContentResolver contentResolver = context.getContentResolver();
        Uri savedContentUri = null;
        try {
            savedContentUri = contentResolver.insert(MediaStoreHelper.imagesUri, values);
            if (savedContentUri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }
            outputStream = contentResolver.openOutputStream(savedContentUri);
            if (outputStream == null) {
                throw new IOException("Failed to get output stream.");
            }
            // Quality 95 has no effect on lossless PNG; a false return is treated like an I/O
            // error, so the row gets removed.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 95, outputStream)) {
                throw new IOException("Failed to save bitmap.");
            }
            // mark the MediaStore record as processed
            values.put(MediaStore.MediaColumns.IS_PENDING, false);
            // Publishing sends the whole values set again, now with IS_PENDING false.
            contentResolver.update(savedContentUri, values, null, null);
        } catch (SecurityException e) {
            Log.e("FileHelper30", "Couldn't override existing image", e);
            // Deleting the pending row on failure leaves no empty entry behind.
            if (savedContentUri != null) {
                contentResolver.delete(savedContentUri, null, null);
            }
            saveFailed = true;
        } catch (IOException e) {
            Log.e("FileHelper30", "saveBitmap", e);
            if (savedContentUri != null) {
                // free up the storage taken by this entry
                contentResolver.delete(savedContentUri, null, null);
            }
            saveFailed = true;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saveFailed ? null : savedContentUri;
    }
}
