/*
 * Converts dp to pixels by the screen density, gives the screen size from the display metrics, and
 * labels a date as today, yesterday or a long date by comparing calendar days.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/** Screen sizes and labels. */
public class DisplayUtils {

    /** Density-independent pixels to pixels of this screen. */
    public static float dpToPx(float dp, Context context) {
        // Example: 16 dp on a screen of density 2.0 gives 32.0 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The size of the screen in pixels. */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** The today label for a date of today, the yesterday label for yesterday, else the date. */
    public static String formatDateLabel(Date date, String today, String yesterday) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar now = Calendar.getInstance();
        if (isSameDay(day, now)) {
            return today;
        }
        // Going back one day on the calendar crosses year ends, so on January 1 a date of December
        // 31 before still gets the yesterday label.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, now)) {
            return yesterday;
        }
        return DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
