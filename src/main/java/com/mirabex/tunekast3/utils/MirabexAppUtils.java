/*
 * Static helpers that record in default shared preferences whether an app instance is running, and
 * start the browser or another screen from an activity.
 */
package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.axhive.logging.LogFactory;

/**
 * App-wide helpers.
 */
public class MirabexAppUtils {
    static final String RUNNING_INSTANCE = "RUNNING_INSTANCE";

    /**
     * Marks whether an instance of the app is running.
     */
    public static void setRunningInstance(Context context, boolean running) {
        // apply() writes in the background, so the flag may not be on disk yet when this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(RUNNING_INSTANCE, running).apply();
    }

    public static void openBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts the intent, which names its screen.
     */
    public static void openActivity(Activity activity, Class<?> screen, Intent intent) {
        // The screen class only names the log line; the intent alone decides what starts.
        LogFactory.get().i(MirabexAppUtils.class, "open " + screen.getSimpleName());
        activity.startActivity(intent);
    }
}
