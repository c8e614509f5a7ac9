package com.facebook.ads;

/**
 * Extends l with two more callbacks, b and c, taking no arguments.
 */
public interface n extends l {

    void b();

    void c();
}
