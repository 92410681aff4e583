/*
 * When the animation it listens to ends, turns automatic scaling back on for the filter activity's
 * crop view. Other animation events keep the adapter's empty handlers.
 */
package app.events;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.aw.mandalaapp.FilterActivity;

public class FilterAnimationListener extends AnimatorListenerAdapter {

    public final FilterActivity activity;

    public FilterAnimationListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.activity.cropFilterView.setChangeAutoScale(true);
    }
}
