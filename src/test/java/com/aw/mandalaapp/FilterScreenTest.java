/*
 * Robolectric tests drive FilterActivity through its user actions and then check the pure rules
 * beneath them. Each test writes a 201 x 201 gradient PNG to the cache directory and opens the
 * screen on it. The test joins the load thread and idles the main looper before it clicks views
 * and reads the bottom and top bitmaps of layeredImage, the menu, toasts and result intents.
 * Filters finish asynchronously, so tests poll with waitFor until a bitmap reference changes.
 * Static flags on FilterActivity and MainActivity are shared by all tests, so they are reset
 * around each one. The final tests call ConvolutionFilter.Worker, AspectRect, CropOverlay and
 * ColorEffectFilter directly on tiny hand-built pixel arrays.
 */
package com.aw.mandalaapp;

import static com.aw.mandalaapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import app.drawing.AspectRect;
import app.drawing.ConvolutionFilter;
import app.filter.ColorEffectFilter;
import app.filter.EffectFilter;
import app.filter.OriginalFilter;
import app.media.MediaItem;
import app.util.BundleColors;
import com.aw.mandalaapp.view.overlay.CropOverlay;

/** The filter screen's jobs (issue 7), then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FilterScreenTest {
    /** 201 x 201 (odd, so the quarter split of the convolution is checked); pixel (x, y) = rgb(x, y, 77). */
    private static final int SIZE = 201;
    /**
     * Robolectric's application context supplies the cache directory, the FileProvider and the
     * content resolver used below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The PNG is written fresh before every test, so the delete test can remove it without
     * affecting the others.
     */
    private File file;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearFileProviderRoots();
        // The flag is static, so a shared-intent open in one test would otherwise leak into the
        // next.
        FilterActivity.isSharedIntent = false;
        int[] pixels = new int[SIZE * SIZE];
        for (int i = 0; i < pixels.length; i++) {
            // Index i maps to x = i % SIZE and y = i / SIZE, so i = 30 * 201 + 120 gives rgb(120,
            // 30, 77), which the open test reads back at (120, 30).
            pixels[i] = Color.rgb(i % SIZE, i / SIZE, 77);
        }
        // The share test later checks that its cached copy does not reuse this file name.
        file = new File(context.getCacheDir(), "20240102_030405.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so exact pixel values survive the round trip through
            // the file.
            Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        FilterActivity.isSharedIntent = false;
        // The scratch test starts MainActivity, which may leave this static flag set.
        MainActivity.pendingLoad = false;
    }

    private FilterActivity open(Intent intent) throws Exception {
        // setup() runs create, start and resume. The join then waits for the background load,
        // because reading getBottomBitmap before that would race it.
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        activity.loadThread.join();
        // Lets UI work posted by the load thread run on the main looper.
        idle(100);
        return activity;
    }

    private FilterActivity open() throws Exception {
        Intent intent = new Intent(context, FilterActivity.class);
        // The MediaItem extra is the ordinary way in, as opposed to the ACTION_SEND path tested
        // below.
        BundleColors.putItemExtra(intent, new MediaItem(file.getName(), file));
        return open(intent);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock, running every task and animation frame due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Completion is detected by reference inequality, so this relies on the filter installing a
     * new Bitmap rather than changing the old one in place. The filter panel is opened first
     * because the blur button sits inside it.
     */
    private static Bitmap blur(FilterActivity a) throws InterruptedException {
        Bitmap before = a.layeredImage.getBottomBitmap();
        a.generalActionView.filterButton.performClick();
        a.imageFilterView.blurButton.performClick();
        waitFor(() -> a.layeredImage.getBottomBitmap() != before);
        return a.layeredImage.getBottomBitmap();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. Recycling returns the event to
        // the pool MotionEvent.obtain draws from.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int red(Bitmap b, int x, int y) {
        return Color.red(b.getPixel(x, y));
    }

    @Test
    public void opensGalleryItemOrSharedImageAndClosesWithoutImage() throws Exception {
        Bitmap shown = open().layeredImage.getBottomBitmap();
        assertEquals(SIZE, shown.getWidth());
        // Per setUp's formula, pixel (120, 30) must be rgb(120, 30, 77) if the whole image loaded
        // unscaled.
        assertEquals(Color.rgb(120, 30, 77), shown.getPixel(120, 30));

        // A content Uri from the FileProvider mimics an image shared in from another app.
        Uri uri = androidx.core.content.FileProvider.getUriForFile(context, MediaItem.AUTHORITY, file);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
        FilterActivity shared = open(send);
        assertTrue(FilterActivity.isSharedIntent);
        assertEquals(Color.rgb(5, 6, 77), shared.layeredImage.getBottomBitmap().getPixel(5, 6));
        // A shared image can be neither deleted nor shared on from here.
        assertEquals(View.GONE, shared.generalActionView.deleteButton.getVisibility());

        FilterActivity empty = Robolectric.buildActivity(FilterActivity.class,
                new Intent(context, FilterActivity.class)).create().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void tapOnImageHidesPanelsAndBackShowsThem() throws Exception {
        FilterActivity a = open();
        // A down and an up at the same point form a tap. idle(600) covers the tap confirmation and
        // the panel fade.
        touch(a.layeredImage, MotionEvent.ACTION_DOWN, 50, 50);
        touch(a.layeredImage, MotionEvent.ACTION_UP, 50, 50);
        idle(600);
        assertEquals(View.GONE, a.generalActionView.getVisibility());
        assertEquals(View.GONE, a.toolbar.getVisibility());
        // While panels are hidden, back restores them instead of closing the screen.
        a.onBackPressed();
        idle(600);
        assertEquals(View.VISIBLE, a.generalActionView.getVisibility());
        assertEquals(View.VISIBLE, a.toolbar.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backDuringToolbarFadeOutKeepsToolbar() throws Exception {
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the fade takes its 150 ms
        FilterActivity a = open();
        touch(a.layeredImage, MotionEvent.ACTION_DOWN, 50, 50);
        touch(a.layeredImage, MotionEvent.ACTION_UP, 50, 50);
        // Once the tap is confirmed, back comes while the toolbar is still fading out.
        for (int i = 0; i < 100 && a.toolbar.getAlpha() == 1; i++) idle(10);
        assertTrue(a.toolbar.getAlpha() > 0 && a.toolbar.getAlpha() < 1);
        a.onBackPressed();
        idle(600);
        // The end of the interrupted fade-out must not leave the toolbar hidden.
        assertEquals(View.VISIBLE, a.toolbar.getVisibility());
    }

    @Test
    public void blurAndEmbossConvolveTheImageAndShowSave() throws Exception {
        FilterActivity a = open();
        // The save action appears only after an edit.
        assertFalse(a.saveMenuItem.isVisible());
        Bitmap blurred = blur(a);
        assertTrue(a.saveMenuItem.isVisible());
        // The progress dialog must be gone once the filtered bitmap is installed.
        assertEquals(View.GONE, a.processDialog.getVisibility());
        // A linear ramp stays a ramp, also in the last column and row (odd size).
        assertEquals(Color.rgb(100, 100, 77), blurred.getPixel(100, 100));
        // (200, 200) is the last row and column, which the uneven split of an odd size must still
        // cover.
        assertEquals(Color.rgb(200, 200, 77), blurred.getPixel(200, 200));
        a.imageFilterView.embossButton.performClick();
        waitFor(() -> a.layeredImage.getBottomBitmap() != blurred);
        // The ramp rises by 1 per pixel in x and y: emboss gives 128 + 4 (red, green), 128 (blue).
        assertEquals(Color.rgb(132, 132, 128), a.layeredImage.getBottomBitmap().getPixel(100, 100));
    }

    @Test
    public void cropRatiosResetAndDragThenDoneCropsTheBitmap() throws Exception {
        FilterActivity a = open();
        Bitmap original = a.layeredImage.getBottomBitmap();
        a.generalActionView.filterButton.performClick();
        a.imageFilterView.cropButton.performClick();
        idle(500);
        CropOverlay overlay = a.cropFilterView.getCropOverlay();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        RectF border = new RectF(overlay.borderBounds);
        assertEquals(a.layeredImage.getViewsImageBounds(), border);

        // The ratio button opens the wrapper panel with one label per ratio.
        a.cropFilterView.aspectRatioButton.performClick();
        assertEquals(View.VISIBLE, a.cropFilterView.wrapperPanel.getVisibility());
        // The child at index 3 of the selection panel is taken as 16:9, and the next assertion
        // checks that ratio.
        TextView ratio16x9 = (TextView) a.cropFilterView.selectionPanel.getChildAt(3);
        ratio16x9.performClick();
        assertEquals(16f / 9f, overlay.cropBounds.aspectRatio(), 0.01f);
        // The orientation label flips the ratio to 9:16 and switches its own text.
        a.cropFilterView.aspectRatioOrientationLabel.performClick();
        assertEquals(9f / 16f, overlay.cropBounds.aspectRatio(), 0.01f);
        assertEquals(a.getString(R.string.txtAspectRatioLandscape), a.cropFilterView.aspectRatioOrientationLabel.getText());
        a.cropFilterView.resetButton.performClick();
        idle(500);
        // assertSame checks that reset restores the very same Bitmap instance, not a copy.
        assertSame(original, a.layeredImage.getBottomBitmap());
        assertEquals(CropOverlay.CropMode.free, overlay.getCropMode());
        ((TextView) a.cropFilterView.selectionPanel.getChildAt(2)).performClick(); // a ratio after the reset
        assertEquals(Color.WHITE, a.cropFilterView.freeLabel.getCurrentTextColor());
        a.cropFilterView.resetButton.performClick();
        idle(500);

        a.imageFilterView.cropButton.performClick();
        idle(500);
        // The drag starts 2 px inside the top-left corner to grab that handle, then ends 100 px
        // right of and below the border's corner.
        touch(overlay, MotionEvent.ACTION_DOWN, border.left + 2, border.top + 2);
        touch(overlay, MotionEvent.ACTION_MOVE, border.left + 100, border.top + 100);
        touch(overlay, MotionEvent.ACTION_UP, border.left + 100, border.top + 100);
        // Only the dragged corner moves; the right and bottom edges stay on the border.
        assertEquals(new RectF(border.left + 100, border.top + 100, border.right, border.bottom), new RectF(overlay.cropBounds));
        a.cropFilterView.doneButton.performClick();
        Bitmap cropped = a.layeredImage.getBottomBitmap();
        // Screen pixels per image pixel. For example, a 402 px border gives scale 2, so a 100 px
        // cut removes 50 image pixels and leaves (402 - 100) / 2 = 151.
        float scale = border.width() / SIZE;
        assertEquals((int) ((border.width() - 100) / scale), cropped.getWidth(), 1);
        // Red equals x in the source, so the first column of the crop has red equal to the number
        // of image pixels cut off the left. The delta of 1 allows for rounding.
        assertEquals(100 / scale, red(cropped, 0, 0), 1);
        assertTrue(a.edited);
    }

    @Test
    public void effectsShowPreviewsApplyKeepAndReset() throws Exception {
        FilterActivity a = open();
        a.generalActionView.filterButton.performClick();
        a.imageFilterView.effectButton.performClick();
        EffectFilter[] types = a.effectFilterView.effectTypes;
        // Seven effect labels are expected, one per entry the test indexes in effectTypes.
        assertEquals(7, a.effectFilterView.labelsByType.size());
        a.effectFilterView.labelsByType.get(types[3]).performClick(); // invert
        waitFor(() -> a.layeredImage.topBitmap != null && !a.effectFilterView.applyingFilter);
        // The invert preview goes to the top layer: (10, 20) holds rgb(10, 20, 77), which becomes
        // rgb(245, 235, 178).
        assertEquals(Color.rgb(255 - 10, 255 - 20, 255 - 77), a.layeredImage.topBitmap.getPixel(10, 20));
        // Done commits the preview into the bottom bitmap.
        a.effectFilterView.doneButton.performClick();
        assertEquals(Color.rgb(255 - 10, 255 - 20, 255 - 77), a.layeredImage.getBottomBitmap().getPixel(10, 20));

        a.imageFilterView.effectButton.performClick();
        waitFor(() -> a.layeredImage.topBitmap != null && !a.effectFilterView.applyingFilter);
        // A long click, unlike a plain click, also shows the intensity slider.
        a.effectFilterView.labelsByType.get(types[4]).performLongClick(); // black and white
        assertEquals(View.VISIBLE, a.effectFilterView.intensitySeekBar.getVisibility());
        waitFor(() -> !a.effectFilterView.applyingFilter && a.processDialog.getVisibility() == View.GONE);
        // The user's slider sets the intensity: half shows the effect layer at alpha 127.
        SeekBar bar = a.effectFilterView.intensitySeekBar;
        // Calls the listener directly with fromUser true, as a user drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        // Progress 50 of 100 gives 255 * 0.5 = 127.5, stored as alpha 127.
        assertEquals(127, a.layeredImage.paint.getAlpha());
        a.effectFilterView.resetButton.performClick();
        assertNull(a.layeredImage.topBitmap);
        // Reset drops only the new preview. The invert committed earlier stays in the bottom
        // bitmap.
        assertEquals(Color.rgb(245, 235, 178), a.layeredImage.getBottomBitmap().getPixel(10, 20));
    }

    @Test
    public void mosaicSliderAveragesEachCellOverItsOwnSamples() throws Exception {
        FilterActivity a = open();
        a.generalActionView.filterButton.performClick();
        a.imageFilterView.effectButton.performClick();
        a.effectFilterView.labelsByType.get(a.effectFilterView.effectTypes[6]).performLongClick(); // mosaic
        waitFor(() -> a.layeredImage.topBitmap != null && !a.effectFilterView.applyingFilter);
        Bitmap coarse = a.layeredImage.topBitmap;
        SeekBar bar = a.effectFilterView.intensitySeekBar;
        // Progress 0 is the weakest setting, which rebuilds the mosaic with new cells. The wait
        // below is for the new top bitmap.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 0, true);
        waitFor(() -> a.layeredImage.topBitmap != coarse && !a.effectFilterView.applyingFilter);
        // Weakest: 64 cells of 3.14 px across, 4 x 4 samples each; the blue 77 stays 77.
        assertEquals(77, Color.blue(a.layeredImage.topBitmap.getPixel(100, 100)));
    }

    @Test
    public void saveWritesMediaStoreEntryAndToasts() throws Exception {
        FilterActivity a = open();
        // The pixel is read before saving so it can be compared with what the MediaStore entry
        // decodes to.
        int blurred = blur(a).getPixel(50, 60);
        // Runs the save menu handler as a click on the toolbar item would.
        a.toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.txtImageSaved), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        MediaItem saved = BundleColors.getItem(shadowOf(a).getResultIntent());
        // The returned item's Uri must resolve to an existing row.
        try (Cursor cursor = context.getContentResolver().query(saved.uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
        }
        try (InputStream in = context.getContentResolver().openInputStream(saved.uri)) {
            assertEquals(blurred, BitmapFactory.decodeStream(in).getPixel(50, 60));
        }
    }

    @Test
    public void deleteAsksThroughOverlayThenDeletesTheFile() throws Exception {
        FilterActivity a = open();
        a.generalActionView.deleteButton.performClick();
        assertEquals(View.VISIBLE, a.generalActionView.deleteOverlay.getVisibility());
        // Clicking the overlay's message panel confirms the deletion.
        a.generalActionView.deleteOverlay.messagePanel.performClick();
        assertFalse(file.exists());
        assertTrue(a.isFinishing());
        // Result mode 1 reports a deletion to the caller.
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra(BundleColors.EXTRA_MODE, -1));

        // A file already gone cannot be deleted: the screen stays and says so.
        FilterActivity b = open();
        b.generalActionView.deleteButton.performClick();
        b.generalActionView.deleteOverlay.messagePanel.performClick();
        assertFalse(b.isFinishing());
        assertEquals(b.getString(R.string.errorDeletionFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWritesEditedImageToCacheAndOffersChooser() throws Exception {
        FilterActivity a = open();
        Bitmap blurred = blur(a);
        a.generalActionView.shareButton.performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals(blurred.getPixel(7, 190), BitmapFactory.decodeStream(in).getPixel(7, 190));
        }
        // The edited image goes to a new cache file, never back over the source file.
        assertFalse(file.getName().equals(uri.getLastPathSegment()));
        assertTrue(new File(context.getCacheDir(), uri.getLastPathSegment()).exists());
    }

    @Test
    public void paintAndScratchOpenDrawingScreenWithTheImage() throws Exception {
        FilterActivity a = open();
        a.generalActionView.editButton.performClick();
        Intent paint = shadowOf(a).getNextStartedActivity();
        a.generalActionView.scratchButton.performClick();
        Intent scratch = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), paint.getComponent().getClassName());
        // Paint opens MainActivity in mode 2, scratch in mode 3, and both carry the same file.
        assertEquals(2, paint.getIntExtra(BundleColors.EXTRA_MODE, -1));
        assertEquals(3, scratch.getIntExtra(BundleColors.EXTRA_MODE, -1));
        assertEquals(file, BundleColors.getItem(scratch).file);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, scratch).setup().get();
        try {
            // Starting MainActivity with the scratch intent sets the static scratchMode. The
            // finally block clears it so later tests start unaffected.
            assertTrue(MainActivity.itemConfig.scratchMode);
        } finally {
            MainActivity.itemConfig.scratchMode = false;
            main.finish();
        }
    }

    @Test
    public void backClosesPanelsStepwiseAndAsksAfterUnsavedEdit() throws Exception {
        FilterActivity a = open();
        blur(a);
        a.onBackPressed();
        // After an unsaved edit, back asks first instead of closing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.txtContinueWithoutSaving), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming closes the filter panels stepwise; it does not finish the screen.
        assertEquals(View.VISIBLE, a.generalActionView.getVisibility());
        assertEquals(View.GONE, a.imageFilterView.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // A plain back with no deletion returns result mode 0.
        assertEquals(0, shadowOf(a).getResultIntent().getIntExtra(BundleColors.EXTRA_MODE, -1));
    }

    // --- rules ---

    private static int[] convolve(int[] src, int w, int h, double[][] kernel) {
        // Runs a single Worker over the whole region from (0, 0) to (w, h) on the test thread,
        // with no activity or threading involved.
        int[] dst = new int[src.length];
        new ConvolutionFilter.Worker(src, dst, w, h, kernel, 0, 0, w, h).run();
        return dst;
    }

    @Test
    public void convolutionClampsEdgesAndDividesByKernelSum() {
        // Uniform images stay uniform up to the corners (edges repeat the edge pixel).
        int grey = Color.argb(200, 90, 90, 90);
        // A 3 x 2 image is smaller than a 5 x 5 kernel, so every pixel leans on clamped edges.
        int[] flat = {grey, grey, grey, grey, grey, grey};
        for (int p : convolve(flat, 3, 2, ConvolutionFilter.blurKernel)) {
            assertEquals(grey, p);
        }
        // Emboss sums to 0: flat areas become 128, the source alpha stays.
        assertEquals(Color.argb(200, 128, 128, 128), convolve(flat, 3, 2, ConvolutionFilter.embossKernel)[0]);
        // A single white pixel on black: blur spreads 36/256 of it into the centre, results clamp at 0.
        int[] dot = new int[25];
        java.util.Arrays.fill(dot, Color.BLACK);
        dot[12] = Color.WHITE;
        // 255 * 36 / 256 = 35.86, which rounds to 36.
        assertEquals(Math.round(255 * 36 / 256.0), Color.red(convolve(dot, 5, 5, ConvolutionFilter.blurKernel)[12]));
        int[] embossed = convolve(dot, 5, 5, ConvolutionFilter.embossKernel);
        // Index 6 is (1, 1), up-left of the dot, and index 18 is (3, 3), down-right. Emboss drives
        // one side to 255 and the other below 0, clamped to 0.
        assertEquals(255, Color.red(embossed[6]));
        assertEquals(0, Color.red(embossed[18]));
    }

    @Test
    public void aspectRectAnchorsAndCropRatioFitting() {
        AspectRect r = new AspectRect(10, 20, 110, 70);
        // The first assertions show the anchors: 1 keeps the left edge (10 to 60) and 3 the right
        // edge (60 - 30 = 30).
        r.resizeWidth(50, 1);
        assertEquals(new RectF(10, 20, 60, 70), new RectF(r));
        r.resizeWidth(30, 3);
        assertEquals(new RectF(30, 20, 60, 70), new RectF(r));
        // Anchor 5 keeps the centre: height 50 around centre 45 becomes 30 to 60.
        r.resizeHeight(30, 5);
        assertEquals(new RectF(30, 30, 60, 60), new RectF(r));
        // Anchor 2 keeps the top (30 to 40), then anchor 4 keeps the bottom (40 - 20 = 20).
        r.resizeHeight(10, 2);
        r.resizeHeight(20, 4);
        assertEquals(new RectF(30, 20, 60, 40), new RectF(r));
        // The right edge moves to 100 (70 to 100), the top moves to 0 (0 to 20), and an offset of
        // 5 along x gives 75 to 105.
        r.alignEdge(100, 3);
        r.alignEdge(0, 2);
        r.offsetAlong(5, 1);
        assertEquals(new RectF(75, 0, 105, 20), new RectF(r));

        CropOverlay overlay = new CropOverlay(context, null);
        overlay.setBorderBounds(new RectF(0, 0, 400, 200));
        overlay.setCropMode(CropOverlay.CropMode.square);
        // A square fitted in a 400 x 200 border is 200 x 200 and centred: 100 to 300.
        assertEquals(new RectF(100, 0, 300, 200), new RectF(overlay.cropBounds));
        overlay.setCropModeInverted(true);
        // Inverted 4:3 means 3:4, so width / height is 0.75 with the full height of 200.
        overlay.setCropMode(CropOverlay.CropMode.mode4x3);
        assertEquals(0.75f, overlay.cropBounds.aspectRatio(), 0.001f);
        assertEquals(200, overlay.cropBounds.height(), 0.01f);
        overlay.setCropMode(CropOverlay.CropMode.original);
        assertEquals(new RectF(0, 0, 400, 200), new RectF(overlay.cropBounds));
        AspectRect wide = new AspectRect(0, 0, 300, 100);
        // Narrowing 300 x 100 to 1:1 keeps the centre at 150: 100 to 200.
        overlay.fitWidthToAspect(wide, 1, 1);
        assertEquals(new RectF(100, 0, 200, 100), new RectF(wide));
        // Grown at the right or bottom border, the rect stays inside it.
        AspectRect right = new AspectRect(300, 0, 400, 100);
        // Widening 300 to 400 to 2:1 would run past the border at 400, so the rect grows left
        // instead: 200 to 400.
        overlay.fitWidthToAspect(right, 2, 1);
        assertEquals(new RectF(200, 0, 400, 100), new RectF(right));
        AspectRect bottom = new AspectRect(0, 150, 100, 200);
        // Likewise, the height grows upward from the bottom border, to 0 to 200.
        overlay.fitHeightToAspect(bottom, 1, 2);
        assertEquals(new RectF(0, 0, 100, 200), new RectF(bottom));
    }

    @Test
    public void eachEffectOnKnownPixels() {
        Bitmap src = Bitmap.createBitmap(new int[]{Color.rgb(200, 100, 0), Color.rgb(100, 100, 100),
                Color.rgb(0, 0, 0), Color.rgb(40, 80, 120)}, 2, 2, Bitmap.Config.ARGB_8888);
        assertEquals(Color.rgb(114, 114, 114), new ColorEffectFilter(0).apply(src, 1).getPixel(0, 0));
        // Intensity 0.5 mixes halfway between source and grey: (200 + 114) / 2 = 157, (100 + 114)
        // / 2 = 107 and (0 + 114) / 2 = 57.
        assertEquals(Color.rgb(157, 57 + 50, 57), new ColorEffectFilter(0).apply(src, 0.5f).getPixel(0, 0));
        assertEquals(Color.rgb(163, 163, 163), new ColorEffectFilter(1).apply(src, 1).getPixel(1, 0));
        int c = app.color.ColorPalette.easeTable[100];
        // Filter 2 maps each channel through ColorPalette.easeTable, so a grey of 100 becomes
        // easeTable[100] in all three channels.
        assertEquals(Color.rgb(c, c, c), new ColorEffectFilter(2).apply(src, 1).getPixel(1, 0));
        // Filter 3 inverts: (40, 80, 120) becomes (215, 175, 135).
        assertEquals(Color.rgb(215, 175, 135), new ColorEffectFilter(3).apply(src, 1).getPixel(1, 1));
        // Mosaic: 2x2 is narrower than its 16 cells, so it is copied; a 32 x 32 image gets 2 x 2 cells.
        assertEquals(src.getPixel(1, 1), new ColorEffectFilter(4).apply(src, 1).getPixel(1, 1));
        int[] quad = new int[32 * 32];
        quad[0] = Color.rgb(200, 0, 0);
        Bitmap mosaic = new ColorEffectFilter(4).apply(Bitmap.createBitmap(quad, 32, 32, Bitmap.Config.ARGB_8888), 1);
        // With 16 cells across 32 px, each cell is 2 x 2. The first cell averages red 200 with
        // three blacks to 50, and (2, 2) lies in an all-black cell.
        assertEquals(Color.rgb(50, 0, 0), mosaic.getPixel(1, 1));
        assertEquals(Color.BLACK, mosaic.getPixel(2, 2));
        // Shadow: the centre stays, the corners darken.
        int[] white = new int[101 * 101];
        java.util.Arrays.fill(white, Color.WHITE);
        Bitmap shadow = new ColorEffectFilter(5).apply(Bitmap.createBitmap(white, 101, 101, Bitmap.Config.ARGB_8888), 1);
        assertTrue(Color.red(shadow.getPixel(50, 50)) > 250);
        assertTrue(Color.red(shadow.getPixel(0, 0)) < 100);
        // OriginalFilter leaves pixels as they are.
        assertEquals(src.getPixel(1, 1), new OriginalFilter().apply(src, 1).getPixel(1, 1));
    }
}
