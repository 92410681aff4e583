/*
 * Inflates a result overlay that shows either a text announcement with an OK button or an image
 * with an open button, chosen by ActionMode. setMode clears the three labels and switches which
 * views are shown. refresh first detaches and recycles the displayed bitmap, then reapplies the
 * current mode and hides the open button. The constructor calls refresh, so the default
 * FeatureAnnouncement layout is applied from the start. Content, error and status text all go
 * through setLabelText, which ignores a view that was not found.
 */
package com.aw.mandalaapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

public class ActionDialog extends LinearLayout {

    public enum ActionMode {
        FeatureAnnouncement,
        FileSaved,
    }

    public Button okButton;
    public Button openButton;
    public ImageView contentImage;
    public TextView contentLabel;
    public TextView errorLabel;
    public TextView statusLabel;

    /**
     * Read back by refresh so that resetting keeps whichever mode was last set.
     */
    public ActionMode mode = ActionMode.FeatureAnnouncement;


    public ActionDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = inflate(context, R.layout.overlay_action, this);
        okButton = rootView.findViewById(R.id.btnOk);
        openButton = rootView.findViewById(R.id.btnOpen);
        contentImage = rootView.findViewById(R.id.imgContent);
        contentLabel = rootView.findViewById(R.id.lblContent);
        errorLabel = rootView.findViewById(R.id.lblError);
        statusLabel = rootView.findViewById(R.id.lblStatus);

        // Transition names need API 21 (Lollipop); the name lets contentImage take part in a
        // transition keyed on transition_image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentImage.setTransitionName("transition_image");
        }

        refresh();
    }

    public void refresh() {
        if (contentImage != null) {

            // recycle image
            Drawable drawable = contentImage.getDrawable();
            Bitmap oldBitmap = null;
            if (drawable instanceof BitmapDrawable) {
                oldBitmap = ((BitmapDrawable)drawable).getBitmap();
            }
            // Detaching first keeps the view from drawing a bitmap that is already recycled, and
            // the isRecycled check avoids recycling twice.
            contentImage.setImageBitmap(null);
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }

        // reset properties
        setMode(getMode());
        // setMode just made openButton visible in FileSaved mode; this hides it again, so it stays
        // hidden until setOpenButtonVisibility(true) is called.
        setOpenButtonVisibility(false);
    }

    public void setMode(ActionMode mode) {
        this.mode = mode;

        setLabelText(contentLabel, "");
        setLabelText(errorLabel,"");
        setLabelText(statusLabel,"");

        // FeatureAnnouncement flags okButton and contentLabel visible and openButton and
        // contentImage hidden; FileSaved inverts all four flags.
        boolean featureAnnouncementVisible = mode == ActionMode.FeatureAnnouncement;
        ViewHelper.setViewVisible(okButton, featureAnnouncementVisible);
        ViewHelper.setViewVisible(openButton, !featureAnnouncementVisible);
        ViewHelper.setViewVisible(contentImage, !featureAnnouncementVisible);
        ViewHelper.setViewVisible(contentLabel, featureAnnouncementVisible);
    }

    public void setOpenButtonVisibility(boolean visible) {
        int flag = visible ? View.VISIBLE : View.GONE;
        if (openButton != null) {
            openButton.setVisibility(flag);
        }
    }

    private ActionMode getMode() {
        return mode;
    }

    public final void setLabelText(TextView label, String content) {
        if (label == null) return;
        label.setText(content);
    }

    public void fadeIn() {
        invalidate();
        this.setVisibility(VISIBLE);

        // fade in animation
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(100L);
        // setAnimation only schedules the 100 ms fade from alpha 0 to 1 with decelerating speed;
        // it runs when the view next draws.
        this.setAnimation(anim);
    }

    public Button getButtonOk() {
        return okButton;
    }

    public Button getButtonOpen() {
        return openButton;
    }

    public void setContent(Bitmap content) {
        // A null or recycled bitmap cannot be drawn, so the image falls back to a transparent
        // color resource and no stale picture remains.
        if (content == null || content.isRecycled() || contentImage == null) {
            if (contentImage != null) {
                contentImage.setImageResource(android.R.color.transparent);
            }
        }
        else {
            contentImage.setImageBitmap(content);
        }
    }

    public void setContent(String text) {
        setLabelText(contentLabel, text);
    }

    public void setError(String text) {
        setLabelText(errorLabel,text);
    }

    public void setStatus(String text) {
        setLabelText(statusLabel, text);
    }

}
