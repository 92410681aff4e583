/*
 * Static helpers for the storage permission flow. One asks for write access on the API levels
 * where it is checked at run time; the other reads the outcome from a permission result.
 * storageRequestCode is shared state that holds the caller's code while a request is pending and
 * is reset to 1 otherwise.
 */
package app.events;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class StoragePermissions {
    public static int storageRequestCode = 1;

    @TargetApi(android.os.Build.VERSION_CODES.N)
    public static boolean requestStoragePermission(Activity target, int requestCode) {
        boolean result = true;
        // A runtime request is made only from API 24 up to 28, below Q, and it always uses request
        // code 1; the caller's own code is kept in storageRequestCode. False means a request is
        // now pending.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                && Build.VERSION_CODES.Q > Build.VERSION.SDK_INT) {
            if(target.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                StoragePermissions.storageRequestCode = requestCode;
                ActivityCompat.requestPermissions(target,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        1);
                result = false;
            } else {
                StoragePermissions.storageRequestCode = 1;
            }
        } else {
            StoragePermissions.storageRequestCode = 1;
        }
        return result;
    }

    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        boolean result = false;
        // Returns true if any entry for the permission was granted, since a granted entry ends the
        // loop; no match gives false. grantResults must be at least as long as permissions.
        for(int i = 0; i < permissions.length; ++i) {
            if(permissions[i].equals(permission)) {
                result = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if(result) {
                    break;
                }
            }
        }
        return result;
    }
}
