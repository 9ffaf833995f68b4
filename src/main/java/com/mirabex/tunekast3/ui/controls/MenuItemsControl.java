package com.mirabex.tunekast3.ui.controls;

import android.view.View;

/**
 * The menu's item list.
 */
public class MenuItemsControl {
    /**
     * The scrolling view, which createMenu passes as the ScrollView around the item list.
     */
    private final View itemsView;

    public MenuItemsControl(View itemsView) {
        this.itemsView = itemsView;
    }

    /**
     * Scrolls the list back to its first item.
     */
    public void swipeAndBack() {
        // Moves the view itself, so it resets scroll position only and changes no items.
        itemsView.scrollTo(0, 0);
    }
}
