// Stand-in for the ad-measurement SDK's ResponseListener: told the measurement server's answers.
package com.measurement.library.core.engine.events.listeners;

public interface ResponseListener {

    String getId();

    void onResult(String result, double visibleAreaThreshold);

    void onUpdatedResult(String result, double visibleAreaThreshold);
}
