// Stand-in for the Amazon Publisher Services (APS) ad SDK, an ad service that is not rebuilt here:
// just what the AdMob adapter calls.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
