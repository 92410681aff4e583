/*
 * Holds the views of one gallery cell and runs its selection animations. Padding animations run a
 * ValueAnimator from the view's current start padding to a dp target, and PaddingAnimatorListener
 * applies each frame: kind 0 sets the header's left padding, kind 1 sets all four sides of the
 * content image. animateCheckIn and resetSelection are the show and hide pair for the check mark.
 * GalleryAdapter sets mediaItem on each bind.
 */
package app.gallery;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.mandalaapp.R;

import app.media.MediaItem2;

import app.util.DisplayUtils;

public class GalleryViewHolder extends RecyclerView.ViewHolder {

    public static final int DEFAULT_TYPE = 0;
    public final ImageButton checkButton;
    public final View root;
    public final TextView headerText;
    public final TextView addInfoText;
    public final ImageButton checkFrame;
    public final ImageView contentImage;
    /**
     * GalleryLongClickListener reads this; while it is null, a long click is not handled.
     */
    public MediaItem2 mediaItem;

    /**
     * Starts from the image's current start padding, so a call made mid-animation continues from
     * the present inset.
     */
    public final void animateContentPadding(int padding, int duration) {
        int paddingPx = (int) DisplayUtils.dpToPx(padding, root.getContext());

        ValueAnimator animator = ValueAnimator.ofInt(contentImage.getPaddingStart(), paddingPx);

        animator.addUpdateListener(new PaddingAnimatorListener(this, 1));
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Only the left padding of headerText changes; top, right and bottom keep their values.
     */
    public final void animateHeaderPadding(int padding, int duration) {
        padding = (int) DisplayUtils.dpToPx(padding, root.getContext());

        ValueAnimator animator = ValueAnimator.ofInt(headerText.getPaddingStart(), padding);

        animator.addUpdateListener(new PaddingAnimatorListener(this, 0));
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Insets the image by 10 dp and fades the check mark in from 0 to 1, both over 200 ms.
     */
    public void animateCheckIn() {
        animateContentPadding(10, 200);

        checkButton.setVisibility(View.VISIBLE);

        Animation animation = new AlphaAnimation(0, 1);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        checkButton.setAnimation(animation);
    }

    /**
     * Fade content image in or out.
     *
     * @param view the content image to be faded in or out.
     * @param alpha the final alpha value.
     */
    public final void fadeTo(View view, float alpha) {
        // Fading in (current alpha below target) takes 150 ms; fading out takes 10 ms, so the
        // fadeTo(0) call in bind hides the image almost at once.
        final int duration = (view.getAlpha() < alpha) ? 150 : 10;
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        view.animate().alpha(alpha).setDuration(duration);
    }

    /**
     * Hides the check button and resets the content padding.
     */
    public void resetSelection() {
        // Leaves checkFrame as it is; only the check mark and the image inset are reset.
        hideCheck();
        animateContentPadding(0, 50);
    }

    /**
     * Hides the check button.
     */
    public void hideCheck() {
        checkButton.setVisibility(View.GONE);
    }

    /**
     * Constructs a gallery view holder instance.
     *  @param itemView view to be wrapped by the view holder.
     */
    public GalleryViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        checkButton = itemView.findViewById(R.id.imgCheck);
        checkFrame = itemView.findViewById(R.id.imgCheckFrame);
        contentImage = itemView.findViewById(R.id.imgContent);
        addInfoText = itemView.findViewById(R.id.txtAddInfo);
        headerText = itemView.findViewById(R.id.txtHeader);
    }

    @Override
    public String toString() {
        return super.toString()+" '"+headerText.getText()+"'";
    }
}
