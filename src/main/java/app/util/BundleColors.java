/*
 * Stateless static helpers in three groups: point arithmetic on PointF, moving a MediaItem and a
 * mode between activities through intent extras, and reading dialog arguments from a Bundle. The
 * geometry functions return new points and leave their inputs unchanged. The intent helpers read
 * and write the same two keys, so a sender and receiver must both go through them.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;

import com.aw.mandalaapp.MainActivity;

import app.media.MediaItem;

/**
 * Static helpers: plane geometry (angles in degrees, measured like Math.atan2 on screen, so 90
 * points down), the media item travelling in intents, and reads of dialog arguments.
 */
public class BundleColors {

    /** The one extra under which a MediaItem travels in an intent. */
    public static final String EXTRA_ITEM = "item";
    /** What the receiver does with the item: 1 deleted, 2 paint it, 3 scratch it, 4 saved. */
    public static final String EXTRA_MODE = "mode";

    /** The distance between two points, or -1 when one of them is missing. */
    public static double distance(PointF a, PointF b) {
        // The -1 can never be a real distance, so callers can tell a missing point from one.
        if (a == null || b == null) {
            return -1;
        }
        return Math.hypot(b.x - a.x, b.y - a.y);
    }

    public static PointF midpoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }

    /** a minus b */
    public static PointF subtract(PointF a, PointF b) {
        return new PointF(a.x - b.x, a.y - b.y);
    }

    /** The direction from one point to another. */
    public static float angle(PointF from, PointF to) {
        // From (0, 0) to (0, 10) gives atan2(10, 0) = 90, which points down on screen.
        return (float) Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
    }

    /** The multiple of step nearest to angle. */
    public static double snapAngle(double angle, double step) {
        // With step 45: 50 gives 45, and 67.5 gives round(1.5) = 2, which is 90. Halves round up.
        return Math.round(angle / step) * step;
    }

    /** p turned about pivot by deg degrees; null when p is missing. */
    public static PointF rotate(PointF p, PointF pivot, double deg) {
        if (p == null) {
            return null;
        }
        // With y pointing down, positive degrees turn clockwise on screen. (10, 0) turned by 90
        // about (0, 0) gives (0, 10).
        double rad = Math.toRadians(deg);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // pivot must not be null; only p is checked.
        float dx = p.x - pivot.x;
        float dy = p.y - pivot.y;
        return new PointF((float) (pivot.x + dx * cos - dy * sin), (float) (pivot.y + dx * sin + dy * cos));
    }

    /** The direction from a to b, snapped to a multiple of step. */
    public static double angleBetween(PointF a, PointF b, double step) {
        return snapAngle(angle(a, b), step);
    }

    /** The ends of count rays of the given length from origin, evenly spread from startDeg on. */
    public static PointF[] rayEndpoints(PointF origin, int count, float length, double startDeg) {
        PointF[] ends = new PointF[count];
        for (int i = 0; i < count; i++) {
            // With count 4 and startDeg 0, the rays point at 0, 90, 180 and 270 degrees. A count
            // of 0 gives an empty array.
            double rad = Math.toRadians(startDeg + i * 360.0 / count);
            ends[i] = new PointF((float) (origin.x + length * Math.cos(rad)), (float) (origin.y + length * Math.sin(rad)));
        }
        return ends;
    }

    public static void putItemExtra(Intent intent, MediaItem item) {
        intent.putExtra(EXTRA_ITEM, item);
    }

    /** The media item an intent carries, or null. */
    public static MediaItem getItem(Intent intent) {
        if (intent == null) {
            return null;
        }
        // Null when the intent has no item extra.
        return intent.getParcelableExtra(EXTRA_ITEM);
    }

    /** Replaces the intent's item (null removes it) and its mode, so it is not handled again. */
    public static void consumeIntent(Intent intent, MediaItem next) {
        if (intent == null) {
            return;
        }
        if (next == null) {
            intent.removeExtra(EXTRA_ITEM);
        } else {
            putItemExtra(intent, next);
        }
        // The mode is always removed, so a recreated activity does not act on the same intent
        // twice.
        intent.removeExtra(EXTRA_MODE);
    }

    /**
     * Hands the item and mode on and closes the activity: modes 2 and 3 (paint or scratch the item)
     * start the drawing screen with them, closing the screens above it when clearTop is set; the
     * other modes are the activity's result for the screen that started it.
     */
    public static void processImage(Activity activity, MediaItem item, int mode, boolean clearTop) {
        // The intent always targets MainActivity, even for the result modes, where it only carries
        // the extras.
        Intent intent = new Intent(activity, MainActivity.class);
        putItemExtra(intent, item);
        intent.putExtra(EXTRA_MODE, mode);
        if (mode == 2 || mode == 3) {
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            activity.startActivity(intent);
        } else {
            activity.setResult(Activity.RESULT_OK, intent);
        }
        // The activity is finished in every mode, after it has started the next screen or set its
        // result.
        activity.finish();
    }

    public static boolean isColorfulMode(Bundle args) {
        // False when the key is absent.
        return args.getBoolean("colorfulMode");
    }

    public static int getBorderColor(Bundle args) {
        // 0 when the key is absent.
        return args.getInt("borderColor");
    }
}
