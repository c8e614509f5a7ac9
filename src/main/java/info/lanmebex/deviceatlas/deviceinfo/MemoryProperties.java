/*
 * Produces a JSON object with a single memTotal entry for total RAM, read one of two ways
 * depending on API level. Below Jelly Bean it scans /proc/meminfo text; otherwise it asks
 * ActivityManager, so the value's type and format differ between the two paths.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class MemoryProperties {

    private static final String MEM_TOTAL = "memTotal";
    private static final long ONE_KILO_BYTE = 1024;
    private static final String MEM_TOTAL_LOWER = "memtotal";
    private static final String MEM_INFO_PATH = "/proc/meminfo";

    public static JSONObject getProperties(Context context) throws JSONException {
        JSONObject memoryProperties = new JSONObject();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Stops at the first line that contains memtotal and splits into exactly two parts; if
            // no line qualifies, the object stays empty.
            for (String memInfo : FileUtil.loadLines(MEM_INFO_PATH)) {
                String lowerMemInfo = memInfo.toLowerCase();
                if (lowerMemInfo.contains(MEM_TOTAL_LOWER)) {
                    String[] parts = lowerMemInfo.split(":");
                    if (parts.length == 2) {
                        // The stored value is the lowercased text after the colon with its unit
                        // kept, e.g. a line "MemTotal:   2048000 kB" stores "2048000 kb".
                        memoryProperties.put(MEM_TOTAL, parts[1].trim());
                        break;
                    }
                }
            }
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes, so dividing by 1024 gives kibibytes as a long, e.g. 2147483648
            // / 1024 = 2097152.
            memoryProperties.put(MEM_TOTAL, memoryInfo.totalMem / ONE_KILO_BYTE);
        }
        return memoryProperties;
    }
}
