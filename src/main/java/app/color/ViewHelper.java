/*
 * Groups static helpers for view animation, visibility, dialogs and toasts. The three animate
 * methods first cancel any legacy Animation on the view. They then return the view's
 * ViewPropertyAnimator with its listener cleared, so a caller can attach one, such as
 * HideOnEndListener, in the same chain. HideOnEndListener hides its view through setViewVisible
 * when an animation finishes without being cancelled. animatePaddingStart uses a ValueAnimator
 * instead and starts it before returning it.
 */
package app.color;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.widget.Toast;

import com.aw.mandalaapp.R;

import app.events.DialogOptionListener;
import app.gallery.PaddingAnimatorListener;
import app.util.DisplayUtils;

/**
 * Helper methods for java object manipulation
 * of your app's views
 */
public class ViewHelper {

    /**
     * The returned animator starts by itself on the next frame, so any extra settings must be
     * chained straight away.
     */
    public static ViewPropertyAnimator fadeAlpha(
            View view,
            float finalAlpha,
            int duration

    ) {
        Animation currentAnimation = view.getAnimation();
        if (currentAnimation != null) {
            // The listener is detached before cancelling so that the cancel does not call back
            // into the old listener.
            currentAnimation.setAnimationListener(null);
            currentAnimation.cancel();
        }
        // view.animate() gives back the same animator for a view on every call, so
        // setListener(null) removes a listener left over from an earlier animation.
        return view.animate()
                .setDuration(duration)
                .alpha(finalAlpha)
                .setListener(null);
    }

    public static ViewPropertyAnimator animateAlphaAndTranslation(
            View view,
            float finalAlpha,
            float deltaStart,
            float finalStart,
            float deltaTop,
            float finalTop,
            int duration
    ) {
        Animation currentAnimation = view.getAnimation();
        if (currentAnimation != null) {
            currentAnimation.setAnimationListener(null);
            currentAnimation.cancel();
        }
        return view.animate()
                .setDuration(duration)
                .alpha(finalAlpha)
                .translationXBy(deltaStart)
                .translationX(finalStart)
                .translationYBy(deltaTop)
                .translationY(finalTop)
                .setListener(null);
    }

    public static ViewPropertyAnimator animateTranslation(
            View view,
            float deltaStart,
            float finalStart,
            float deltaTop,
            float finalTop,
            int duration
    ) {
        Animation currentAnimation = view.getAnimation();
        if (currentAnimation != null) {
            currentAnimation.setAnimationListener(null);
            currentAnimation.cancel();
        }
        return view.animate()
                .setDuration(duration)
                .translationXBy(deltaStart)
                .translationX(finalStart)
                .translationYBy(deltaTop)
                .translationY(finalTop)
                .setListener(null);
    }

    /**
     * Hides the view with GONE when the animation it listens to ends. Use one instance per
     * animation, because cancelled is never reset once it has been set.
     */
    public static class HideOnEndListener implements Animator.AnimatorListener {

        public final View view;
        /**
         * This flag is set only by onAnimationCancel and stays true for the lifetime of the
         * instance.
         */
        public boolean cancelled;

        public HideOnEndListener(View v) {
            this.view = v;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            Log.d("ViewHelper", "onAnimationEnd->view: " + view);
            // Hiding uses GONE, so the view also gives up its layout space. Android calls this
            // after onAnimationCancel too, so a cancelled animation is skipped here.
            if (!cancelled) {
                ViewHelper.setViewVisible(view, false);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            cancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Shows a yes/no alert with the continue-without-saving message. Only the yes button runs
     * onContinueClicked.
     */
    public static void showContinueDialog(
            Context context,
            DialogInterface.OnClickListener onContinueClicked
    ) {
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                .setMessage(context.getResources().getString(R.string.txtContinueWithoutSaving))
                .setPositiveButton(android.R.string.yes, onContinueClicked)
                .setNegativeButton(android.R.string.no, DialogOptionListener.optionTwo)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * A null view is ignored. false maps to GONE rather than INVISIBLE, and setVisibility is
     * called only when the value actually changes.
     */
    public static void setViewVisible(View view, boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static ValueAnimator animatePaddingStart(
            final View view,
            int dpFinal,
            int duration
    ) {
        // The target is given in dp and converted to pixels for the view's display.
        final int newPadding = (int) DisplayUtils.dpToPx(
                dpFinal,
                view.getContext()
        );

        // The animation starts from the current start padding, so a new call picks up from
        // wherever an earlier one left the view.
        ValueAnimator animator = ValueAnimator.ofInt(view.getPaddingStart(), newPadding);
        animator.addUpdateListener(new PaddingAnimatorListener(view, 2));
        animator.setDuration(duration);
        animator.start();
        // The animator is already running when it is returned, so the caller can cancel it or
        // attach listeners.
        return animator;

    }

    public static void showToast(Context context, int messageId, int duration) {
        // Failures such as an unknown string id are logged rather than thrown, so a failed toast
        // does not interrupt the caller.
        try {
            Toast.makeText(
                    context,
                    context.getResources().getString(messageId),
                    duration).show();
        } catch (Exception e) {
            Log.e("ViewHelper", "Failed to toast message with id " + messageId, e);
        }
    }

}
