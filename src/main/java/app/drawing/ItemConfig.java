package app.drawing;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.color.ColorPalette;
import app.gallery.MediaItem;
import app.undo.DrawingCallback;

/** stores a mandala glyph's settings, touch input data and retrieved photos (if applicable) **/
public class ItemConfig extends BrushSettings implements DrawingCallback {

        // === CONSTANT ===
        public static final float[] STROKE_WIDTHS = {
                0.35f,
                0.75f,
                1f,
                1.5f,
                2f,
                3f,
                4f,
                5f,
                10f,
                12f
        };
        // === SINGLETON ===
        public static final ItemConfig INSTANCE = new ItemConfig();
        public boolean useBezier = false;
        public boolean useDash = false;
        public boolean showGuide = false;
        public int selectedIndex = -1;
        public int strokeColor = Color.BLACK;
        public boolean antialias = true;
        // === GLOBAL ===
        public float scale;
        public PointF lastPoint;
        public boolean needsRedraw;
        public final List<Stroke> activeStrokes;
        public final List<Stroke> undoneStrokes;
        public MediaItem currentItem;

        /**
         * needsRedraw starts true so the first frame is drawn.
         */
        public ItemConfig() {
            scale=1f;
            lastPoint = null;
            needsRedraw = true;
            // Each single list call is locked. Multi-step reads must lock the list itself, as
            // getStrokesArray does.
            activeStrokes = Collections.synchronizedList(new LinkedList<Stroke>());
            undoneStrokes = Collections.synchronizedList(new LinkedList<Stroke>());
            currentItem = null;
        }

        /**
         * This method locks this object, not the list, so undo can remove the last stroke between
         * the size check and the read. The catch turns that case into null.
         */
        public synchronized Stroke getLastStroke() {
            if (activeStrokes.size() < 1) {
                return null;
            }
            try {
                int previousIndex = activeStrokes.size() - 1;
                return activeStrokes.get(previousIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.e("MandooItemConfig", "couldn't read element at index " + activeStrokes.size() + " - 1", e);
                return null;
            } catch (NullPointerException e) {
                Log.e("MandooItemConfig", "couldn't read null element at index " + activeStrokes.size() + " - 1", e);
                return null;
            }
        }

        /**
         * Fills colors with one palette entry per drawn copy. That is 1 when not symmetric,
         * otherwise segments (innerSegments when nested), doubled when mirrored. For example, 6
         * mirrored segments give 12 colors, capped at the palette length.
         */
        public void updateStrokeWidths() {
            int requestedStrokes = 1;
            if (symmetric) {
                requestedStrokes = nested ? innerSegments : segments;
                if (mirrored) {
                    requestedStrokes *= 2;
                }
            }
            //never attempt to allocate more strokes than available
            requestedStrokes = Math.min(requestedStrokes, ColorPalette.PALETTE.length);
            int[] colors = new int[requestedStrokes];
            int srcPos = 0;
            // Takes the first requestedStrokes palette entries in palette order.
            System.arraycopy(ColorPalette.PALETTE, srcPos, colors, srcPos, requestedStrokes);
            this.colors = colors;
        }

        @Override
        public void undo() {
            boolean wasEmpty = activeStrokes.isEmpty();

            if (!wasEmpty) {
                Stroke lastStroke = activeStrokes.remove(activeStrokes.size() - 1);
                undoneStrokes.add(lastStroke);
            }

            boolean isEmpty = activeStrokes.size() < 1;

            //a redraw is only requested once no strokes are left
            if (!isEmpty) {
                return;
            }

            needsRedraw = true;
        }


        //copy the current list of strokes into a new array
        public Stroke[] getStrokesArray() {
            // The synchronized list uses itself as its lock, so holding it keeps size() and
            // toArray() consistent with each other.
            synchronized (activeStrokes) {
                //block until the array has been copied
                Stroke[] copy = new Stroke[activeStrokes.size()];
                activeStrokes.toArray(copy);
                return copy;
            }
        }

}
