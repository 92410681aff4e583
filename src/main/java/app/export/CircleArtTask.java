/*
 * Paints a white square scratch layer, then 100 soft circles, each a radial gradient from a
 * palette color (black if no palette is loaded) to transparent. It hands the layer's holder to
 * listeners. A size below 1 yields an empty result.
 */
package app.export;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import app.canvas.Layer;
import app.color.CanvasHelper;

import java.util.Random;

public class CircleArtTask extends ListenerThread {
    public final int size;

    public CircleArtTask(final int size) {
        super();
        this.size = size;
    }

    @Override
    public void run() {
       int maxSize = this.size;
        if (size < 1) {
            notifyListeners(new TaskResult(null));
            return;
        }

        final Random rand = CanvasHelper.random;
        final Layer base = new Layer("scratchPaper", maxSize);
        final Canvas circleCanvas = base.canvas;
        // paper
        final int color = Color.WHITE;
        final Paint paperP = new Paint();
        paperP.setStyle(Paint.Style.FILL);
        paperP.setColor(color);
        circleCanvas.drawRect(0, 0, size, size, paperP);

        final Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        final int loops = 100;
        for (int i = 0; i < loops; i++) {
            // every ten circles the maximum circle size shrinks by an eighth
            if (i != 0 && i % 10 == 0) {
                // Integer division: with size 800, i=10 gives 800-100=700 and i=20 gives
                // 700-87=613; this runs nine times (i=10..90).
                int shrink = maxSize / 8;
                maxSize = maxSize - shrink;
            }
            int possibleSpace = Math.max(1, maxSize - 50);
            // With maxSize 700 the radius lies in 25..349; once maxSize is 51 or less,
            // possibleSpace clamps to 1 and every radius is 25.
            final int rad = (rand.nextInt(possibleSpace) + 50) / 2;
            // Centres lie in 0..size-2, so circles can reach past the edges and are clipped.
            float x = rand.nextInt(size - 1);
            float y = rand.nextInt(size - 1);
            try {
                int nextColor = Color.BLACK;
                if (CanvasHelper.colorsLoaded) {
                    final int[] colors = CanvasHelper.colors;
                    nextColor = colors[rand.nextInt(colors.length)];
                }
                // The fill fades from the picked color at the centre to fully transparent at the
                // rim.
                RadialGradient gradient = new RadialGradient(x, y, rad, nextColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                circleCanvas.drawCircle(x, y, rad, paint);
            } catch (Exception shaderExc) {
                // A failed circle is only logged; the loop goes on with the next one.
                System.out.println(shaderExc.getMessage());
            }
        }
        notifyListeners(new TaskResult(null, base.holder));
    }
}
