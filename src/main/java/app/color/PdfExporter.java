/*
 * Renders an array of strokes onto one A4 PDF page and can combine them with a background bitmap.
 * The page holds a square drawing area as wide as the page and centred vertically. CanvasHelper
 * scales the strokes from model_size units into that square. When strokeBackground is set, the
 * bitmap is clipped to the stroke pixels and fill_color is placed behind it. Otherwise the bitmap
 * sits beneath the strokes. The finished page comes back in the returned document, which the
 * caller writes out and closes.
 */
package app.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.pdf.PdfDocument;

import app.drawing.Stroke;

public class PdfExporter {

    /**
     * These transfer modes are shared by every export. SRC_IN keeps new pixels only where the
     * canvas is already painted, and DST_OVER draws beneath what is already there.
     */
    public static final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    public static final PorterDuffXfermode srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    public static final PorterDuffXfermode dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

    public static PdfDocument createPdf(
            Stroke[] glyphs,
            int model_size,
            Bitmap bitmap,
            int bg_color,
            int fill_color,
            boolean strokeBackground
    ) {
        final PdfDocument pdfDocument = new PdfDocument();
        // 595 by 842 points is A4 portrait, and this is page number 1.
        final PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
        final PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        final Canvas canvas = page.getCanvas();
        final Paint painter = new Paint();
        painter.setStyle(Paint.Style.STROKE);
        painter.setStrokeJoin(Paint.Join.ROUND);
        painter.setStrokeCap(Paint.Cap.ROUND);

        final int outputSize = Math.min(595, 842);
        // For example, model_size 595 gives scalar 1 and scaledSize 595. That makes xOffset 0 and
        // yOffset (842 - 595) / 2 = 123, so the square starts 123 points below the top of the
        // page.
        final float scalar = outputSize / (float) model_size;
        final int scaledSize = (int) (scalar * model_size);
        final int xOffset = (595 - scaledSize) / 2;
        final int yOffset = (842 - scaledSize) / 2;

        final Bitmap scaledBitmap;
        final int scaledBitmapWidth;
        final int scaledBitmapHeight;
        final Paint bitmapPainter = new Paint();
        if (bitmap == null) {
            CanvasHelper.drawRectWithMode(canvas, outputSize, outputSize, bg_color, srcOverMode);
            scaledBitmap = null;
            scaledBitmapWidth = 0;
            scaledBitmapHeight = 0;
        } else {
            // The bitmap is scaled by the same factor as the strokes so that the two stay aligned.
            scaledBitmapWidth = (int) (bitmap.getWidth() * scalar);
            scaledBitmapHeight = (int) (bitmap.getHeight() * scalar);
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledBitmapWidth, scaledBitmapHeight, true);
            // Without stroke masking, the background colour and the bitmap go down first so that
            // the strokes are painted over them.
            if (!strokeBackground) {
                CanvasHelper.drawRectWithMode(canvas, scaledBitmapWidth, scaledBitmapHeight, bg_color, srcOverMode);
                bitmapPainter.setXfermode(srcOverMode);
                CanvasHelper.drawCenteredBitmap(canvas, scaledBitmap, new Matrix(), bitmapPainter);
            }
        }
        CanvasHelper.drawGlyphs(
                canvas,
                glyphs,
                painter,
                model_size,
                0,
                glyphs.length,
                xOffset, yOffset,
                scalar
        );
        // This order is required. The strokes must already be on the canvas for SRC_IN to clip the
        // bitmap to them, and DST_OVER then fills only the pixels still transparent behind the
        // result.
        if (bitmap != null && strokeBackground) {
            bitmapPainter.setXfermode(srcInMode);
            CanvasHelper.drawCenteredBitmap(canvas, scaledBitmap, new Matrix(), bitmapPainter);
            CanvasHelper.drawRectWithMode(canvas, scaledBitmapWidth, scaledBitmapHeight, fill_color, dstOverMode);
        }
        // blank out the areas above and below the square drawing
        final Paint borderPainter = new Paint();
        borderPainter.setColor(Color.WHITE);
        canvas.drawRect(0.0F, 0.0F, 595.0F, yOffset - 1, borderPainter);
        canvas.drawRect(0.0F, yOffset + 595, 595.0F, 842.0F, borderPainter);
        // No more drawing can go onto this page once it is finished.
        pdfDocument.finishPage(page);
        return pdfDocument;
    }
}
