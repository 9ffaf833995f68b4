/*
 * Drops the shared sliding panel down from above: closed, it sits one full screen height above its
 * open place, so opening slides it downward to zero translation.
 */
package com.mirabex.tunekast3.ui.utils;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.ui.MenuController;

/**
 * Menu type 0: a list that drops down from the top.
 */
public class OldMenuBuilder extends SlidingMenuBuilder {
    public OldMenuBuilder(MenuController menuController, MainActivity activity) {
        super(menuController, activity);
    }

    @Override
    protected float closedTranslationX() {
        return 0;
    }

    @Override
    protected float closedTranslationY() {
        return -activity.getResources().getDisplayMetrics().heightPixels;
    }
}
