package app.scroll;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.ViewCompat;

/**
 * Tracks up to two nested scrolling parents for one view, one for touch input (type 0) and one for
 * non-touch input (type 1), and routes start, pre-scroll, scroll, fling and stop calls to them.
 * Parents implementing NestedScrollingParent2 receive the typed callbacks; plain ViewParents are
 * called only for touch.
 */
public class ScrollChildHelper {
    private static final String TAG = "ViewParentCompat";

    public final View view;
    public ViewParent touchParent;
    /**
     * Two-element buffer reused as the consumed array when a caller passes none, so a scroll step
     * does not allocate.
     */
    public int[] tempConsumed;

    public ScrollChildHelper(View view) {
        this.view=view;
    }

    /**
     * While false, the dispatch methods return false without contacting a parent.
     * startNestedScroll still returns true if a parent of that type is already recorded.
     */
    public boolean nestedScrollingEnabled;

    public ViewParent nonTouchParent;

    /**
     * Type 0 maps to the touch parent and type 1 to the non-touch parent; any other type has no
     * parent, so dispatches for it return false.
     */
    public final ViewParent getNestedParent(int type) {
        switch (type) {
            case ViewCompat.TYPE_TOUCH: return touchParent;
            case ViewCompat.TYPE_NON_TOUCH: return nonTouchParent;
            default: return null;
        }
    }

    /**
     * Dispatches a fling to the current touch nested scrolling parent.
     *
     * @return true if the parent consumed the fling
     */
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        boolean handled = false;
        if (nestedScrollingEnabled) {
            // Flings are only offered to the touch parent, whatever type started the scroll.
            ViewParent parent = getNestedParent(ViewCompat.TYPE_TOUCH);
            if (parent != null) {
                try {
                    handled = parent.onNestedFling(view, velocityX, velocityY, consumed);
                } catch (AbstractMethodError e) {
                    // A parent built against an older ViewParent may lack this method; the error
                    // is logged and the fling counts as not handled.
                    Log.e(TAG, "ViewParent " + parent + " does not implement interface "
                            + "method onNestedFling", e);
                }
            }
        }
        return handled;
    }

    /**
     * Dispatches a fling to the current touch nested scrolling parent before this view handles it.
     *
     * @return true if the parent consumed the fling
     */
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        boolean handled = false;
        if (nestedScrollingEnabled) {
            ViewParent parent = getNestedParent(ViewCompat.TYPE_TOUCH);
            if (parent != null) {
                try {
                    handled = parent.onNestedPreFling(view, velocityX, velocityY);
                } catch (AbstractMethodError e) {
                    Log.e(TAG, "ViewParent " + parent + " does not implement interface "
                            + "method onNestedPreFling", e);
                }
            }
        }
        return handled;
    }

    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                     int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow, type, consumed);
    }

    /**
     * Reports the distance this view scrolled, and the distance left over, to the parent of the
     * given type. Returns true only if that parent exists and at least one delta is non-zero. When
     * offsetInWindow is given, it receives how far the view moved in its window while the parent
     * handled the step.
     */
    public final boolean dispatchNestedScrollInternal(int dxConsumed, int dyConsumed,
                                                 int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type,
                                                 int[] consumed) {
        if (nestedScrollingEnabled) {
            ViewParent parent = getNestedParent(type);
            if (parent == null) {
                return false;
            }

            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    // Read the window position before the parent acts, so the second read gives
                    // the movement caused by the parent.
                    view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }

                // Without a caller array, the shared buffer is zeroed and used, so the parent's
                // result is not visible to the caller.
                if (consumed == null) {
                    if (tempConsumed == null) {
                        tempConsumed = new int[2];
                    }
                    consumed = tempConsumed;
                    consumed[0] = 0;
                    consumed[1] = 0;
                }

                // A NestedScrollingParent3 writes into consumed the part of the unconsumed distance
                // that it took itself.
                if (parent instanceof NestedScrollingParent3) {
                    NestedScrollingParent3 scrollParent3 = (NestedScrollingParent3) parent;
                    scrollParent3.onNestedScroll(view, dxConsumed, dyConsumed,
                            dxUnconsumed, dyUnconsumed, type, consumed);
                } else {
                    // Parents that cannot report consumption are treated as taking all the
                    // unconsumed distance; dyUnconsumed of 30 adds 30 to consumed[1].
                    consumed[0] += dxUnconsumed;
                    consumed[1] += dyUnconsumed;

                    if (parent instanceof NestedScrollingParent2) {
                        NestedScrollingParent2 scrollParent = (NestedScrollingParent2) parent;
                        scrollParent.onNestedScroll(view, dxConsumed, dyConsumed,
                                dxUnconsumed, dyUnconsumed, type);
                    } else if (type == ViewCompat.TYPE_TOUCH) {
                        // Plain ViewParents only know touch scrolling, so non-touch steps are not
                        // passed to them.
                        try {
                            parent.onNestedScroll(view, dxConsumed, dyConsumed,
                                    dxUnconsumed, dyUnconsumed);
                        } catch (AbstractMethodError e) {
                            Log.e(TAG, "ViewParent " + parent + " does not implement interface "
                                    + "method onNestedScroll", e);
                        }
                    }
                }

                if (offsetInWindow != null) {
                    // A view at window y 200 before the call and y 180 after it gives
                    // offsetInWindow[1] = -20.
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }

                return true;
            } else if (offsetInWindow != null) {
                // With nothing to report the offset is cleared, so the caller does not apply a
                // shift left over from an earlier step.
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    /**
     * Dispatch one step of a nested pre-scrolling operation to the current
     * nested scrolling parent.
     *
     * @param dx dx cumulative scrolled x distance
     * @param dy dy cumulative scrolled y distance
     * @param consumed optional output to receive the cumulative consumed dx and dy.
     *                 null to not have the distance consumed by parent
     * @param offsetInWindow optional offset from the view's final on-screen window position
     * @param type the type of input which caused this scroll; 0 for touch, 1 for non-touch
     * @return true if the parent consumed any of the distance
     */
    public boolean dispatchNestedPreScroll(int dx, int dy,
                                           int[] consumed, int[] offsetInWindow, int type) {
        if (nestedScrollingEnabled) {
            ViewParent parent = getNestedParent(type);
            if (parent == null) {
                return false;
            }

            if (dx != 0 || dy != 0) {
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }

                if (consumed == null) {
                    if (tempConsumed == null) {
                        tempConsumed = new int[2];
                    }
                    consumed = tempConsumed;
                }
                // Zeroed even when the caller supplied the array, so the result holds only what
                // the parent consumed in this call.
                consumed[0] = 0;
                consumed[1] = 0;

                if (parent instanceof NestedScrollingParent2) {
                    NestedScrollingParent2 scrollParent = (NestedScrollingParent2) parent;
                    scrollParent.onNestedPreScroll(this.view, dx, dy, consumed, type);
                } else if (type == ViewCompat.TYPE_TOUCH) {
                    try {
                        parent.onNestedPreScroll(this.view, dx, dy, consumed);
                    } catch (AbstractMethodError e) {
                        Log.e(TAG, "ViewParent " + parent
                                + " does not implement interface " + "method onNestedPreScroll",
                                e);
                    }
                }

                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }

                // Consumed {0, 12} returns true; a parent that takes nothing gives false.
                return consumed[0] != 0 || consumed[1] != 0;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    /**
     * Notifies the parent of this type and then forgets it, so the next startNestedScroll searches
     * again. nestedScrollingEnabled is not checked here, so a parent recorded earlier is still
     * stopped after nested scrolling is disabled.
     */
    public void stopNestedScroll(int type) {
        ViewParent parent = getNestedParent(type);
        if (parent != null) {
            if (parent instanceof NestedScrollingParent2) {
                NestedScrollingParent2 scrollParent = (NestedScrollingParent2) parent;
                scrollParent.onStopNestedScroll(view, type);
            } else if (type == ViewCompat.TYPE_TOUCH) {
                try {
                    parent.onStopNestedScroll(view);
                } catch (AbstractMethodError e) {
                    Log.e(TAG, "ViewParent " + parent + " does not implement interface "
                            + "method onStopNestedScroll", e);
                }
            }

            // The parent is cleared only after its stop callback has run.
            switch (type) {
                case ViewCompat.TYPE_NON_TOUCH:
                    nonTouchParent = null;
                    break;
                case ViewCompat.TYPE_TOUCH:
                    touchParent = null;
                    break;
            }
        }
    }

    public boolean hasNestedScrollingParent(int type) {
        return getNestedParent(type) != null;
    }

    /**
     * Dispatch one step of a touch scroll to a nested scrolling parent. This method does not
     * perform the primary scroll effect.
     *  @param dxConsumed amount of horizontal scroll distance this view consumed while scrolling
     * @param dyConsumed amount of vertical scroll distance this view consumed while scrolling
     * @param dxUnconsumed amount of horizontal scroll distance remaining to be scrolled
     * @param dyUnconsumed amount of vertical scroll distance remaining to be scrolled
     * @param offsetInWindow optional offset from the view's final on-screen window position
     * @return true if the event was dispatched
     */
    public boolean dispatchNestedScrollOffset(int dxConsumed, int dyConsumed,
                                              int dxUnconsumed, int dyUnconsumed,
                                              int[] offsetInWindow) {
        // Touch-only variant. consumed is null, so the shared buffer is used and the parent's
        // consumption is not returned.
        return dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow, ViewCompat.TYPE_TOUCH, null);
    }

    /**
     * Begin a nestable scroll operation along the given axes.
     *
     * <p>This method walks up the view hierarchy and offers to be the nested scrolling
     * child for this operation by calling the appropriate methods from the parent
     * interface.</p>
     *
     * <p>If a nested scrolling-capable parent is located, this method will return
     * true and the following parent calls for this nested scrolling operation
     * will be dispatched to that parent view.</p>
     *
     * @param axes scroll axis flags.
     * @param type the type of input which cause this scroll event; 0 for touch, 1 for non-touch.
     * @return true if a cooperative parent was found or a nested scroll of this type is
     *         already in progress.
     */
    public boolean startNestedScroll(int axes, int type) {
        // Each type has at most one parent; repeated start calls keep the current parent without
        // asking again.
        if (hasNestedScrollingParent(type)) {
            // Already in progress
            return true;
        }

        if (nestedScrollingEnabled) {
            View child = view;
            ViewParent parent = view.getParent();
            View target = view;
            // Walks up the ancestors until one accepts. The first one that accepts wins, and the
            // ancestors above it are not asked.
            while (parent != null) {
                boolean accepted = false;
                if (parent instanceof NestedScrollingParent2) {
                    NestedScrollingParent2 parentCompat = (NestedScrollingParent2) parent;
                    accepted = parentCompat.onStartNestedScroll(child, target, axes, type);
                } else if (type == ViewCompat.TYPE_TOUCH) {
                    try {
                        accepted = parent.onStartNestedScroll(child, target, axes);
                    } catch (AbstractMethodError e) {
                        Log.e(TAG, "ViewParent " + parent + " does not implement interface "
                                + "method onStartNestedScroll", e);
                    }
                }

                // The parent is recorded before the acceptance callback, so
                // hasNestedScrollingParent is already true while the parent handles it.
                if (accepted) {
                    switch (type) {
                        case ViewCompat.TYPE_NON_TOUCH:
                            nonTouchParent = parent;
                            break;
                        case ViewCompat.TYPE_TOUCH:
                            touchParent = parent;
                            break;
                        default:
                            break;
                    }
                    if (parent instanceof NestedScrollingParent2) {
                        NestedScrollingParent2 parentCompat = (NestedScrollingParent2) parent;
                        parentCompat.onNestedScrollAccepted(child, target, axes, type);
                    } else if (type == ViewCompat.TYPE_TOUCH) {
                        try {
                            parent.onNestedScrollAccepted(child, target, axes);
                        } catch (AbstractMethodError e) {
                            Log.e(TAG, "ViewParent " + parent + " does not implement interface "
                                    + "method onNestedScrollAccepted", e);
                        }
                    }
                    return true;
                }

                // child is always the direct child of the next parent asked, while target stays
                // this view. A parent that is not a View leaves child unchanged.
                if (parent instanceof View) {
                    child = (View) parent;
                }
                parent = parent.getParent();
            }
        }
        return false;
    }
}
