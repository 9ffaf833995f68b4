package com.mirabex.tunekast3.ui.utils;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.ui.MenuController;

/**
 * Menu types 3 and 4: a drawer from the left or the right edge, which follows the finger's swipe.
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
        return fromLeft ? -width : width;
    }

    @Override
    protected float closedTranslationY() {
        return 0;
    }

    @Override
    public boolean supportCustomSwipe() {
        return true;
    }

    /**
     * Moves the drawer with the finger, from closed toward open, not past either.
     */
    @Override
    public void updateSwipe(float deltaX) {
        float closed = closedTranslationX();
        float x = closed + (fromLeft ? deltaX : -deltaX);
        container.setVisibility(android.view.View.VISIBLE);
        container.setTranslationX(fromLeft ? Math.max(closed, Math.min(0, x)) : Math.min(closed, Math.max(0, x)));
    }

    /**
     * A swipe toward the open side opens the drawer; any other closes it.
     */
    @Override
    public void completeSwipe(int velocityX) {
        if (fromLeft ? velocityX > 0 : velocityX < 0) {
            openMenu();
        } else {
            closeMenu();
        }
    }
}
