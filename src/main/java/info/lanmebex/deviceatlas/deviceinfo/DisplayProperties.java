/*
 * Measures the default display of the given context and returns its pixel width and height plus
 * horizontal and vertical dpi as JSON. The size comes from the best source the running API level
 * offers: the display mode's physical size from M, real metrics from JELLY_BEAN_MR1, or reflective
 * raw getters from ICE_CREAM_SANDWICH. Older levels or failed lookups fall back to the ordinary
 * metrics.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class DisplayProperties {
    
    private static final String TAG = DisplayProperties.class.getName();

    private static final String WIDTH_PIXELS = "widthPixels";
    private static final String HEIGHT_PIXELS = "heightPixels";
    private static final String X_DPI = "xDpi";
    private static final String Y_DPI = "yDpi";

    public static JSONObject getProperties(Context context) throws JSONException {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();

        // -1 marks a size not yet found; the check after the version branches replaces both values
        // with metrics values if either is still -1.
        int width = -1, height=-1;

        // Filled first so the dpi values and the fallback size exist on every path; below M on
        // JELLY_BEAN_MR1 and later, the real-metrics call overwrites it.
        display.getMetrics(displayMetrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Display.Mode mode = display.getMode();
            height = mode.getPhysicalHeight();
            width = mode.getPhysicalWidth();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // getRawWidth and getRawHeight are looked up by name at run time, and the three caught
            // failures are only logged, leaving -1 for the fallback.
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                width = (Integer) getRawWidth.invoke(display);
                height = (Integer) getRawHeight.invoke(display);
            } catch (NoSuchMethodException e) {
                Log.d(TAG, e.toString());
            } catch (InvocationTargetException e) {
                Log.d(TAG, e.toString());
            } catch (IllegalAccessException e) {
                Log.d(TAG, e.toString());
            }
        }
        if (width == -1 || height == -1) {
            // Fall back to the display metrics
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }

        JSONObject json = new JSONObject();
        json.put(WIDTH_PIXELS, width);
        json.put(HEIGHT_PIXELS, height);
        json.put(X_DPI, displayMetrics.xdpi);
        json.put(Y_DPI, displayMetrics.ydpi);

        return json;
    }
}
