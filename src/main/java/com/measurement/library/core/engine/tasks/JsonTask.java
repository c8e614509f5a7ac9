/*
 * Base for background tasks that work through a JsonSource. After doInBackground, onPostExecute
 * passes the result to onResult on the main thread, and onResult notifies the callback. Subclasses
 * that override onResult must call super, or the callback never fires.
 */
package com.measurement.library.core.engine.tasks;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class JsonTask extends AsyncTask {

    protected final JsonSource dataSource;

    private TaskCallback callback;

    public JsonTask(JsonSource dataSource) {
        this.dataSource = dataSource;
    }

    public final void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public final void executeOn(ThreadPoolExecutor executor) {
        // Above Honeycomb the given executor runs the task; otherwise execute() is used and the
        // executor is ignored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(executor);
        } else {
            execute();
        }
    }

    protected void onResult(String result) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }

    public interface TaskCallback {
        void onComplete();
    }

    public interface JsonSource {
        JSONObject fetchJson();

        void handleJson(JSONObject json);
    }
}
