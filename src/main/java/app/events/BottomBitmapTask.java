/*
 * Swaps in a filtered bitmap as the bottom layer of the filter screen, releases the bitmap it
 * replaces and hides the progress dialog. UiTask posts it to the dialog once the convolution
 * threads have joined.
 */
package app.events;

import android.graphics.Bitmap;

import com.aw.mandalaapp.FilterActivity;

public final class BottomBitmapTask implements Runnable {

    public final FilterActivity activity;
    public final Bitmap filteredBitMap;
    /**
     * This is the previous bottom bitmap. It is recycled only after the new one is set, so the
     * view no longer holds it when it is recycled.
     */
    public final Bitmap originalBitmap;

    public BottomBitmapTask(FilterActivity activity, Bitmap filteredBitMap, Bitmap originalBitmap) {
        this.activity = activity;
        this.filteredBitMap = filteredBitMap;
        this.originalBitmap = originalBitmap;
    }

    @Override
    public final void run() {
        // set the filtered bitmap as the bottom bitmap
        activity.layeredImage.setBottomBitmap(filteredBitMap);
        // recycle previous bottom bitmap
        originalBitmap.recycle();
        // close dialog
        activity.processDialog.hide();
    }
}
