/*
 * Busy overlay with a rotating spinner image and a message, set by default to the processing text
 * and the Delayed type. show makes the dialog visible, fades it in and starts an endless spinner
 * rotation. hide makes it gone and cancels and clears both animations. The dialog type only
 * controls the fade length, so it has to be set before show to have any effect.
 */
package com.aw.mandalaapp.view.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aw.mandalaapp.R;

import app.events.ViewTask;

/**
 Диалог с индикатором процесса обработки.
 */
public class ProcessDialog extends LinearLayout
{
	public static final int DEFAULT_VALUE = 0;
	public enum DialogType { Delayed, Direct }

	public TextView messageText = null;
	public ImageView spinnerImage = null;
	public DialogType dialogType = DialogType.Delayed;

	public ProcessDialog(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		View view = inflate(context, R.layout.overlay_process, this);
		spinnerImage = view.findViewById(R.id.imgProcess);
		messageText = view.findViewById(R.id.txtProcess);
		setDialogType(DialogType.Delayed);
		setText(getResources().getString(R.string.txtProcessing));
	}

	public void hide()
	{
		Animation animation;

		// remove overlay
		setVisible(false);

		// cancel dialog animation
		animation = getAnimation();
		if (animation != null)
		{
			animation.cancel();
		}
		// Clearing both animations matters most for the spinner: its rotation repeats forever and
		// would otherwise stay attached to the hidden image.
		setAnimation(null);

		// cancel spinner animation
		animation = spinnerImage.getAnimation();
		if (animation != null)
		{
			animation.cancel();
		}
		spinnerImage.setAnimation(null);
	}

	public void show()
	{
		int duration;
		Animation fadeAnimation;
		RotateAnimation rotateAnimation;

		setVisible(true);

		// fade effect
		duration = (dialogType == DialogType.Delayed ? 1500 : 250);
		fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeAnimation.setInterpolator(new AccelerateInterpolator());
		fadeAnimation.setDuration(duration);
		setAnimation(fadeAnimation);

		// spinner rotation animation (360 degrees)
		rotateAnimation = new RotateAnimation(0f, 360f,
		                                      RotateAnimation.RELATIVE_TO_SELF, 0.5f,
		                                      RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		spinnerImage.startAnimation(rotateAnimation);
	}

	/**
	 * Hides and resets the dialog later on the UI thread (ViewTask 2), so it is safe to call from
	 * a task's thread.
	 */
	public void scheduleHide() { post(new ViewTask(this, 2)); }
	public void setDialogType(DialogType value) { dialogType = value; }
	public void setText(String value) { messageText.setText(value); }
	public void setVisible(boolean value) { setVisibility(value ? VISIBLE : GONE); }
}
