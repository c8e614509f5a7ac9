package info.lanmebex.deviceatlas.deviceinfo;

import java.util.Arrays;

class StrUtil {

    /**
     * Null becomes the text "null". Arrays are expanded, nested and primitive ones included.
     */
    public static String asString(Object value) {
        if (value == null) {
            return "null";
        } else if (isArray(value)) {
            // Wrapped so that a primitive array is expanded too; the wrapper's brackets are cut.
            String text = Arrays.deepToString(new Object[] { value });
            return text.substring(1, text.length() - 1);
        } else {
            return value.toString();
        }
    }

    public static boolean isArray(Object value) {
        return value != null && value.getClass().isArray();
    }

    /**
     * Splits on underscore, hyphen and space, lowercases the first word and capitalises the rest,
     * e.g. "MAX_RANGE" gives "maxRange".
     */
    public static String toCamelCase(String raw) {
        boolean firstElement = true;
        StringBuilder clean = new StringBuilder();

        for (String word : raw.split("[_\\- ]")) {
            // Skipping empty pieces handles leading or repeated separators and keeps substring(0,
            // 1) from failing on "".
            if (word.equals("")) { continue; }

            if (firstElement) {
                clean.append(word.toLowerCase());
                firstElement = false;
            } else {
                clean.append(word.substring(0, 1).toUpperCase())
                        .append(word.substring(1).toLowerCase());
            }
        }

        return clean.toString();
    }
}
