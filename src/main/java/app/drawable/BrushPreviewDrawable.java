/*
 * Draws the brush preview from public fields that the caller sets before the next draw. draw reads
 * colors, radii and colorful to choose between pie slices and stacked circles. The alpha from
 * setAlpha scales every colour's own alpha, and the colour filter goes on the shared paint.
 * Nothing is drawn until both arrays are non-empty.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

/**
 * Brush preview: filled circles centred in the bounds, radii[i] in colors[i], the largest drawn
 * first. In colourful mode with a single radius the circle is cut into equal pie slices, one per
 * colour.
 */
public class BrushPreviewDrawable extends Drawable {
    public int[] colors;
    public float[] radii;
    public boolean colorful;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Multiplies each colour's own alpha: 255 leaves colours as they are, and 128 halves them.
     */
    public int alpha = 255;

    public BrushPreviewDrawable() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // Missing or empty colours or radii leave the drawable blank, with no exception.
        if (colors == null || colors.length == 0 || radii == null || radii.length == 0) {
            return;
        }
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Slices need exactly one radius. With more radii, colorful is ignored and circles are
        // stacked.
        if (colorful && radii.length == 1) {
            float r = radii[0];
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
            // With 4 colours each slice sweeps 90 degrees. The first slice starts at -90 (the top)
            // and each next one follows clockwise.
            float sweep = 360f / colors.length;
            for (int i = 0; i < colors.length; i++) {
                paint.setColor(colors[i]);
                // setColor has just reset the paint's alpha to the colour's, so this scales it
                // once per colour. With colour alpha 255 and alpha 128, the result is 255 * 128 /
                // 255 = 128.
                paint.setAlpha(paint.getAlpha() * alpha / 255);
                canvas.drawArc(oval, -90f + i * sweep, sweep, true, paint);
            }
            return;
        }
        // Sorts indices rather than radii, so each radius keeps its colour. Largest first means
        // smaller circles are painted over larger ones and stay visible.
        Integer[] order = new Integer[radii.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Float.compare(radii[b], radii[a]));
        for (int i : order) {
            // Colours wrap around. With 3 radii and 2 colours, the indices used are 0, 1, 0.
            paint.setColor(colors[i % colors.length]);
            paint.setAlpha(paint.getAlpha() * alpha / 255);
            canvas.drawCircle(cx, cy, radii[i], paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
