/*
 * Saves the developer key and the test channel into the default shared preferences under fixed
 * keys, for later reads by the same keys.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The station's YouTube channel; its developer key and test channel are stored at start.
 */
public class YoutubeChannelActivity extends Activity {
    static final String DEVELOPER_KEY = "youtubeDeveloperKey";
    static final String TEST_CHANNEL = "youtubeTestChannel";

    public static void storeYoutubeDeveloperKey(Context context, String key) {
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // null value removes the key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DEVELOPER_KEY, key).apply();
    }

    public static void storeYoutubeTestChannel(Context context, String channel) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(TEST_CHANNEL, channel).apply();
    }
}
