/*
 * Strokes a dark frame just inside the bounds. The stroke width scales with the smaller side, and
 * the inset keeps the whole line inside the bounds. Alpha and colour filter act on the one paint,
 * so callers tune visibility through setAlpha or the public paint.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawn over a colour swatch (the view's background): a dark frame that marks the swatch. Callers
 * set the paint's alpha from the colour's brightness, so the frame shows on light colours and fades
 * out on dark ones.
 */
public class ColorSwatchDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSwatchDrawable() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is a twelfth of the smaller side, at least 2 px. 48 x 48 gives 4, and 12 x 12
        // gives 1, which is raised to 2.
        float stroke = Math.max(2f, Math.min(bounds.width(), bounds.height()) / 12f);
        paint.setStrokeWidth(stroke);
        // A stroke is centred on the path, so insetting by half its width keeps the whole line
        // inside the bounds.
        float inset = stroke / 2f;
        canvas.drawRect(bounds.left + inset, bounds.top + inset,
                bounds.right - inset, bounds.bottom - inset, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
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
