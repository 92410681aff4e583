/*
 * Wraps a View's ViewPropertyAnimator behind a WeakReference, so callers can chain translationY2,
 * alpha2, duration, listener and updateListener without keeping the view alive. Each setter
 * returns this and does nothing once the view has been collected. The setters only configure
 * view.animate(), which starts on its own. cancel2 stops whatever is running.
 */
package app.scroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import e.w_2$c;

import java.lang.ref.WeakReference;

public final class AnimatorWrapper {
    public WeakReference<View> viewRef;

    public AnimatorWrapper(View v) {
        viewRef=new WeakReference<>(v);
    }
    public AnimatorWrapper translationY2(float y) {
        View view=viewRef.get();
        if (view==null) return this;
        view.animate().translationY(y);
        return this;
    }

    /**
     * When a listener is set, the cancelled animation reports onCancel to it.
     */
    public void cancel2() {
        View view=viewRef.get();
        if (view==null) return;
        view.animate().cancel();
    }
    public AnimatorWrapper alpha2(float a) {
        View view=viewRef.get();
        if (view==null) return this;
        view.animate().alpha(a);
        return this;
    }
    public AnimatorWrapper duration(long d) {
        View view=viewRef.get();
        if (view==null) return this;
        view.animate().setDuration(d);
        return this;
    }

    public AnimatorWrapper listener(final AnimationCallbacks callbacks) {
        View view=viewRef.get();
        if (view==null) return this;

        applyListener(view, callbacks);
        return this;
    }

    /**
     * The callbacks receive the view instead of the Animator. Passing null removes the listener
     * set earlier; otherwise it stays on the view's animator for later animations too.
     */
    public final void applyListener(View view, final AnimationCallbacks callbacks) {
        if (callbacks !=null) {
            view.animate().setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    callbacks.onStart(view);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    callbacks.onEnd(view);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    callbacks.onCancel(view);
                }
            });
        } else {
            view.animate().setListener(null);
        }
    }

    public AnimatorWrapper updateListener(final UpdateCallback callback) {
        View view=viewRef.get();
        if (view==null) return this;

        // A null callback clears the update listener. A non-null one must be a w_2$c, because each
        // frame casts it and invalidates a parent view reached through it rather than calling a
        // method on the callback.
        ValueAnimator.AnimatorUpdateListener listener = null;
        if (callback !=null) {
            listener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ((View) ((w_2$c) callback).this$0.d.getParent()).invalidate();
                }
            };
        }
        view.animate().setUpdateListener(listener);
        return this;
    }
}
