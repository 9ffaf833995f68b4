// Stand-in for the Amazon Publisher Services (APS) ad SDK, an ad service that is not rebuilt here:
// just what the AdMob adapter calls.
package com.amazon.device.ads;

import android.os.Bundle;

/** A winning bid: the bundle the interstitial renders. */
public class DTBAdResponse {
    private final Bundle renderingBundle;

    public DTBAdResponse(Bundle renderingBundle) {
        this.renderingBundle = renderingBundle;
    }

    public Bundle getRenderingBundle() {
        return renderingBundle;
    }
}
