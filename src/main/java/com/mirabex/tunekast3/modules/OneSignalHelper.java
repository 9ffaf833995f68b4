/*
 * Looks up the module added under "OneSignal" and returns it as a OneSignalExtension, or null when
 * it is missing or of another type. Each caller must check for null before reading tags or
 * initialization state.
 */
package com.mirabex.tunekast3.modules;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;

/**
 * Reaches the OneSignal module, when one was added.
 */
public class OneSignalHelper {
    public interface OneSignalExtension {
        ArrayList<SimpleEntry<String, Boolean>> getTags();

        String titleForKey(String key);

        boolean wasInitialized();

        void sendTags();
    }

    public static OneSignalExtension get(ApplicationModuleFactory factory) {
        return factory.getModule("OneSignal", OneSignalExtension.class);
    }
}
