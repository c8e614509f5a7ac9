// Stand-in for the Facebook Audience Network SDK's AdError: getErrorMessage() gives the message.
package com.facebook.ads;

public final class AdError {
    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    public static AdError a(com.facebook.ads.internal.t.b_2 error) {
        return new AdError(error.b());
    }

    public String getErrorMessage() {
        return message;
    }
}
