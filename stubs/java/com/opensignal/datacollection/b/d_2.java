// Stand-in for the OpenSignal SDK's exception for a call the SDK cannot take.
package com.opensignal.datacollection.b;

public class d_2 extends Exception {
    public d_2(String message) {
        super(message);
    }
}
