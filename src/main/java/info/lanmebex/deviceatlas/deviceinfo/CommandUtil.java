/*
 * Runs one command through Runtime.exec and returns what it printed, as a single string. The one
 * static method keeps no state, and the process is destroyed before returning on every path.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class CommandUtil {

    private static final String TAG = CommandUtil.class.getName();

    /**
     * Runs the command and returns its standard output, lines joined by "\n" and trimmed. A
     * command that cannot be run gives "".
     */
    public static String getCommandOutput(String command) {
        StringBuilder output = new StringBuilder();
        Process process = null;
        try {
            // exec(String) splits the command on whitespace and starts no shell, so pipes and
            // redirections are not interpreted.
            process = Runtime.getRuntime().exec(command);
            // Only standard output is read; standard error is not.
            BufferedReader rdr = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = rdr.readLine()) != null) {
                    output.append(line).append("\n");
                }
            } finally {
                // The reader is closed even when reading throws, before the outer handlers run.
                rdr.close();
            }
            // Waiting comes after the whole output is read, when the stream has already reached
            // its end.
            process.waitFor();
        } catch (IOException e) {
            Log.d(TAG, "Could not run: " + command);
        } catch (InterruptedException e) {
            // The interrupt flag is set again for the caller, and whatever output was read is
            // still returned.
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                // process stays null when exec throws, so destroy runs only for a started process.
                process.destroy();
            }
        }
        // Trimming removes the newline added after the last line: "a\nb\n" becomes "a\nb".
        return output.toString().trim();
    }
}
