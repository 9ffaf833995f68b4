/*
 * Slides the shared menu panel in sideways: closed, it sits one full screen width beyond the left
 * or right edge with no vertical offset, and opening brings it to zero.
 */
package com.mirabex.tunekast3.ui.utils;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.ui.MenuController;

/**
 * Menu types 3 and 4: a drawer from the left or the right edge.
 */
public class MenuWithDrawer extends SlidingMenuBuilder {
    private final boolean fromLeft;

    public MenuWithDrawer(MenuController menuController, MainActivity activity, boolean fromLeft) {
        super(menuController, activity);
        this.fromLeft = fromLeft;
    }

    @Override
    protected float closedTranslationX() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // On a screen 1080 pixels wide this gives -1080 for a left drawer and 1080 for a right
        // one.
        return fromLeft ? -width : width;
    }

    @Override
    protected float closedTranslationY() {
        return 0;
    }
}
