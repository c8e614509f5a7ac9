/*
 * Reports the last-modified time of a fixed system cache directory as a one-key JSON object,
 * formatted by DateUtil, or as an empty string when no time is available.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceDateProperties {


    private static final String DATA_SYSTEM_CACHE_DATE = "dataSystemCacheDate";

    private static final String DATA_SYSTEM_CACHE_DIR = "/data/system/cache/";

    private static int INVALID_TIME = 0;

    public static JSONObject getProperties() throws JSONException {

        JSONObject json = new JSONObject();
        json.put(DATA_SYSTEM_CACHE_DATE, getDataSystemCacheDate());

        return json;
    }

    private static String getDataSystemCacheDate() {
        // File.lastModified returns 0 when the path is missing or unreadable, which is exactly the
        // value INVALID_TIME rejects below.
        long lastModified = (new File(DATA_SYSTEM_CACHE_DIR)).lastModified();
        return dateMillisecondsToDateString(lastModified);
    }

    private static String dateMillisecondsToDateString(long dateMilliseconds) {
        String dateString = "";
        if (isValidLongDate(dateMilliseconds)) {
            dateString = DateUtil.formatDateMilliseconds(dateMilliseconds);
        }
        return dateString;
    }

    private static boolean isValidLongDate(long longDate) {
        return (longDate != INVALID_TIME);
    }
}
