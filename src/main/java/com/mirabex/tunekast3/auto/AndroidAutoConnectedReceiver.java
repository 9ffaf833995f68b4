/*
 * Records from each received broadcast whether its media_connection_status extra equals
 * "media_connected", and exposes the latest value statically so other code can poll it without
 * holding the receiver.
 */
package com.mirabex.tunekast3.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows Android Auto's media connection status.
 */
public class AndroidAutoConnectedReceiver extends BroadcastReceiver {
    /**
     * Volatile so a read from another thread sees the last value written by onReceive.
     */
    private static volatile boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which counts as disconnected.
        connected = "media_connected".equals(intent.getStringExtra("media_connection_status"));
    }

    public static boolean isConnected() {
        return connected;
    }
}
