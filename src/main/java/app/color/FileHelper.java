/*
 * Gathers file helpers for images and documents on shared storage: decoding bitmaps with optional
 * downsampling, saving PNGs and registering them with the media scanner, deleting and listing
 * media items, building timestamped file names, guessing MIME types from extensions, and opening
 * or sharing content through intents. An item carries either a MediaStore Uri or a plain File, and
 * most methods branch on which one is present. deleteItems calls deleteItem per item and turns a
 * SecurityException that deleteItem passes up into a system delete request on newer API levels.
 * Thumbnails sit next to their full image with a "_t.png" name, produced by thumbnailFile and
 * excluded by NonThumbnailFilter. Many failures are caught and reported as null or false instead
 * of thrown.
 */
package app.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.media.MediaItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.drawing.VersionCheck;
import share.IntentClipUtil;

public class FileHelper {

    /**
     * Public Pictures directory plus an app subfolder; resolved once when the class loads and may
     * not exist yet, see getStorageDirectory.
     */
    public static final File picturesDir;
    /**
     * The public Downloads directory itself, with no subfolder; used as fallback storage by
     * getStorageDirectory.
     */
    public static final File downloadsDir;

    static {
        picturesDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                "Mandoo");
        downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Full-size decode: a null or missing file gives null, otherwise -1,-1 and a sample factor of
     * 1 make decodeScaledBitmap skip the bounds pass and decode once.
     */
    public static Bitmap decodeBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return decodeScaledBitmap(file.getAbsolutePath(), -1, -1, 1);
    }

    /**
     * Decodes a file, first shrinking by a power-of-two sample size and then resizing exactly to
     * dstWidth x dstHeight; -1 for both dimensions means no resize. maxInSampleSize multiplies the
     * computed sample size, so 2 halves each side once more. Returns null if BitmapFactory can't
     * decode the file.
     */
    public static Bitmap decodeScaledBitmap(String src, int dstWidth, int dstHeight, int maxInSampleSize) {
        boolean scale = !(dstWidth == -1 && dstHeight == -1);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass reads the source size without allocating pixels, and runs only when a
        // resize or extra subsampling is requested.
        if (scale || maxInSampleSize != 1) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, options);
            int srcHeight = options.outHeight;
            int srcWidth = options.outWidth;
            int inSampleSize = 1;
            // Doubles inSampleSize while halving once more still keeps both sides at least as
            // large as the target, so the decode is never smaller than requested. Example:
            // 4000x3000 to 1000x750 gives halves 2000x1500; the checks at 1 and 2 pass (at 2:
            // 1000>=1000, 750>=750), so it reaches 4, where 500 < 1000 stops it, and the decode is
            // already 1000x750.
            if (scale && (srcHeight > dstHeight || srcWidth > dstWidth)) {
                int halfHeight = srcHeight / 2;
                int halfWidth = srcWidth / 2;
                while ((halfHeight / inSampleSize) >= dstHeight && (halfWidth / inSampleSize) >= dstWidth) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            options.inSampleSize *= maxInSampleSize;
        }
        // Must be reset before the real decode, otherwise decodeFile would again fill in only the
        // bounds and return no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap unscaledBitmap = BitmapFactory.decodeFile(src, options);
        Bitmap scaledBitmap = unscaledBitmap;
        // Sampling only reaches powers of two, so a final exact resize runs when the size still
        // differs; the intermediate bitmap is recycled right away to free its pixel memory.
        if (scaledBitmap != null && scale && (dstWidth != scaledBitmap.getWidth() || scaledBitmap.getHeight() != dstHeight)) {
            scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, false);
            unscaledBitmap.recycle();
        }
        return scaledBitmap;
    }

    /**
     * Deletes one item and returns true on success. Items with a Uri on API 29+ go through the
     * ContentResolver; every other item deletes item.file and rescans its path so the media index
     * drops it. An item without a Uri whose file is missing returns false up front.
     */
    public static boolean deleteItem(Context context, MediaItem item) {
        if (item == null) {
            return false;
        }
        boolean isMediaStoreItem = item.uri != null;
        File file = item.file;
        if (!isMediaStoreItem && (file == null || !file.exists())) {
            return false;
        }

        boolean deleted = false;
        // On this path ok becomes true whenever delete returns without throwing, whatever row
        // count it reports.
        if (isMediaStoreItem && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = item.uri;
            boolean ok = false;
            ContentResolver contentResolver = context.getContentResolver();
            try {
                contentResolver.delete(uri, null, null);
                ok = true;
            } catch (SecurityException e) {
                // Under scoped storage the SecurityException is passed up so deleteItems can ask
                // the user through a system delete request; otherwise it is only logged and false
                // is returned.
                if (VersionCheck.isScopedStorage()) {
                    throw e;
                }
                Log.e("FileHelper30", "Couldn't delete image/pdf not created by the app", e);
            } catch (Exception e) {
                Log.e("FileHelper", "Error deleting URI " + uri, e);
            }
            return ok;
        }
        try {
            deleted = file.delete();
            // The rescan runs even when delete returned false.
            scanMediaFile(context, file);
        } catch (Exception e) {
            Log.e("FileHelper", "Error deleting file " + file, e);
        }
        return deleted;
    }

    /**
     * Deletes an item and, for type 2 items, its thumbnail too, and returns the items that are
     * still present afterwards. An empty result means everything was removed; a null item also
     * gives an empty list.
     */
    public static List<MediaItem> deleteItems(Activity activity, MediaItem item) {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        if (item == null) {
            return mediaItems;
        }
        Context context = activity.getBaseContext();
        mediaItems.add(item);
        if (item.type == 2) {
            // also compute and delete the "_t" thumbnail
            MediaItem thumbnail = FileHelper.findThumbnailItem(context, item);
            if (thumbnail != null) {
                mediaItems.add(thumbnail);
            }
        }
        ArrayList<MediaItem> notDeletedItems = new ArrayList<>();
        Context appContext = activity.getBaseContext();
        // Each item is tried on its own, so one failure does not stop deletion of the rest.
        for (MediaItem file : mediaItems) {
            try {
                if (deleteItem(appContext, file)) {
                    continue;
                }
                notDeletedItems.add(file);
            } catch (SecurityException e) {
                boolean responded = false;
                int apiVersion = Build.VERSION.SDK_INT;
                if (Build.VERSION_CODES.R <= apiVersion) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(file.uri);
                    ContentResolver contentResolver = activity.getContentResolver();
                    try {
                        PendingIntent intent = MediaStore.createDeleteRequest(contentResolver, uris);
                        activity.startIntentSender(intent.getIntentSender(), null, 0, 0, 0);
                        notDeletedItems.add(file);
                        responded = true;
                    } catch (IntentSender.SendIntentException ex) {
                        Log.e("GalleryActivity", "deleteItems->createDeleteRequest failed", e);
                    }
                }
                if (!responded) {
                    notDeletedItems.add(file);
                }
            } catch (Exception e) {
                // Other exceptions are only logged, and the item is left out of the returned list.
                Log.e("GalleryActivity", "item not deleted: " + file, e);
            }
        }
        return notDeletedItems;
    }

    /**
     * Wraps each accepted File in a MediaItem named after the file. Returns null when listFiles
     * does, for example when parent is not a directory, and an empty list for an empty directory.
     */
    public static List<MediaItem> listItems(File parent, FileFilter filter) {
        File[] listFiles = parent.listFiles(filter);
        if (listFiles == null) {
            return null;
        }
        ArrayList<MediaItem> list = new ArrayList<>();
        for (File file : listFiles) {
            list.add(new MediaItem(file.getName(), file));
        }
        return list;
    }

    /**
     * Finds the thumbnail that belongs to item: under scoped storage by a MediaStore lookup on the
     * thumbnail's file name, otherwise by building the sibling "_t.png" path, which is not checked
     * for existence. A thumbnail that is found takes displayName and mimeType from item; null if
     * none is found.
     */
    public static MediaItem findThumbnailItem(Context context, MediaItem item) {
        MediaItem thumbnail = null;
        if (VersionCheck.isScopedStorage()) {
            thumbnail = MediaStoreHelper.findMediaItem(context, item.getThumbnailFile().getName());
        } else {
            File file = FileHelper.thumbnailFile(item.file);
            if (file != null) {
                thumbnail = new MediaItem(file.getName(), file);
            }
        }
        if (thumbnail != null) {
            thumbnail.displayName = item.displayName;
            thumbnail.mimeType = item.mimeType;
        }
        return thumbnail;
    }

    /**
     * Items with a content Uri are read through a ContentResolver stream; items without one fall
     * back to decoding item.file. Returns null when nothing can be decoded.
     */
    public static Bitmap loadItemBitmap(Context context, MediaItem item) {
        if (item == null) {
            return null;
        }
        Bitmap bitmap = null;
        Uri uri = item.getContentUri(context);
        if (uri != null) {
            try {
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // local file
            bitmap = loadBitmapSafely(item.file);
        }
        return bitmap;
    }

    /**
     * Local files are wrapped in a FileProvider Uri under MediaItem.AUTHORITY so the viewing app
     * can read them with the grant that openUriInDefaultApp sets; in both branches the MIME type
     * is guessed from the name.
     */
    public static boolean openItem(Context context, MediaItem item) {
        if (item == null) {
            return false;
        }
        boolean result = false;
        if (item.uri != null) {
            String mimeType = FileHelper.getMimeType(item.name);
            result = FileHelper.openUriInDefaultApp(context, item.uri, mimeType);
        } else {
            File file = item.file;
            if (file != null) {
                String mimeType = FileHelper.getMimeType(file.getName());
                Uri uri = FileProvider.getUriForFile(context, MediaItem.AUTHORITY, file);
                result = FileHelper.openUriInDefaultApp(context, uri, mimeType);
            }
        }
        return result;
    }

    /**
     * Builds a send intent with at most one PDF Uri, carrying the same extras the androidx share
     * builder sets, and shows it in a chooser titled message. Every exception, including one from
     * a null context, is logged and swallowed.
     */
    public static void sharePdfByUri(Context context, String message, String subject, Uri pdfUri) {
        String action = Intent.ACTION_SEND;
        try {
            Objects.requireNonNull(context);
            Intent target = new Intent().setAction(action);
            // Calling package and activity go under both the androidx and the older support keys,
            // so a receiver reading either key finds them.
            target.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
            target.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // execute the invocation with the original package & activity
            Activity activity = null;
            Context ctx = context;
            // Unwraps ContextWrapper layers until an Activity is found; a context with no Activity
            // inside leaves the calling-activity extras unset.
            while (ctx instanceof ContextWrapper) {
                if (ctx instanceof Activity) {
                    activity = (Activity) ctx;
                    break;
                }
                ctx = ((ContextWrapper) ctx).getBaseContext();
            }
            if (activity != null) {
                ComponentName componentName = activity.getComponentName();
                target.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                target.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
            }
            target.setType("application/pdf");
            // set subject
            target.putExtra(Intent.EXTRA_SUBJECT, subject);
            // set the file URIs
            ArrayList<Uri> fileUris = null;
            if (pdfUri != null) {
                fileUris = new ArrayList<>();
                fileUris.add(pdfUri);
            }
            // fileUris holds no more than one Uri as built above.
            boolean hasMultipleFiles = fileUris != null && fileUris.size() > 1;
            if (!hasMultipleFiles) {
                target.setAction(action);
                boolean noFiles = fileUris == null || fileUris.isEmpty();
                // With no Uri, the stream extra, clip data and read grant are all cleared so no
                // empty stream or permission is sent along.
                if (noFiles) {
                    target.removeExtra(Intent.EXTRA_STREAM);
                    target.setClipData(null);
                    target.setFlags(target.getFlags() & ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    target.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
                    // Clip data mirrors the stream Uri, and the read grant on the intent covers
                    // clip data Uris.
                    IntentClipUtil.setClipDataFromStreams(target, fileUris);
                }
            } else {
                target.setAction(Intent.ACTION_SEND_MULTIPLE);
                target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                IntentClipUtil.setClipDataFromStreams(target, fileUris);
            }
            // start activity invocation with flag to let the receiver end read the uris
            Intent chooserIntent = Intent.createChooser(target, message);
            // The read grant is put on the chooser intent so the chosen app can open the Uri.
            context.startActivity(chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Exception e) {
            Log.e("FileHelper", "couldn't start activity by activity to share pdf by uri " + pdfUri, e);
        }
    }

    /**
     * Maps an image to its thumbnail in the same directory by replacing the extension with
     * "_t.png": "photo.jpg" becomes "photo_t.png", "scan" becomes "scan_t.png", and "a.b.png"
     * becomes "a.b_t.png". Returns null for a null input.
     */
    public static File thumbnailFile(File fullsizeImage) {
        if (fullsizeImage == null) {
            return null;
        }
        // resolve the extension of the full-size image
        String ext = "";
        String name = fullsizeImage.getName();
        if (name != null) {
            int extIdx = name.lastIndexOf('.');
            if (extIdx != -1) {
                ext = name.substring(extIdx);
            }
        }
        // build the thumbnail name
        String thumbnailFileName = new StringBuilder(fullsizeImage.getName()).substring(
                0,
                fullsizeImage.getName().length() - ext.length()) + "_t.png";
        // return the thumbnail file
        return new File(fullsizeImage.getParent(), thumbnailFileName);
    }

    /**
     * Formats the current time to millisecond precision as 8 digits, an underscore and 9 digits. A
     * new formatter is built on each call, so none is shared between threads, and the fixed locale
     * gives the same digits whatever the device locale is.
     */
    public static String createTimestamp() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.GERMAN);
        try {
            Date date = new Date();
            return timeStampFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String createImageFileName() {
        // generate a unique timestamp for the image
        String timestamp = createTimestamp();
        if (timestamp == null) {
            // The fallback name is bare milliseconds, without the suffix or the .png extension.
            return "" + System.currentTimeMillis();
        }
        return timestamp + "_Mandoo.png";
    }

    /**
     * Picks a name in fileTargetDir that does not exist yet: the timestamped name first, then the
     * same name with _1, _2 and so on before the extension. The file is only named here, not
     * created. Returns null if no timestamp could be made.
     */
    public static File createUniqueFile(String extension, File fileTargetDir) {
        // generate a unique timestamp for the file
        String timestamp = createTimestamp();
        if (timestamp == null) {
            return null;
        }
        try {
            int counter = 0;
            String imagePath = timestamp + "_Mandoo." + extension;
            File file = new File(fileTargetDir, imagePath);
            while (file.exists()) {
                counter++;
                imagePath = timestamp + "_Mandoo_" + counter + "." + extension;
                file = new File(fileTargetDir, imagePath);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefers picturesDir and creates it if needed. mkdir creates only the last level, so if the
     * public Pictures directory itself is missing, creation fails and the public Downloads
     * directory is returned.
     */
    public static File getStorageDirectory() {
        // first try the app's pictures dir
        File picDir = FileHelper.picturesDir;
        if (picDir.exists()) {
            return picDir;
        }
        // if directory not exists attempt to creating it
        boolean created = false;
        try {
            created = picDir.mkdir();
        } catch (Exception e) {
        }
        if (created) {
            return FileHelper.picturesDir;
        }
        return FileHelper.downloadsDir;
    }

    public static String getMimeType(String fileName) {
        if (fileName == null) {
            return "*/*";
        }
        int extIdx = fileName.lastIndexOf('.');
        if (extIdx == -1) {
            return "*/*";
        }
        String ext = fileName.substring(extIdx).toLowerCase();
        if (ext.contains(".doc") || ext.contains(".docx")) {
            return "application/msword";
        }
        if (ext.contains(".pdf")) {
            return "application/pdf";
        }
        if (ext.contains(".ppt") || ext.contains(".pptx")) {
            return "application/vnd.ms-powerpoint";
        }
        if (ext.contains(".xls") || ext.contains(".xlsx")) {
            return "application/vnd.ms-excel";
        }
        if (ext.contains(".zip") || ext.contains(".rar")) {
            return ext.contains(".zip") ? "application/zip" : "application/vnd.rar";
        }
        if (ext.contains(".rtf")) {
            return "application/rtf";
        }
        if (ext.contains(".wav") || ext.contains(".mp3")) {
            return ext.contains(".mp3") ? "audio/mpeg" : "audio/x-wav";
        }
        if (ext.contains(".gif")) {
            return "image/gif";
        }
        if (ext.contains(".jpg") || ext.contains(".jpeg")) {
            return "image/jpeg";
        }
        if (ext.contains(".png")) {
            return "image/png";
        }
        if (ext.contains(".txt")) {
            return "text/plain";
        }
        if (ext.contains(".3gp") || ext.contains(".mpg") || ext.contains(".mpeg") || ext.contains(".mpe") || ext.contains(".mp4") || ext.contains(".avi")) {
            return "video/*";
        }
        return "*/*";
    }

    /**
     * Like decodeBitmap, but any exception during decoding is logged and null is returned.
     */
    public static Bitmap loadBitmapSafely(File file) {
        if (file == null || !file.exists()) return null;
        Bitmap bitmap = null;
        try {
            bitmap = FileHelper.decodeBitmap(file);
        } catch (Exception e) {
            Log.e("FileHelper", "loadBitmapFromFile->error loading the bitmap for file " + file, e);
        }
        return bitmap;
    }

    /**
     * Opens uri with ACTION_VIEW and a read grant if at least one default-category activity can
     * handle it. Returns false for a null uri, when no handler is found, or when startActivity
     * throws.
     */
    public static boolean openUriInDefaultApp(Context context, Uri uri, String type) {
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type);
        } catch (Exception e) {
            return false;
        }
        int defaultAppsFlag = PackageManager.MATCH_DEFAULT_ONLY;
        @SuppressLint({"QueryPermissionsNeeded"}) List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, defaultAppsFlag);
        if (list.size() < 1) {
            Log.d("FileHelper", "openUriInDefaultApp->no apps found");
            return false;
        }
        try {
            Log.d("FileHelper", "openUriInDefaultApp-> " + list.size() + " app(s) found");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("FileHelper", "Unable to open uri in default app", e);
            return false;
        }
    }

    /**
     * The whole encoded image is built in memory before anything is written, as PNG like the
     * file names say; quality (0 to 100) is passed on but PNG is lossless. Returns null if
     * writing fails.
     */
    public static File saveBitmap(Context context, Bitmap bitmap, File imgFile, int quality) {
        if (bitmap == null || imgFile == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            Log.d("FileHelper", "Writing file \"" + imgFile + "\" to directory \"" + imgFile.getParent() + "\"...");
            fos = new FileOutputStream(imgFile);
            fos.write(stream.toByteArray());
            saved = true;
            Log.d("FileHelper", "... done.");
            // update the media storage info of the file just added
            scanMediaFile(context, imgFile);
        } catch (IOException e) {
            Log.e("FileHelper", "Error writing to external file storage " + imgFile, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return (saved == false) ? null : imgFile;
    }

    /**
     * Asks the media scanner to index the path with no MIME hint and no callback. The scan runs
     * asynchronously, so callers return before the index is updated; it is used after both saving
     * and deleting.
     */
    public static void scanMediaFile(Context context, File imgFile) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{imgFile.toString()}, null, null);
        } catch (Exception e) {
            Log.e("FileHelper", "Error updating the media storage info for file " + imgFile, e);
        }
    }

    /**
     * Accepts every file whose name lacks "_t.". This removes thumbnails named by thumbnailFile
     * but also any other name with that sequence, such as "cat_t.jpg"; directories pass too.
     */
    public static class NonThumbnailFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            if (file == null) {
                return false;
            }
            return !file.getName().contains("_t.");
        }
    }
}
