/*
 * Builds an about overlay from the overlay_about layout. It makes the Google Play text's links
 * clickable and attaches a ColorPickerClickListener to the stars panel. It titles the overlay with
 * the app name plus the installed version name, or plus the current year when no version name is
 * available.
 */
package com.aw.mandalaapp.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import listeners.ColorPickerClickListener;

import com.aw.mandalaapp.R;

import java.util.Calendar;

public class AboutDialog extends LinearLayout {

    public TextView titleText;
    public TextView googlePlayText;
    public LinearLayout starsLayout;

    public AboutDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = inflate(context, R.layout.overlay_about, this);
        titleText = rootView.findViewById(R.id.txtTitle);
        googlePlayText = rootView.findViewById(R.id.txtGooglePlay);
        starsLayout = rootView.findViewById(R.id.panStars);

        // needed for hyperlink to work
        googlePlayText.setMovementMethod(LinkMovementMethod.getInstance());

        starsLayout.setOnClickListener(new ColorPickerClickListener(this, 2));

        // app name
        Calendar now = Calendar.getInstance();
        String appVersion = "";
        try {
            // Flag 0 asks for no extra package details; only versionName is read from the result.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringBuilder stringBuilder = new StringBuilder(getResources().getString(R.string.app_name));
        // A null versionName falls back to the current Calendar.YEAR, so the title becomes the app
        // name, a space and the year instead of a version.
        if (appVersion != null) {
            stringBuilder.append(" v").append(appVersion);
        }
        else {
            stringBuilder.append(" ").append(now.get(Calendar.YEAR));
        }

        titleText.setText(stringBuilder.toString());
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay also gives up its layout space.
     */
    public void setVisible(boolean isVisible) {
        setVisibility(isVisible? VISIBLE : GONE);
    }

}
