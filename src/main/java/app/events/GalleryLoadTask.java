/*
 * Rebuilds the gallery data model from storage (type 0) or refreshes the gallery adapter (any
 * other type). A type 0 run gathers MediaItems from the app storage directory, and from the
 * private pictures directory when VersionCheck.usePrivateStorage is true. When
 * VersionCheck.isScopedStorage is true, it also gathers the media store's PNG images and PDF
 * downloads. It keeps one item per name, sorts them, places them in HistoryManager.pending and
 * calls rebuildItems. It then posts a type 1 task to the gallery list, so the adapter refresh runs
 * from the list's post queue.
 */
package app.events;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.color.FileHelper;
import app.color.MediaStoreHelper;
import app.drawing.GalleryComparator;
import app.drawing.HistoryManager;
import app.drawing.VersionCheck;
import app.media.MediaItem;
import app.media.MediaItem2;

import com.aw.mandalaapp.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class GalleryLoadTask implements Runnable {

    public final int type;
    public final GalleryActivity activity;

    public GalleryLoadTask(GalleryActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {

            case 0:
                GalleryActivity galleryActivity = this.activity;
                Objects.requireNonNull(galleryActivity);
                HistoryManager historyManager = HistoryManager.getInstance();
                // pending is emptied first, so the reload replaces the previous contents instead
                // of adding to them.
                historyManager.pending.clear();
                List<MediaItem> entries = new ArrayList<>();
                // This filter leaves thumbnail files out of both directory listings; media store
                // rows are filtered by name further down.
                FileHelper.NonThumbnailFilter nonThumbnailFilter = new FileHelper.NonThumbnailFilter();
                File storageDirectory = FileHelper.getStorageDirectory();
                Log.d("GalleryContent", "Listing content of app directory \"" + storageDirectory + "\"... ");
                //获取此目录下的文件列表
                List<MediaItem> itemList = FileHelper.listItems(storageDirectory, nonThumbnailFilter);
                // A null listing only logs an error, and the reload continues with the other
                // sources.
                if (itemList == null) {
                    Log.e("GalleryContent", "Couldn't list files of app directory.");
                } else {
                    Log.d("GalleryContent", "-> " + itemList.size() + " files found.");
                    entries.addAll(itemList);
                }
                if (VersionCheck.usePrivateStorage()) {
                    File privateDirectory = galleryActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    Log.d("GalleryContent", "Listing content of private directory \"" + privateDirectory + "\"... ");
                    itemList = FileHelper.listItems(privateDirectory, nonThumbnailFilter);
                    if (itemList == null) {
                        Log.e("GalleryContent", "Couldn't list files from private storage.");
                    } else {
                        Log.d("GalleryContent", "-> " + itemList.size() + " files found.");
                        entries.addAll(itemList);
                    }

                }
                if (VersionCheck.isScopedStorage()) {
                    Log.d("GalleryContent", "Listing content of media store... ");
                    String basePath = MediaStoreHelper.picturesRelativePath;
                    ContentResolver contentResolver = galleryActivity.getContentResolver();
                    Uri picturesUri = MediaStoreHelper.imagesUri;
                    // Matches PNG images whose relative path starts with the pictures base path,
                    // by appending the LIKE wildcard %. Rows are sorted by display name.
                    String[] pictureArgs = {basePath + "%", "image/png"};
                    Cursor pictureCursor = contentResolver.query(picturesUri, new String[]{"_id", "_display_name"},
                            "relative_path LIKE ? AND mime_type=?", pictureArgs, "_display_name");
                    List<MediaItem> mediaItems = new ArrayList<>();
                    // A null cursor is skipped, and a cursor with no rows is closed without being
                    // read.
                    if (pictureCursor != null && pictureCursor.getCount() >= 1) {
                        try {
                            // A missing column or a failure while reading is logged, and the items
                            // read so far are kept. The cursor is closed in finally, and errors
                            // from close are ignored.
                            int idColumn = pictureCursor.getColumnIndexOrThrow("_id");
                            int nameColumn = pictureCursor.getColumnIndexOrThrow("_display_name");
                            while (pictureCursor.moveToNext()) {
                                Uri uri = ContentUris.withAppendedId(picturesUri, pictureCursor.getInt(idColumn));
                                String name = pictureCursor.getString(nameColumn);
                                mediaItems.add(new MediaItem(name, uri));
                            }
                        } catch (Exception e) {
                            Log.e("FileHelper30", "listMedia->error on iterating the results: ", e);
                        } finally {
                            try {
                                pictureCursor.close();
                            } catch (Exception e) {}
                        }
                    } else if (pictureCursor != null) {
                        try {
                            pictureCursor.close();
                        } catch (Exception e) {}
                    }
                    // drop thumbnails
                    for (int i = mediaItems.size() - 1; i >= 0; i--) {
                        // The loop runs backwards over the list, and names containing _t. are
                        // removed as thumbnails.
                        MediaItem2 mediaItem = mediaItems.get(i);
                        String name = mediaItem.name;
                        if (name != null && name.contains("_t.")) {
                            mediaItems.remove(mediaItem);
                        }
                    }
                    ContentResolver pdfResolver = galleryActivity.getContentResolver();
                    Uri pdfUri = MediaStoreHelper.downloadsUri;
                    // PDF downloads match the downloads relative path prefix and either of two
                    // MIME types. Their cursor is handled the same way as the image cursor.
                    String[] pdfArgs = {MediaStoreHelper.downloadsRelativePath + "%", "application/pdf", "files/pdf"};
                    Cursor pdfCursor = pdfResolver.query(pdfUri, new String[]{"_id", "_display_name"},
                            "relative_path LIKE ?AND (mime_type=? OR mime_type=?)", pdfArgs, "_display_name");
                    List<MediaItem> downloadItems = new ArrayList<>();
                    if (pdfCursor != null && pdfCursor.getCount() >= 1) {
                        try {
                            int idColumn = pdfCursor.getColumnIndexOrThrow("_id");
                            int nameColumn = pdfCursor.getColumnIndexOrThrow("_display_name");
                            while (pdfCursor.moveToNext()) {
                                Uri uri = ContentUris.withAppendedId(pdfUri, pdfCursor.getInt(idColumn));
                                String name = pdfCursor.getString(nameColumn);
                                downloadItems.add(new MediaItem(name, uri));
                            }
                        } catch (Exception e) {
                            Log.e("FileHelper30", "listMedia->error on iterating the results: ", e);
                        } finally {
                            try {
                                pdfCursor.close();
                            } catch (Exception e) {}
                        }
                    } else if (pdfCursor != null) {
                        try {
                            pdfCursor.close();
                        } catch (Exception e) {}
                    }
                    int mediaSize = mediaItems.size();
                    int downloadSize = downloadItems.size();
                    Log.d("GalleryContent", "-> " + (mediaSize + downloadSize) + " items found.");
                    entries.addAll(mediaItems);
                    entries.addAll(downloadItems);
                }
                // The map is keyed by name and filled in the order the sources were added: app
                // directory, private directory, images, PDFs. Example: if a.png is listed in the
                // app directory and again in the media store, the app directory entry is kept and
                // the second one is only logged.
                Map<String, MediaItem> nameMap = new HashMap<>();
                Iterator<MediaItem> iterator = entries.iterator();
                // Build map to eliminate items with duplicate names
                while (iterator.hasNext()) {
                    MediaItem entry = iterator.next();
                    if (nameMap.containsKey(entry.name)) {
                        Log.d("GalleryContent", "Skip item for map->item: " + entry);
                    } else {
                        nameMap.put(entry.name, entry);
                    }
                }
                List<MediaItem> mapItems = new ArrayList<>(nameMap.values());
                // HashMap values come back in no defined order, so the sort sets the order;
                // reversing then gives the opposite of the comparator's order.
                Collections.sort(mapItems,GalleryComparator.INSTANCE);
                Collections.reverse(mapItems);
                historyManager.pending.addAll(mapItems);
                // Called once pending is filled, which is the same order the other writers of
                // pending follow, and before items is read for logging.
                historyManager.rebuildItems();
                // log items
                for (MediaItem2 item : historyManager.items) {
                    Log.d("GalleryContent", "\t" + item);
                }
                // Without an adapter nothing is posted; otherwise the refresh reaches the adapter
                // as a type 1 task on the gallery list.
                if (galleryActivity.adapter != null) {
                    galleryActivity.galleryList.post(new GalleryLoadTask(galleryActivity,1));
                }
                break;
            default:
                //刷新 RecyclerView
                activity.adapter.notifyDataSetChanged();
                break;
        }

    }
}
