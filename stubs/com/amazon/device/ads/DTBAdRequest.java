// Stand-in for the Amazon Publisher Services (APS) ad SDK, an ad service that is not rebuilt here:
// just what the AdMob adapter calls.
package com.amazon.device.ads;

import android.os.Bundle;

import java.util.UUID;

/**
 * A bid for the given slots. With no ad server here, a slot whose id is a UUID wins a bid whose
 * rendering bundle names that slot; any other slot id fails.
 */
public class DTBAdRequest {
    static final String SLOT_UUID_KEY = "amazon_custom_event_slot_uuid";

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        if (sizes.length == 0) {
            callback.onFailure(new AdError("no ad size set"));
            return;
        }
        String slotUUID = sizes[0].getSlotUUID();
        try {
            UUID.fromString(slotUUID);
        } catch (RuntimeException e) {
            callback.onFailure(new AdError("invalid slot UUID: " + slotUUID));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(SLOT_UUID_KEY, slotUUID);
        callback.onSuccess(new DTBAdResponse(bundle));
    }
}
