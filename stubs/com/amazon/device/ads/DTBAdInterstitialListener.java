// Stand-in for the Amazon Publisher Services (APS) ad SDK, an ad service that is not rebuilt here:
// just what the AdMob adapter calls.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener {
    void onImpressionFired(View view);

    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);
}
