package com.mirabex.tunekast3.modules;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Sends analytics events to the analytics modules that are added.
 */
@Singleton
public class AnalyticsHelper {
    @Inject
    private ApplicationModuleFactory moduleFactory;

    public void event(String name) {
        // Looked up on every event, so a Flurry module added or removed later takes effect.
        // Without one, the event is dropped.
        FlurryHelper.FlurryExtension flurry = FlurryHelper.get(moduleFactory);
        if (flurry != null) {
            flurry.event(name);
        }
    }
}
