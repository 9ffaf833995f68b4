/*
 * Keeps the main activity and the menu controller it is built with, in final fields that the
 * constructor sets once.
 */
package com.mirabex.tunekast3.ui.utils;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.ui.MenuController;

/**
 * Downloads the menu's item images for its builders.
 */
public class MenuImagesDownloader {
    private final MainActivity activity;
    private final MenuController menuController;

    public MenuImagesDownloader(MainActivity activity, MenuController menuController) {
        this.activity = activity;
        this.menuController = menuController;
    }
}
