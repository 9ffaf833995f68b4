package com.mirabex.tunekast3.ui.utils;

import android.widget.LinearLayout;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.ui.MenuController;

/**
 * Menu types 1 and 2: a panel that rises from the bottom, its items in a column (vertical) or in
 * a row.
 */
public class CommonMainMenuBuilder extends SlidingMenuBuilder {
    private final boolean vertical;

    public CommonMainMenuBuilder(MenuController menuController, MainActivity activity, boolean vertical) {
        super(menuController, activity);
        this.vertical = vertical;
    }

    @Override
    protected int itemsOrientation() {
        // Only this builder overrides the column default of SlidingMenuBuilder.
        return vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
    }

    @Override
    protected float closedTranslationX() {
        return 0;
    }

    @Override
    protected float closedTranslationY() {
        // Closed, the panel sits one full display height down, just below the bottom edge, e.g. y
        // = 1920 on a 1920 px tall screen.
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
