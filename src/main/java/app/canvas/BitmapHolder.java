/*
 * Wraps one square bitmap with two volatile busy flags that drawing code raises while it reads or
 * writes the pixels. recycle holds the holder's lock and polls until both flags are down before it
 * frees the bitmap. Once the holder is marked recycled, getBitmap returns null. A clone gets its
 * own immutable copy of the pixels rather than sharing the bitmap.
 */
package app.canvas;

import android.graphics.Bitmap;
import android.os.Build;

/* Holds a Bitmap together with flags marking it as in use; recycle() waits until neither flag is set. */

public class BitmapHolder implements Cloneable {
    public String name;
    public int width;
    public Bitmap bitmap;
    public volatile boolean readerBusy = false;
    public volatile boolean writerBusy = false;
    public boolean recycled = false;

    public BitmapHolder(String tag, int initialWidth) {
        // The same value is used for both sides, so the bitmap is square. The config is ARGB_8888
        // from Android Q on and ARGB_4444 below that.
        this(tag, Bitmap.createBitmap(initialWidth, initialWidth, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444));
    }

    public BitmapHolder(String tag, Bitmap drawnContent) {
        name = tag+"_bitmap_holder";
        bitmap = drawnContent;
        updateWidth();
    }

    @Override
    public BitmapHolder clone() {
        String newName = name + "_clone";
        // A recycled holder has no pixels to copy, so the clone gets a fresh blank bitmap of the
        // last recorded width. recycle leaves width unchanged.
        if (recycled) {
            return new BitmapHolder(newName, width);
        }
        BitmapHolder clone;
        try {
            clone = (BitmapHolder) super.clone();
            clone.name = newName;
            // The clone takes no part in the draws that use this holder.
            clone.readerBusy = clone.writerBusy = false;
            Bitmap currentContent = getBitmap();
            Bitmap contentClone = null;
            if (currentContent != null && !currentContent.isRecycled()) {
                try {
                    // Passing false makes the copy immutable, so a Canvas cannot be created over
                    // the clone's bitmap.
                    contentClone = currentContent.copy(currentContent.getConfig(), false);
                } catch (Exception e) {
                    //the clone is left without a bitmap
                }
            }
            clone.bitmap = contentClone;
            clone.recycled = contentClone != null && contentClone.isRecycled();
            clone.updateWidth();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
            // This fallback also yields a blank bitmap of the current width.
            clone = new BitmapHolder(newName, width);

        }
        return clone;
    }

    public Bitmap getBitmap() {
        return recycled ? null : bitmap;
    }

    public synchronized void recycle() {
        // The wait comes before the recycled check, so even a second call blocks until no draw is
        // in progress.
        waitForIdle();
        if (recycled) {
            return;
        }
        recycled = true;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void waitForIdle() {
        // Polls every millisecond with no timeout. An interrupt is printed and the loop keeps
        // waiting.
        while (readerBusy || writerBusy) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final synchronized void updateWidth() {
        // A width of -1 marks a holder without a bitmap.
        width = bitmap == null ? -1 : bitmap.getWidth();
    }

}
