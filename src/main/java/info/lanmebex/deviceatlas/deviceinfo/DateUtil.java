/*
 * Formats epoch milliseconds as an ISO 8601 UTC timestamp with second precision. A new formatter
 * is built on every call, so threads calling this share no formatter state.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * ISO 8601 in UTC, e.g. 0 gives "1970-01-01T00:00:00Z".
     */
    public static String formatDateMilliseconds(long dateMilliseconds) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(dateMilliseconds));
    }
}
