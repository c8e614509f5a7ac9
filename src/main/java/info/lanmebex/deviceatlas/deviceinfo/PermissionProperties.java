/*
 * Maps each permission the app's manifest requests to whether it is currently granted, as
 * name-to-boolean entries. Only runs on Marshmallow and above; earlier versions get an empty
 * object.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class PermissionProperties {

    private static final String TAG = PermissionProperties.class.getName();

    public static JSONObject getProperties(Context context) throws JSONException {

        JSONObject permissionsJson = new JSONObject();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

                // The grant state is checked live for each permission, so a requested permission
                // the user denied at runtime shows false.
                for (String permission : packageInfo.requestedPermissions) {
                    permissionsJson.put(permission, ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
                }

            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup happens before any entry is added, so the error is only
                // logged and an empty object is returned.
                Log.d(TAG, e.toString());
            }
        }

        return permissionsJson;
    }
}
