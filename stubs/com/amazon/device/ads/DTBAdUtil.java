// Stand-in for the Amazon Publisher Services (APS) ad SDK, an ad service that is not rebuilt here:
// just what the AdMob adapter calls.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    /** A bundle renders for a custom event that has a server parameter when it names its slot. */
    public static boolean validateSinglePriceAdMobCustomEvent(String serverParameter, Bundle bundle) {
        return !DtbCommonUtils.isNullOrEmpty(serverParameter) && bundle != null
                && !DtbCommonUtils.isNullOrEmpty(bundle.getString(DTBAdRequest.SLOT_UUID_KEY));
    }
}
