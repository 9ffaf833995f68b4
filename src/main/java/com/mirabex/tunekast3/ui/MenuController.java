/*
 * Manages the app's main menu by choosing one Controller implementation from the station profile's
 * menu type and passing every open, close and swipe call to it. The chosen controller, or a
 * logging stub that only updates the state, reports the menu state back through setState. isOpen,
 * openCloseMenu and back handling read that state. Menu clicks become local broadcasts carrying
 * the action and extra keys defined here. setNavigationControl keeps an unfiltered copy of the
 * menu items. The login-status update rebuilds the shown lists from that copy, either restoring
 * them in full or filtering out two item types, then asks the controller to reload.
 */
package com.mirabex.tunekast3.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.utils.MenuBroadcastReceiver;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.ui.controls.MenuItemsControl;
import com.mirabex.tunekast3.ui.utils.CommonMainMenuBuilder;
import com.mirabex.tunekast3.ui.utils.MenuImagesDownloader;
import com.mirabex.tunekast3.ui.utils.MenuWithDrawer;
import com.mirabex.tunekast3.ui.utils.OldMenuBuilder;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Calendar;

public class MenuController extends UiController {
    /**
     * The action and extra keys are shared by sendClick and the bottom bar adapter, so receivers
     * read the same extras from either source.
     */
    public static final String ACTION_MENU_ITEM_CLICKED = "com.mirabex.KBCYFM.menuItemClicked";
    public static final String EXTRAS_MENU_ITEM = "com.mirabex.KBCYFM.menuItemExtras";

    public static final String EXTRA_APP_REF_NAME = "com.mirabex.KBCYFM.EXTRA_APP_REF_NAME";

    public static final String EXTRA_SEARCH_TEXT = "com.mirabex.KBCYFM.EXTRA_SEARCH_TEXT";
    public static final String EXTRA_USE_NAME = "com.mirabex.KBCYFM.USE_NAME";

    public static final String EXTRA_ANALYTIC_EVENT = "com.mirabex.KBCYFM.EXTRA_ANALYTIC_EVENT";

    /**
     * Used by checkAutoCloseTimer as the minimum elapsed time, in milliseconds, before the timer
     * counts as expired.
     */
    public static final long AUTO_CLOSE_DELAY = 10 * 1000; // 10 sec.

    private View menuView;
    private View vertialUiAndPlayerView;
    private View verticalUiAniScrollView;

    @Inject
    private DataManager dataManager;

    @Inject
    private ImageLoader imageLoader;

    @Inject
    private ImageDecoder imageDecoder;

    @Inject
    private UiCalculations uiCalculations;

    @Inject
    private TestingHelper testingHelper;

    private MainActivity activity;

    private Controller controller;

    // This is state variable for keeping state
    // of menu more consistently and for more concrete.
    private int state = MenuState.CLOSE;

    /**
     * This class holds all necessary states for this menu.
     */
    public static class MenuState {
        /**
         * openCloseMenu and the is-state checks treat OPENING like OPEN and CLOSING like CLOSE.
         */
        public static final int OPEN = 0;
        public static final int CLOSE = 1;
        public static final int OPENING = 2;
        public static final int CLOSING = 3;
    }

    public static class Controls {
        /**
         * Keys for getControls; swipeAndBack looks up the ITEMS entry and casts it to
         * MenuItemsControl.
         */
        public static final int HEADER = 7000;
        public static final int ITEMS = 7001;
        public static final int FOOTER = 7002;
    }

    /**
     * Used when no builder matches the menu type; each call only logs a warning, but the open and
     * close calls still update the state so toggling keeps working.
     */
    private static class ControllerStub extends Controller {

        public ControllerStub(MenuController menuController, Activity activity) {
            super(menuController, activity);
        }

        private void log() {
            LogFactory.get().w("This is stub!");
        }

        @Override
        public void createMenu() {
            log();
            // Calls the stub's own fillFromNavigationControl, which only logs.
            fillFromNavigationControl();
        }

        @Override
        public void reloadMenuItems() {
            log();
        }

        @Override
        public void fillFromNavigationControl() {
            log();
        }

        @Override
        public void clearMenu() {
            log();
        }

        @Override
        public void openMenu() {
            log();
            menuController.setState(MenuController.MenuState.OPEN);
        }

        @Override
        public void closeMenu() {
            log();
            menuController.setState(MenuController.MenuState.CLOSE);
        }

        @Override
        public void setMenuOpen() {
            log();
            menuController.setState(MenuController.MenuState.OPEN);
        }

        @Override
        public void setMenuClose() {
            log();
            menuController.setState(MenuController.MenuState.CLOSE);
        }

        @Override
        public boolean supportCustomSwipe() {
            log();
            return false;
        }

        @Override
        public void updateSwipe(float deltaX) {
            log();
        }

        @Override
        public void completeSwipe(int velocityX) {
            log();
        }
    }

    /**
     * Each menu style implements this; MenuController keeps one instance and passes the menu's
     * lifecycle, open, close and swipe calls to it.
     */
    public static abstract class Controller {
        public Controller(MenuController menuController, Activity activity) {
            this.menuController = menuController;
            this.activity = activity;
        }

        protected MenuController menuController;

        protected Activity activity;

        protected View container;

        /**
         * Reads the menu's current, already filtered, navigation control.
         */
        public NavigationControl getNavigationControl() {
            return menuController.getNavigationControl();
        }

        public abstract void createMenu();

        public abstract void reloadMenuItems();

        public abstract void fillFromNavigationControl();

        public abstract void clearMenu();

        public abstract void openMenu();

        public abstract void closeMenu();

        public abstract void setMenuOpen();

        public abstract void setMenuClose();

        /**
         * MenuController forwards updateSwipe and completeSwipe only when this returns true.
         */
        public abstract boolean supportCustomSwipe();

        public abstract void updateSwipe(float deltaX);

        public abstract void completeSwipe(int velocityX);
    }

    /**
     * Adds a click listener that a menu style can hand out for its item views.
     */
    public static abstract class ControllerWithOnClickListener extends Controller {
        public ControllerWithOnClickListener(MenuController menuController, Activity activity) {
            super(menuController, activity);
        }

        public abstract View.OnClickListener getOnMenuItemClickListener();
    }

    /**
     * Must be set before setupView, because the downloader, the builders and the login-status
     * update all use the activity.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public MainActivity getActivity() {
        return activity;
    }

    private View mainRoot;

    @Override
    public void setView(View view) {
        mainRoot = view;
    }

    @Override
    public View getView() {
        return mainRoot;
    }

    @Override
    public void setupView() {
        // The controller has to exist before the login-status update, because that update ends
        // with getController().reloadMenuItems().
        super.setupView();

        imagesDownloader = new MenuImagesDownloader(activity, this);

        controller = createMenuBuilder();

        if (controller == null) {
            controller = new ControllerStub(this, activity);
        }

        // Built before the login-status update, which replaces the items the menu shows and then
        // asks for a reload.
        controller.createMenu();
        // The update reads navigationControl, so setNavigationControl must run before setupView.
        updateMenuInDependOfGigya();
    }

    private Controller createMenuBuilder() {
        // Without a station profile, style 3 applies, a MenuWithDrawer built with true.
        int menuStyle = 3;
        StationProfile profile = dataManager.getStationProfile();

        if (profile != null) {
            menuStyle = profile.getMenuType();
        }

        // An unlisted style leaves the controller field as it was and returns it; on the first
        // setup that is null, so setupView falls back to the stub.
        switch (menuStyle) {
            case 0:
                controller = new OldMenuBuilder(this, activity);
                break;
            case 1:
                controller = new CommonMainMenuBuilder(this, activity, true);
                break;
            case 2:
                controller = new CommonMainMenuBuilder(this, activity, false);
                break;
            case 3:
                controller = new MenuWithDrawer(this, activity, true);
                break;
            case 4:
                controller = new MenuWithDrawer(this, activity, false);
                break;
            case 10:
                controller = new ControllerStub(this, activity);
                break;
        }

        return controller;
    }

    /**
     * Unlike openMenu and closeMenu, these only tell the controller the new state and leave the
     * banners alone.
     */
    public void setAsOpen() {
        controller.setMenuOpen();
    }

    public void setAsClose() {
        controller.setMenuClose();
    }

    /**
     * Swipe updates are dropped for styles that report no custom swipe support, including the
     * stub.
     */
    public void updateSwipe(float deltaX) {
        if (controller.supportCustomSwipe()) {
            controller.updateSwipe(deltaX);
        }
    }

    public void completeSwipe(int velocityX) {
        if (controller.supportCustomSwipe()) {
            controller.completeSwipe(velocityX);
        }
    }

    public void closeMenu() {
        // Banners come back only if the menu was open or opening, so closing an already closed
        // menu does not show them.
        if(isOpenOrOpening()){
            activity.showBanners();
        }
        controller.closeMenu();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void openMenu() {
        // Banners are hidden on every open call, whatever the current state.
        activity.hideBanners();
        controller.openMenu();
    }

    public void openCloseMenu() {
        // A toggle while opening closes the menu, and a toggle while closing opens it again.
        switch (state) {
            case MenuState.OPEN:
            case MenuState.OPENING:
                closeMenu();
                break;
            case MenuState.CLOSE:
            case MenuState.CLOSING:
                openMenu();
                break;
            default:
                // Do nothing..
                break;
        }
    }

    public boolean isOpen() {
        return state == MenuState.OPEN;
    }

    public boolean isOpenOrOpening() {
        return state == MenuState.OPEN || state == MenuState.OPENING;
    }

    public boolean isClose() {
        return state == MenuState.CLOSE;
    }

    public boolean isCloseOrClosing() {
        return state == MenuState.CLOSE || state == MenuState.CLOSING;
    }

    /**
     * Builds the same intent as the bottom bar's click, but also closes the menu; a null activity
     * or item sends nothing.
     */
    public void sendClick(MenuItem item) {
        if (activity != null && item != null) {

            Intent intent = new Intent();
            intent.setAction(ACTION_MENU_ITEM_CLICKED);
            intent.putExtra(EXTRAS_MENU_ITEM, item.getName());
            intent.putExtra("nxt_scrn_url", item.getNextScreenUrl());
            intent.putExtra("nxt_scrn_title", item.getNextScreenTitle());
            intent.putExtra("src_url", item.getSrcUrl());
            intent.putExtra("view_type", item.getViewType());

            if (item.getAppRefName() != null) {
                intent.putExtra(EXTRA_APP_REF_NAME, item.getAppRefName());
            }

            if (item.getEventName().supported()) {
                intent.putExtra(EXTRA_ANALYTIC_EVENT, item.getEventName().getAnalyticsEventName());
            }

            // The menu starts closing and banners return before receivers handle the click.
            closeMenu();
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * autoCloseTimer is a start time in epoch milliseconds: a start at t with the current time
     * t+12000 gives a delta of 12000 ms, which is at least 10000 ms, so this returns true.
     */
    public boolean checkAutoCloseTimer(long autoCloseTimer) {
        Calendar calendar = Calendar.getInstance();
        long delta = calendar.getTimeInMillis() - autoCloseTimer;
        return delta >= AUTO_CLOSE_DELAY;
    }


    public View getMenuView() {
        return menuView;
    }

    private MenuImagesDownloader imagesDownloader;

    public MenuImagesDownloader getImagesDownloader() {
        return imagesDownloader;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ImageDecoder getImageDecoder() {
        return imageDecoder;
    }

    private NavigationControl navigationControl;

    public NavigationControl getNavigationControl() {
        return navigationControl;
    }

    /**
     * Replaces originalItems with copies of both item lists, the plain list and the list without
     * ads, so later filtering can always rebuild from the full set.
     */
    public void setNavigationControl(NavigationControl navigationControl) {
        this.navigationControl = navigationControl;
        this.originalItems.clearMenuItems();
        this.originalItems.getMenuItems().addAll(navigationControl.getMenuItems());
        this.originalItems.getMenuItemsWithoutAd().addAll(navigationControl.getMenuItemsWithoutAd());
    }

    /**
     * Holds the unfiltered lists; the login-status update copies them into navigationControl's
     * lists, which are the ones the menu shows.
     */
    NavigationControl originalItems = new NavigationControl();

    /**
     * Clears the target and refills it from the initial list in the same order, leaving out items
     * whose extracted type is 27 or 28.
     */
    private void removeGigyaNotLoginMenuItems(ArrayList<MenuItem> itemsToReplace, ArrayList<MenuItem> initialItems) {
        itemsToReplace.clear();

        for (MenuItem item : initialItems) {
            int type = MenuBroadcastReceiver.extractItemType(item.getName(), item.getAppRefName(), true, 0);

            // 27 and 28 are the Gigya login and profile item types
            if (type != 27 && type != 28) {
                itemsToReplace.add(item);
            }
        }
    }

    public void updateMenuInDependOfGigya() {
        // Status 1 restores both lists in full; any other status filters them, so switching
        // between statuses can both remove and restore items.
        if (activity.getGigiyHelper().getUserStatusWithoutOfSkipFlag() == 1) {
            navigationControl.getMenuItems().clear();
            navigationControl.getMenuItems().addAll(originalItems.getMenuItems());
            navigationControl.getMenuItemsWithoutAd().clear();
            navigationControl.getMenuItemsWithoutAd().addAll(originalItems.getMenuItemsWithoutAd());
        } else {
            removeGigyaNotLoginMenuItems(navigationControl.getMenuItems(), originalItems.getMenuItems());
            removeGigyaNotLoginMenuItems(navigationControl.getMenuItemsWithoutAd(), originalItems.getMenuItemsWithoutAd());
        }
        // The lists are changed in place, so the controller must reload to show them.
        getController().reloadMenuItems();
    }

    /**
     * Finds the first item whose base menu position matches, ignoring case; an empty position or
     * no navigation control gives null.
     */
    public MenuItem getMenuItemWithPosition(String position) {
        if (!TextUtils.isEmpty(position) && navigationControl != null) {
            for (MenuItem menuItem : navigationControl.getMenuItems()) {
                if (position.equalsIgnoreCase(menuItem.getBaseMenuPosition())) {
                    return menuItem;
                }
            }
        }
        return null;
    }

    /**
     * Throws if the ITEMS control is missing or is not a MenuItemsControl.
     */
    public void swipeAndBack() {
        ((MenuItemsControl)getControls().get(Controls.ITEMS)).swipeAndBack();
    }

    @Override
    public int handleBackPressed(Activity activity) {
        // Returns 3 after closing an open or opening menu in MainActivity; every other case
        // returns 1.
        if(activity instanceof MainActivity){
            if(this.isOpenOrOpening()){
                closeMenu();
                return 3;
            }
        }

        return 1;
    }

    @Override
    public void finalize(){
        // When the object is collected, the controller also clears its menu.
        super.finalize();
        controller.clearMenu();
    }

    public Controller getController() {
        return controller;
    }

    @Override
    public int getCategory() {
        return 70;
    }
}
