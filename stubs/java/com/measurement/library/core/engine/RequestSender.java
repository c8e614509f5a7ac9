// Stand-in for the ad-measurement SDK's request sender: post(json) posts json to the measurement
// server and returns its answer. Here no network is used: the answer is built from the request
// itself.
package com.measurement.library.core.engine;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestSender {

    private RequestSender() {
    }

    /**
     * Answers {"status":"received","bytes":N,"request":{...}}; a body that is not a JSON object
     * gets null, as a failed post would.
     */
    public static String post(String json) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("status", "received");
            answer.put("bytes", json.getBytes(StandardCharsets.UTF_8).length);
            answer.put("request", new JSONObject(json));
            return answer.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
