/*
 * Lists the device's cameras as JSON objects with the keys id, facing, orientation and, on the
 * camera2 path only, hasFlash. getProperties picks the API by SDK level and either fills the array
 * itself or passes it to addCamera2Cameras, which appends to that same array. Both paths give
 * string ids and one object per camera in the order the platform reports them.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CameraProperties {

    private static final String TAG = CameraProperties.class.getName();
    private static final String ID = "id";
    private static final String FACING = "facing";
    private static final String ORIENTATION = "orientation";
    private static final String HAS_FLASH = "hasFlash";

    /**
     * One object per camera. From Lollipop the camera2 service is asked, which also tells the
     * flash; before that the legacy camera info is used. A camera service error leaves the list
     * as far as it got.
     */
    @SuppressWarnings("deprecation")
    public static JSONArray getProperties(Context context) throws JSONException {
        JSONArray cameras = new JSONArray();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addCamera2Cameras(context, cameras);
        } else {
            // One CameraInfo is reused; each getCameraInfo call overwrites every field before it
            // is read.
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                JSONObject camera = new JSONObject();
                // The index is stored as a string so ids have the same type as the camera2 ids.
                camera.put(ID, String.valueOf(i));
                // The legacy path knows only two facings, so anything not front is written as
                // "back".
                camera.put(FACING, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
                camera.put(ORIENTATION, info.orientation);
                cameras.put(camera);
            }
        }
        return cameras;
    }

    /**
     * TargetApi only quiets the lint check; the SDK test in getProperties is what keeps this
     * method from running before Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void addCamera2Cameras(Context context, JSONArray cameras) throws JSONException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                JSONObject camera = new JSONObject();
                camera.put(ID, id);
                // The null test must come first, because comparing an Integer with an int constant
                // unboxes it and would throw on null; a value that is neither front nor back, such
                // as LENS_FACING_EXTERNAL, becomes "external".
                camera.put(FACING, facing == null ? "unknown"
                        : facing == CameraCharacteristics.LENS_FACING_FRONT ? "front"
                        : facing == CameraCharacteristics.LENS_FACING_BACK ? "back" : "external");
                // If a characteristic is null, Android's JSONObject.put removes the key, so
                // orientation or hasFlash can be missing from an object.
                camera.put(ORIENTATION, chars.get(CameraCharacteristics.SENSOR_ORIENTATION));
                camera.put(HAS_FLASH, chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
                cameras.put(camera);
            }
        } catch (CameraAccessException e) {
            // The error is only logged at debug level; getProperties still returns the array with
            // the cameras added so far.
            Log.d(TAG, e.toString());
        }
    }
}
