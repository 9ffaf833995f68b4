package com.mirabex.tunekast3.modules;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Analytics settings: the tracking ids and how hits are sent (null when not configured).
 */
public class GoogleAnalytics {
    /**
     * A shared, mutable list; initialize doesn't change it.
     */
    public static final List<String> GA_TRACKING_IDS = new ArrayList<>();
    static Boolean sendHitsImmediately;
    static Integer updatePeriod;

    /**
     * Null arguments are stored as given and mean "not configured".
     */
    public static void initialize(Context context, Boolean sendHitsImmediately, Integer updatePeriod) {
        GoogleAnalytics.sendHitsImmediately = sendHitsImmediately;
        GoogleAnalytics.updatePeriod = updatePeriod;
    }
}
