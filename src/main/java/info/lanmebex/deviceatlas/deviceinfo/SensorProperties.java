/*
 * Describes every sensor the device reports as a JSON array with one object per sensor, in the
 * order SensorManager lists them. Base attributes are always written, while extra fields are added
 * only on API levels that expose them. The type field is normalised so that the string-type path
 * and the numeric-id fallback give the same lowercase, underscore-separated names, and the
 * reporting mode is turned into a readable label by a similar switch.
 */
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

            // Before Gingerbread the minDelayUs key is left out entirely rather than filled with a
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                sensorJson.put("minDelayUs", sensor.getMinDelay());
            }
            // From KitKat Watch the platform's string type is used with its prefix stripped, e.g.
            // android.sensor.accelerometer becomes accelerometer; earlier versions map the numeric
            // id to the same name, so the format is the same on every API level.
            sensorJson.put("type", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? cleanType(sensor.getStringType()) : getTypeFromId(sensor.getType()));

            // Wake-up flag, maximum delay and reporting mode are Lollipop-only, so these three
            // keys appear together or not at all.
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
     * Turns the reporting-mode constant into a lowercase label; an unknown value becomes "id="
     * followed by its number, so a mode not listed here is still recorded instead of dropped.
     */
    private static String getReportingMode(int reportingMode) {
        switch (reportingMode) {
            case Sensor.REPORTING_MODE_CONTINUOUS: return "continuous";
            case Sensor.REPORTING_MODE_ON_CHANGE: return "on_change";
            case Sensor.REPORTING_MODE_ONE_SHOT: return "one_shot";
            case Sensor.REPORTING_MODE_SPECIAL_TRIGGER: return "special_trigger";
            default: return "id=" + reportingMode;
        }
    }

    /**
     * Only that exact prefix is removed; a type string that does not start with it, such as a
     * vendor-specific one, is returned unchanged.
     */
    private static String cleanType(String sensorTypeName) {
        // Remove the "android.sensor." prefix
        if (sensorTypeName.startsWith("android.sensor.")) {
            sensorTypeName = sensorTypeName.substring("android.sensor.".length());
        }
        return sensorTypeName;
    }

    /**
     * Fallback used before KitKat Watch. Each name matches the suffix of the platform's string
     * type so the output stays consistent; any id not listed, such as a vendor-defined sensor, is
     * written as "id=" plus the number.
     */
    private static String getTypeFromId(int typeId) {
        switch (typeId) {
            case Sensor.TYPE_ACCELEROMETER: return "accelerometer";
            case Sensor.TYPE_MAGNETIC_FIELD: return "magnetic_field";
            case Sensor.TYPE_ORIENTATION: return "orientation";
            case Sensor.TYPE_GYROSCOPE: return "gyroscope";
            case Sensor.TYPE_LIGHT: return "light";
            case Sensor.TYPE_PRESSURE: return "pressure";
            case Sensor.TYPE_TEMPERATURE: return "temperature";
            case Sensor.TYPE_PROXIMITY: return "proximity";
            case Sensor.TYPE_GRAVITY: return "gravity";
            case Sensor.TYPE_LINEAR_ACCELERATION: return "linear_acceleration";
            case Sensor.TYPE_ROTATION_VECTOR: return "rotation_vector";
            case Sensor.TYPE_RELATIVE_HUMIDITY: return "relative_humidity";
            case Sensor.TYPE_AMBIENT_TEMPERATURE: return "ambient_temperature";
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED: return "magnetic_field_uncalibrated";
            case Sensor.TYPE_GAME_ROTATION_VECTOR: return "game_rotation_vector";
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED: return "gyroscope_uncalibrated";
            case Sensor.TYPE_SIGNIFICANT_MOTION: return "significant_motion";
            case Sensor.TYPE_STEP_DETECTOR: return "step_detector";
            case Sensor.TYPE_STEP_COUNTER: return "step_counter";
            case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR: return "geomagnetic_rotation_vector";
            case Sensor.TYPE_HEART_RATE: return "heart_rate";
            case Sensor.TYPE_POSE_6DOF: return "pose_6dof";
            case Sensor.TYPE_STATIONARY_DETECT: return "stationary_detect";
            case Sensor.TYPE_MOTION_DETECT: return "motion_detect";
            case Sensor.TYPE_HEART_BEAT: return "heart_beat";
            default: return "id=" + typeId;
        }
    }
}
