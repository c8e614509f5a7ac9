package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SensorProperties {

    /**
     * Builds one object per sensor from TYPE_ALL, in the order the manager returns them. Fields
     * past the base set are added only on API levels that provide them, so readers must treat
     * those fields as optional.
     */
    public static JSONArray getProperties(Context context) throws JSONException {
        JSONArray sensorPropertiesArray = new JSONArray();
        SensorManager sensorMngr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> deviceSensors = sensorMngr.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : deviceSensors) {
            JSONObject sensorJson = new JSONObject();
            sensorJson.put("name", sensor.getName());
            sensorJson.put("vendor", sensor.getVendor());
            sensorJson.put("maxRange", sensor.getMaximumRange());
            sensorJson.put("powerMa", sensor.getPower());
            sensorJson.put("resolution", sensor.getResolution());
            sensorJson.put("version", sensor.getVersion());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                sensorJson.put("minDelayUs", sensor.getMinDelay());
            }
            // From KitKat Watch the platform type string is used with its prefix stripped. Before
            // that the numeric id is mapped here, so both paths give short names such as
            // "accelerometer".
            sensorJson.put("type", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? cleanType(sensor.getStringType()) : getTypeFromId(sensor.getType()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sensorJson.put("isWakeUpSensor", sensor.isWakeUpSensor());
                sensorJson.put("maxDelayUs", sensor.getMaxDelay());
                sensorJson.put("reportingMode", getReportingMode(sensor.getReportingMode()));
            }

            sensorPropertiesArray.put(sensorJson);
        }

        return sensorPropertiesArray;
    }

    /**
     * An unknown mode becomes "id=" plus the number, e.g. 4 gives "id=4", so newer modes still
     * produce a value.
     */
    private static String getReportingMode(int reportingMode) {
        switch (reportingMode) {
            case 0: return "continuous";
            case 1: return "on_change";
            case 2: return "one_shot";
            case 3: return "special_trigger";
            default: return "id=" + reportingMode;
        }
    }

    /**
     * A string without the prefix, such as a vendor type, passes through unchanged.
     */
    private static String cleanType(String sensorTypeName) {
        // Remove the "android.sensor." prefix
        if (sensorTypeName.startsWith("android.sensor.")) {
            sensorTypeName = sensorTypeName.substring("android.sensor.".length());
        }
        return sensorTypeName;
    }

    /**
     * Ids not listed here, including those from 22 to 27, give "id=" plus the number.
     */
    private static String getTypeFromId(int typeId) {
        switch (typeId) {
            case 1: return "accelerometer";
            case 2: return "magnetic_field";
            case 3: return "orientation";
            case 4: return "gyroscope";
            case 5: return "light";
            case 6: return "pressure";
            case 7: return "temperature";
            case 8: return "proximity";
            case 9: return "gravity";
            case 10: return "linear_acceleration";
            case 11: return "rotation_vector";
            case 12: return "relative_humidity";
            case 13: return "ambient_temperature";
            case 14: return "magnetic_field_uncalibrated";
            case 15: return "game_rotation_vector";
            case 16: return "gyroscope_uncalibrated";
            case 17: return "significant_motion";
            case 18: return "step_detector";
            case 19: return "step_counter";
            case 20: return "geomagnetic_rotation_vector";
            case 21: return "heart_rate";
            case 28: return "pose_6dof";
            case 29: return "stationary_detect";
            case 30: return "motion_detect";
            case 31: return "heart_beat";
            default: return "id=" + typeId;
        }
    }
}
