/*
 * Holds one object through a weak reference, so the holder does not keep it alive, and
 * getReference returns null once it is collected.
 */
package com.measurement.library.core.engine.webview;

import java.lang.ref.WeakReference;

public class WeakViewHolder<T> {

    private WeakReference<T> reference;

    public WeakViewHolder(T reference) {
        this.reference = new WeakReference<T>(reference);
    }


    public final T getReference() {
        return reference.get();
    }

    public final void setReference(T reference) {
        this.reference = new WeakReference<T>(reference);
    }

    public final boolean isReferringTo(Object object) {
        T reference = this.reference.get();
        // False if either side is null, so a cleared reference never matches, not even a null
        // argument.
        return reference != null && object != null && reference.equals(object);
    }

    public final boolean isCleared() {
        return this.reference.get() == null;
    }
}
