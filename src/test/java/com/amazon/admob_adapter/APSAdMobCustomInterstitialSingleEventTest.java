/*
 * Tests an interstitial adapter that turns request extras into an ad load and passes its own ad
 * callbacks on to a CustomEventInterstitialListener. The listener writes each callback as a string
 * into calls, so every test checks the exact order of forwarded events. The extras carry a request
 * id and a slot uuid. cached() places a DTBCacheData under the same request id in AdRegistration's
 * AdMob cache, and the adapter is expected to use that entry, remove it, or leave it in place,
 * depending on the case.
 */
package com.amazon.admob_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBCacheData;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class APSAdMobCustomInterstitialSingleEventTest {
    /**
     * Robolectric's application context, passed as the context for every request.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records forwarded events in order; a failure is recorded with its error code, so "failed 3"
     * means onAdFailedToLoad received code 3.
     */
    private final List<String> calls = new ArrayList<>();
    private final CustomEventInterstitialListener listener = new CustomEventInterstitialListener() {
        @Override public void onAdLoaded() { calls.add("loaded"); }
        @Override public void onAdFailedToLoad(AdError adError) { calls.add("failed " + adError.getCode()); }
        @Override public void onAdOpened() { calls.add("opened"); }
        @Override public void onAdClicked() { calls.add("clicked"); }
        @Override public void onAdClosed() { calls.add("closed"); }
    };
    /**
     * JUnit 4 creates a new test instance for each test method, so each test gets a fresh adapter,
     * listener and call log.
     */
    private final APSAdMobCustomInterstitialSingleEvent adapter = new APSAdMobCustomInterstitialSingleEvent();
    /**
     * The same request id goes into the extras and into the cache key, so the adapter's cache
     * lookup finds the entry that cached() stored.
     */
    private final String requestId = UUID.randomUUID().toString();

    /**
     * Passing null as the slot stores a null slot uuid, and the tests expect that to send the
     * adapter to the cached-response path instead of a new bid.
     */
    private Bundle extras(String slot) {
        Bundle extras = new Bundle();
        extras.putString("amazon_custom_event_request_id", requestId);
        extras.putString("amazon_custom_event_slot_uuid", slot);
        return extras;
    }

    /**
     * Stores a cache entry with one response whose rendering bundle names the slot, and returns it
     * so callers can mark it failed or compare it afterwards.
     */
    private DTBCacheData cached(String slot) {
        DTBCacheData data = new DTBCacheData(requestId, new DTBAdRequest());
        Bundle rendering = new Bundle();
        rendering.putString("amazon_custom_event_slot_uuid", slot);
        data.addResponse(new DTBAdResponse(rendering));
        AdRegistration.addAdMobCache(requestId, data);
        return data;
    }

    @Test
    public void requestBidsRendersAndShowsThenForwardsEvents() {
        // A random UUID slot with no cache entry should load at once and leave no cache entry
        // behind.
        adapter.requestInterstitialAd(context, listener, "price", null, extras(UUID.randomUUID().toString()));
        assertEquals(List.of("loaded"), calls);
        assertNull(AdRegistration.getAdMobCache(requestId));

        adapter.showInterstitial();
        // After show, clicks and failures are still forwarded, and destroying while the ad is open
        // reports it as closed.
        adapter.onAdClicked(null);
        adapter.onAdFailed(null);
        adapter.onDestroy();
        assertEquals(List.of("loaded", "opened", "clicked", "failed 3", "closed"), calls);
    }

    @Test
    public void destroyClosesOnlyAnAdThatIsStillOpen() {
        adapter.requestInterstitialAd(context, listener, "price", null, extras(UUID.randomUUID().toString()));
        // Destroy before show forwards nothing, and destroy after onAdClosed forwards nothing
        // either, so "closed" appears only once.
        adapter.onDestroy();
        adapter.showInterstitial();
        adapter.onAdClosed(null);
        adapter.onDestroy();
        assertEquals(List.of("loaded", "opened", "closed"), calls);
    }

    @Test
    public void cachedResponseRendersAndCachedFailureFailsAtOnce() {
        cached("slot");
        adapter.requestInterstitialAd(context, listener, "price", null, extras(null));
        assertEquals(List.of("loaded"), calls);
        assertNull(AdRegistration.getAdMobCache(requestId));

        // cached() replaces the consumed entry; a new entry marked as a failed bid must make the
        // request fail right away with code 3.
        cached("slot").setBidRequestFailed(true);
        adapter.requestInterstitialAd(context, listener, "price", null, extras(null));
        assertEquals(List.of("loaded", "failed 3"), calls);
    }

    @Test
    public void failedBidMarksTheEntryAndMissingIdsFail() {
        // A slot that is not a UUID makes the bid fail, and the test expects a cache entry under
        // the request id, flagged as failed.
        adapter.requestInterstitialAd(context, listener, "price", null, extras("not-a-uuid"));
        assertEquals(List.of("failed 3"), calls);
        assertTrue(AdRegistration.getAdMobCache(requestId).isBidRequestFailed());

        // The next three requests fail on different grounds: no request id, no cache entry
        // together with no slot, and null extras. With the first failure that makes four.
        Bundle noRequestId = extras(UUID.randomUUID().toString());
        noRequestId.remove("amazon_custom_event_request_id");
        adapter.requestInterstitialAd(context, listener, "price", null, noRequestId);
        AdRegistration.removeAdMobCache(requestId);
        adapter.requestInterstitialAd(context, listener, "price", null, extras(null));
        adapter.requestInterstitialAd(context, listener, "price", null, null);
        assertEquals(List.of("failed 3", "failed 3", "failed 3", "failed 3"), calls);
    }

    @Test
    public void invalidBundleFailsKeepsTheEntryAndForwardsNothing() {
        DTBCacheData data = cached("slot");
        // An empty server parameter fails the request but leaves the planted cache entry in place.
        adapter.requestInterstitialAd(context, listener, "", null, extras(null));
        assertEquals(List.of("failed 3"), calls);
        assertEquals(data, AdRegistration.getAdMobCache(requestId));

        // After an invalid request, later adapter callbacks, show and destroy must forward nothing
        // more.
        adapter.onAdLoaded(null);
        adapter.onAdOpen(null);
        adapter.onAdClosed(null);
        adapter.showInterstitial();
        adapter.onDestroy();
        assertEquals(List.of("failed 3"), calls);
    }
}
