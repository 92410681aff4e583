/*
 * Shows a busy overlay whose spinner image turns continuously while the whole overlay fades in,
 * over 1500 ms in Delayed mode or 250 ms in Direct mode. hide cancels and clears both animations
 * so the next show starts from scratch. resetDelayed queues that teardown on the view's UI thread,
 * together with a return to Delayed mode and the default processing text.
 */
package com.aw.mandalaapp.view;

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

public class ProcessDialog extends LinearLayout {

    public ImageView spinner;
    public TextView messageText;

    /**
     * Picks the fade-in length used by show, so it must be set before show is called.
     */
    public DialogType dialogType;

    public enum DialogType {
        Delayed,
        Direct
    }


    public ProcessDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = inflate(context, R.layout.overlay_process, this);
        spinner = rootView.findViewById(R.id.imgProcess);
        messageText = rootView.findViewById(R.id.txtProcess);

        setDialogType(DialogType.Delayed);
        setText(getResources().getString(R.string.txtProcessing));
    }

    public void hide() {
        setVisible(false);

        // stop animations
        Animation anim = getAnimation();
        // Cancelling and clearing both animations keeps the infinite spinner from running on after
        // the overlay is gone.
        if (anim != null) anim.cancel();
        setAnimation(null);

        anim = spinner.getAnimation();
        if (anim != null) anim.cancel();
        spinner.setAnimation(null);
    }

    public void show() {

        int delayMs;
        if (dialogType == DialogType.Delayed) delayMs = 1500;
        else delayMs = 250;

        setVisible(true);

        Animation overlayAnimation = new AlphaAnimation(0, 1);
        // AccelerateInterpolator keeps the alpha low early in the fade, so the overlay stays faint
        // for most of a short wait.
        overlayAnimation.setInterpolator(new AccelerateInterpolator());
        overlayAnimation.setDuration(delayMs);
        setAnimation(overlayAnimation);

        // start spinner
        Animation spinnerAnimation;

        // One full turn about the image's own center every 2000 ms at constant speed, repeated
        // until hide cancels it.
        spinnerAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        spinnerAnimation.setDuration(2000);
        spinnerAnimation.setRepeatMode(Animation.RESTART);
        spinnerAnimation.setRepeatCount(Animation.INFINITE);
        spinnerAnimation.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(spinnerAnimation);
    }

    public void resetDelayed() {
        // post runs the reset from the view's UI thread queue, so this may be called from a worker
        // thread.
        post(new Runnable() {
            public void run() {
                hide();
                setDialogType(DialogType.Delayed);
                setText(getResources().getString(R.string.txtProcessing));
            }
        });
    }

    public void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
    }

    public void setText(String text) {
        messageText.setText(text);
    }

    public void setVisible(boolean isVisible) {
        setVisibility(isVisible? VISIBLE : GONE);
    }
}
