package com.measurement.library.core.engine.tasks;

import java.util.HashSet;

import org.json.JSONObject;

import com.measurement.library.core.engine.data.AdRequestData;

/**
 * A task that sends json for one ad request and reports the answer to the request's listeners
 * whose ids are in listenerIds, together with the visible area threshold.
 */
public abstract class BaseRequestTask extends JsonTask {

    protected final AdRequestData requestData;

    protected final HashSet<String> listenerIds;

    protected final JSONObject json;

    protected final double visibleAreaThreshold;

    public BaseRequestTask(JsonSource dataSource, AdRequestData requestData, HashSet<String> listenerIds, JSONObject json, double visibleAreaThreshold) {
        super(dataSource);
        this.requestData = requestData;
        this.listenerIds = listenerIds;
        this.json = json;
        this.visibleAreaThreshold = visibleAreaThreshold;
    }
}
