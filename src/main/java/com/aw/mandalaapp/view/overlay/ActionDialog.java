/*
 * Overlay dialog with two layouts chosen by Mode: a feature announcement with an OK button and a
 * text label, or a saved-file notice with an image and an Open button. The constructor inflates
 * the layout, looks up the child views and calls reset, which frees any displayed bitmap and
 * reapplies the current mode. Every setMode call clears the content, error and status texts, so
 * callers set texts after choosing the mode. fadeIn makes the dialog visible with a short alpha
 * animation.
 */
package com.aw.mandalaapp.view.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.color.ViewHelper;

import com.aw.mandalaapp.R;

public class ActionDialog extends LinearLayout
{
	public enum Mode { FeatureAnnouncement, FileSaved }

	public ImageView contentImage = null;
	public TextView contentLabel = null;
	public Button buttonOk = null;
	public Button buttonOpen = null;
	public TextView errorLabel = null;
	public TextView statusLabel = null;
	public Mode mode = Mode.FeatureAnnouncement;

	public ActionDialog(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		View view = inflate(context, R.layout.overlay_action, this);
		buttonOk = view.findViewById(R.id.btnOk);
		buttonOpen = view.findViewById(R.id.btnOpen);
		contentImage = view.findViewById(R.id.imgContent);
		contentLabel = view.findViewById(R.id.lblContent);
		errorLabel = view.findViewById(R.id.lblError);
		statusLabel = view.findViewById(R.id.lblStatus);
		// Gives the content image the name used to pair it with a matching view in shared-element
		// transitions.
		contentImage.setTransitionName("transition_image");
		reset();
	}

	public void reset()
	{
		if (contentImage != null)
		{
			Drawable icon;
			Bitmap bitmap;

			icon = contentImage.getDrawable();
			bitmap = null;
			if (icon instanceof BitmapDrawable)
			{
				BitmapDrawable bitmapDrawable;

				bitmapDrawable = (BitmapDrawable)icon;
				bitmap = bitmapDrawable.getBitmap();
			}
			// The image view lets go of the bitmap before it is recycled. Because of this, a
			// bitmap passed to setContent can no longer be used after reset.
			contentImage.setImageBitmap(null);
			if (bitmap != null && bitmap.isRecycled() == false)
			{
				bitmap.recycle();
			}
		}
		// Reapplying the same mode clears the texts and restores that mode's visibility set. The
		// Open button is then hidden, even in FileSaved mode, until setOpenButtonVisibility(true)
		// is called.
		setMode(getMode());
		setOpenButtonVisibility(false);
	}

	public void setMode(Mode mode)
	{
		boolean featureAnnouncement;
		boolean fileSaved;

		this.mode = mode;

		setContent("");
		setError("");
		setStatus("");

		featureAnnouncement = (mode == Mode.FeatureAnnouncement);
		// Any mode other than FeatureAnnouncement is treated as FileSaved.
		fileSaved = !featureAnnouncement;

		ViewHelper.setViewVisible(buttonOk, featureAnnouncement);
		ViewHelper.setViewVisible(buttonOpen, fileSaved);
		ViewHelper.setViewVisible(contentImage, fileSaved);
		ViewHelper.setViewVisible(contentLabel, featureAnnouncement);
	}

	public void setOpenButtonVisibility(boolean visible)
	{
		int visibility;

		visibility = (visible ? VISIBLE : GONE);
		if (buttonOpen != null)
		{
			buttonOpen.setVisibility(visibility);
		}
	}

	private Mode getMode() { return mode; }

	public final void setLabelText(TextView label, String text)
	{
		if (label == null)
		{
			return;
		}
		label.setText(text);
	}

	/**
	 Делает диалог видимым с анимацией "затухание".
	 */
	public void fadeIn()
	{
		Animation animation;

		invalidate();
		setVisibility(VISIBLE);

		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		// 100 ms fade from fully transparent to opaque. setAnimation only attaches it to the view
		// rather than calling startAnimation.
		animation.setDuration(100);
		setAnimation(animation);
	}

	public Button getButtonOk() { return buttonOk; }
	public Button getButtonOpen() { return buttonOpen; }

	public void setContent(Bitmap bitmap)
	{
		// A null or recycled bitmap never reaches setImageBitmap; if the image view exists, it is
		// cleared to transparent instead.
		if (bitmap != null && bitmap.isRecycled() == false && contentImage != null)
		{
			contentImage.setImageBitmap(bitmap);
		}
		else if (contentImage != null)
		{
			contentImage.setImageResource(android.R.color.transparent);
		}
	}
	public void setContent(String text) { setLabelText(contentLabel, text); }
	public void setError(String text) { setLabelText(errorLabel, text); }
	public void setStatus(String text) { setLabelText(statusLabel, text); }
}
