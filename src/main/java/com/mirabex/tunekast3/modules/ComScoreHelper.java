package com.mirabex.tunekast3.modules;

/**
 * Reaches the comScore module, when one was added.
 */
public class ComScoreHelper {
    public interface ComScoreExtention {
        void onUxInactive();

        void onUxActive();

        void start(boolean canCount);
    }

    /**
     * Null when no ComScore module was added or it doesn't implement this interface.
     */
    public static ComScoreExtention get(ApplicationModuleFactory factory) {
        return factory.getModule("ComScore", ComScoreExtention.class);
    }
}
