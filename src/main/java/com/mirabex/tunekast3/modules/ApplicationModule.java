package com.mirabex.tunekast3.modules;

import android.content.Context;

/**
 * An optional part of the app (analytics, push, ...) that the factory adds by name; the screens
 * pass their pause and resume on to it.
 */
public abstract class ApplicationModule {
    public abstract void initialize(Object... objects);

    public abstract String getName();

    /**
     * Empty by default; modules override only the hooks they need.
     */
    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }
}
