/*
 * Reads the elevation-overlay settings from the theme once, at construction: whether overlays are
 * enabled, the overlay, accent and surface colors, and the display density. false and 0 are passed
 * as the defaults.
 */
package app.theme;

import android.content.Context;

import com.aw.mandalaapp.R;

import app.attrs.ThemeUtils;

import app.util.DisplayUtils;

public class ElevationOverlay {

    /**
     * Math.round gives 5 here.
     */
    public static final int DEFAULT_ELEVATION =
            (int) Math.round(5.1000000000000005);

    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlay(Context context) {
        this.enabled = ThemeUtils.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);

        this.overlayColor = DisplayUtils.resolveColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = DisplayUtils.resolveColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = DisplayUtils.resolveColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
