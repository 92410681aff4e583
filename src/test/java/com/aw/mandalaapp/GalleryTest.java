/*
 * Robolectric tests for the gallery: media is saved into MediaStore or the app's storage folder
 * the same way the app saves it, GalleryActivity is opened, and the grid's headers, order,
 * thumbnails, selection, deletion, sharing and navigation are checked. Each test starts with a new
 * HistoryManager singleton and selectionMode 1. Every activity a test builds goes through keep, so
 * close can tear it down and then empty the storage folder. open waits twice: first until the load
 * has filled HistoryManager's items with their positions, then until the RecyclerView has laid out
 * that many cells. Most assertions reach cells through holder, so they depend on that wait.
 * Selection state is read back as a string of 0s and 1s, one digit per list entry, headers
 * included.
 */
package com.aw.mandalaapp;

import static com.aw.mandalaapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.color.FileHelper;
import app.color.MediaStoreHelper;
import app.drawing.HistoryManager;
import app.gallery.GalleryAdapter;
import app.gallery.GalleryViewHolder;
import app.media.HeaderItem;
import app.media.MediaItem;
import app.media.MediaItem2;
import app.util.BundleColors;

/** The gallery (issue 6): items saved the way the app saves them, shown, selected and acted on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class GalleryTest {

    /**
     * The Robolectric application, used for MediaStore inserts, package manager setup and gallery
     * intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller built through keep, in build order, so close can destroy each one;
     * result removes the filter screen's controller itself once that screen has finished.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void reset() {
        // Dropping the singleton makes the next getInstance build a fresh manager, so entries
        // loaded by an earlier test cannot change this test's counts.
        HistoryManager.instance = null;
        // The field is static, so a value left by an earlier test would otherwise carry over into
        // this one.
        GalleryAdapter.selectionMode = 1;
    }

    @After
    public void close() {
        // Walks the lifecycle down in the order Android uses, so each activity gets its pause,
        // stop and destroy callbacks.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        // the app's folder is fixed once per test JVM, unlike MediaStore
        File[] files = FileHelper.getStorageDirectory().listFiles();
        // listFiles returns null when the directory does not exist, so that case falls back to an
        // empty array; clearing the folder keeps one test's files out of the next test's grid.
        for (File f : files == null ? new File[0] : files) f.delete();
    }

    /** The app's "<time stamp>_Mandoo.ext" for noon plus minute minutes, daysAgo days back. */
    private static String name(int daysAgo, int minute, String ext) {
        // Uses the default time zone and the current date; seconds and milliseconds are left at
        // the current time, so each name is unique to its call.
        Calendar c = Calendar.getInstance();
        // Anchoring the time at noon keeps the name on the intended day for every minute value the
        // tests pass (0 to 23). It also means a negative daysAgo gives a future day, which the
        // tests use.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, minute);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // For example, name(1, 5, "png") gives yesterday's date, an underscore, then 1205 followed
        // by the current seconds and milliseconds, then "_Mandoo.png". The gallery reads the day
        // from this time stamp.
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH).format(c.getTime()) + "_Mandoo." + ext;
    }

    private static Bitmap solid(int color) {
        // A 60 by 40 bitmap of one colour, so thumbnailColor's centre sample equals the colour
        // whatever scaling the cell applies.
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private Uri savePng(String name, int color) {
        return MediaStoreHelper.saveBitmapToMediaStore(context, solid(color), name);
    }

    /** A PDF under Download/Mandoo and its "_t.png" thumbnail, as the PDF export stores them. */
    private Uri savePdf(String name, int thumbnailColor) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // The entry is inserted into the downloads collection under the downloads relative path
        // with the PDF MIME type, so the gallery lists it alongside the images.
        ContentValues values = MediaStoreHelper.createContentValues(name, "application/pdf",
                MediaStoreHelper.downloadsRelativePath, false);
        Uri uri = resolver.insert(MediaStoreHelper.downloadsUri, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Only a minimal PDF header and end marker are written; the grid shows the separate
            // thumbnail, not the document's content.
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        // The thumbnail's name comes from FileHelper.thumbnailFile applied to the PDF's name. It
        // is saved as an ordinary PNG, and the tests later check its colour in the PDF's cell and
        // that deleting the PDF removes it.
        savePng(FileHelper.thumbnailFile(new File(name)).getName(), thumbnailColor);
        return uri;
    }

    private <T extends Activity> T keep(ActivityController<T> c) {
        controllers.add(c);
        return c.get();
    }

    /** Opens the gallery; waits for the load task's count entries and the grid's layout. */
    private GalleryActivity open(Intent intent, int count) {
        // setup drives the activity through create, start and resume, so the load begins before
        // the waits below.
        GalleryActivity a = keep(Robolectric.buildActivity(GalleryActivity.class, intent).setup());
        // The list is read once and polled. Checking the last entry's position ends the wait only
        // when the list is complete and indexed, not merely long enough. With count 0 only the
        // size can be checked.
        List<MediaItem2> items = HistoryManager.getInstance().items;
        waitFor(() -> items.size() == count && (count == 0 || items.get(count - 1).position == count - 1));
        // Waits until the adapter has count entries, at least one cell is attached, and no adapter
        // update or layout is pending. Only then does holder return views bound to their final
        // positions.
        waitFor(() -> a.adapter.getItemCount() == count && (count == 0 || a.galleryList.getChildCount() > 0)
                && !a.galleryList.hasPendingAdapterUpdates() && !a.galleryList.isLayoutRequested());
        return a;
    }

    private GalleryActivity open(int count) {
        return open(new Intent(context, GalleryActivity.class), count);
    }

    private static GalleryViewHolder holder(GalleryActivity a, int position) {
        return a.getViewHolder(position);
    }

    private static void click(GalleryActivity a, int position) {
        holder(a, position).root.performClick();
        // The click's follow-up work is posted to the main looper; idling runs it before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int thumbnailColor(GalleryActivity a, int position) {
        GalleryViewHolder h = holder(a, position);
        // Thumbnails arrive asynchronously, so this polls until the cell's drawable holds a bitmap
        // before reading it.
        waitFor(() -> h.contentImage.getDrawable() != null && ((BitmapDrawable) h.contentImage.getDrawable()).getBitmap() != null);
        Bitmap b = ((BitmapDrawable) h.contentImage.getDrawable()).getBitmap();
        // The centre pixel is used because edges of a scaled or cropped thumbnail could blend with
        // other content.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static List<String> names(List<MediaItem2> items) {
        List<String> names = new ArrayList<>();
        // Headers become "H", so expected lists read like the grid itself, for example H, b, a, H,
        // c.
        for (MediaItem2 item : items) names.add(item instanceof HeaderItem ? "H" : item.name);
        return names;
    }

    private static String selected() {
        StringBuilder s = new StringBuilder();
        // For example "010" means only the second of three entries is selected.
        for (MediaItem2 item : HistoryManager.getInstance().items) s.append(item.selected ? 1 : 0);
        return s.toString();
    }

    // Job 1: the drawing screen's gallery button opens the grid, newest first, one header a day.
    @Test
    public void galleryButtonOpensSavedItemsByDayWithThumbnails() throws Exception {
        MainActivity main = keep(Robolectric.buildActivity(MainActivity.class).setup());
        main.findViewById(R.id.btnGallery).performClick();
        // Robolectric records the intent instead of starting the gallery, so the test builds the
        // gallery from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        // Storage is empty at this point, so the gallery opens with no entries at all, not even a
        // header.
        assertEquals(0, open(intent, 0).adapter.getItemCount());

        // a and b are today, with b five minutes later; c is yesterday; d is a PDF from five days
        // back. Newest first, with one header per day, this gives H b a H c H d, which is 7
        // entries.
        String a = name(0, 0, "png"), b = name(0, 5, "png"), c = name(1, 0, "png"), d = name(5, 0, "pdf");
        savePng(a, Color.RED);
        savePng(b, Color.GREEN);
        savePng(c, Color.BLUE);
        savePdf(d, Color.YELLOW);
        GalleryActivity g = open(intent, 7);
        assertEquals(List.of("H", b, a, "H", c, "H", d), names(HistoryManager.getInstance().items));

        assertEquals("Today", holder(g, 0).headerText.getText().toString());
        assertEquals("Yesterday", holder(g, 3).headerText.getText().toString());
        String older = holder(g, 5).headerText.getText().toString();
        // A day older than yesterday gets some other non-empty label; its exact format is not
        // asserted.
        assertFalse(older.isEmpty() || older.equals("Today") || older.equals("Yesterday"));

        // three columns: today's two items share a row, each a third of the list wide
        View first = holder(g, 1).root, second = holder(g, 2).root;
        assertEquals(first.getTop(), second.getTop());
        // Consecutive cells in a row are offset by the integer third of the list's width, which
        // shows the grid has three columns.
        assertEquals(g.galleryList.getWidth() / 3, second.getLeft() - first.getLeft());

        assertEquals(Color.GREEN, thumbnailColor(g, 1));
        assertEquals(Color.RED, thumbnailColor(g, 2));
        assertEquals(Color.BLUE, thumbnailColor(g, 4));
        // The PDF's cell shows the yellow thumbnail saved next to it.
        assertEquals(Color.YELLOW, thumbnailColor(g, 6));
        assertEquals(View.VISIBLE, holder(g, 6).addInfoText.getVisibility());
    }

    // Job 2: long press starts the selection, taps toggle, clear / Back / Up leave it.
    @Test
    public void longPressSelectsAndClearBackAndUpLeaveSelection() {
        savePng(name(0, 0, "png"), Color.RED);
        savePng(name(0, 1, "png"), Color.GREEN);
        // One header and two items; newest first, so position 1 is the minute-1 image and position
        // 2 the minute-0 image.
        GalleryActivity g = open(3);
        assertFalse(g.shareItem.isVisible());

        // The long press reports it was handled and selects just that entry. The header stays 0
        // because only one of its day's two items is selected.
        assertTrue(holder(g, 1).root.performLongClick());
        assertEquals("010", selected());
        assertTrue(g.clearItem.isVisible() && g.deleteItem.isVisible() && g.shareItem.isVisible());
        assertEquals(View.VISIBLE, holder(g, 1).checkButton.getVisibility());
        assertEquals(View.VISIBLE, holder(g, 2).checkFrame.getVisibility());

        // In selection mode taps toggle: position 2 is selected, then position 1 is deselected,
        // leaving only the last entry set.
        click(g, 2);
        click(g, 1);
        assertEquals("001", selected());

        // Clearing deselects everything, hides the share action and removes the check frames from
        // the cells.
        g.onOptionsItemSelected(g.clearItem);
        assertEquals(0, HistoryManager.getInstance().getActiveItems().size());
        assertFalse(g.shareItem.isVisible());
        assertEquals(View.GONE, holder(g, 2).checkFrame.getVisibility());
        // back in browse mode a tap opens the item instead of selecting it
        click(g, 1);
        assertEquals("000", selected());
        // A tap outside selection mode starts an activity for a result instead of toggling
        // selection.
        assertNotNull(shadowOf(g).getNextStartedActivityForResult());

        holder(g, 2).root.performLongClick();
        // Back with a selection clears it and leaves the gallery open; a second Back is not
        // exercised here.
        g.onBackPressed();
        assertEquals(0, HistoryManager.getInstance().getActiveItems().size());
        assertFalse(g.isFinishing());

        // Up (the toolbar's navigation button) clears a selection, then closes the gallery
        View up = null;
        // The toolbar's navigation button is found as its ImageButton child; if there were
        // several, the last one would win.
        for (int i = 0; i < g.toolbar.getChildCount(); i++) if (g.toolbar.getChildAt(i) instanceof ImageButton) up = g.toolbar.getChildAt(i);
        holder(g, 2).root.performLongClick();
        // The first Up only clears the selection; the second Up below finishes the activity.
        up.performClick();
        assertEquals(0, HistoryManager.getInstance().getActiveItems().size());
        assertFalse(g.isFinishing());
        up.performClick();
        assertTrue(g.isFinishing());
    }

    // Job 3: delete with the count in the message; entries, PDF thumbnails and cells go.
    @Test
    public void deleteConfirmedRemovesEntriesAndCellsAndReportsFailure() throws Exception {
        String pdf = name(0, 0, "pdf"), x = name(0, 1, "png"), y = name(0, 2, "png");
        savePdf(pdf, Color.YELLOW);
        savePng(x, Color.RED);
        savePng(y, Color.GREEN);
        // This file goes straight into the app's storage folder, not MediaStore, and is dated
        // yesterday, so it sits under a second header.
        File z = FileHelper.saveBitmap(context, solid(Color.BLUE),
                new File(FileHelper.getStorageDirectory(), name(1, 0, "png")), 100);
        GalleryActivity g = open(6); // H y x pdf H z

        // Selects x at position 2, then adds the PDF at position 3 by tapping it.
        holder(g, 2).root.performLongClick();
        click(g, 3);
        g.onOptionsItemSelected(g.deleteItem);
        assertEquals(View.VISIBLE, g.confirmation.getVisibility());
        // With two entries selected the confirmation message carries the count in parentheses.
        assertEquals(g.getString(R.string.txtConfirmDeletion) + " (2)", g.confirmation.txtMessage.getText().toString());
        // Tapping the message panel confirms the deletion.
        g.confirmation.panMessage.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, g.confirmation.getVisibility());
        // x, the PDF and the header rows are rebuilt; with both selected items gone, today's day
        // keeps only y.
        assertEquals(List.of("H", y, "H", z.getName()), names(HistoryManager.getInstance().items));
        waitFor(() -> g.galleryList.getChildCount() == 4);
        assertEquals(y, holder(g, 1).mediaItem.name);
        assertEquals(z.getName(), holder(g, 3).mediaItem.name);
        assertNull(MediaStoreHelper.findMediaItem(context, x));
        // The PDF's thumbnail is removed from MediaStore along with the PDF itself.
        assertNull(MediaStoreHelper.findMediaItem(context, FileHelper.thumbnailFile(new File(pdf)).getName()));
        // A successful deletion shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        // the file went missing behind the gallery's back: the deletion fails and says so
        holder(g, 3).root.performLongClick();
        // The file is removed behind the gallery's back, so the gallery's own delete of it must
        // fail.
        assertTrue(z.delete());
        g.onOptionsItemSelected(g.deleteItem);
        // With a single item selected the message has no count suffix.
        assertEquals(g.getString(R.string.txtConfirmDeletion), g.confirmation.txtMessage.getText().toString());
        g.confirmation.panMessage.performClick();
        // The failure is reported with a toast, and the selection is still cleared, header
        // included.
        assertEquals(g.getString(R.string.errorDeletionFailed), ShadowToast.getTextOfLatestToast());
        assertEquals("0000", selected());
    }

    // Job 4: share sends one ACTION_SEND_MULTIPLE with the items' uris and their MIME type.
    @Test
    public void shareSendsSelectedUrisWithTheirMimeType() {
        // Three images at minutes 0, 1 and 2 give H, minute 2, b, a; positions 2 and 3 are
        // therefore b and a.
        Uri a = savePng(name(0, 0, "png"), Color.RED), b = savePng(name(0, 1, "png"), Color.GREEN);
        savePng(name(0, 2, "png"), Color.BLUE);
        GalleryActivity g = open(4);
        holder(g, 2).root.performLongClick();
        click(g, 3);
        // Sharing must hand off without blocking, so the menu call has to return within one
        // second.
        long start = System.currentTimeMillis();
        g.onOptionsItemSelected(g.shareItem);
        assertTrue("the UI thread does not wait", System.currentTimeMillis() - start < 1000);

        // The send intent is recorded on the application's shadow rather than the activity's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("image/png", sent.getType());
        // The streams follow grid order, b before a, not the order the images were saved.
        assertEquals(List.of(b, a), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // Advancing the main looper's clock by two seconds lets delayed work run, after which the
        // selection is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0000", selected());
    }

    // Job 5: a PNG opens the filter screen with the item, a PDF an external viewer.
    @Test
    public void tapOpensPngInFilterScreenAndPdfInViewer() throws Exception {
        // The PNG at minute 1 is newer than the PDF at minute 0, so the PNG is at position 1 and
        // the PDF at position 2.
        String png = name(0, 1, "png");
        Uri pngUri = savePng(png, Color.RED);
        Uri pdfUri = savePdf(name(0, 0, "pdf"), Color.YELLOW);
        // Registering a handler for this exact data and type lets the gallery's view intent for
        // the PDF resolve.
        ResolveInfo viewer = new ResolveInfo(); // an installed PDF viewer
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = viewer.activityInfo.name = "pdf.viewer";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(pdfUri, "application/pdf"), viewer);
        GalleryActivity g = open(3);

        click(g, 1);
        Intent filter = filter(g);
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The tapped item travels in the intent and is read back through BundleColors.getItem.
        MediaItem item = BundleColors.getItem(filter);
        assertEquals(png, item.name);
        assertEquals(pngUri, item.uri);
        // The cell's image carries the transition name used for the shared-element transition into
        // the filter screen.
        assertEquals("transition_image", holder(g, 1).contentImage.getTransitionName());

        click(g, 2);
        Intent started = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(pdfUri, started.getData());
        assertEquals("application/pdf", started.getType());
    }

    // Job 6: the filter screen's result (ActivityResultHandler kind 0) updates the grid.
    @Test
    public void returnFromFilterScreenScrollsRemovesOrInserts() {
        // Twenty-four images on the same day give one header plus 24 items, so the grid is longer
        // than one screen.
        for (int i = 0; i < 24; i++) savePng(name(0, i, "png"), Color.GRAY);
        GalleryActivity g = open(25);
        // The gallery was the first activity passed to keep, so its controller is entry 0.
        ActivityController<GalleryActivity> gc = (ActivityController<GalleryActivity>) controllers.get(0);
        // Entry 1 is the newest image, the one tapped below.
        String tapped = HistoryManager.getInstance().items.get(1).name;

        // back without changes: the grid scrolls to the item again
        click(g, 1);
        FilterActivity f = filterScreen(gc);
        f.onBackPressed();
        // result scrolls to the end first, so position 1 has to scroll back into view after the
        // return.
        result(gc, f, 24);
        waitFor(() -> g.getVisibleItemRange()[0] <= 1);

        // deleted on the filter screen: the item leaves the grid
        click(g, 1);
        f = filterScreen(gc);
        f.onChange(f.generalActionView, 0);
        result(gc, f, 0);
        // One entry fewer: the header plus 23 images.
        assertEquals(24, HistoryManager.getInstance().items.size());
        assertFalse(names(HistoryManager.getInstance().items).contains(tapped));
        waitFor(() -> !tapped.equals(holder(g, 1).mediaItem.name));

        // saved as a new image of another day: a header and the item appear at the top
        click(g, 1);
        f = filterScreen(gc);
        // A daysAgo of -1 gives tomorrow, a day newer than every other entry, so it must lead the
        // list under its own header.
        String saved = name(-1, 0, "png");
        savePng(saved, Color.RED);
        // The filter screen is handed the newly saved media item before it finishes, and result
        // delivers that outcome to the gallery.
        BundleColors.processImage(f, MediaStoreHelper.findMediaItem(context, saved), 4, false);
        result(gc, f, 0);
        // The new day's header and item come first, followed by today's header.
        assertEquals(List.of("H", saved, "H"), names(HistoryManager.getInstance().items).subList(0, 3));
        waitFor(() -> holder(g, 1) != null && saved.equals(holder(g, 1).mediaItem.name));
    }

    private FilterActivity filterScreen(ActivityController<GalleryActivity> gc) {
        // peek leaves the recorded intent in place, so filter(g) in result can still consume it
        // for receiveResult.
        Intent intent = shadowOf(gc.get()).peekNextStartedActivityForResult().intent;
        // Pausing and stopping the gallery mirrors it going behind the filter screen.
        gc.pause().stop();
        return keep(Robolectric.buildActivity(FilterActivity.class, intent).setup());
    }

    private static Intent filter(GalleryActivity g) {
        // Consumes the next recorded activity-for-result request; this is the intent the result is
        // matched against.
        return shadowOf(g).getNextStartedActivityForResult().intent;
    }

    /** The finished filter screen's result goes back to the gallery, which comes to the front. */
    private void result(ActivityController<GalleryActivity> gc, FilterActivity f, int scrollTo) {
        // The filter screen must already have finished, or no result would exist to deliver.
        assertTrue(f.isFinishing());
        // The filter screen's controller is the last one kept; it is destroyed here and removed so
        // close does not destroy it again.
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        GalleryActivity g = gc.get();
        // The result arrives after restart but before resume, the order in which Android delivers
        // results to a returning activity.
        gc.restart();
        g.galleryList.scrollToPosition(scrollTo);
        // Waits until the last visible position has reached scrollTo, so the scroll has actually
        // happened before the result comes in.
        waitFor(() -> g.getVisibleItemRange()[1] >= scrollTo);
        shadowOf(g).receiveResult(filter(g), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        gc.resume();
        // Runs whatever the result and resume posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Rule: the day comes from the name's time stamp; one header leads each day's run.
    @Test
    public void eachDayGetsOneHeaderAndItemsTheirIndexes() {
        HistoryManager h = HistoryManager.getInstance();
        // The first two names share a day, the third is the day before, and "picture.png" has no
        // time stamp.
        for (String n : new String[]{"20240102_100000000_Mandoo.png", "20240102_090000000_Mandoo.pdf",
                "20240101_235959999_Mandoo.png", "picture.png"}) {
            h.pending.add(new MediaItem(n, new File(n)));
        }
        // The items are built from pending directly, without opening the gallery.
        h.rebuildItems();
        // Three headers plus four items.
        assertEquals(7, h.items.size());
        // Headers take the day of the item that follows them. A name without a time stamp falls
        // under the "_" day, which still gets its own header.
        String[] days = {"20240102", "20240102", "20240102", "20240101", "20240101", "_", "_"};
        // Each header has the same media index as the first item after it, and items count 0 to 3
        // in media order.
        int[] mediaIndexes = {0, 0, 1, 2, 2, 3, 3};
        for (int i = 0; i < 7; i++) {
            MediaItem2 item = h.items.get(i);
            assertEquals(i == 0 || i == 3 || i == 5, item instanceof HeaderItem);
            assertEquals(days[i], item.day);
            assertEquals(i, item.position);
            assertEquals(mediaIndexes[i], item.mediaIndex);
        }
        assertEquals("20240101", ((HeaderItem) h.items.get(3)).date);
    }

    // Rule: all sources merge into one list by name, newest first; a name shows once.
    @Test
    public void sourcesMergeNewestFirstByName() {
        // a and c go to MediaStore; b and a go to the storage folder, so a exists in both sources.
        String a = name(0, 0, "png"), b = name(0, 1, "png"), c = name(0, 2, "png");
        savePng(a, Color.RED);
        savePng(c, Color.BLUE);
        for (String n : new String[]{b, a}) FileHelper.saveBitmap(context, solid(Color.GREEN), new File(FileHelper.getStorageDirectory(), n), 100);
        open(4);
        // The duplicate a shows once, and all three names are in one day's run, newest first.
        assertEquals(List.of("H", c, b, a), names(HistoryManager.getInstance().items));
        // The merged a entry carries a file, which only the storage folder copy has.
        assertNotNull(((MediaItem) HistoryManager.getInstance().items.get(3)).file);
    }

    // Rule: a header stands for its day: it follows its items and selects or clears all of them.
    @Test
    public void headerSelectionFollowsItsDay() {
        for (int i = 0; i < 3; i++) savePng(name(0, i, "png"), Color.RED);
        savePng(name(1, 0, "png"), Color.BLUE);
        // Today's header is at 0 with items 1 to 3; yesterday's header is at 4 with item 5.
        GalleryActivity g = open(6); // H 3 items H 1 item
        holder(g, 1).root.performLongClick();
        click(g, 2);
        // Long pressing 1 and tapping 2 selects two of today's three items; the header stays off.
        assertEquals("011000", selected());
        click(g, 3);
        // The third item completes today's set, so its header turns on too.
        assertEquals("111100", selected());
        click(g, 2);
        // Deselecting one item turns the header off again.
        assertEquals("010100", selected());
        click(g, 4);
        // Tapping a header in selection mode selects every item of its day.
        assertEquals("010111", selected());
        assertEquals(View.VISIBLE, holder(g, 5).checkButton.getVisibility());
        click(g, 4);
        // Tapping the selected header clears its whole day, and that day's item loses its check
        // button.
        assertEquals("010100", selected());
        assertEquals(View.GONE, holder(g, 5).checkButton.getVisibility());
    }
}
