/*
 * Drives MainActivity under Robolectric the way a user would: each test resets the shared static
 * ItemConfig, draws one stroke by dispatching touch events to the drawing view, and starts save or
 * share by calling onOptionsItemSelected with items of the static options menu. The app finishes
 * that work on its own threads, so tests either wait through TestSupport.waitFor or idle the main
 * looper before reading results. Results are read back through the ContentResolver (MediaStore
 * rows and their bytes), the cache directory and the intents the activity started. PDF pixels come
 * from decoding the image that the PdfDocument shadow writes. Because itemConfig and
 * canvasController are static, setUp has to restore every field the assertions rely on.
 */
package com.aw.mandalaapp;

import static com.aw.mandalaapp.TestSupport.idle;
import static com.aw.mandalaapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import app.canvas.CanvasController;
import app.color.FileHelper;
import app.color.PdfExporter;
import app.drawing.ItemConfig;
import app.drawing.Stroke;
import app.events.StoragePermissions;
import app.events.TaskResultHandler;
import app.export.TaskResult;
import app.media.MediaItem;

/**
 * Save and share, through MainActivity's menu items: a black stroke on white is drawn with real
 * touches, then the saved MediaStore entries, shared files and started intents are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    /**
     * MediaStore collection on the primary external volume where saved PNGs and PDF thumbnails are
     * looked up.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.getContentUri("external_primary");
    /**
     * Downloads collection on the same volume, where saved PDFs are looked up.
     */
    private static final Uri DOWNLOADS = MediaStore.Downloads.getContentUri("external_primary");
    /**
     * Regex for the generated base name: 8 date digits, 9 time digits (HHmmssSSS), then _Mandoo.
     * For example, 20240102_030405006_Mandoo matches it.
     */
    private static final String STAMP = "\\d{8}_\\d{9}_Mandoo";
    /**
     * Static config shared by every test and the activity, so a value set in one test stays in the
     * next unless setUp overwrites it.
     */
    private final ItemConfig cfg = MainActivity.itemConfig;
    private ActivityController<MainActivity> ac;
    private MainActivity a;

    @Before
    public void setUp() {
        // Done before the activity is built, so the first share in this test resolves FileProvider
        // roots against this test's data dirs.
        TestSupport.clearFileProviderRoots();
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        a = ac.get();
        // With these off, only the one black stroke on white decides the pixels that assertDrawing
        // samples.
        cfg.mirrored = cfg.constrained = cfg.outlined = cfg.colorful = false;
        cfg.brushColors = new int[]{Color.BLACK};
        cfg.backgroundColor = Color.WHITE;
        a.resetDrawing();
        // The reset runs on the app's threads; axesDrawn set and actionBusy cleared mark it as
        // finished, so the touches that follow land on a ready canvas.
        waitFor(() -> a.drawingView.axesDrawn && !a.actionBusy);
    }

    @After
    public void tearDown() {
        ac.pause().stop().destroy();
    }

    @Test
    public void saveWritesPngShowsResultAndOpensIt() throws Exception {
        draw();
        menu(R.id.action_save);
        // The action dialog appears only after the background save has finished, so this is the
        // wait for the save.
        waitFor(() -> a.actionDialog.getVisibility() == View.VISIBLE);
        assertFalse(a.actionBusy);
        assertEquals(View.GONE, a.processDialog.getVisibility());
        assertTrue(cfg.itemSaved);
        Uri uri = find(IMAGES, "Pictures/Mandoo", STAMP + "\\.png");
        byte[] png = read(uri);
        // A PNG signature has the ASCII letters PNG at bytes 1 to 3, after a leading non-ASCII
        // byte.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        assertDrawing(BitmapFactory.decodeByteArray(png, 0, png.length));
        assertEquals(a.getString(R.string.txtFileSavedSuccessfully), text(R.id.lblStatus));
        assertEquals(View.VISIBLE, a.actionDialog.getButtonOpen().getVisibility());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        // Robolectric resolves no activity for an intent unless one is registered. This fake
        // viewer lets the ACTION_VIEW for the saved uri find a handler.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, viewer);
        a.actionDialog.getButtonOpen().performClick();
        // The intent the open button started, recorded by the activity's shadow.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(uri, opened.getData());
        // The tap goes to the dialog view itself, not to one of its buttons.
        a.actionDialog.performClick(); // a tap closes it
        idle();
        assertEquals(View.GONE, a.actionDialog.getVisibility());
    }

    @Test
    public void savePdfWritesDownloadAndThumbnail() throws Exception {
        draw();
        menu(R.id.action_save_pdf);
        waitFor(() -> a.actionDialog.getVisibility() == View.VISIBLE);
        assertFalse(a.actionBusy);
        Uri pdfUri = find(DOWNLOADS, "Download/Mandoo", STAMP + "\\.pdf");
        byte[] pdf = read(pdfUri);
        assertEquals("%PDF-", new String(pdf, 0, 5, StandardCharsets.US_ASCII));
        // The square canvas fills the A4 width, centred vertically; strokes are on it.
        float s = 595f / MainActivity.canvasController.getWidth();
        int top = (842 - 595) / 2;
        // Centre + 80 is the middle of the stroke drawn from 60 to 100, so it must be ink. Thirty
        // pixels below the centre no stroke passes, so that point must be paper.
        assertEquals(Color.BLACK, pdfPixel(pdf, Math.round((cfg.center.x + 80) * s), top + Math.round(cfg.center.y * s)));
        assertEquals(Color.WHITE, pdfPixel(pdf, Math.round(cfg.center.x * s), top + Math.round((cfg.center.y + 30) * s)));
        String name = cfg.currentItem.name;
        // The thumbnail name is built as a regex from the saved PDF's name. For example,
        // 20240102_030405006_Mandoo.pdf becomes 20240102_030405006_Mandoo_t\.png.
        byte[] thumb = read(find(IMAGES, "Pictures/Mandoo", name.replace(".pdf", "_t\\.png")));
        assertDrawing(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
        assertEquals(a.getString(R.string.txtFileSavedSuccessfully), text(R.id.lblStatus));
    }

    @Test
    public void failedPdfSaveFreesMenuHidesProgressAndToasts() throws Exception {
        a.actionBusy = true;
        a.processDialog.show();
        // onResult is called off the main thread, as a finishing task would call it. Joining makes
        // sure it has returned before idle() runs whatever it posted to the main looper.
        Thread task = new Thread(() -> new TaskResultHandler(a, 1).onResult(new TaskResult(null)));
        task.start();
        task.join();
        idle();
        assertFalse(a.actionBusy);
        assertEquals(View.GONE, a.processDialog.getVisibility());
        assertEquals(a.getString(R.string.errorFileSaveFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersCachedPngInChooser() throws Exception {
        draw();
        menu(R.id.action_share);
        assertFalse(a.actionBusy);
        // No waitFor is needed here: sent() idles the main looper before it reads the started
        // chooser.
        Uri uri = sent("image/png");
        // The uri's last path segment is the file name in the cache dir, so the shared file must
        // exist there.
        assertTrue(new File(a.getCacheDir(), uri.getLastPathSegment()).exists());
        byte[] png = read(uri);
        assertDrawing(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    @Test
    public void sharePdfNeedsStrokesThenOffersCachedPdf() throws Exception {
        // With nothing drawn, the PDF share must start no activity and must leave the menu free.
        menu(R.id.action_share_pdf);
        assertFalse(a.actionBusy);
        assertNull(shadowOf(a).getNextStartedActivity());
        draw();
        menu(R.id.action_share_pdf);
        waitFor(() -> !a.actionBusy && a.processDialog.getVisibility() == View.GONE);
        Uri uri = sent("application/pdf");
        assertTrue(new File(a.getCacheDir(), uri.getLastPathSegment()).exists());
        assertEquals("%PDF-", new String(read(uri), 0, 5, StandardCharsets.US_ASCII));
    }

    @Test
    public void writePermissionAnswerResumesSaveOrRefuses() throws Exception {
        // SDK 35 needs no write permission; on API 24-28 the Save request leaves code 2 pending.
        assertTrue(StoragePermissions.requestStoragePermission(a, 2));
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Marks a Save request as pending, so the permission answer below has something to resume
        // or refuse.
        StoragePermissions.storageRequestCode = 2;
        a.actionBusy = true;
        // A denial must free the menu and show a dialog instead of saving.
        a.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(a.actionBusy);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Drawn before the grant, so the save that resumes has a stroke for assertDrawing to find.
        draw();
        a.actionBusy = true;
        a.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> a.actionDialog.getVisibility() == View.VISIBLE);
        assertFalse(a.actionBusy);
        byte[] png = read(find(IMAGES, "Pictures/Mandoo", STAMP + "\\.png"));
        assertDrawing(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    @Test
    public void newFileNamesAreUniqueAndThumbnailsAreNameTPng() throws Exception {
        File dir = new File(a.getCacheDir(), "unique");
        dir.mkdirs();
        // Every name of the next three seconds is taken, so the counter must be appended.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.GERMAN);
        long now = System.currentTimeMillis();
        // Creates a file for every millisecond of the next three seconds, so each timestamp
        // createUniqueFile can take is already used. Only the counter suffix _1 can make its name
        // free.
        for (long t = now; t < now + 3000; t++) {
            new File(dir, format.format(new Date(t)) + "_Mandoo.png").createNewFile();
        }
        File file = FileHelper.createUniqueFile("png", dir);
        assertTrue(file.getName(), file.getName().matches(STAMP + "_1\\.png"));
        // The unique name is only reserved as a File: nothing is created on disk.
        assertFalse(file.exists());

        File pdf = new File(dir, "20240102_030405006_Mandoo.pdf");
        File thumb = FileHelper.thumbnailFile(pdf);
        assertEquals(new File(dir, "20240102_030405006_Mandoo_t.png"), thumb);
        // Only the last extension is replaced, so a.b.png becomes a.b_t.png and keeps its inner
        // dot.
        assertEquals("a.b_t.png", FileHelper.thumbnailFile(new File("a.b.png")).getName());
        assertEquals(thumb, new MediaItem(pdf.getName(), pdf).getThumbnailFile());
        // The filter tells thumbnails from saved items: it rejects a _t.png file and accepts the
        // PDF it belongs to.
        assertFalse(new FileHelper.NonThumbnailFilter().accept(thumb));
        assertTrue(new FileHelper.NonThumbnailFilter().accept(pdf));
    }

    @Test
    public void pdfPageIsA4WithTheSquareDrawingFittedToItsWidth() throws Exception {
        Bitmap image = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        PdfDocument document = PdfExporter.createPdf(new Stroke[0], 1000, image, Color.BLUE, 0, false);
        PdfDocument.PageInfo page = document.getPages().get(0);
        assertEquals(595, page.getPageWidth());
        assertEquals(842, page.getPageHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.writeTo(out);
        document.close();
        byte[] pdf = out.toByteArray();
        // 1000 model pixels scale to 595 points: rows 123 to 717, white above and below.
        assertEquals(Color.WHITE, pdfPixel(pdf, 297, 121));
        assertEquals(Color.RED, pdfPixel(pdf, 0, 123));
        // x 0 and 594 are the first and last point columns, which shows the drawing spans the
        // whole 595-point width.
        assertEquals(Color.RED, pdfPixel(pdf, 594, 717));
        assertEquals(Color.WHITE, pdfPixel(pdf, 297, 719));
    }

    private void menu(int id) {
        // Calls the handler directly with the item from the static options menu, so no menu has to
        // be opened.
        a.onOptionsItemSelected(MainActivity.optionsMenu.findItem(id));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A stroke from 60 to 100 px right of the centre, copied round it. */
    private void draw() {
        touch(MotionEvent.ACTION_DOWN, 60);
        // Ten moves, at 64, 68 and so on to 100, in 4 px steps.
        for (int x = 64; x <= 100; x += 4) touch(MotionEvent.ACTION_MOVE, x);
        touch(MotionEvent.ACTION_UP, 100);
        // Waits until the middle of the stroke is black on the final layer, which shows that the
        // stroke has been rendered and not just received.
        waitFor(() -> CanvasController.finalLayer.holder.getBitmap()
                .getPixel(Math.round(cfg.center.x + 80), Math.round(cfg.center.y)) == Color.BLACK);
    }

    private void touch(int action, float x) {
        PointF anchor = MainActivity.canvasController.anchor;
        long now = SystemClock.uptimeMillis();
        // Event coordinates are the model point plus the anchor offset, so the stroke lands x
        // pixels right of cfg.center in model space.
        a.drawingView.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cfg.center.x + x + anchor.x, cfg.center.y + anchor.y, 0));
    }

    /** The saved canvas: ink on the stroke, white paper at the centre. */
    private void assertDrawing(Bitmap b) {
        // Lets the same model points be sampled in a saved bitmap of any size. For example, a 2000
        // px image of a 1000 px canvas gives s = 2.
        float s = b.getWidth() / (float) MainActivity.canvasController.getWidth();
        assertEquals(Color.BLACK, b.getPixel(Math.round((cfg.center.x + 80) * s), Math.round(cfg.center.y * s)));
        assertEquals(Color.WHITE, b.getPixel(Math.round(cfg.center.x * s), Math.round((cfg.center.y + 30) * s)));
    }

    /** The stream of the started chooser's ACTION_SEND, with its type prefix and read grant checked. */
    private Uri sent(String type) {
        idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // startsWith accepts a type with extra parameters after the expected prefix.
        assertTrue(send.getType(), send.getType().startsWith(type));
        // Without this flag the receiving app could not open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The FileProvider authority: the shared file is served from the app's provider, not from
        // MediaStore.
        assertEquals("com.aw.mandalaapp.provider", uri.getAuthority());
        return uri;
    }

    /** The one entry under relativePath whose display name matches. */
    private Uri find(Uri collection, String relativePath, String nameRegex) {
        ContentResolver resolver = a.getContentResolver();
        Uri found = null;
        // All rows of the collection are queried and then filtered in Java, with a regex on the
        // display name and a prefix on the path.
        try (Cursor c = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            while (c.moveToNext()) {
                // A prefix test, because RELATIVE_PATH is stored with a trailing slash, such as
                // Pictures/Mandoo/.
                if (c.getString(1).matches(nameRegex) && c.getString(2).startsWith(relativePath)) {
                    // A second match fails the test, so a save must write exactly one entry.
                    assertNull("one entry", found);
                    // The content uri of a MediaStore row is the collection uri with its _ID
                    // appended.
                    found = Uri.withAppendedPath(collection, String.valueOf(c.getLong(0)));
                }
            }
        }
        assertNotNull(nameRegex, found);
        return found;
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** A pixel of the first page image of a PDF (RGB, Flate, rows top down). */
    private static int pdfPixel(byte[] pdf, int x, int y) throws Exception {
        // Finds the first image XObject as the PdfDocument shadow lays it out: its /Width, and its
        // /Length just before the stream keyword. DOTALL lets the lazy gap cross line breaks, and
        // the match ends where the compressed data begins.
        Matcher m = Pattern.compile("/Width (\\d+) /Height \\d+ .*?/Length (\\d+) >>\nstream\n", Pattern.DOTALL)
                .matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        assertTrue(m.find());
        int w = Integer.parseInt(m.group(1));
        byte[] rgb;
        // Inflates exactly /Length bytes, starting at the first byte of the stream data.
        try (InputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(pdf, m.end(), Integer.parseInt(m.group(2))))) {
            rgb = in.readAllBytes();
        }
        // Three bytes per pixel, row by row. For example, w = 595, x = 297 and y = 121 give (121 *
        // 595 + 297) * 3 = 216876.
        int i = (y * w + x) * 3;
        return Color.rgb(rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff);
    }
}
