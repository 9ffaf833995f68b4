// Stand-in for the Amazon Publisher Services (APS) ad SDK, an ad service that is not rebuilt here:
// just what the AdMob adapter calls.
package com.amazon.device.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdRegistration {
    private static AdRegistration instance;
    private static final Map<String, DTBCacheData> adMobCache = new HashMap<>();

    private final String appId;
    private boolean testing;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    /**
     * The context goes unused in this stub, unlike the APS SDK, which initializes itself with it.
     */
    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new AdRegistration(appId);
        }
        return instance;
    }

    public static synchronized void enableTesting(boolean testing) {
        if (instance != null) {
            instance.testing = testing;
        }
    }

    public static synchronized DTBCacheData getAdMobCache(String requestId) {
        return adMobCache.get(requestId);
    }

    public static synchronized void addAdMobCache(String requestId, DTBCacheData data) {
        adMobCache.put(requestId, data);
    }

    public static synchronized void removeAdMobCache(String requestId) {
        adMobCache.remove(requestId);
    }
}
