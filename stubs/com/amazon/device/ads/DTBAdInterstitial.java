// Stand-in for the Amazon Publisher Services (APS) ad SDK, an ad service that is not rebuilt here:
// just what the AdMob adapter calls.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/** Loads a rendering bundle and shows it full screen, telling its listener as it goes. */
public class DTBAdInterstitial {
    private final Context context;
    private final DTBAdInterstitialListener listener;
    private View adView;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAd(Bundle bundle) {
        if (bundle == null || DtbCommonUtils.isNullOrEmpty(bundle.getString(DTBAdRequest.SLOT_UUID_KEY))) {
            listener.onAdFailed(null);
            return;
        }
        adView = new View(context);
        listener.onAdLoaded(adView);
    }

    public void show() {
        if (adView != null) {
            listener.onAdOpen(adView);
            listener.onImpressionFired(adView);
        }
    }
}
