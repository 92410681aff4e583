/*
 * Runs the render loop on its own thread. Each frame snapshots the view and controller, then holds
 * the controller's lock while it drains each stroke's queued points into per-copy paths. It
 * redraws the strokes that are not yet flattened into the active layer and composes the final
 * layer. A frame is built only when something changed and both layers have bitmaps. The view
 * handoff happens under frameLock, so it is ordered against the view's begin and end.
 */
package app.export;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.aw.mandalaapp.view.DrawingView;

import app.canvas.BitmapHolder;
import app.canvas.CanvasController;
import app.canvas.Layer;
import app.drawing.ItemConfig;
import app.drawing.PathSet;
import app.drawing.Stroke;
import listener.Overlay;

/**
 * The render loop. While running, it turns the new points of the strokes into their paths (one
 * path per symmetric copy), draws the strokes into the active layer, composes the final layer
 * (background or scratch paper, loaded image, strokes) and hands it to the drawing view with the
 * zoom matrix. begin and end, called around DrawingView.onDraw, keep it from changing the final
 * layer while the view reads it.
 */
public class ScratchPaperController implements Overlay, Runnable {
    /**
     * The loop runs while this is true. start sets it, and the loop ends at the next check once it
     * is false.
     */
    public volatile boolean running = false;
    public Thread thread;
    public DrawingView drawingView;
    public CanvasController canvasController;

    /**
     * Guards reading and the handoff of the final layer and matrix to the view.
     */
    private final Object frameLock = new Object();
    /**
     * True from begin to end, while the view draws the final layer.
     */
    private boolean reading = false;
    /**
     * Forces one full redraw even when no stroke changed. It is volatile because refresh sets it
     * from other threads.
     */
    private volatile boolean redrawAll = true;
    /**
     * Starts at -1, which no stroke count equals, so the first ready frame always counts as
     * changed.
     */
    private int strokeCount = -1;

    /** Starts the loop unless it runs already. */
    public synchronized void start() {
        running = true;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this, "ScratchPaperController");
            thread.start();
        }
    }

    /** Redraws everything on the next frame, starting the loop again if it stopped. */
    public void refresh() {
        redrawAll = true;
        start();
    }

    @Override
    public void begin() {
        // begin also takes frameLock, which drawFrame holds while composing. The view therefore
        // waits for a frame in progress instead of reading a half-built layer.
        synchronized (frameLock) {
            reading = true;
        }
    }

    @Override
    public void end() {
        synchronized (frameLock) {
            reading = false;
            // Wakes a render thread waiting to compose the next frame.
            frameLock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (running) {
            boolean drawn = false;
            // Reads the fields once, so a swap during the frame cannot mix two views or
            // controllers.
            DrawingView view = drawingView;
            CanvasController controller = canvasController;
            if (view != null && controller != null) {
                try {
                    drawn = drawFrame(view, controller);
                } catch (RuntimeException e) {
                    Log.e("ScratchPaperController", "frame failed", e);
                }
            }
            // Sleeps only when nothing was drawn, so a stream of new points is drawn frame after
            // frame without pauses.
            if (!drawn) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // running decides whether the loop goes on
                }
            }
        }
    }

    /** Returns false when there was nothing new to draw. */
    private boolean drawFrame(DrawingView view, CanvasController controller) {
        ItemConfig config = ItemConfig.INSTANCE;
        // Once the view reports its axes drawn, this is false, and axes alone no longer count as a
        // change.
        boolean axes = !view.axesDrawn;
        synchronized (controller) {
            Stroke[] strokes = config.getStrokesArray();
            // Strokes below base are already flattened into the content layer. Clamping keeps base
            // within the array when strokes were removed.
            int base = Math.min(controller.baseDepth, strokes.length);
            boolean changed = redrawAll || controller.dirty || controller.invalid || axes
                    || strokes.length != strokeCount;
            // Every stroke's queue is drained each frame, even if the frame later returns early,
            // so points are never left waiting.
            for (int i = 0; i < strokes.length; i++) {
                if (addPoints(strokes[i])) {
                    changed = true;
                    if (i < base) {
                        // flattened into the content layer before its points were drawn
                        controller.drawStrokes(i, 1);
                    }
                }
            }
            Layer active = CanvasController.activeLayer;
            Layer finalLayer = CanvasController.finalLayer;
            // The layers get their bitmaps once the view has a size.
            if (!changed || !active.isReady() || !finalLayer.isReady()) {
                return false;
            }
            // Flags are cleared before drawing. A refresh or new stroke that arrives during this
            // frame sets them again and is picked up next frame.
            redrawAll = false;
            controller.dirty = false;
            controller.invalid = false;
            strokeCount = strokes.length;
            // The strokes not yet flattened into the content layer, the one being drawn included.
            active.erase(Color.TRANSPARENT);
            active.drawStrokes(strokes, controller.outlinePaint, base, strokes.length - base);

            // screen = (bitmap + anchor) * scale, as DrawingView maps touches
            Matrix matrix = new Matrix();
            PointF anchor = controller.anchor;
            if (anchor != null) {
                matrix.setTranslate(anchor.x, anchor.y);
            }
            matrix.postScale(config.scale, config.scale);
            synchronized (frameLock) {
                // Waits in 5 ms steps, so a missed notify costs at most 5 ms. Stopping or an
                // interrupt lets the frame go on, even while the view is reading.
                while (reading && running) {
                    try {
                        frameLock.wait(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // The layer, holder and matrix change together under the lock, so the view sees
                // either the old frame or the new one.
                compose(controller, config, finalLayer);
                view.setBitmapHolder(finalLayer.holder);
                view.matrix = matrix;
            }
        }
        // Outside both locks, because updateAxes works on the view alone.
        if (axes) {
            view.updateAxes();
        }
        // postInvalidate, not invalidate, because this runs off the UI thread.
        view.postInvalidate();
        return true;
    }

    /**
     * Paint mode: background colour, loaded image, content and active layer. Scratch mode: the
     * strokes reveal the scratch paper (eraserPaint keeps it only where they are) over the scratch
     * background colour.
     */
    private void compose(CanvasController controller, ItemConfig config, Layer finalLayer) {
        // Both branches draw content below active, so the strokes being drawn lie over the
        // flattened ones.
        Layer content = CanvasController.contentLayer;
        Layer active = CanvasController.activeLayer;
        BitmapHolder holder = controller.holder;
        Matrix identity = controller.matrix;
        if (config.scratchMode) {
            // In scratch mode the strokes are first combined on tempLayer, so the paper is cut by
            // both the content and the active strokes.
            Layer temp = CanvasController.tempLayer;
            temp.erase(Color.TRANSPARENT);
            temp.drawLayer(content.holder, identity, null);
            temp.drawLayer(active.holder, identity, null);
            if (holder != null) {
                // Skipped when no image is loaded. Without scratch paper, only the scratch
                // background colour shows.
                temp.drawBitmapTo(holder, centered(holder, temp), controller.eraserPaint);
            }
            finalLayer.erase(config.scratchBackgroundColor);
            finalLayer.drawLayer(temp.holder, identity, null);
        } else {
            finalLayer.erase(config.backgroundColor);
            if (holder != null) {
                finalLayer.drawBitmapTo(holder, centered(holder, finalLayer), null);
            }
            finalLayer.drawLayer(content.holder, identity, null);
            finalLayer.drawLayer(active.holder, identity, null);
        }
    }

    /**
     * Centres the bitmap horizontally in the layer. A 1000 px layer with a 600 px bitmap gives an
     * x offset of 200.
     */
    private static Matrix centered(BitmapHolder holder, Layer layer) {
        Matrix matrix = new Matrix();
        Bitmap bitmap = holder.getBitmap();
        if (bitmap != null) {
            matrix.setTranslate((layer.getWidth() - bitmap.getWidth()) / 2f, (layer.getWidth() - bitmap.getHeight()) / 2f);
        }
        return matrix;
    }

    /**
     * Moves the queued points of a stroke into its paths; returns whether there were any. Points
     * are relative to the centre, or to the multi-origin when the stroke is nested.
     */
    private boolean addPoints(Stroke stroke) {
        // Returning early skips building the matrices for strokes that received no points.
        if (stroke.pointQueue.isEmpty()) {
            return false;
        }
        // The matrices are built once per call and reused for every queued point.
        Matrix[][] copies = copyMatrices(stroke);
        float[] xy = new float[2];
        PointF point;
        while ((point = stroke.pointQueue.poll()) != null) {
            for (int s = 0; s < stroke.pathSets.length; s++) {
                PathSet set = stroke.pathSets[s];
                // The set is locked while its paths and last points change.
                synchronized (set) {
                    // points is still null only before the set's first point, so this marks the
                    // start of its paths.
                    boolean first = set.points == null;
                    if (first) {
                        set.points = new PointF[set.paths.length];
                    }
                    for (int i = 0; i < set.paths.length; i++) {
                        xy[0] = point.x;
                        xy[1] = point.y;
                        copies[s][i].mapPoints(xy);
                        Path path = set.paths[i];
                        if (first) {
                            // a lone point still shows as a dot
                            path.moveTo(xy[0], xy[1]);
                        }
                        path.lineTo(xy[0], xy[1]);
                        // Keeps the last mapped point of each path.
                        set.points[i] = new PointF(xy[0], xy[1]);
                    }
                }
            }
        }
        // Filled or outlined strokes are drawn by segment; one segment spans the whole stroke.
        if ((stroke.filled || stroke.outlined) && stroke.segmentRanges.isEmpty()) {
            stroke.segmentRanges.add(new float[] { 0, -1 });
        }
        return true;
    }

    /**
     * One matrix per path, from stroke points to canvas points. Without nesting, copy k is turned
     * by k * 360 / segments about the centre; with nesting, set s is turned by s * 360 / segments
     * about the centre and its copy j by j * 360 / innerSegments about the multi-origin. Mirrored
     * strokes add after each copy its reflection: across the vertical axis, or across the line
     * from the centre through the multi-origin.
     */
    private static Matrix[][] copyMatrices(Stroke stroke) {
        // Integer division: a canvas side of 1001 gives a centre at 500.
        int half = stroke.canvasSize / 2;
        PointF origin = stroke.origin == null ? new PointF() : stroke.origin;
        float centerX = half + origin.x;
        float centerY = half + origin.y;
        PointF offset = stroke.offset == null ? new PointF() : stroke.offset;
        // The reflection axis runs through the multi-origin. With no offset it is 90 degrees, and
        // reflecting across that is the same as flipping x.
        float axis = offset.length() == 0 ? 90f : (float) Math.toDegrees(Math.atan2(offset.y, offset.x));
        // Mirrored paths alternate: even indices are copies and odd ones their reflections. With
        // 16 mirrored paths there are 8 copies.
        int perCopy = stroke.mirrored ? 2 : 1;
        Matrix[][] matrices = new Matrix[stroke.pathSets.length][];
        for (int s = 0; s < matrices.length; s++) {
            int count = stroke.pathSets[s].paths.length;
            matrices[s] = new Matrix[count];
            for (int i = 0; i < count; i++) {
                Matrix matrix = new Matrix();
                boolean mirror = i % perCopy == 1;
                int copy = i / perCopy;
                if (stroke.nested) {
                    // Rotating the axis onto x, flipping y and rotating back reflects across a
                    // line at axis degrees.
                    if (mirror) {
                        matrix.postRotate(-axis);
                        matrix.postScale(1, -1);
                        matrix.postRotate(axis);
                    }
                    // Post operations apply in order: reflect, turn about the multi-origin, move
                    // out by the offset, turn about the centre, then translate to the canvas
                    // centre below.
                    matrix.postRotate(copy * 360f / stroke.innerSegments);
                    matrix.postTranslate(offset.x, offset.y);
                    matrix.postRotate(s * 360f / matrices.length);
                } else {
                    if (mirror) {
                        matrix.postScale(-1, 1);
                    }
                    // The step comes from the path count, not from segments. Example: 16 mirrored
                    // paths make 8 copies, 45 degrees apart.
                    matrix.postRotate(copy * 360f / (count / perCopy));
                }
                matrix.postTranslate(centerX, centerY);
                matrices[s][i] = matrix;
            }
        }
        return matrices;
    }
}
