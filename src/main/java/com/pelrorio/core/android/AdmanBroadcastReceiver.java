package com.pelrorio.core.android;

import android.content.Context;

/**
 * Names the SDK's broadcasts per app, so apps that ship the SDK don't hear each other's.
 */
public class AdmanBroadcastReceiver {
    public static String getActionWithFlavor(Context context, String action) {
        // Example: "com.example.app" and "READY" give "com.example.app.READY".
        return context.getPackageName() + "." + action;
    }
}
