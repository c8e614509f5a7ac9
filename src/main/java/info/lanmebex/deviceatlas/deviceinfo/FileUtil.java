package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileUtil {

    private static final String TAG = FileUtil.class.getName();

    /**
     * Read the contents of a file and return its first line.
     * @param filename path of the file to read
     * @return trimmed content of the first line or empty string when the file cannot be read
     */
    public static String loadFirstLine(String filename) {
        List<String> lines = FileUtil.loadLines(filename, true);
        if (lines != null && !lines.isEmpty()) {
            return lines.get(0);
        }
        return "";
    }

    /**
     * Never returns null: an unreadable file gives an empty list, and a read error midway keeps
     * the lines read so far.
     */
    public static List<String> loadLines(String filename) {
        return loadLines(filename, false);
    }
    
    public static String loadAsString(String filename) {
        List<String> lines = loadLines(filename);
        StringBuilder builder = new StringBuilder();
        // Every line, including the last, gets "\n"; an unreadable file gives "".
        for (String line: lines) {
            builder.append(line).append("\n");
        }
        return builder.toString();
    }

    private static List<String> loadLines(String filename, boolean firstLineOnly) {
        List<String> lines = new ArrayList<String>();
        BufferedReader rdr = null;
        try {
            rdr = new BufferedReader(new FileReader(new File(filename)));
            String line;
            while ((line = rdr.readLine()) != null) {
                // Lines are trimmed, so leading and trailing whitespace is lost.
                lines.add(line.trim());
                if (firstLineOnly) {
                    break;
                }
            }
        } catch (IOException io) {
            Log.d(TAG, "Could not read file: " + filename);
        } finally {
            try {
                if (rdr!=null) {
                    rdr.close();
                }
            } catch (IOException ex) {
                // ignore
            }
        }
        return lines;
    }
}
