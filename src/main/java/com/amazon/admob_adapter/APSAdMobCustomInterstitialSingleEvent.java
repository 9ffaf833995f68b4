/*
 * Connects AdMob's custom interstitial event to the APS interstitial SDK. requestInterstitialAd
 * looks up a cached bid using the request id in the extras. A cached response is rendered, a
 * cached bid failure is reported at once, and anything else goes to loadInterstitialAd, which
 * starts a new bid, caches it and renders it on success. renderAPSInterstitialAds checks the
 * bundle, stores the AdMob listener and creates a DTBAdInterstitial, which calls back into this
 * class. Those callbacks are forwarded to AdMob, and the adOpen flag lets onDestroy report a close
 * only while an ad is still showing.
 */
package com.amazon.admob_adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.aps.shared.APSAnalytics;
import com.amazon.aps.shared.analytics.APSEventSeverity;
import com.amazon.aps.shared.analytics.APSEventType;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.DTBCacheData;
import com.amazon.device.ads.DtbCommonUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class APSAdMobCustomInterstitialSingleEvent implements CustomEventInterstitial, DTBAdInterstitialListener {

    private static final String LOGTAG = APSAdMobCustomInterstitialSingleEvent.class.getSimpleName();
    
    /**
     * Set only when renderAPSInterstitialAds accepts a bundle; it stays null until then, so
     * showInterstitial can be called before any render without error.
     */
    private DTBAdInterstitial interstitial;
    /**
     * Assigned only in renderAPSInterstitialAds, so the SDK callbacks below drop any event that
     * arrives before a successful render, through their null checks.
     */
    private CustomEventInterstitialListener customEventListener;
    /**
     * True from onAdOpen until onAdClosed; onDestroy reads it to decide whether AdMob still needs
     * a close event.
     */
    private boolean adOpen;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                      String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        try {
            // The same extras key is the cache key in loadInterstitialAd, so a retry with this
            // request id finds the entry that an earlier load created.
            String cacheId = customEventExtras.getString("amazon_custom_event_request_id");
            DTBCacheData dtbCacheData = AdRegistration.getAdMobCache(cacheId);
            DTBAdResponse dtbAdResponse =  null;
            if (dtbCacheData != null) {
                dtbAdResponse = dtbCacheData.getAdResponse();
                // A recorded failure of the earlier bid ends the request here, so a request id
                // whose bid failed is reported as failed instead of bid again.
                if(dtbCacheData.isBidRequestFailed()) {
                    String errorMessage = "Fail to load custom interstitial ad "
                            + "in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class "
                            + "because previous bid requests failure";

                    Log.e(LOGTAG, errorMessage);
                    customEventInterstitialListener.onAdFailedToLoad(
                            new AdError(3, "Fail to load custom banner ad "
                                    + "in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class "
                                    + "because previous bid requests failure", "com.amazon.device.ads"));
                    return;
                }
            }
            
            // An entry whose response is still null is handled like a missing entry, and a new bid
            // is started for the same request id.
            if(dtbAdResponse != null) {
                Bundle bundle = dtbAdResponse.getRenderingBundle();
                renderAPSInterstitialAds(context, customEventInterstitialListener, serverParameter, bundle, cacheId);
            } else {
                loadInterstitialAd(context, customEventInterstitialListener, customEventExtras, serverParameter);
            }
            
        } catch(RuntimeException exception) {
            Log.e(LOGTAG, "Fail to execute requestInterstitialAd method during runtime", exception);
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, "Fail to execute requestInterstitialAd method during runtime in APSAdMobCustomInterstitialSingleEvent", exception);
            
            String errorMessage = "Fail to load custom interstitial ad in "
                                  + "requestInterstitialAd method in APSAdMobCustomBannerSingleEvent class";
            
            customEventInterstitialListener.onAdFailedToLoad(
                    new AdError(3, errorMessage, "com.amazon.device.ads"));
        }
    }

    private void loadInterstitialAd(final Context context, final CustomEventInterstitialListener customEventInterstitialListener, final Bundle customEventExtras,
            final String serverParameter){
        // The slot UUID picks the APS interstitial slot, and the request id becomes the cache key;
        // both come from the AdMob custom event extras.
        String slotUUID = customEventExtras.getString("amazon_custom_event_slot_uuid");
        final String adMobRequestId = customEventExtras.getString("amazon_custom_event_request_id");
        // Without a request id the bid could not be cached or found again, so the load fails
        // before any network request is made.
        if(DtbCommonUtils.isNullOrEmpty(adMobRequestId)){
            String errorMessage = "Fail to load custom interstitial ad "
                    + "in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class "
                    + "because no request id ";

            Log.e(LOGTAG, errorMessage);
            customEventInterstitialListener.onAdFailedToLoad(
                    new AdError(3, "Fail to load custom banner ad "
                            + "in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class "
                            + "because previous bid requests failure", "com.amazon.device.ads"));
            return;
        }
        // A missing or empty slot UUID takes the else branch, which fails the load with no bid
        // sent.
        if(!DtbCommonUtils.isNullOrEmpty(slotUUID)) {            
            DTBAdSize.DTBInterstitialAdSize interstitialAdSize = new DTBAdSize.DTBInterstitialAdSize(slotUUID);
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(interstitialAdSize);

            // The entry is added before loadAd, so a repeat request with this id finds it while
            // the bid is still pending; one of the callbacks then fills in the response or the
            // failure flag.
            final DTBCacheData dtbCacheData = new DTBCacheData(adMobRequestId, loader);
            AdRegistration.addAdMobCache(adMobRequestId, dtbCacheData);

            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(com.amazon.device.ads.AdError adError) {
                    Log.e(LOGTAG, "Failed to load the ad in APSAdMobCustomInterstitialSingleEvent class; " + adError.getMessage());
                    // Flagging the cached entry makes the next requestInterstitialAd with this id
                    // fail straight away, through the isBidRequestFailed check.
                    dtbCacheData.setBidRequestFailed(true);
                    customEventInterstitialListener.onAdFailedToLoad(
                        new AdError(3
                                , "Fail to load custom interstitial ad in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class"
                                , "com.amazon.device.ads"));
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    Log.i(LOGTAG, " Load the ad successfully in APSAdMobCustomInterstitialSingleEvent class");
                    // The response is stored before rendering; if validation then rejects the
                    // bundle, the entry and its response stay cached under this id.
                    dtbCacheData.addResponse(dtbAdResponse);
                    Bundle bundle = dtbAdResponse.getRenderingBundle();
                    renderAPSInterstitialAds(context, customEventInterstitialListener, serverParameter, bundle, adMobRequestId);
                }
            });
        } else {
            
            Log.e(LOGTAG, "Fail to execute loadInterstitialAd method because not have sufficient info in APSAdMobCustomInterstitialSingleEvent class");
            
            customEventInterstitialListener.onAdFailedToLoad(
                new AdError(3
                    , "Fail to load custom interstitial ad in requestInterstitialAd in APSAdMobCustomInterstitialSingleEvent class"
                    , "com.amazon.device.ads"));
        }
    }

    private void renderAPSInterstitialAds(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, Bundle bundle, String requestId){
        // Only a bundle that DTBAdUtil accepts for this server parameter is rendered; otherwise
        // the load fails and the cache entry is left in place.
        if(DTBAdUtil.validateSinglePriceAdMobCustomEvent(serverParameter, bundle)){
            // The listener is stored before the interstitial is created and fetched, so callbacks
            // raised by fetchAd already find it.
            customEventListener = customEventInterstitialListener;
            interstitial = new DTBAdInterstitial(context, this);
            interstitial.fetchAd(bundle);
            // The cache entry is removed only after the fetch has begun, so a rendered bid
            // response is not served a second time under the same request id.
            AdRegistration.removeAdMobCache(requestId);
        } else{
            customEventInterstitialListener.onAdFailedToLoad(
                    new AdError(3
                            , "Fail to load custom interstitial ad in requestInterstitialAd method in APSAdMobCustomInterstitialSingleEvent class"
                            , "com.amazon.device.ads"));
        }
    }
    
    /**
     * Lifecycle hooks left empty; the interstitial needs no pause or resume handling here.
     */
    @Override
    @Deprecated
    public void onPause() {
    }

    @Override
    @Deprecated
    public void onResume() {
    }

    /**
     * Reports a close to AdMob only for an ad that is still open; does nothing if it was never
     * shown or was already closed.
     */
    @Override
    public void onDestroy() {
        try {
            if(customEventListener != null && adOpen) {
                customEventListener.onAdClosed();
            }
        } catch(RuntimeException exception) {
            Log.e(LOGTAG, "Fail to execute onDestroy method", exception);
            APSAnalytics.logEvent(APSEventSeverity.ERROR, APSEventType.EXCEPTION, "Fail to execute onDestroy method during runtime in APSAdMobCustomInterstitialSingleEvent", exception);
        }
    }

    @Override
    public void showInterstitial() {
        try {
            // If no render took place, or validation failed, the call does nothing, and AdMob
            // receives no event.
            if(interstitial != null) {
                interstitial.show();
            }
        } catch(RuntimeException exception) {
            Log.e(LOGTAG, "Fail to execute showInterstitial method", exception);
            
            APSAnalytics.logEvent(APSEventSeverity.ERROR, APSEventType.EXCEPTION, "Fail to execute showInterstitial method during runtime in APSAdMobCustomInterstitialSingleEvent", exception);
        }
    }

    @Override
    @Deprecated
    public void onImpressionFired(View view) {

    }

    /**
     * SDK callback meaning the fetched interstitial is ready; it becomes AdMob's onAdLoaded, which
     * allows AdMob to call showInterstitial.
     */
    @Override
    public void onAdLoaded(View view) {
        try {
            if(customEventListener != null) {
                customEventListener.onAdLoaded();
            }
        } catch(RuntimeException exception) {
            Log.e(LOGTAG, "Fail to execute onAdLoaded method", exception);
            APSAnalytics.logEvent(APSEventSeverity.ERROR, APSEventType.EXCEPTION, "Fail to execute onAdLoaded method during runtime in APSAdMobCustomInterstitialSingleEvent", exception);
        }
    }

    @Override
    public void onAdFailed(View view) {
        try {
            if(customEventListener != null) {
                // Failures during fetch reach AdMob as a load failure carrying the same error code
                // and domain as the other failure paths.
                customEventListener.onAdFailedToLoad(new AdError(3, "Custom interstitial ad failed to load", "com.amazon.device.ads"));
            }
        } catch(RuntimeException exception) {
            Log.e(LOGTAG, "Fail to execute onAdFailed method", exception);
            APSAnalytics.logEvent(APSEventSeverity.ERROR, APSEventType.EXCEPTION, "Fail to execute onAdFailed method during runtime in APSAdMobCustomInterstitialSingleEvent", exception);
        }
    }

    @Override
    public void onAdClicked(View view) {
        try {
            if(customEventListener != null) {
                customEventListener.onAdClicked();
            }
        } catch(RuntimeException exception) {
            Log.e(LOGTAG, "Fail to execute onAdClicked method", exception);
            
            APSAnalytics.logEvent(APSEventSeverity.ERROR, APSEventType.EXCEPTION, "Fail to execute onAdClicked method during runtime in APSAdMobCustomInterstitialSingleEvent", exception);
        }
    }

    @Override
    @Deprecated
    public void onAdLeftApplication(View view) {

    }

    @Override
    public void onAdOpen(View view) {
        try {
            if(customEventListener != null) {
                // The flag is set before forwarding, so even if onAdOpened throws, a later
                // onDestroy still sends the matching close.
                adOpen = true;
                customEventListener.onAdOpened();
            }
        } catch(RuntimeException exception) {
            Log.e(LOGTAG, "Fail to execute onAdOpen method", exception);
            
            APSAnalytics.logEvent(APSEventSeverity.ERROR, APSEventType.EXCEPTION, "Fail to execute onAdOpen method during runtime in APSAdMobCustomInterstitialSingleEvent", exception);
        }
    }

    @Override
    public void onAdClosed(View view) {
        try {
            if(customEventListener != null) {
                // Clearing the flag first means onDestroy will not send a second onAdClosed for an
                // ad that is already closed.
                adOpen = false;
                customEventListener.onAdClosed();
            }
        } catch(RuntimeException exception) {
            Log.e(LOGTAG, "Fail to execute onAdClosed method", exception);
            
            APSAnalytics.logEvent(APSEventSeverity.ERROR, APSEventType.EXCEPTION, "Fail to execute onAdClosed method during runtime in APSAdMobCustomInterstitialSingleEvent", exception);
        }
    }
}
