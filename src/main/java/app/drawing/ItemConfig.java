package app.drawing;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.color.ColorPalette;
import app.media.MediaItem;
import listener.DrawingCallback;

/** stores a mandala glyph's settings, touch input data and retrieved photos (if applicable) **/
public class ItemConfig extends BrushSettings implements DrawingCallback {

        public static final float[] ZOOM_SCALES = {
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
        public static final ItemConfig INSTANCE = new ItemConfig();
        public boolean useBezier = false;
        public boolean movingOrigin = false;
        public boolean showGuide = false;
        public int backgroundColor = -1;
        public int scratchBackgroundColor = Color.BLACK;
        /** keeps the canvas content when DrawingView grows the layers */
        public boolean keepContentOnResize = true;
        /** the symmetry axes are shown (pref PrefFlagAxes) */
        public boolean showAxes = true;
        public boolean scratchMode = false;
        public boolean musicEnabled = true;
        public boolean soundEnabled = true;
        public double angleStep = 45.0;
        /** set once the drawing was saved */
        public boolean itemSaved = false;
        /** the symmetry centre on the canvas */
        public PointF center = new PointF();
        /** direction from the centre towards the multi-origin, in degrees (90 points down) */
        public double baseAngle = 90.0;
        /** the background is light, so the axes are outlined in black */
        public boolean axesDark = true;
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
                int lastIndex = activeStrokes.size() - 1;
                return activeStrokes.get(lastIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.e("MandooItemConfig", "couldn't read element at index " + activeStrokes.size() + " - 1", e);
                return null;
            } catch (NullPointerException e) {
                Log.e("MandooItemConfig", "couldn't read null element at index " + activeStrokes.size() + " - 1", e);
                return null;
            }
        }

        /**
         * Fills colors with one palette entry per drawn copy. That is 1 when not colorful,
         * otherwise segments (innerSegments when nested), doubled when mirrored. For example, 6
         * mirrored segments give 12 colors, capped at the palette length.
         */
        public void updatePaletteColors() {
            int requestedColors = 1;
            if (colorful) {
                requestedColors = nested ? innerSegments : segments;
                if (mirrored) {
                    requestedColors *= 2;
                }
            }
            //never attempt to allocate more colours than available
            requestedColors = Math.min(requestedColors, ColorPalette.PALETTE.length);
            int[] colors = new int[requestedColors];
            // Takes the first requestedColors palette entries in palette order.
            System.arraycopy(ColorPalette.PALETTE, 0, colors, 0, requestedColors);
            this.colors = colors;
        }

        /**
         * Recomputes the derived values: the colours to draw with, the multi-origin point, the base
         * angle towards it and the axes' contrast with the background.
         */
        public void refresh() {
            if (colorful) {
                updatePaletteColors();
            }
            initialize();
            pivot = nested && offset != null ? new PointF(center.x + offset.x, center.y + offset.y) : null;
            baseAngle = offset == null ? 90.0 : Math.toDegrees(Math.atan2(offset.y, offset.x));
            axesDark = ColorPalette.brightness(scratchMode ? scratchBackgroundColor : backgroundColor) > 127;
        }

        /**
         * Sets the multi-origin point on the canvas, and the offset from the centre with it; null
         * removes the multi-origin.
         */
        public void setPivot(PointF point) {
            pivot = point;
            offset = point == null ? null : new PointF(point.x - center.x, point.y - center.y);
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
