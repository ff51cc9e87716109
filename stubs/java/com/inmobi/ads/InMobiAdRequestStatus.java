// Stand-in for the InMobi SDK's InMobiAdRequestStatus.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Fixed NO_FILL; InMobi reports the actual code.
     */
    public String getStatusCode() {
        return "NO_FILL";
    }
}
