// Stand-in for comScore analytics: the served SDK needs an Android-only native library that a JVM
// cannot load. It keeps its configuration and whether it was started.
package com.comscore;

import android.content.Context;

public class Analytics {
    private static final Configuration configuration = new Configuration();
    private static boolean started;
    private static boolean foreground;
    private static boolean uxActive;

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void start(Context context) {
        started = true;
    }

    public static void notifyEnterForeground() {
        foreground = true;
    }

    public static void notifyExitForeground() {
        foreground = false;
    }

    public static void notifyUxActive() {
        uxActive = true;
    }

    public static void notifyUxInactive() {
        uxActive = false;
    }
}
