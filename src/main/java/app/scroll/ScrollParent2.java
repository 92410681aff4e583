package app.scroll;

import android.view.View;

public interface ScrollParent2 extends ScrollParent {

    /**
     * Like onChildScroll, but the parent adds the distance it consumed into consumed.
     */
    void onChildScrollConsumed(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type, int[] consumed);
}
