// Stand-in for the Amazon Publisher Services (APS) ad SDK, an ad service that is not rebuilt here:
// just what the AdMob adapter calls.
package com.amazon.device.ads;

/** One bid kept under an AdMob request id: its request, its response and whether it failed. */
public class DTBCacheData {
    private final String requestId;
    private final DTBAdRequest request;
    private DTBAdResponse response;
    private boolean bidRequestFailed;

    public DTBCacheData(String requestId, DTBAdRequest request) {
        this.requestId = requestId;
        this.request = request;
    }

    public DTBAdResponse getAdResponse() {
        return response;
    }

    public void addResponse(DTBAdResponse response) {
        this.response = response;
    }

    public boolean isBidRequestFailed() {
        return bidRequestFailed;
    }

    public void setBidRequestFailed(boolean failed) {
        this.bidRequestFailed = failed;
    }
}
