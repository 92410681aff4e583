/*
 * Keeps four shared layers plus the paints and matrices used to draw on them, and tracks an undo
 * depth that the listeners display. drawStrokes draws a range of strokes onto the content layer
 * with the stroke paint. redrawLayers rebuilds the active layer with the outline paint from the
 * last stackDepth strokes of the shared stroke list. undo lowers the depth, clears and redraws the
 * active layer, then either clears the listeners or sends them the new depth. resize, reset and
 * undo set dirty.
 */
package app.canvas;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.aw.mandalaapp.MainActivity;

import app.drawing.ItemConfig;
import app.drawing.Stroke;
import listener.DrawingCallback;
import listener.Listener;

import java.util.LinkedList;
import java.util.List;

/**
 * this class draws strokes onto its layers and holds the paints and matrices used for drawing
 * shared instance in INSTANCE
 **/
public class CanvasController implements DrawingCallback {

    /**
     * The layers are static, so every controller shares the same four. Each starts without a
     * holder until resize gives it a bitmap.
     */
    public static final Layer activeLayer = new Layer("active");
    public static final Layer contentLayer = new Layer("content");
    public static final Layer finalLayer = new Layer("final");
    public static final Layer tempLayer = new Layer("temp");

    public static final CanvasController INSTANCE = new CanvasController();
    public final List<Listener> listeners = new LinkedList<>();
    /**
     * isBaseState treats any value below 1 as having nothing to undo.
     */
    public int stackDepth=0;
    public int baseDepth=0;
    public boolean dirty=false;
    public boolean invalid=false;
    public BitmapHolder holder;
    public PointF anchor = null;

    public final Paint strokePaint;
    public final Paint outlinePaint;
    public final Paint fillPaint;
    public final Paint eraserPaint;
    public final Paint overlayPaint;

    public final Matrix matrix;
    public final Matrix scaleMatrix;

    public CanvasController() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint = new Paint();
        eraserPaint = new Paint();
        // With SRC_IN, the source shows only where the destination already has alpha.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        overlayPaint = new Paint();

        matrix = new Matrix();
        scaleMatrix = new Matrix();
    }


    public BitmapHolder getFinalHolder() {
        return finalLayer==null ? null : finalLayer.holder;
    }

    public final void updateListeners() {
        for(Listener l : listeners) l.showDepth(stackDepth, 8);
    }

    public int getWidth() {
        return activeLayer.getWidth();
    }

    public boolean isBaseState() {
        return stackDepth<1;
    }

    public final void hideAll() {
        for(Listener l : listeners) l.clear(8);
    }


    public synchronized void setBitmapHolder(BitmapHolder background) {
        if (holder != null) {
            // Recycling blocks until the old holder's busy flags clear. The new holder is then
            // kept until the next call replaces and recycles it.
            holder.recycle();
        }
        holder = background;
    }

    /* resize all layers; if redraw is true, the old content is drawn onto the resized layers */
    public synchronized void resize(int size, boolean redraw) {
        scaleMatrix.setScale(1, 1, 0, 0);
        activeLayer.resize(size, redraw);
        contentLayer.resize(size, redraw);
        finalLayer.resize(size, redraw);
        tempLayer.resize(size, redraw);
        dirty = true;
    }

    /**
     * Clears the layers and the undo state, and tells the listeners there is nothing to undo.
     */
    public synchronized void reset() {
        stackDepth = 0;
        baseDepth = 0;
        // Only the active and content layers are erased; the final and temp layers keep their
        // pixels.
        activeLayer.erase(0);
        contentLayer.erase(0);
        hideAll();
        dirty = true;
    }

    /*clear and redraw the active layer */
    public synchronized void redrawLayers() {
        if (activeLayer == null) {
            return;
        }
        // At the same width this returns early for a layer without content. Otherwise it replaces
        // the bitmap with a blank one of the same size.
        activeLayer.resize(activeLayer.getWidth(), false);
        Stroke[] strokes = ItemConfig.INSTANCE.getStrokesArray();
        // For example, 10 strokes at stackDepth 3 give drawStrokes(strokes, outlinePaint, 7, 3). A
        // depth above the stroke count clamps the start to 0.
        int startIndex = Math.max(strokes.length - stackDepth, 0);
        activeLayer.drawStrokes(strokes, outlinePaint, startIndex, stackDepth);
    }

    public synchronized int drawStrokes(int fromIndex, int toIndex) {
        if (contentLayer == null) {
            return 0;
        }
        // A toIndex below 1 draws nothing and returns 0. Otherwise toIndex is returned unchanged.
        if (toIndex < 1) {
            return 0;
        }
        // Strokes come from MainActivity.itemConfig here, while redrawLayers reads them from
        // ItemConfig.INSTANCE.
        Stroke[] strokes = MainActivity.itemConfig.getStrokesArray();
        contentLayer.drawStrokes(strokes, strokePaint, fromIndex, toIndex);
        return toIndex;
    }

    @Override
    public synchronized void undo() {
        if (isBaseState()) {
            return;
        }
        --stackDepth;
        // Erasing sets hasContent, so the same-width resize inside redrawLayers allocates a fresh
        // blank bitmap instead of returning early.
        activeLayer.erase(0);
        redrawLayers();

        if (stackDepth < 1) {
            // At depth 0 the listeners are cleared rather than sent a depth of 0.
            hideAll();
        } else {
            updateListeners();
        }

        dirty = true;
    }

}
