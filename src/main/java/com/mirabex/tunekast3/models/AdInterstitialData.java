package com.mirabex.tunekast3.models;

/**
 * A pre-roll video ad's parameters.
 */
public class AdInterstitialData {
    /**
     * Filled only by Parser, which sets the private fields by name.
     */
    private String videoUrl;
    private String clickUrl;
}
