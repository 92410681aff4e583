/*
 * Row overlay built from overlay_delete that holds a message panel. Clicks on the overlay go to a
 * DeleteOverlayClickListener with code 0, and clicks on the panel to another with code 1. Its
 * ViewManager shows and hides the overlay, optionally sliding and fading the panel in.
 * notifyListeners reports an event code to each subscribed BlendListener in list order.
 */
package com.aw.mandalaapp.view.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TableRow;

import app.color.ViewHelper;

import com.aw.mandalaapp.R;

import listener.BlendListener;
import filter.FilterView;

import manager.ViewManager;

import app.dialog.DeleteOverlayClickListener;

import java.util.LinkedList;

/**
 На основании layout\overlay_delete.xml.
 */
public class DeleteOverlay extends TableRow implements FilterView
{
	public final static int DEFAULT_VALUE = 0;

	/**
	 Подписчики.
	 */
	public final LinkedList<BlendListener> listeners = new LinkedList<>();
	/**
	 * Here, animate == true means animated, and false means shown at once at full opacity.
	 */
	public final ViewManager viewManager = new ViewManager(this)
	{
		@Override
		public void onHide(boolean animate)
		{
			ViewHelper.setViewVisible(view, false);
		}

		@Override
		public void onShow(boolean animate)
		{
			ViewHelper.setViewVisible(view, true);

			// animate if requested
			if (animate)
			{
				TranslateAnimation slideAnimation;
				AlphaAnimation fadeAnimation;
				AnimationSet animationSet;
				long duration = 250;

				// prepare animations
				slideAnimation = new TranslateAnimation(0, 0, 200, 0);
				slideAnimation.setDuration(duration);
				fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
				fadeAnimation.setInterpolator(new DecelerateInterpolator());
				fadeAnimation.setDuration(duration);

				animationSet = new AnimationSet(false);
				animationSet.addAnimation(slideAnimation);
				animationSet.addAnimation(fadeAnimation);
				messagePanel.setAnimation(animationSet);
			}
			else
			{
				messagePanel.setAlpha(1.0f);
			}
		}
	};

	public final TableRow messagePanel;

	public DeleteOverlay(Context context, AttributeSet attributes)
	{
		super(context, attributes);

		// inflate layout and set event handlers
		messagePanel = inflate(context, R.layout.overlay_delete, this).findViewById(R.id.panOverlayDeleteMessage);
		// The overlay and its message panel each get their own listener instance, with codes 0 and
		// 1.
		this.setOnClickListener(new DeleteOverlayClickListener(this, 0));
		messagePanel.setOnClickListener(new DeleteOverlayClickListener(this, 1));
	}

	/**
	 * Listeners must not add or remove themselves inside onChange. Changing the LinkedList while it
	 * is being iterated throws ConcurrentModificationException.
	 */
	public final void notifyListeners(int eventCode)
	{
		// Listeners are called synchronously on the caller's thread, in list order.
		for (BlendListener listener : listeners)
		{
			listener.onChange(this, eventCode);
		}
	}

	@Override
	public ViewManager getViewManager() { return viewManager; }
}
