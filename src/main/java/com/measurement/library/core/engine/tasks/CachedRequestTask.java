package com.measurement.library.core.engine.tasks;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import com.measurement.library.core.engine.RequestSender;
import com.measurement.library.core.engine.data.AdRequestData;
import com.measurement.library.core.engine.events.listeners.ResponseListener;
import com.measurement.library.core.engine.json.RequestBuilder;

/**
 * Like RequestTask, but it skips sending when the JSON is unchanged and notifies through
 * onUpdatedResult.
 */
public final class CachedRequestTask extends BaseRequestTask {

    public CachedRequestTask(JsonSource dataSource, AdRequestData requestData, HashSet<String> listenerIds, JSONObject json, double visibleAreaThreshold) {
        super(dataSource, requestData, listenerIds, json, visibleAreaThreshold);
    }

    @Override
    protected final void onResult(String result) {
        // A null or empty result, including the unchanged-JSON case, reaches no listener, but
        // super still runs so the queue advances.
        if (!TextUtils.isEmpty(result)) {
            for (ResponseListener listener : requestData.getListeners()) {
                if (listenerIds.contains(listener.getId())) {
                    listener.onUpdatedResult(result, visibleAreaThreshold);
                }
            }
        }
        super.onResult(result);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Nothing to do when the JSON equals the one stored by the last run.
        if (RequestBuilder.isSame(json, dataSource.fetchJson())) {
            return null;
        }
        JSONObject postData = RequestBuilder.build(json, visibleAreaThreshold);
        String result = RequestSender.post(postData.toString());
        // Stored only once sent, so a later run with equal JSON returns early, but a failed send
        // is tried again.
        if (!TextUtils.isEmpty(result)) dataSource.handleJson(json);
        return result;
    }


    @Override
    protected final void onPostExecute(Object result) {
        onResult((String) result);
    }
}
