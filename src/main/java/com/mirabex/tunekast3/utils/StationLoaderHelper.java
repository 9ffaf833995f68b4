package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Station loading state.
 */
public class StationLoaderHelper {
    static final String STATION_LOADED = "STATION_LOADED";

    /**
     * True until the station has been loaded once, which MainActivity marks.
     */
    public static boolean isFirstStart(Context context) {
        // A missing key reads as false, so a fresh install counts as a first start.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(STATION_LOADED, false);
    }

    public static void setStationLoaded(Context context) {
        // No method here clears the mark, so after one load isFirstStart stays false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(STATION_LOADED, true).apply();
    }
}
