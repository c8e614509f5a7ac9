// Stand-in for the InMobi SDK's ad request status (InMobiAdRequestStatus).
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    /**
     * Unlike InMobi's SDK, this enum holds only REQUEST_INVALID.
     */
    public enum StatusCode { REQUEST_INVALID }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
