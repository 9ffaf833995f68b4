package com.mirabex.tunekast3.models;

import java.util.ArrayList;

/**
 * The station's menu items, all of them and those that are not ads.
 */
public class NavigationControl {
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    private ArrayList<MenuItem> menuItemsWithoutAd = new ArrayList<>();

    /**
     * Returns the live list, not a copy; changes to it show here.
     */
    public ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }

    public ArrayList<MenuItem> getMenuItemsWithoutAd() {
        return menuItemsWithoutAd;
    }

    /**
     * Empties both lists in place, so callers that hold the lists see them empty.
     */
    public void clearMenuItems() {
        menuItems.clear();
        menuItemsWithoutAd.clear();
    }
}
