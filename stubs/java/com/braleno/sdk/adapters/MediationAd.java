// Stand-in for the ad-mediation SDK's common part of an ad adapter: the network entry it serves and
// the listener that each notify* call reaches.
package com.braleno.sdk.adapters;

import com.braleno.sdk.models.AdResponse;

public abstract class MediationAd {
    /** What the host hears from an adapter. */
    public interface Listener {
        void onLoaded();

        void onError(Exception error);

        void onImpression();

        void onClicked();

        void onClosed();

        void onRewarded();
    }

    private final AdResponse.MediationNetwork network;
    private Listener listener;

    protected MediationAd(AdResponse.MediationNetwork network) {
        this.network = network;
    }

    public AdResponse.MediationNetwork getNetwork() {
        return network;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** After destroy the host hears nothing more from this adapter. */
    public void destroy() {
        listener = null;
    }

    protected void notifyLoaded() {
        Listener l = listener;
        if (l != null) {
            l.onLoaded();
        }
    }

    protected void notifyError(Exception error) {
        Listener l = listener;
        if (l != null) {
            l.onError(error);
        }
    }

    protected void notifyImpression() {
        Listener l = listener;
        if (l != null) {
            l.onImpression();
        }
    }

    protected void notifyClicked() {
        Listener l = listener;
        if (l != null) {
            l.onClicked();
        }
    }

    protected void notifyClosed() {
        Listener l = listener;
        if (l != null) {
            l.onClosed();
        }
    }

    protected void notifyRewarded() {
        Listener l = listener;
        if (l != null) {
            l.onRewarded();
        }
    }

    public abstract boolean isSupported();

    public abstract void pause();

    public abstract void resume();
}
