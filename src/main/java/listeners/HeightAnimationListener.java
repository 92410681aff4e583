/*
 * Update listener that writes each animated value into the layout height of one view.
 */
package listeners;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.aw.mandalaapp.view.ColorPicker;

/**
 * Sets a view's height, in pixels, from the animated value.
 */
public final class HeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ColorPicker picker;
    public final View view;

    public HeightAnimationListener(ColorPicker picker, View view) {
        this.picker = picker;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The animated value must be an Integer, as from ValueAnimator.ofInt, or the cast fails.
        params.height = (Integer) animation.getAnimatedValue();
        // Setting the params back makes the view lay out again at the new height.
        view.setLayoutParams(params);
    }
}
