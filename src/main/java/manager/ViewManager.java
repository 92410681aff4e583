/*
 * Tracks one view's visibility in a public flag and plays an optional 150 ms show animation.
 * setOverlayVisible always animates, show and hide set the flag before calling onShow or onHide,
 * and hiding never animates.
 */
package manager;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import app.color.ViewHelper;

/**
 * Shows and hides one view. Subclasses change what showing and hiding does by overriding
 * onShow/onHide; show/hide themselves only record the state and call them.
 */
public class ViewManager {

	public static final int ANIMATION_FADE = 1;
	public static final int ANIMATION_SLIDE = 2;

	public final View view;
	/** How an animated show plays: 1 fades in, 2 slides up from below while fading in. */
	public final int animation;
	public boolean visible;

	public ViewManager(View view) {
		this(view, ANIMATION_FADE);
	}

	public ViewManager(View view, int animation) {
		this.view = view;
		this.animation = animation;
		// The flag starts from the view's current visibility, so a manager made for a shown view
		// reports visible.
		this.visible = view.getVisibility() == View.VISIBLE;
	}

	public void show(boolean animate) {
		// The flag is set before the hook runs, so an override already sees the new state.
		visible = true;
		onShow(animate);
	}

	public void hide(boolean animate) {
		visible = false;
		onHide(animate);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setOverlayVisible(boolean visible) {
		if (visible) {
			show(true);
		} else {
			hide(true);
		}
	}

	public void onShow(boolean animate) {
		ViewHelper.setViewVisible(view, true);
		if (!animate) {
			return;
		}
		// With sharing off, the decelerate interpolator applies only to the fade.
		AnimationSet animationSet = new AnimationSet(false);
		if (animation == ANIMATION_SLIDE) {
			// Starts 200 px below and moves up to its place.
			TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, 200, 0);
			slideAnimation.setDuration(150);
			animationSet.addAnimation(slideAnimation);
		}
		AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeAnimation.setInterpolator(new DecelerateInterpolator());
		fadeAnimation.setDuration(150);
		animationSet.addAnimation(fadeAnimation);
		view.startAnimation(animationSet);
	}

	/** Hidden views are GONE at once, so a hidden panel never takes touches. */
	public void onHide(boolean animate) {
		// Clearing the animation first stops any show still playing; the animate argument is not
		// read.
		view.clearAnimation();
		ViewHelper.setViewVisible(view, false);
	}
}
