// Stand-in for the Facebook Audience Network SDK's internal ad sizes (p.e_2): width and height in
// dp, a width of -1 filling the parent.
package com.facebook.ads.internal.p;

public enum e_2 {
    INTERSTITIAL(0, 0),
    BANNER_320_50(320, 50),
    BANNER_HEIGHT_50(-1, 50),
    BANNER_HEIGHT_90(-1, 90),
    RECTANGLE_HEIGHT_250(-1, 250);

    private final int width;
    private final int height;

    e_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }

    /** The size with these dimensions, or null for none. */
    public static e_2 a(int width, int height) {
        for (e_2 size : values()) {
            if (size.width == width && size.height == height) {
                return size;
            }
        }
        return null;
    }
}
