// Stand-in for the ad-measurement SDK's AdRequestData: the listeners registered for one ad request.
package com.measurement.library.core.engine.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.measurement.library.core.engine.events.listeners.ResponseListener;

public final class AdRequestData {

    private final List<ResponseListener> listeners;

    public AdRequestData(ResponseListener... listeners) {
        this.listeners = new ArrayList<ResponseListener>(Arrays.asList(listeners));
    }

    public List<ResponseListener> getListeners() {
        return listeners;
    }
}
