package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the device data into one JSON object:
 * "info" (collector version, key and collection date), "data" (one entry per data source, e.g.
 * data.build.fingerprint) and "errors" (problems met while collecting).
 * collectStats() runs a {@link DataCollectorTask} on a background thread and hands the result to
 * the registered {@link HandleDataCallback} on the main thread.
 */
public class DataCollector {

    private static final String TAG = DataCollector.class.getName();

    /**
     * Version of this collector's JSON. DataSender hashes it with the build fingerprint, so a new
     * version sends the data again.
     */
    private static final String VERSION = "1.0";

    private static final String INFO = "info";
    private static final String DATA = "data";
    private static final String ERRORS = "errors";
    private static final String INFO_VERSION = "version";
    private static final String INFO_KEY = "key";
    private static final String INFO_DATE = "collectionDate";

    private final Activity activity;
    private final String key;
    private final JSONObject data = new JSONObject();
    private final JSONArray errors = new JSONArray();
    private HandleDataCallback callback;

    /**
     * @param activity the activity the data loaders read the device through
     * @param key the customer key sent along in info.key
     */
    public DataCollector(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public void registerCallback(HandleDataCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns at once. A failed source is recorded in "errors" and the rest is still handed on;
     * if the JSON itself cannot be built the callback gets null. Without a callback the data is
     * dropped.
     */
    public void collectStats() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new DataCollectorTask(activity, DataCollector.this).call();
                } catch (JSONException | InterruptedException e) {
                    prepareExceptionAndAddError(e);
                }
                JSONObject device = null;
                try {
                    device = getDeviceData();
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
                final JSONObject collected = device;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.handleData(collected);
                        }
                    }
                });
            }
        }, "DataCollector").start();
    }

    /**
     * Loaders run on several threads, so the data is only touched while holding this lock. A key
     * given again replaces its value.
     */
    synchronized void addProperties(String name, Object properties) throws JSONException {
        data.put(name, properties);
    }

    synchronized void addError(String error) {
        errors.put(error);
    }

    /**
     * Records the exception's type, message and where it was thrown.
     */
    void prepareExceptionAndAddError(Exception e) {
        StackTraceElement[] trace = e.getStackTrace();
        addError(e.toString() + (trace.length > 0 ? " at " + trace[0] : ""));
    }

    private synchronized JSONObject getDeviceData() throws JSONException {
        JSONObject info = new JSONObject();
        info.put(INFO_VERSION, VERSION);
        info.put(INFO_KEY, key);
        info.put(INFO_DATE, DateUtil.formatDateMilliseconds(System.currentTimeMillis()));

        JSONObject device = new JSONObject();
        device.put(INFO, info);
        device.put(DATA, data);
        device.put(ERRORS, errors);
        return device;
    }
}
