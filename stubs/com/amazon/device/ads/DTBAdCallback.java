// Stand-in for the Amazon Publisher Services (APS) ad SDK, an ad service that is not rebuilt here:
// just what the AdMob adapter calls.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
