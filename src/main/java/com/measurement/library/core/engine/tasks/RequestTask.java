/*
 * Builds the post body from the JSON and the visible-area threshold and sends it on the worker
 * thread. The response string, empty included, then goes to the selected listeners of the request
 * data, and afterwards to the task callback.
 */
package com.measurement.library.core.engine.tasks;

import java.util.HashSet;

import org.json.JSONObject;

import com.measurement.library.core.engine.RequestSender;
import com.measurement.library.core.engine.data.AdRequestData;
import com.measurement.library.core.engine.events.listeners.ResponseListener;
import com.measurement.library.core.engine.json.RequestBuilder;

public final class RequestTask extends BaseRequestTask {

    public RequestTask(JsonSource dataSource, AdRequestData requestData, HashSet<String> listenerIds, JSONObject json, double visibleAreaThreshold) {
        super(dataSource, requestData, listenerIds, json, visibleAreaThreshold);
    }

    @Override
    protected final void onResult(String result) {
        // Only listeners whose id is in listenerIds are told, so one shared listener list can
        // serve several tasks.
        for (ResponseListener listener : requestData.getListeners()) {
            if (listenerIds.contains(listener.getId())) {
                listener.onResult(result, visibleAreaThreshold);
            }
        }
        // Runs after the listeners, so a queue starts its next task only once they have the
        // result.
        super.onResult(result);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The String returned by RequestSender.post is the result passed to onResult on the main
        // thread.
        JSONObject postData = RequestBuilder.build(json, visibleAreaThreshold);
        return RequestSender.post(postData.toString());
    }


    @Override
    protected final void onPostExecute(Object result) {
        onResult((String) result);
    }
}
