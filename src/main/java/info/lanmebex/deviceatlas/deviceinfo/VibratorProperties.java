/*
 * Reports whether the device has a vibrator and, on Oreo and later when one exists, whether it
 * supports amplitude control, as a small JSON object.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

class VibratorProperties {

    private static final String HAS_VIBRATOR = "hasVibrator";
    private static final String HAS_AMPLITUDE_CONTROL = "hasAmplitudeControl";

    /**
     * Amplitude control is reported only from Oreo, where it can be asked.
     */
    public static JSONObject getProperties(Context context) throws JSONException {
        JSONObject vibratorProps = new JSONObject();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service counts as no vibrator, so hasAmplitudeControl is never called
        // on null.
        boolean hasVibrator = vibrator != null && vibrator.hasVibrator();
        vibratorProps.put(HAS_VIBRATOR, hasVibrator);
        if (hasVibrator && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibratorProps.put(HAS_AMPLITUDE_CONTROL, vibrator.hasAmplitudeControl());
        }
        return vibratorProps;
    }
}
