/*
 * Runnable in two stages. Kind 0 sleeps for one second on whatever thread runs it and then posts
 * kind 1 to the view. Kind 1, or any other value, makes the view visible and plays the reset_size
 * animator on it.
 */
package app.events;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;

import com.aw.mandalaapp.MainActivity;
import com.aw.mandalaapp.R;

public final class ViewAnimationTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final View view;

    public ViewAnimationTask(MainActivity activity, View view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0: {
                try {
                    // If the sleep is interrupted, nothing is posted, so the view's visibility is
                    // left as it was.
                    Thread.sleep(1000L);
                    view.post(new ViewAnimationTask(activity, view, 1));
                } catch (InterruptedException ignored) {
                }
                break;
            }
            default: {
                view.setVisibility(View.VISIBLE);
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(activity.getBaseContext(), R.animator.reset_size);
                set.setTarget(view);
                set.start();
            }
        }
    }
}
