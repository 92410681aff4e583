/*
 * Renders strokes, optionally over a background bitmap, into a PDF via PdfExporter, writes it out,
 * then notifies listeners with the saved MediaItem or an empty result. The mode field, fixed by
 * which constructor was used, picks the destination. Mode 0 uses the Context: on scoped storage it
 * saves through the MediaStore downloads collection, otherwise into a picture directory. Mode 1
 * writes into a caller-given directory. Each path that creates the PdfDocument closes it before
 * notifying, and each run notifies once.
 */
package app.export;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import app.canvas.BitmapHolder;
import app.color.FileHelper;
import app.color.MediaStoreHelper;
import app.color.PdfExporter;
import app.drawing.Stroke;
import app.drawing.VersionCheck;
import app.media.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SavePdfTask extends ListenerThread {
    /**
     * Holds a Context in mode 0 and a File in mode 1; run casts it according to mode, so the two
     * must stay paired.
     */
    public final Object target;
    public final BitmapHolder bitmap;
    public final int width, height, dpi;
    public final boolean keepAspect;
    public final Stroke[] pages;
    /**
     * 0 == save via the context (MediaStore or pictures directory), 1 == save into the given directory
     */
    public final int mode;

    /**
     * Mode 0 constructor: the Context decides the storage location at run time.
     */
    public SavePdfTask(final Context context,
                       final int dpi,
                       final BitmapHolder bitmap,
                       final int width,
                       final int height,
                       final boolean keepAspect,
                       final Stroke[] pages) {
        super();
        this.mode = 0;
        this.target = context;

        this.bitmap = bitmap;
        this.width = width;
        this.height = height;

        this.dpi = dpi;

        this.keepAspect = keepAspect;
        this.pages = pages;
    }

    /**
     * Mode 1 constructor: the PDF goes into targetDir with no MediaStore involvement.
     */
    public SavePdfTask(final int dpi,
                       final BitmapHolder bitmap,
                       final int width,
                       final int height,
                       final File targetDir,
                       final boolean keepAspect,
                       final Stroke[] pages) {
        super();
        this.mode = 1;
        this.target = targetDir;

        this.bitmap = bitmap;
        this.width = width;
        this.height = height;

        this.dpi = dpi;

        this.keepAspect = keepAspect;
        this.pages = pages;
    }

    @Override
    public void run() {
        TaskResult result = null;
        String realFileName = null;
        switch (mode) {
            case 0 -> {

                // Only a null page array stops mode 0 early; an empty array still builds a PDF,
                // unlike mode 1.
                if (pages == null) {
                    notifyListeners(new TaskResult(null));
                    return;
                }

                // A missing holder means no background bitmap; PdfExporter receives null.
                final Bitmap usedBitmap = (bitmap == null) ? null : bitmap.getBitmap();
                final PdfDocument document = PdfExporter.createPdf(pages, dpi, usedBitmap, width, height, keepAspect);

                boolean success = false;
                if (VersionCheck.isScopedStorage()) {
                    final Context context = (Context) target;
                    Log.d("SavePdfTask", "FileHelper30.savePdf");
                    String date = null;
                    final String appName = "Mandoo";
                    // Millisecond timestamp pattern; the fixed locale keeps the digits independent
                    // of the device language. If formatting throws, the name falls back to the
                    // word default.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.GERMAN);
                    try {
                        date = format.format(new Date());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    date = (date == null) ? "default" : date;
                    final String extension = "pdf";
                    // Name is timestamp, underscore, the app label and the pdf extension.
                    final String displayName = date + "_" + appName + "." + extension;


                    // EXPLAIN Write data by MediaStore API to an external storage
                    ContentValues values = MediaStoreHelper.createContentValues(displayName, "application/pdf", MediaStoreHelper.downloadsRelativePath, true);
                    // EXPLAIN Injects the correct metadata into the record
                    values.put(MediaStore.Downloads.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = null;
                    FileOutputStream stream = null;
                    MediaItem savedItem = null;

                    try {
                        // insert returns null when the provider cannot create the row; that is
                        // turned into an exception so the shared catch handles it.
                        uri = resolver.insert(MediaStoreHelper.downloadsUri, values);

                        if (uri == null) {
                            throw new IOException("Failed to create new MediaStore record.");
                        }

                        // The record's IS_PENDING flag is cleared only after the bytes below are
                        // written.
                        ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w");

                        // Closing this stream closes the parcel descriptor as well.
                        stream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);

                        document.writeTo(stream);

                        // Clearing first means the update changes only IS_PENDING, not the name,
                        // type or dates set at insert.
                        values.clear();
                        values.put(MediaStore.Images.Media.IS_PENDING, false);
                        resolver.update(uri, values, null, null);
                        // savedItem stays null on any failure, so listeners then get a TaskResult
                        // with a null item.
                        savedItem = new MediaItem(displayName, uri);
                    } catch (Exception e) {
                        Log.e("FILE_HELPER", "savePdf", e);
                        // The row is removed if insert succeeded but a later step failed, so a
                        // half-written entry isn't left listed.
                        if (uri != null) {
                            // Don't leave an orphan entry in the MediaStore
                            resolver.delete(uri, null, null);
                        }
                    } finally {
                        // stream is null if the failure happened before it was opened; closing it
                        // also closes the descriptor.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    result = new TaskResult(savedItem);
                } else {
                    final Context context = (Context) target;

                    File storageDir = null;

                    // Same directory choice as image saving: app-private pictures folder or the
                    // helper's shared storage directory.
                    if (VersionCheck.usePrivateStorage()) {
                        storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    } else {
                        storageDir = FileHelper.getStorageDirectory();
                    }

                    // A null file skips writing and success stays false, giving an empty result.
                    final File file = FileHelper.createUniqueFile("pdf", storageDir);
                    Log.d("SavePdfTask", "FileHelper.savePdf->file: " + file);
                    if (file != null) {
                        // real save-> no scoped storage
                        FileOutputStream stream = null;
                        try {
                            Log.d("FileHelper", "Writing file \"" + file + "\" to directory \"" + file.getParent() + "\"...");
                            stream = new FileOutputStream(file);
                            document.writeTo(stream);
                            Log.d("FileHelper", "... done.");
                            // success is set only after writeTo returns, before the media scan.
                            success = true;
                            // EXPLAIN the android api recognizes the file now.
                            FileHelper.scanMediaFile(context, file);
                        } catch (IOException e) {
                            Log.e("FileHelper", "Error writing file \"" + file + "\" to directory \"" + file.getParent() + "\"", e);
                            success = false;
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // file is non-null here because success is only set inside the file != null
                    // block.
                    if (success) {
                        String fileName = file.getName();
                        result = new TaskResult(new MediaItem(fileName, file));
                    } else {
                        result = new TaskResult(null);
                    }
                }

                // Closed on both storage branches, after writing, just before listeners run.
                document.close();
                notifyListeners(result);
            }
            case 1 -> {

                // Mode 1 also rejects an empty page array.
                if (pages == null || pages.length < 1) {
                    notifyListeners(new TaskResult(null));
                    return;
                }

                final Bitmap usedBitmap = (bitmap == null) ? null : bitmap.getBitmap();
                final PdfDocument document = PdfExporter.createPdf(pages, dpi, usedBitmap, width, height, keepAspect);

                boolean success = false;
                final File targetDirectory = (File) target;
                // Unique name inside the given directory; a null result skips writing.
                final File file = FileHelper.createUniqueFile("pdf", targetDirectory);

                if (file != null) {
                    // real save-> no scoped storage
                    FileOutputStream stream = null;
                    try {
                        // createNewFile returns false if the file already exists, in which case
                        // nothing is written and success stays false.
                        boolean fileCreated = file.createNewFile();
                        if (fileCreated) {
                            stream = new FileOutputStream(file);
                            document.writeTo(stream);
                            success = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Document closed whatever the outcome, before listeners run.
                document.close();
                if (success) {
                    realFileName = file.getName();
                }
                // The item is built even on failure; realFileName is then null, while file may be
                // non-null.
                result = new TaskResult(new MediaItem(realFileName, file));
                notifyListeners(result);
            }
        }
    }
}
