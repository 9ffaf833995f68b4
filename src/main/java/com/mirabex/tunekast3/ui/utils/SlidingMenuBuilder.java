/*
 * Builds the menu panel from the layout's menu container and items views, fills it with one white
 * text button per navigation menu item, and slides it between an open position at zero translation
 * and a closed one each subclass defines. createMenu must run first, since it looks up the views
 * the other methods use, and it ends by snapping the panel closed. openMenu and closeMenu set the
 * moving state in the menu controller, and their animations' end actions call setMenuOpen or
 * setMenuClose to set the final one.
 */
package com.mirabex.tunekast3.ui.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.ui.controls.MenuItemsControl;

/**
 * A menu panel over the main screen: one text button a menu item, sliding in from an edge. The
 * menu is OPENING or CLOSING while the panel slides, then OPEN or CLOSE.
 */
public abstract class SlidingMenuBuilder extends MenuController.ControllerWithOnClickListener {
    /**
     * Length of each open or close slide in milliseconds, as given to the view animator.
     */
    static final long SLIDE_DURATION = 250;

    private LinearLayout items;

    /**
     * One listener serves every button; it reads back the MenuItem that fillFromNavigationControl
     * stored as the button's tag.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            menuController.sendClick((MenuItem) view.getTag());
        }
    };

    protected SlidingMenuBuilder(MenuController menuController, Activity activity) {
        super(menuController, activity);
    }

    /**
     * Where the panel stands when closed, e.g. minus its width for a panel on the left.
     */
    protected abstract float closedTranslationX();

    /**
     * Vertical counterpart of closedTranslationX, e.g. the screen height for a panel waiting below
     * the screen.
     */
    protected abstract float closedTranslationY();

    @Override
    public void createMenu() {
        container = activity.findViewById(R.id.menu_container);
        items = activity.findViewById(R.id.menu_items);
        items.setOrientation(itemsOrientation());
        // The items view's parent is cast to ScrollView, so the layout must place menu_items
        // directly inside a ScrollView.
        menuController.getControls().put(MenuController.Controls.ITEMS,
                new MenuItemsControl((ScrollView) items.getParent()));
        fillFromNavigationControl();
        // The panel starts GONE, parked at its closed offsets, with the controller in CLOSE.
        setMenuClose();
    }

    protected int itemsOrientation() {
        return LinearLayout.VERTICAL;
    }

    @Override
    public void reloadMenuItems() {
        // Clearing first keeps a reload from appending a second copy of every item.
        clearMenu();
        fillFromNavigationControl();
    }

    @Override
    public void fillFromNavigationControl() {
        for (MenuItem item : getNavigationControl().getMenuItems()) {
            TextView button = new TextView(activity);
            button.setText(item.getName());
            button.setTextColor(Color.WHITE);
            button.setTag(item);
            button.setPadding(32, 24, 32, 24);
            button.setOnClickListener(getOnMenuItemClickListener());
            items.addView(button);
        }
    }

    @Override
    public void clearMenu() {
        // items is null until createMenu runs, so a clear before that does nothing.
        if (items != null) {
            items.removeAllViews();
        }
    }

    @Override
    public View.OnClickListener getOnMenuItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void openMenu() {
        menuController.setState(MenuController.MenuState.OPENING);
        // Made visible before the slide, because setMenuClose leaves the panel GONE.
        container.setVisibility(View.VISIBLE);
        container.animate().translationX(0).translationY(0).setDuration(SLIDE_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setMenuOpen();
                    }
                });
    }

    @Override
    public void closeMenu() {
        menuController.setState(MenuController.MenuState.CLOSING);
        container.animate().translationX(closedTranslationX()).translationY(closedTranslationY()).setDuration(SLIDE_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setMenuClose();
                    }
                });
    }

    @Override
    public void setMenuOpen() {
        // Cancelling a running slide keeps its end action from firing later and overriding the
        // state set here.
        container.animate().cancel();
        container.setTranslationX(0);
        container.setTranslationY(0);
        container.setVisibility(View.VISIBLE);
        menuController.setState(MenuController.MenuState.OPEN);
    }

    @Override
    public void setMenuClose() {
        container.animate().cancel();
        container.setTranslationX(closedTranslationX());
        container.setTranslationY(closedTranslationY());
        container.setVisibility(View.GONE);
        menuController.setState(MenuController.MenuState.CLOSE);
    }

    @Override
    public boolean supportCustomSwipe() {
        return false;
    }

    @Override
    public void updateSwipe(float deltaX) {
    }

    @Override
    public void completeSwipe(int velocityX) {
    }
}
