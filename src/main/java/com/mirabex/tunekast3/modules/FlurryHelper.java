/*
 * Looks up the module added under "Flurry" and returns it as a FlurryExtension, or null when none
 * was added or it doesn't implement the interface, so callers such as AnalyticsHelper check for
 * null first.
 */
package com.mirabex.tunekast3.modules;

/**
 * Reaches the Flurry module, when one was added.
 */
public class FlurryHelper {
    public interface FlurryExtension {
        void startSession();

        void stopSession();

        void restartSession();

        void event(String event);
    }

    public static FlurryExtension get(ApplicationModuleFactory factory) {
        return factory.getModule("Flurry", FlurryExtension.class);
    }
}
