/*
 * Writes one long preference with apply and swallows any exception, so a failed write leaves no
 * trace.
 */
package app.drawing;

import android.content.SharedPreferences;

/** helper methods for Shared Preferences **/
public class PrefsUtil {

    public static void putLongPref(SharedPreferences preferences, String name, long value) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(name, value);
            editor.apply();
        } catch (Exception e) {

        }
    }

}
