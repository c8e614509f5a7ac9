package com.facebook.ads;

/**
 * Extends RewardedVideoAdListener with two more callbacks, b and c, taking no arguments.
 */
public interface n extends RewardedVideoAdListener {

    void b();

    void c();
}
