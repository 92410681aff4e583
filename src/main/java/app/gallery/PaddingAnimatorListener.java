package app.gallery;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.Objects;

/**
 * Animator listener used for padding animations on headers and content images.
 */
public final class PaddingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;


    /**
     * Creates an animation listener with the specified kind and target.
     *
     * @param target view holder or view whose padding is animated.
     * @param kind the kind of animation.
     */
    public PaddingAnimatorListener(Object target, int kind) {
        this.kind=kind;
        this.target=target;
    }


    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (kind) {
            case 0: {
                GalleryViewHolder holder = (GalleryViewHolder) target;
                Objects.requireNonNull(holder);
                // The animated value is cast to Integer, so the animator must come from
                // ValueAnimator.ofInt.
                final int value = (Integer) animator.getAnimatedValue();
                // Only the left padding changes; the top, right and bottom padding are kept.
                holder.headerText.setPadding(
                        value, holder.headerText.getPaddingTop(), holder.headerText.getPaddingRight(), holder.headerText.getPaddingBottom()
                );
                break;
            }
            case 1: {
                GalleryViewHolder holder = (GalleryViewHolder) target;
                Objects.requireNonNull(holder);
                final int value = (Integer) animator.getAnimatedValue();
                holder.contentImage.setPadding(value, value, value, value);
                break;
            }
            default: {
                View view = (View) target;
                final int value = (Integer) animator.getAnimatedValue();
                view.setPadding(value, value, value, value);
                break;
            }
        }
    }
}
