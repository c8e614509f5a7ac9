/*
 * Empty serializable type with its serialVersionUID fixed at 1.
 */
package com.facebook.ads;

import java.io.Serializable;

public final class j implements Serializable {
    public static final long serialVersionUID = 1L;
}
