/*
 * Owns one BitmapHolder and a Canvas over its bitmap, and draws bitmaps, strokes or a solid color
 * into it while raising a writerBusy flag, so a concurrent recycle waits. resize swaps in a new
 * square bitmap, optionally copies the old pixels across, then recycles the old holder. release
 * frees the bitmap and sets needsRefresh. Successful draws set wasDrawn and hasContent; resize and
 * release clear them.
 */
package app.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.color.CanvasHelper;
import app.drawing.Stroke;

/* single image Layer backed by a BitmapHolder; can be resized during runtime */
public class Layer {
    public boolean wasDrawn = false;
    public boolean hasContent = false;
    public boolean needsRefresh = false;
    public BitmapHolder holder;
    public final String tag;
    public Canvas canvas;

    public Layer(String key, int initialWidth) {
        tag = key;
        resize(initialWidth, false);
    }

    public Layer(String key) {
        tag = key;
    }

    public int getWidth() {
        if (holder != null) {
            // The holder's cached width is -1 when it has no bitmap. A layer with neither holder
            // nor canvas also reports -1.
            return holder.width;
        } else if (canvas != null) {
            return canvas.getWidth();
        }

        return -1;
    }

    public void drawBitmapTo(BitmapHolder content, Matrix matrix, Paint paint) {
        if (content == null || content.recycled) {
            return;
        }
        // This flag goes on the source holder, so that holder's recycle waits while its pixels are
        // read. wasDrawn is set whenever the source has a bitmap, even if this layer has no
        // canvas.
        content.writerBusy = true;
        Bitmap src = content.getBitmap();

        if (src != null) {
            if (canvas != null) {
                canvas.drawBitmap(src, matrix, paint);
            }
            wasDrawn = true;
            hasContent = true;
        }
        content.writerBusy = false;
    }

    public void drawLayer(BitmapHolder input, Matrix matrix, Paint paint) {
        if (!isReady()) {
            return;
        }
        if (input == null || input.recycled) {
            return;
        }
        // The busy flag goes on this layer's own holder, not on input.
        holder.writerBusy = true;
        Bitmap src = input.getBitmap();
        CanvasHelper.drawCenteredBitmap(canvas, src, matrix, paint);
        wasDrawn = true;
        hasContent = true;
        holder.writerBusy = false;
    }

    public void erase(final int color) {
        if (!isReady()) {
            return;
        }
        // Locks the holder so recycle cannot free the bitmap during the erase. The busy flag is
        // set only under the lock: recycle holds it while it waits for the flag to clear.
        synchronized(holder) {
            holder.writerBusy = true;
            if (!holder.recycled && holder.bitmap != null) {
                holder.bitmap.eraseColor(color);
            }
        }
        wasDrawn = true;
        hasContent = true;
        holder.writerBusy = false;
    }

    public void drawStrokes(Stroke[] strokes, Paint paint, int from, int to) {
        if (!isReady()) {
            return;
        }
        holder.writerBusy = true;
        CanvasHelper.drawGlyphs(canvas, strokes, paint, getWidth(), from, to, 0, 0, 1f);
        wasDrawn = true;
        hasContent = true;
        holder.writerBusy = false;
    }

    public final boolean isReady() {
        return holder != null && !holder.recycled;
    }

    public synchronized void resize(int newSize, boolean preserve) {
        if (newSize < 1) {
            return;
        }
        // The rebuild is skipped only when the bitmap already has this size and holds no content.
        // A layer with content is replaced by a blank bitmap even at the same size.
        if (isReady() && holder.width == newSize && !hasContent) {
            return;
        }
        BitmapHolder newHolder = new BitmapHolder(tag, newSize);

        // The canvas is switched to the new bitmap before the old holder is handled. That way the
        // preserving drawLayer below, which still sees the old holder, draws the old pixels into
        // the new bitmap.
        canvas = new Canvas(newHolder.getBitmap());


        wasDrawn = false;
        hasContent = false;
        if (holder != null) {
            // Waits for any in-progress draw on the old bitmap before reading or recycling it.
            holder.waitForIdle();
            if (preserve) { //draw the old bitmap onto the new canvas
                drawLayer(holder, new Matrix(), null);
                // Copied pixels do not count as content, so a later same-size resize returns early
                // and keeps them.
                hasContent = false;
            }

            holder.recycle();

        }
        holder = newHolder;
        needsRefresh = false;
    }


    public void release() {
        if (holder == null) {
            return;
        }
        if (!holder.recycled) {
            holder.recycle();
        }
        holder = null;
        wasDrawn = false;
        hasContent = false;
        // A released layer has no holder, so isReady is false and every draw is skipped until
        // resize runs.
        needsRefresh = true;
    }

}
