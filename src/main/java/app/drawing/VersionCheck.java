/*
 * Static helpers answering questions about the running API level, plus two process-wide flags. The
 * flags are plain statics, so they reset when the process restarts.
 */
package app.drawing;

import android.content.SharedPreferences;
import android.os.Build;

/** What the running Android version allows, and the once-per-start checks. */
public class VersionCheck {
    /** The first-use dates were checked in this process. */
    public static boolean checked = false;
    /** Saving and the gallery both use the app's own external Pictures folder. */
    public static boolean privateStorage = false;

    /** Storage permission is asked for on API 24 to 29 only. */
    public static boolean isPermissionNotRequired() {
        // API 23 and below gives true, 24 to 29 gives false, and 30 and above gives true again.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    public static boolean isScopedStorage() {
        // True from API 29 (Q) on, which is also the last level that asks for the storage
        // permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean usePrivateStorage() {
        return privateStorage;
    }

    /** Feature announcements due to be shown; their content is not part of this code, so none. */
    public static Object[] pendingAnnouncements(SharedPreferences preferences) {
        return new Object[0];
    }
}
