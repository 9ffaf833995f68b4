/*
 * Binds the generic reflective Parser to AdInterstitialData with no behaviour of its own;
 * ParserFactory registers one instance.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdInterstitialData;

public class AdInterstitialDataParser extends Parser<AdInterstitialData> {
    public AdInterstitialDataParser() {
        super(AdInterstitialData.class);
    }
}
