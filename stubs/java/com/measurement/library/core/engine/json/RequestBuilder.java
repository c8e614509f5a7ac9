// Stand-in for the ad-measurement SDK's RequestBuilder: builds the posted request from the ad's JSON.
package com.measurement.library.core.engine.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBuilder {

    private RequestBuilder() {
    }

    /**
     * A copy of json with the threshold added as "visibleAreaThreshold".
     */
    public static JSONObject build(JSONObject json, double visibleAreaThreshold) {
        try {
            JSONObject request = new JSONObject(json.toString());
            request.put("visibleAreaThreshold", visibleAreaThreshold);
            return request;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True when both are null or both hold the same text.
     */
    public static boolean isSame(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }
}
