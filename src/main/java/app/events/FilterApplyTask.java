package app.events;

import android.graphics.Bitmap;

import app.filter.EffectFilter;
import com.aw.mandalaapp.FilterActivity;

/**
 * Runs an effect filter away from the UI thread and posts the result as a task 2 UiTask.
 */
public final class FilterApplyTask implements Runnable {

    public final FilterActivity activity;
    public final EffectFilter filter;
    public final Bitmap source;
    public final float value;

    public FilterApplyTask(FilterActivity activity, EffectFilter filter, Bitmap source, float value) {
        this.activity = activity;
        this.filter = filter;
        this.source = source;
        this.value = value;
    }

    @Override
    public final void run() {
        FilterActivity activity = this.activity;
        EffectFilter f = this.filter;
        Bitmap source = this.source;
        float value = this.value;
        boolean housekeepingRun = FilterActivity.isSharedIntent;
        Bitmap filteredBitMap = f.apply(source, value);
        activity.layeredImage.post(new UiTask(this.activity, filteredBitMap, 2));
        // The flag is cleared on this thread right after posting, possibly before the UI thread
        // has shown the bitmap.
        activity.effectFilterView.setApplyingFilter(false);
    }

}
