package info.lanmebex.deviceatlas.deviceinfo;

import org.json.JSONObject;

/**
 * Receives the collected device JSON from {@link DataCollector#collectStats()} on the main thread.
 */
public interface HandleDataCallback {
    void handleData(JSONObject device);
}
