package app.scroll;

import android.view.View;

/**
 * Typed parent callbacks. type is 0 for touch and 1 for non-touch, as ScrollChildHelper passes it.
 */
public interface ScrollParent {
    void onChildScrollAccepted(View child, View target, int axes, int type);
    void onChildPreScroll(View target, int dx, int dy, int[] consumed, int type);
    boolean onChildStartScroll(View child, View target, int axes, int type);
    void onChildScroll(View target, int dxConsumed, int dyConsumed,
                       int dxUnconsumed, int dyUnconsumed, int type);
    void onChildScrollStopped(View target, int type);
}
