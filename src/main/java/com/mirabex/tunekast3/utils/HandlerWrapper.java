package com.mirabex.tunekast3.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class HandlerWrapper {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean post(Runnable runnable) {
        // False when the message can't be queued.
        return handler.post(runnable);
    }
}
