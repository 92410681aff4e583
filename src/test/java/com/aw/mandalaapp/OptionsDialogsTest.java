/*
 * Drives the drawing screen's option dialogs, scratch mode, new-drawing prompt and About panel
 * through real clicks and touches, then checks the shared ItemConfig, the toolbar indicators and
 * pixels of the rendered canvas. setUp resets the static config fields the tests depend on before
 * building MainActivity, then clears the drawing. Tests open each dialog with open, which clicks a
 * button and finds the DialogFragment by tag. Colours are chosen with pick, which taps the grid
 * cell's centre, and strokes are drawn with stroke. Because ColorPalette.PALETTE and
 * CanvasHelper.colors are static, they are copied before each test and restored after it.
 */
package com.aw.mandalaapp;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.RED;
import static android.graphics.Color.blue;
import static android.graphics.Color.red;
import static com.aw.mandalaapp.TestSupport.idle;
import static com.aw.mandalaapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import app.color.CanvasHelper;
import app.color.ColorPalette;
import app.dialog.BrushOptionsDialog;
import app.drawable.BrushPreviewDrawable;
import app.drawable.ColorSwatchDrawable;
import app.canvas.CanvasController;
import app.drawing.ItemConfig;
import com.aw.mandalaapp.view.ColorPicker;
import com.aw.mandalaapp.view.ColorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Brush, border and background options, scratch mode, new drawing, About and dialogs after a
 * recreation, driven from the drawing screen through its own buttons and the dialogs' own views.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsDialogsTest {
    /**
     * A copy of the static palette; the colourful test overwrites its entries, and tearDown copies
     * them back.
     */
    private final int[] palette = ColorPalette.PALETTE.clone();
    /**
     * Holds CanvasHelper.colors as it was before the test, since the new-drawing test replaces
     * that static array.
     */
    private int[] scratchColors;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The static config outlives activities, so setUp must reset every field the assertions read.
     */
    private final ItemConfig config = MainActivity.itemConfig;

    @Before
    public void setUp() {
        config.scratchMode = false;
        config.colorful = false;
        config.nested = false;
        config.mirrored = false;
        config.segments = 8;
        // A brush width of 10 and a total width of 14 give a border of 4, the "4 on 10" the
        // border-fraction test starts from.
        config.width = 10f;
        config.totalWidth = 14f;
        config.outlined = false;
        config.brushColors = new int[] {0xFF000000};
        // As an ARGB int, -1 is opaque white; pixel checks compare against -1 as the empty
        // background.
        config.backgroundColor = -1;
        config.itemSaved = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        scratchColors = CanvasHelper.colors;
        // Clears any strokes so pixel checks start from the plain background.
        activity.resetDrawing();
        idle();
    }

    @After
    public void tearDown() {
        System.arraycopy(palette, 0, ColorPalette.PALETTE, 0, palette.length);
        CanvasHelper.colors = scratchColors;
        controller.pause().stop().destroy();
    }

    private AlertDialog open(View button, String tag) {
        activity.actionBusy = false;
        button.performClick();
        idle();
        // Each dialog is a DialogFragment registered under its tag; the AlertDialog it holds is
        // returned so its views and buttons can be driven.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Button handlers may post work, so the looper is idled before the caller checks the
        // config.
        idle();
    }

    /** Touches the grid cell of the given index, as a finger would; returns its colour. */
    private static int pick(Dialog dialog, int index) {
        ColorView grid = ((ColorPicker) dialog.findViewById(R.id.colorPicker)).colorView;
        assertTrue("grid laid out", grid.cellWidth > 0);
        // The column is index % columnCount and the row index / columnCount; adding 0.5 aims at
        // the cell's centre rather than a border.
        float x = (index % ColorView.columnCount + 0.5f) * grid.cellWidth;
        float y = (index / ColorView.columnCount + 0.5f) * grid.cellHeight;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and an UP 20 ms apart at the same point make a tap, not a drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // Confirms the tap selected the intended cell before its colour is returned.
        assertEquals(index, grid.getSelectedColorIndex());
        return grid.colorAt(index);
    }

    /** The final layer's pixel at (dx, dy) from the centre. */
    private int pixelAt(float dx, float dy) {
        Bitmap bitmap = CanvasController.finalLayer.holder.getBitmap();
        // The offsets are relative to config.center and rounded to the nearest pixel.
        return bitmap.getPixel(Math.round(config.center.x + dx), Math.round(config.center.y + dy));
    }

    private int pixel(float r, double deg) {
        // Angles are measured from the positive x axis; since screen y grows downward, 90 degrees
        // points below the centre.
        double rad = Math.toRadians(deg);
        return pixelAt(r * (float) Math.cos(rad), r * (float) Math.sin(rad));
    }

    /** A finger stroke from radius 60 to 100 to the right of the centre. */
    private void stroke() {
        PointF anchor = MainActivity.canvasController.anchor;
        // Eleven events at x = 60, 64, …, 100: DOWN at 60, UP at 100, MOVE in between, all on the
        // centre's row.
        for (int x = 60; x <= 100; x += 4) {
            long now = SystemClock.uptimeMillis();
            int action = x == 60 ? MotionEvent.ACTION_DOWN : x == 100 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.drawingView.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    config.center.x + x + anchor.x, config.center.y + anchor.y, 0));
        }
        idle();
    }

    private static int brightnessAlpha(int color) {
        // Brightness is shifted down by 100, scaled by 230 and clamped to 0..1, then mapped to
        // 0..255. Black gives 0 and white 171, as asserted below.
        return (int) (255 * Math.min(1f, Math.max(0f, (ColorPalette.brightness(color) - 100) / 230f)));
    }

    @Test
    public void brushOptionsApplySizeAndColourOnOkOnly() {
        AlertDialog dialog = open(activity.brushButton, "BrushOptionsDialog");
        // Cancel first: nothing changes.
        ((SeekBar) dialog.findViewById(R.id.sbBrushSize)).setProgress(90);
        pick(dialog, 30);
        // Cancel discards both the moved slider and the picked colour, so the width stays 10 and
        // the brush stays black.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10f, config.width, 0f);
        assertEquals(0xFF000000, config.brushColors[0]);

        dialog = open(activity.brushButton, "BrushOptionsDialog");
        ((SeekBar) dialog.findViewById(R.id.sbBrushSize)).setProgress(50);
        // Slider progress 50 gives a width of 26, shown padded with spaces in the dialog.
        assertEquals(" 26", ((TextView) dialog.findViewById(R.id.txtBrushSize)).getText().toString());
        int color = pick(dialog, 30);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(26f, config.width, 0f);
        assertEquals(color, config.brushColors[0]);
        BrushPreviewDrawable preview = (BrushPreviewDrawable) activity.brushButton.getDrawable();
        assertEquals(color, preview.colors[0]);
        // The toolbar label shows the new width without padding.
        assertEquals("26", activity.brushInfo.getText().toString());
        stroke();
        // Later strokes: in the new colour on every copy, 26 wide (12 px off the line).
        waitFor(() -> pixel(80, 0) == color && pixel(80, 45) == color);
        assertEquals(color, pixelAt(80, 12));
        assertEquals(-1, pixelAt(80, 16));
    }

    @Test
    public void keyClickOnTheGridTakesTheFramedColour() {
        AlertDialog dialog = open(activity.brushButton, "BrushOptionsDialog");
        ColorView grid = ((ColorPicker) dialog.findViewById(R.id.colorPicker)).colorView;
        // A click without a touch keeps the cell framed when the dialog opened, and OK applies
        // that cell's colour.
        grid.performClick(); // no touch: the cell framed when the dialog opened
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(grid.colorAt(grid.getSelectedColorIndex()), config.brushColors[0]);
    }

    @Test
    public void colourGridMeasuresAndDrawsBeforeColoursAndWidth() {
        // Built without attributes and measured first with no width at all, which must not fail
        // before colours or a width exist.
        ColorView grid = new ColorView(activity, null);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        grid.measure(unspecified, unspecified);
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), unspecified);
        Bitmap drawn = Bitmap.createBitmap(400, grid.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn)); // without colours: the palette's
        assertEquals(ColorPalette.paletteColor(10), drawn.getPixel(
                (10 % ColorView.columnCount) * grid.cellWidth + 5, (10 / ColorView.columnCount) * grid.cellHeight + 5));
        grid.setColors(new int[0]);
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), unspecified);
        // With no colours there are no rows, so the measured height is 0.
        assertEquals(0, grid.getMeasuredHeight());
    }

    @Test
    public void colourfulBrushShowsOneSwatchPerCopyAndCyclesColoursIntoPalette() {
        // Three segments mean three copies, so three swatches must be visible.
        config.segments = 3;
        AlertDialog dialog = open(activity.brushButton, "BrushOptionsDialog");
        ColorPicker picker = dialog.findViewById(R.id.colorPicker);
        picker.colorfulCheckBox.performClick();
        idle();
        int shown = 0;
        for (View swatch : picker.colorfulSwatches) {
            shown += swatch.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(3, shown);
        // Four picks: the fourth goes back to the first copy.
        pick(dialog, 20);
        // Four picks with three copies: 20, 30 and 40 fill copies one to three, then 50 wraps
        // round and replaces the first.
        int c1 = pick(dialog, 30), c2 = pick(dialog, 40), c3 = pick(dialog, 50);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(config.colorful);
        // The copies end as c3, c1, c2, and the palette repeats them with period 3.
        int[] chosen = {c3, c1, c2};
        for (int i = 0; i < ColorPalette.PALETTE.length; i++) {
            assertEquals("palette " + i, chosen[i % 3], ColorPalette.PALETTE[i]);
        }
        assertTrue(((BrushPreviewDrawable) activity.brushButton.getDrawable()).colorful);
        stroke(); // one colour per copy
        // Copies lie 120 degrees apart and each is drawn in its own colour.
        waitFor(() -> pixel(80, 0) == c3 && pixel(80, 120) == c1 && pixel(80, 240) == c2);
    }

    @Test
    public void borderOptionsSetModeWidthAndColour() {
        AlertDialog dialog = open(activity.borderButton, "BorderOptionsDialog");
        SwitchCompat active = dialog.findViewById(R.id.swActive);
        assertFalse(active.isChecked());
        SeekBar width = dialog.findViewById(R.id.sbBorderSize);
        // Moving the width slider alone switches the border on.
        width.setProgress(5);
        assertTrue("a width change turns the border on", active.isChecked());
        int color = pick(dialog, 40);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(config.outlined);
        assertEquals(color, config.borderColor);
        // The total width is the brush's 10 plus the slider's 5.
        assertEquals(15f, config.totalWidth, 0f);
        assertEquals("5", activity.borderInfo.getText().toString());
        assertEquals(color, ((BrushPreviewDrawable) activity.borderButton.getDrawable()).colors[0]);
    }

    @Test
    public void borderWidthFollowsSliderAndBrushKeepsTheBorderFraction() {
        // Border slider: progress over max (the brush size) times the brush size, at least 1.
        AlertDialog dialog = open(activity.borderButton, "BorderOptionsDialog");
        ((SeekBar) dialog.findViewById(R.id.sbBorderSize)).setProgress(0);
        // Progress 0 still gives a border of at least 1, shown padded.
        assertEquals("  1", ((TextView) dialog.findViewById(R.id.txtBorderSize)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The brush's 10 plus a border of 1.
        assertEquals(11f, config.totalWidth, 0f);
        // Brush OK keeps the border as a fraction of the brush: 4 on 10 becomes 10.4 on 26.
        config.totalWidth = 14f;
        dialog = open(activity.brushButton, "BrushOptionsDialog");
        ((SeekBar) dialog.findViewById(R.id.sbBrushSize)).setProgress(50);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The border was 4 on a brush of 10, a fraction of 0.4. On a brush of 26 that becomes
        // 10.4, for a total of 36.4.
        assertEquals(26f + 26f * 0.4f, config.totalWidth, 0.01f);
        // A tiny fraction still leaves a border of 1.
        config.totalWidth = 26.1f;
        dialog = open(activity.brushButton, "BrushOptionsDialog");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // A border of 0.1 on 26 is kept as the same tiny fraction, which rounds up to the minimum
        // of 1, for a total of 27.
        assertEquals(27f, config.totalWidth, 0.01f);
    }

    @Test
    public void backgroundOptionsSetCanvasOrScratchColour() {
        AlertDialog dialog = open(activity.backgroundButton, "BackgroundOptionsDialog");
        int color = pick(dialog, 30);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(color, config.backgroundColor);
        // The toolbar button's background takes the chosen colour.
        assertEquals(color, ((android.graphics.drawable.ColorDrawable) activity.backgroundButton.getBackground()).getColor());
        // The canvas background is redrawn in the new colour away from any stroke.
        waitFor(() -> pixel(150, 30) == color);

        // Scratch mode: the dialog starts from the scratch colour and sets it.
        config.scratchMode = true;
        config.scratchBackgroundColor = 0xFF000000;
        dialog = open(activity.backgroundButton, "BackgroundOptionsDialog");
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BackgroundOptionsDialog");
        // In scratch mode the dialog receives the scratch background colour as its starting value.
        assertEquals(0xFF000000, fragment.getArguments().getInt("backgroundColor"));
        int scratch = pick(dialog, 40);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(scratch, config.scratchBackgroundColor);
        // The paint-mode background colour is left untouched by the scratch dialog.
        assertEquals(color, config.backgroundColor);

        // While an image is edited the dialog is replaced by a note.
        activity.editingImage = true;
        activity.getSupportFragmentManager().beginTransaction()
                .remove(fragment).commitNow();
        activity.backgroundButton.performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BackgroundOptionsDialog"));
        assertEquals(activity.getString(R.string.featNoteEdit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swatchAlphaFollowsBrightness() {
        AlertDialog dialog = open(activity.backgroundButton, "BackgroundOptionsDialog");
        View swatchView = dialog.findViewById(R.id.imgBackgroundOptions);
        for (int index : new int[] {8, 17, 30}) {
            int color = pick(dialog, index);
            // The swatch's paint alpha follows the picked colour's brightness, checked for a dark,
            // a middle and a light cell.
            int alpha = ((ColorSwatchDrawable) ((android.widget.ImageView) swatchView).getDrawable()).paint.getAlpha();
            assertEquals(brightnessAlpha(color), alpha);
        }
        assertEquals(0, brightnessAlpha(0xFF000000));
        assertEquals(171, brightnessAlpha(0xFFFFFFFF));
        assertEquals(127, brightnessAlpha(0xFFD7D7D7));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        ColorSwatchDrawable button = (ColorSwatchDrawable) activity.backgroundButton.getDrawable();
        // The toolbar's swatch uses the same alpha rule for the applied colour.
        assertEquals(brightnessAlpha(config.backgroundColor), button.paint.getAlpha());
    }

    /** Waits for CircleArtTask's scratch paper; the progress overlay shows meanwhile. */
    private void waitForPaper(Object before) {
        // Polls for up to 200 rounds of 50 ms, about ten seconds, while the progress overlay stays
        // visible.
        for (int i = 0; i < 200 && activity.processDialog.getVisibility() == View.VISIBLE; i++) {
            try {
                Thread.sleep(50); // CircleArtTask runs on its own thread
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Results posted back to the main thread run only when the looper is idled.
            idle();
        }
        assertEquals(View.GONE, activity.processDialog.getVisibility());
        assertNotNull(MainActivity.canvasController.holder);
        // Finished paper replaces the canvas holder, so it must differ from the one captured
        // before the switch.
        assertTrue(before != MainActivity.canvasController.holder);
    }

    @Test
    public void scratchModeMakesPaperAndAsksWhenThereAreStrokes() {
        activity.actionBusy = false;
        // With needsRedraw set, the switch into scratch mode goes ahead without a prompt.
        config.needsRedraw = true;
        Object before = MainActivity.canvasController.holder;
        shadowOf(activity).clickMenuItem(R.id.action_scratch);
        assertTrue(config.scratchMode);
        // Scratch mode sets the brush to white and hides the border button.
        assertEquals(0xFFFFFFFF, config.brushColors[0]);
        assertEquals(View.GONE, activity.borderButton.getVisibility());
        assertEquals(View.VISIBLE, activity.processDialog.getVisibility());
        waitForPaper(before);
        // With strokes on the canvas the switch back asks first.
        config.needsRedraw = false;
        activity.actionBusy = false;
        // With needsRedraw cleared, the switch back asks first; until the prompt is confirmed,
        // scratch mode stays on.
        shadowOf(activity).clickMenuItem(R.id.action_scratch);
        assertTrue(config.scratchMode);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(config.scratchMode);
        assertEquals(View.VISIBLE, activity.borderButton.getVisibility());
    }

    @Test
    public void newDrawingAsksAndOffersScratchColours() {
        // Paint mode: after "continue without saving" the drawing is cleared.
        stroke();
        // The stroke must be on the canvas, in black, before the new drawing is requested.
        waitFor(() -> pixel(80, 0) == 0xFF000000);
        activity.findViewById(R.id.btnNew).performClick();
        idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> pixel(80, 0) == 0xFFFFFFFF);
        // Confirming clears both the pixels and the stored strokes.
        assertTrue(config.activeStrokes.isEmpty());
        // Scratch mode: the scratch colours are offered, and new paper is made with them, the
        // last one included.
        config.scratchMode = true;
        // Five reds then one blue: blue circles in the paper show that the last colour is used
        // too.
        CanvasHelper.colors = new int[] {RED, RED, RED, RED, RED, BLUE};
        activity.findViewById(R.id.btnNew).performClick();
        idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ScratchColorsOptionsDialog");
        assertNotNull(fragment);
        // The colour picked in the scratch colours dialog replaces the first entry of
        // CanvasHelper.colors.
        int color = pick(fragment.getDialog(), 30);
        Object before = MainActivity.canvasController.holder;
        press(fragment.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(color, CanvasHelper.colors[0]);
        waitForPaper(before);
        Bitmap paper = MainActivity.canvasController.holder.getBitmap();
        int[] pixels = new int[paper.getWidth() * paper.getHeight()];
        paper.getPixels(pixels, 0, paper.getWidth(), 0, 0, paper.getWidth(), paper.getHeight());
        // Any pixel whose blue exceeds its red by more than 100 counts as a blue circle.
        assertTrue("blue circles", Arrays.stream(pixels).anyMatch(p -> blue(p) - red(p) > 100));
    }

    @Test
    public void aboutFadesInClosesOnTapAndStarsOpenTheStore() {
        activity.actionBusy = false;
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(View.VISIBLE, activity.aboutDialog.getVisibility());
        // An animation attached on opening is what makes the panel fade in.
        assertNotNull(activity.aboutDialog.getAnimation());
        assertTrue(activity.aboutDialog.titleView.getText().toString()
                .startsWith(activity.getString(R.string.app_name) + " "));
        activity.aboutDialog.starsPanel.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The stars open a view intent whose link includes the app's package name.
        assertTrue(store.getData().toString().contains(activity.getPackageName()));
        // A tap on the store text follows its link to the same page.
        idle();
        TextView text = activity.aboutDialog.googlePlayView;
        // The touch lands 5 pixels inside the text's left padding, halfway down, so it hits the
        // linked text.
        float x = text.getTotalPaddingLeft() + 5, y = text.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // The link leads to the same page as the stars.
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // A tap anywhere on the panel closes it.
        activity.aboutDialog.performClick();
        assertEquals(View.GONE, activity.aboutDialog.getVisibility());
    }

    @Test
    public void dialogsAreReattachedAfterRecreation() {
        open(activity.brushButton, "BrushOptionsDialog");
        // Recreation restores the dialog fragment, which must be reattached to the new activity
        // instance.
        controller.recreate();
        activity = controller.get();
        idle();
        BrushOptionsDialog restored = (BrushOptionsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("BrushOptionsDialog");
        // The restored dialog lists the new activity as a listener, so OK still reaches it.
        assertTrue(restored.listeners.contains(activity));
        ((SeekBar) restored.getDialog().findViewById(R.id.sbBrushSize)).setProgress(50);
        press(restored.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(26f, config.width, 0f);
        // The new activity's label shows the width applied through the restored dialog.
        assertEquals("26", activity.brushInfo.getText().toString());
    }
}
