/*
 * Inflates the about overlay and makes the store text's links respond to taps. It attaches a click
 * handler to the stars panel and sets the title to the app name followed by either the installed
 * version or the current year. setVisible switches between VISIBLE and GONE, so a hidden dialog
 * takes no layout space.
 */
package com.aw.mandalaapp.view.overlay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aw.mandalaapp.R;

import listeners.ColorPickerClickListener;

import java.util.Calendar;

public class AboutDialog extends LinearLayout
{
	public static final int DEFAULT_VALUE = 0;
	public TextView googlePlayView = null;
	public LinearLayout starsPanel = null;
	public TextView titleView = null;

	public AboutDialog(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		View view = inflate(context, R.layout.overlay_about, this);
		titleView = view.findViewById(R.id.txtTitle);
		googlePlayView = view.findViewById(R.id.txtGooglePlay);
		starsPanel = view.findViewById(R.id.panStars);

		googlePlayView.setMovementMethod(LinkMovementMethod.getInstance());

		starsPanel.setOnClickListener(new ColorPickerClickListener(this, 2));

		// prepare version label
		Calendar now;
		int year;
		String version;

		now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		version = "";
		try
		{
			PackageManager packageManager;

			packageManager = context.getPackageManager();
			// Reads the app's own package info; versionName may come back null, which selects the
			// year branch below.
			version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException exception)
		{
			exception.printStackTrace();
			version = "";
		}
		StringBuilder builder;

		builder = new StringBuilder(getResources().getString(R.string.app_name));
		// A non-null versionName is appended after " v", even when it is empty. Only a null one
		// falls back to the current year, which is written after a space.
		if (version != null)
		{
			builder.append(" v");
			builder.append(version);
		}
		else
		{
			builder.append(" ");
			builder.append(year);
		}
		titleView.setText(builder.toString());
	}

	public void setVisible(boolean visible) { setVisibility(visible ? VISIBLE : GONE); }
}
