/*
 * Robolectric tests that drive MainActivity's drawing screen. They dispatch MotionEvents to the
 * DrawingView, call onOptionsItemSelected with items of the static options menu, and read pixels
 * of the final layer bitmap once waitFor sees them. The item config, canvas controller and menu
 * are static and outlive each activity, so setUp and tearDown bring the settings and drawing back
 * to a plain eight-fold state. Helpers convert positions given relative to the symmetry centre
 * into view coordinates for touches and into bitmap coordinates for pixel checks.
 */
package com.aw.mandalaapp;

import static com.aw.mandalaapp.TestSupport.idle;
import static com.aw.mandalaapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.aw.mandalaapp.view.DrawingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.canvas.CanvasController;
import app.color.ColorPalette;
import app.drawing.ItemConfig;
import app.drawing.Stroke;

/**
 * The drawing screen's jobs, through MainActivity: touches on the real DrawingView, menu items
 * through onOptionsItemSelected, pixels of the final layer the render loop composes.
 * Positions are in canvas pixels relative to the symmetry centre; angles in degrees, 90 is down.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingScreenTest {
    /**
     * Static config shared by every activity instance and test; settings changed here stay unless
     * reset.
     */
    private final ItemConfig cfg = MainActivity.itemConfig;
    private ActivityController<MainActivity> ac;
    private MainActivity a;
    private DrawingView dv;

    @Before
    public void setUp() {
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        a = ac.get();
        dv = a.drawingView;
        plainSettings();
        a.resetDrawing();
        // pixel(0, 0) is the centre pixel of the final layer; white there means the reset drawing
        // has been composed.
        waitFor(() -> dv.axesDrawn && pixel(0, 0) == Color.WHITE);
    }

    @After
    public void tearDown() {
        // The drawing and the settings are static: leave them as a new screen has them.
        plainSettings();
        ac.get().resetDrawing();
        ac.pause().stop().destroy();
    }

    private void plainSettings() {
        cfg.mirrored = cfg.constrained = cfg.outlined = cfg.colorful = cfg.nested = false;
        cfg.brushColors = new int[]{Color.BLACK};
        cfg.borderColor = Color.BLACK;
        cfg.width = 10;
        cfg.totalWidth = 14;
        cfg.backgroundColor = Color.WHITE;
        // ac.get() gives the controller's current activity, also after a recreate; choosing 8
        // through the spinner sets cfg.segments, as the facets test shows.
        select(ac.get().facetsSpinner, "8");
    }

    @Test
    public void strokeIsDrawnAroundTheCentreStaysAndOffersUndo() {
        touch(MotionEvent.ACTION_DOWN, 60, 0);
        for (int x = 64; x <= 100; x += 4) touch(MotionEvent.ACTION_MOVE, x, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.25f, a.topControls.getAlpha(), 0.01f); // controls fade while drawing
        touch(MotionEvent.ACTION_UP, 100, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, a.topControls.getAlpha(), 0.01f);
        // Waits for the first and the last of the 8 copies, 45 degrees apart, before checking
        // each; 22.5 degrees lies midway between two copies.
        waitFor(() -> ink(80, 0) && ink(80, 315));
        for (int k = 0; k < 8; k++) assertTrue("copy " + k, ink(80, k * 45));
        assertFalse(ink(80, 22.5));
        assertTrue(item(R.id.action_undo).isVisible());
        // One stroke undoable out of at most eight.
        assertEquals("Undo (1/8)", item(R.id.action_undo).getTitle().toString());
    }

    @Test
    public void outlinedStrokeHasItsBorderColour() {
        cfg.brushColors = new int[]{Color.BLUE};
        cfg.borderColor = Color.RED;
        cfg.outlined = true;
        cfg.totalWidth = 20;
        line(60, 100);
        waitFor(() -> pixel(80, 0) == Color.BLUE);
        // width 10 and a border 20 wide under it
        assertEquals(Color.BLUE, pixel(80, 0, 0, 4));
        assertEquals(Color.RED, pixel(80, 0, 0, 8));
        assertEquals(Color.WHITE, pixel(80, 0, 0, 12));
        // The copy at 90 degrees, one of the eight, is filled blue too.
        assertEquals(Color.BLUE, pixel(80, 90));
    }

    @Test
    public void facetsSpinnerSetsCopiesOfLaterStrokes() {
        line(40, 60);
        select(a.facetsSpinner, "6");
        assertEquals(6, cfg.segments);
        line(90, 110);
        waitFor(() -> ink(100, 60));
        // With 6 copies the new stroke lies every 60 degrees, so 45 is empty for it.
        assertFalse(ink(100, 45));
        assertTrue(ink(50, 45)); // the earlier stroke keeps its 8 copies
        a.findViewById(R.id.llFacets).performClick();
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void mirrorAndEdgeSwitchesShapeLaterStrokesAndAreRestored() {
        a.findViewById(R.id.llMirror).performClick();
        assertTrue(((SwitchCompat) a.findViewById(R.id.swMirror)).isChecked());
        assertTrue(cfg.mirrored);
        // A stroke at 20 degrees is reflected to 160, and its turned copy at 65 is also inked,
        // while 30 lies between copies.
        radial(20, 60, 100);
        waitFor(() -> ink(80, 160)); // reflected across the vertical axis
        assertTrue(ink(80, 65));
        assertFalse(ink(80, 30));
        a.findViewById(R.id.llMirror).performClick();

        a.findViewById(R.id.llEdge).performClick();
        assertTrue(cfg.constrained);
        PointF c = cfg.center;
        touch(MotionEvent.ACTION_DOWN, 60, 10);
        // Each move drifts down half a pixel, from y 10.5 to 12.5, while x runs from 64 to 80.
        for (int k = 1; k <= 5; k++) touch(MotionEvent.ACTION_MOVE, 60 + 4 * k, 10 + k / 2f);
        touch(MotionEvent.ACTION_UP, 80, 12.5f);
        Stroke stroke = cfg.getLastStroke();
        // The stroke object is taken before its queued points are drawn; the wait ends once the
        // queue is empty and ink is at (70, 10).
        waitFor(() -> stroke.pointQueue.isEmpty() && ink(70, 10, 0, 0));
        // the finger drifted down, the stroke stays at right angles to the nearest axis
        assertEquals(c.y + 10, stroke.pathSets[0].points[0].y, 0.01f);

        // After recreation the switches show the static config: Edge still on, Mirror switched off
        // above.
        ac.recreate();
        idle();
        a = ac.get();
        assertTrue(((SwitchCompat) a.findViewById(R.id.swEdged)).isChecked());
        assertFalse(((SwitchCompat) a.findViewById(R.id.swMirror)).isChecked());
    }

    @Test
    public void edgeWithOriginSetButNoOffsetYetSnapsAboutTheCentre() {
        // Constrained and nested with the pivot cleared: the only check is that the stroke still
        // inks the 0-degree ray at radius 80.
        cfg.constrained = true;
        cfg.setPivot(null);
        cfg.nested = true;
        line(60, 100);
        waitFor(() -> ink(80, 0));
    }

    @Test
    public void axesItemShowsHidesAndRemembersTheAxes() {
        cfg.showAxes = true;
        assertTrue(axisShown());
        a.onOptionsItemSelected(item(R.id.action_axes));
        assertFalse(cfg.showAxes);
        assertFalse(axisShown());
        // The default of true makes a false reading prove the menu wrote the preference.
        assertFalse(a.getPreferences(Context.MODE_PRIVATE).getBoolean("PrefFlagAxes", true));
        // The title offers the opposite of the current state: hidden axes show the on label.
        assertEquals(a.getString(R.string.action_axes_on), item(R.id.action_axes).getTitle().toString());
        a.onOptionsItemSelected(item(R.id.action_axes));
        assertTrue(axisShown());
        assertEquals(a.getString(R.string.action_axes_off), item(R.id.action_axes).getTitle().toString());
    }

    @Test
    public void originMovesTheCentreUntilReset() {
        PointF middle = new PointF(cfg.center.x, cfg.center.y);
        a.onOptionsItemSelected(item(R.id.action_origin));
        // The tap, given relative to the centre, moves the centre itself by (-50, -30).
        tap(-50, -30);
        assertEquals(middle.x - 50, cfg.center.x, 0.5f);
        assertEquals(middle.y - 30, cfg.center.y, 0.5f);
        assertTrue(item(R.id.action_origin_reset).isVisible());
        line(60, 100);
        waitFor(() -> ink(80, 90)); // a copy turned about the new centre
        a.onOptionsItemSelected(item(R.id.action_origin_reset));
        assertEquals(middle, cfg.center);
        assertFalse(item(R.id.action_origin_reset).isVisible());
    }

    @Test
    public void multiOriginDrawsInnerCopiesAroundTheSecondOrigin() {
        a.onOptionsItemSelected(item(R.id.action_multi_origin));
        assertTrue(cfg.showGuide);
        tap(2, 80); // next to the guide ray pointing down: snapped onto it
        // With 32 guide rays 11.25 degrees apart, (2, 80) lies about 1.4 degrees from the ray at
        // 90 degrees, close enough to be moved onto it.
        assertEquals(0, cfg.offset.x, 0.05f);
        assertEquals(80, cfg.offset.y, 0.1f);
        assertTrue(cfg.nested);
        assertEquals(View.VISIBLE, a.multiOriginSpinner.getVisibility());
        assertEquals(View.GONE, a.facetsText.getVisibility());
        assertTrue(item(R.id.action_multi_origin_reset).isVisible());
        select(a.multiOriginSpinner, "4");
        assertEquals(4, cfg.innerSegments);
        // A stroke from radius 15 to 35 along 0 degrees about the second origin (0, 80).
        touch(MotionEvent.ACTION_DOWN, 15, 80);
        for (int x = 19; x <= 35; x += 4) touch(MotionEvent.ACTION_MOVE, x, 80);
        touch(MotionEvent.ACTION_UP, 35, 80);
        // around the second origin (0, 80), then that figure around the centre
        waitFor(() -> inkAt(25, 80) && inkAt(0, 105) && inkAt(-80, 25));
        assertFalse(inkAt(18, 98)); // 45 degrees about the second origin: no copy with 4
        a.onOptionsItemSelected(item(R.id.action_multi_origin_reset));
        assertFalse(cfg.nested);
        assertEquals(View.GONE, a.multiOriginSpinner.getVisibility());
    }

    @Test
    public void pinchZoomsResetButtonAndRotationResetIt() {
        // Fingers 50 px apart spreading to 100 give the expected scale of 2.
        pinch(50, 100);
        assertEquals(2f, cfg.scale, 0.001f);
        assertEquals(View.VISIBLE, a.zoomResetButton.getVisibility());
        assertEquals("2.0x", a.zoomResetButton.getText().toString());
        float[] centre = {cfg.center.x, cfg.center.y};
        // Waits until the view matrix maps the symmetry centre to within 1 px of the view's
        // middle, where the pinch was centred.
        waitFor(() -> {
            float[] p = centre.clone();
            dv.matrix.mapPoints(p);
            return Math.abs(p[0] - dv.getWidth() / 2f) < 1 && Math.abs(p[1] - dv.getHeight() / 2f) < 1;
        });
        a.zoomResetButton.performClick();
        assertEquals(1f, cfg.scale, 0.001f);
        assertEquals(View.GONE, a.zoomResetButton.getVisibility());

        pinch(50, 100);
        Configuration turned = new Configuration(a.getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // A configuration change to the other orientation must bring the scale back to 1.
        ac.configurationChange(turned);
        assertEquals(1f, cfg.scale, 0.001f);
    }

    @Test
    public void undoMenuAndBackRemoveTheLastStrokeEach() {
        line(40, 60);
        line(90, 110);
        waitFor(() -> ink(50, 0) && ink(100, 0));
        a.onOptionsItemSelected(item(R.id.action_undo));
        // The wait covers both the removed ink and actionBusy clearing, since the undo is not done
        // when the menu call returns.
        waitFor(() -> !ink(100, 0) && !a.actionBusy);
        assertTrue(ink(50, 0));
        assertEquals("Undo (1/8)", item(R.id.action_undo).getTitle().toString());
        // Back is pressed only once the process dialog is hidden; while it shows, back does
        // nothing, as the next test checks.
        waitFor(() -> a.processDialog.getVisibility() != View.VISIBLE);
        // Back with one stroke left acts as undo, leaving the controller in its base state.
        a.onBackPressed();
        waitFor(() -> !ink(50, 0) && a.processDialog.getVisibility() != View.VISIBLE);
        assertTrue(MainActivity.canvasController.isBaseState());
        assertFalse(item(R.id.action_undo).isVisible());
    }

    @Test
    public void backClosesOverlaysWaitsForProgressUndoesThenLeaves() {
        a.onOptionsItemSelected(item(R.id.action_about));
        assertEquals(View.VISIBLE, a.aboutDialog.getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, a.aboutDialog.getVisibility());
        line(40, 60);
        waitFor(() -> ink(50, 0));
        // Showing the process dialog makes back ignore the stroke: one stroke stays.
        a.processDialog.show();
        a.onBackPressed();
        assertEquals(1, cfg.getStrokesArray().length);
        a.processDialog.hide();
        idle();
        a.onBackPressed();
        waitFor(() -> !ink(50, 0) && a.processDialog.getVisibility() != View.VISIBLE);
        // With nothing left to undo, the first back keeps the activity and the second finishes it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // === rules the jobs rest on ===

    @Test
    public void copiesAreTurnedBySegmentAndMirroredInTheirPaletteColours() {
        select(a.facetsSpinner, "5");
        cfg.colorful = true; // colourful brush: one palette colour per copy
        a.findViewById(R.id.llMirror).performClick();
        // Five copies are 72 degrees apart, and the stroke at 80 degrees is mirrored to 100. So
        // copy k lies at 80 + 72k in palette colour 2k, and its reflection at 100 + 72k in colour
        // 2k + 1.
        radial(80, 60, 100);
        int[] p = ColorPalette.PALETTE;
        // Waits for the first colour and the last, palette entry 9 at 388 degrees, that is 28.
        waitFor(() -> pixel(80, 80) == p[0] && pixel(80, 100 + 72 * 4) == p[9]);
        for (int k = 0; k < 5; k++) {
            assertEquals(p[2 * k], pixel(80, 80 + 72 * k));
            assertEquals(p[2 * k + 1], pixel(80, 100 + 72 * k)); // reflected across the vertical axis
        }
        // 90 degrees lies midway between a copy and its reflection.
        assertEquals(Color.WHITE, pixel(80, 90));
    }

    @Test
    public void secondOriginSnapsOnlyNearAGuideRayAndStrokesKeepTheirOwn() {
        a.onOptionsItemSelected(item(R.id.action_multi_origin));
        // (10, 80) lies at about 82.9 degrees, 4.1 from the ray at 78.75 and 7.1 from the one at
        // 90.
        tap(10, 80); // 4 degrees from the nearest of the 32 rays: too far to snap
        assertEquals(10, cfg.offset.x, 0.01f);
        assertEquals(80, cfg.offset.y, 0.01f);
        touch(MotionEvent.ACTION_DOWN, 25, 80);
        for (int x = 29; x <= 45; x += 4) touch(MotionEvent.ACTION_MOVE, x, 80);
        touch(MotionEvent.ACTION_UP, 45, 80);
        Stroke first = cfg.getLastStroke();
        // Choosing multi origin again and tapping (80, 0) on the 0-degree ray sets a new second
        // origin.
        a.onOptionsItemSelected(item(R.id.action_multi_origin));
        tap(80, 0);
        assertEquals(80, cfg.offset.x, 0.01f);
        // The stroke holds its own PointF, not the config's, so moving the origin leaves it at
        // (10, 80).
        assertNotSame(cfg.offset, first.offset);
        assertEquals(new PointF(10, 80), first.offset);
    }

    @Test
    public void eightStrokesStayUndoableOlderOnesAreFlattened() {
        // Nine strokes, each 10 px long, start at radii 20 + 14i; the first is inked at 25 and the
        // ninth at 137.
        for (int i = 0; i < 9; i++) line(20 + 14 * i, 30 + 14 * i);
        waitFor(() -> ink(25, 0) && ink(25 + 14 * 8, 0));
        CanvasController cc = MainActivity.canvasController;
        // Eight strokes remain undoable and one is counted in the base.
        assertEquals(8, cc.stackDepth);
        assertEquals(1, cc.baseDepth);
        for (int i = 0; i < 8; i++) {
            // Each undo waits for the previous one to finish and the dialog to close.
            waitFor(() -> !a.actionBusy && a.processDialog.getVisibility() != View.VISIBLE);
            a.onOptionsItemSelected(item(R.id.action_undo));
        }
        // The second stroke, inked at 39, is the last one undone.
        waitFor(() -> !a.actionBusy && !ink(25 + 14, 0) && a.processDialog.getVisibility() != View.VISIBLE);
        assertTrue(cc.isBaseState());
        assertTrue(ink(25, 0)); // the flattened first stroke can no longer be undone
        assertFalse(item(R.id.action_undo).isVisible());
        a.onBackPressed();
        // Back at the base state cannot remove the flattened stroke; the array still holds it.
        assertEquals(1, cfg.getStrokesArray().length);
    }

    @Test
    public void zoomIsClampedToTheScaleRange() {
        // A spread from 20 to 400 asks for 20 times; the scale stops at the last entry of
        // ZOOM_SCALES.
        pinch(20, 400);
        assertEquals(ItemConfig.ZOOM_SCALES[ItemConfig.ZOOM_SCALES.length - 1], cfg.scale, 0.001f);
        a.zoomResetButton.performClick();
        // A pinch from 200 to 10 asks for 0.05 and stops at the first entry.
        pinch(200, 10);
        assertEquals(ItemConfig.ZOOM_SCALES[0], cfg.scale, 0.001f);
    }

    // === helpers ===

    private MenuItem item(int id) {
        return MainActivity.optionsMenu.findItem(id);
    }

    private void select(Spinner spinner, String value) {
        @SuppressWarnings("unchecked") ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) spinner.getAdapter();
        // The value must be in the adapter, since getPosition returns -1 otherwise. The short idle
        // lets the spinner's posted selection callback run.
        spinner.setSelection(adapter.getPosition(value));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A touch at (x, y) from the centre, in canvas pixels. */
    private void touch(int action, float x, float y) {
        PointF anchor = MainActivity.canvasController.anchor;
        long now = SystemClock.uptimeMillis();
        // View coordinates are the canvas centre plus the position plus the controller's anchor.
        dv.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cfg.center.x + x + anchor.x, cfg.center.y + y + anchor.y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** A stroke from radius r0 to r1 along the given angle. */
    private void radial(double deg, float r0, float r1) {
        float cos = (float) Math.cos(Math.toRadians(deg)), sin = (float) Math.sin(Math.toRadians(deg));
        touch(MotionEvent.ACTION_DOWN, r0 * cos, r0 * sin);
        // Moves every 4 px strictly below r1, then lifts at r1: 60 to 100 moves at 64 to 96 and
        // lifts at 100.
        for (float r = r0 + 4; r < r1; r += 4) touch(MotionEvent.ACTION_MOVE, r * cos, r * sin);
        touch(MotionEvent.ACTION_UP, r1 * cos, r1 * sin);
        idle();
    }

    /**
     * A radial stroke along 0 degrees, to the right of the centre.
     */
    private void line(float r0, float r1) {
        radial(0, r0, r1);
    }

    /** Two fingers on a horizontal line through the view's middle, spread from d0 to d1 apart. */
    private void pinch(float d0, float d1) {
        // The spread ratio d1 / d0 is the scale the tests expect, e.g. 50 to 100 gives 2.
        float cx = dv.getWidth() / 2f, cy = dv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        dv.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, cx - d0 / 2, cy));
        // The pointer index 1 is packed into the action so that it names the second finger.
        dv.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - d0 / 2, cy, cx + d0 / 2, cy));
        dv.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, cx - d1 / 2, cy, cx + d1 / 2, cy));
        dv.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - d1 / 2, cy, cx + d1 / 2, cy));
        dv.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, cx - d1 / 2, cy));
        idle();
    }

    private static MotionEvent fingers(long t, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0 to n - 1 in the order of the coordinate pairs.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The final layer's pixel at radius r, angle deg, moved by (dx, dy). */
    private int pixel(float r, double deg, float dx, float dy) {
        // Reads the final layer bitmap in canvas pixels, so unlike touch no anchor is added; a
        // point outside the bitmap makes getPixel throw.
        Bitmap b = CanvasController.finalLayer.holder.getBitmap();
        double rad = Math.toRadians(deg);
        return b.getPixel(Math.round(cfg.center.x + r * (float) Math.cos(rad) + dx),
                Math.round(cfg.center.y + r * (float) Math.sin(rad) + dy));
    }

    private int pixel(float r, double deg) {
        return pixel(r, deg, 0, 0);
    }

    private boolean ink(float r, double deg) {
        // Ink means exactly opaque black; anti-aliased edge pixels do not count.
        return pixel(r, deg) == Color.BLACK;
    }

    private boolean ink(float x, float y, float dx, float dy) {
        // With radius 0 the angle drops out, so x and y become plain offsets from the centre.
        return pixel(0, 0, x + dx, y + dy) == Color.BLACK;
    }

    private boolean inkAt(float x, float y) {
        return ink(x, y, 0, 0);
    }

    /** Draws the view as it shows and looks for the axis ray below the centre. */
    private boolean axisShown() {
        waitFor(() -> dv.axesDrawn && dv.holder != null);
        Bitmap shown = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);
        dv.draw(new Canvas(shown));
        PointF anchor = MainActivity.canvasController.anchor;
        // The view draws with the anchor applied, so it is added here; the row checked is 60 px
        // below the centre.
        int x = Math.round(cfg.center.x + anchor.x), y = Math.round(cfg.center.y + anchor.y + 60);
        // Any non-white pixel among the seven from x - 3 to x + 3 counts as the axis.
        for (int i = x - 3; i <= x + 3; i++) {
            if (shown.getPixel(i, y) != Color.WHITE) return true;
        }
        return false;
    }
}
