/*
 * Holds the options of one stroke as plain public fields. The copy constructor snapshots the
 * current settings for a new stroke. initialize then replaces the colour arrays with fresh ones,
 * so the stroke stops sharing them. toString gives a short summary of the symmetry and widths.
 */
package app.drawing;

import android.graphics.Color;
import android.graphics.PointF;

/**
 * The settings a stroke is drawn with: how many symmetric copies, the brush and its border. ItemConfig
 * holds the current ones; each Stroke keeps a copy of the settings it was started with.
 */
public class BrushSettings {
    /** Symmetric copies around the centre. */
    public int segments = 8;
    /** Copies around the multi-origin point, used when nested. */
    public int innerSegments = 8;
    /** A multi-origin is set: every copy around the centre is itself drawn innerSegments times. */
    public boolean nested = false;
    public PointF pivot = null;
    /** The multi-origin point relative to the centre. */
    public PointF offset = null;
    public boolean mirrored = false;
    /** Colourful brush: one palette colour per copy. */
    public boolean colorful = false;
    /** Strokes are snapped at right angles to the nearest axis. */
    public boolean constrained = false;
    /**
     * With totalWidth 14, the border shows (14 - 10) / 2 = 2 px on each side of the stroke.
     */
    public float width = 10f;
    /** Width of the border drawn under the stroke, including the stroke itself. */
    public float totalWidth = 14f;
    public boolean outlined = false;
    public int[] brushColors = new int[] { Color.BLACK };
    public int borderColor = Color.BLACK;
    public int[] colors = new int[] { Color.BLACK };
    public int[] outlineColors = new int[] { Color.BLACK };
    public boolean closed = false;
    public boolean keepOpen = false;
    public boolean filled = false;
    public boolean forceSegments = false;
    public boolean roundCap = true;
    /** Side of the canvas the points were taken on. */
    public int canvasSize = -1;

    public BrushSettings() {
    }

    /**
     * Arrays and points are shared with other, not copied. Call initialize afterwards so that this
     * copy gets colour arrays of its own.
     */
    public BrushSettings(BrushSettings other) {
        segments = other.segments;
        innerSegments = other.innerSegments;
        nested = other.nested;
        pivot = other.pivot;
        offset = other.offset;
        mirrored = other.mirrored;
        colorful = other.colorful;
        constrained = other.constrained;
        width = other.width;
        totalWidth = other.totalWidth;
        outlined = other.outlined;
        brushColors = other.brushColors;
        borderColor = other.borderColor;
        colors = other.colors;
        outlineColors = other.outlineColors;
        closed = other.closed;
        keepOpen = other.keepOpen;
        filled = other.filled;
        forceSegments = other.forceSegments;
        roundCap = other.roundCap;
        canvasSize = other.canvasSize;
    }

    /**
     * Derives the colours to draw with: the brush colours, unless the brush is colourful (then the
     * per-copy palette colours set by ItemConfig.updatePaletteColors stay), and the border colour.
     * The arrays are fresh, so later changes to the settings leave drawn strokes as they are.
     */
    public void initialize() {
        // In colourful mode the per-copy palette already in colors is kept. Otherwise the brush
        // colours are used. Either way the array is cloned, so edits to the source settings do not
        // reach this one.
        colors = (colorful ? colors : brushColors).clone();
        // The outline always uses a single colour.
        outlineColors = new int[] { borderColor };
    }

    @Override
    public String toString() {
        // Example: segments 8, nested with 6 inner segments, mirrored, width 10 gives "segments
        // 8/6 mirrored, width 10.0". The width prints as a float.
        return "segments " + segments + (nested ? "/" + innerSegments : "") + (mirrored ? " mirrored" : "")
                + (constrained ? " constrained" : "") + ", width " + width
                + (outlined ? ", outline " + totalWidth : "");
    }
}
