/*
 * Reports whether the given context currently holds a permission by comparing the compat check
 * result with PERMISSION_GRANTED.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

class PermissionUtil {

    public static boolean contextHasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
