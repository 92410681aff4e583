/*
 * Callbacks for a zoom to a scale about an anchor point, and for a reset.
 */
package listener;

import android.graphics.PointF;

public interface ZoomListener {
    void onZoom(float scale, PointF anchor);

    void onReset();
}
