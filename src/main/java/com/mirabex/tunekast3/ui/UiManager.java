package com.mirabex.tunekast3.ui;

import com.google.inject.Singleton;

/**
 * The app's screen mode: phone or TV.
 */
@Singleton
public class UiManager {
    /**
     * False, which is phone mode, until setTvMode is called.
     */
    private boolean tvMode;

    public void setTvMode(boolean tvMode) {
        this.tvMode = tvMode;
    }
}
