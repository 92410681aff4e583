/*
 * Applies an effect filter to a source bitmap at the given value. It then posts the result to the
 * layered image as a UiTask with task 2, which sets it as the top bitmap and hides the progress
 * dialog.
 */
package app.events;

import android.graphics.Bitmap;

import app.filter.EffectFilter;
import com.aw.mandalaapp.FilterActivity;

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
        Bitmap filteredBitmap = filter.apply(source, value);
        activity.layeredImage.post(new UiTask(activity, filteredBitmap, 2));
        // The applying flag is cleared as soon as the post is queued, so it can read false before
        // the top bitmap is actually set.
        activity.effectFilterView.setApplyingFilter(false);
    }

}
