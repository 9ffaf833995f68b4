/*
 * Builds the main screen. onCreate sets up the menu controller, the horizontal bottom bar and two
 * local broadcast receivers that open screens for menu clicks and for slider or current-track
 * taps. On a fresh start only, it starts the audience measurement. onDestroy unregisters both
 * receivers, and the static running flag is true only between onCreate and onDestroy. Back presses
 * reach the menu first.
 */
package com.mirabex.tunekast3.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.MenuBroadcastReceiver;
import com.mirabex.tunekast3.activities.utils.SliderOrCurrentMasterBroadcastReceiver;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.modules.ComScoreHelper;
import com.mirabex.tunekast3.modules.GigyaHelper;
import com.mirabex.tunekast3.ui.BottomButtosAdapter;
import com.mirabex.tunekast3.ui.MenuController;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.google.inject.Inject;

import roboguice.RoboGuice;

/**
 * The main screen: the station's menu, its bottom bar and the banner area. Menu clicks and taps on
 * the slider or current track open their screens.
 */
public class MainActivity extends BaseActivity {
    /**
     * Sent by the slider and current-track views, with the extras SliderOrCurrentMasterBroadcastReceiver reads.
     */
    public static final String ACTION_SLIDER_OR_CURRENT_MASTER = "com.mirabex.KBCYFM.sliderOrCurrentMasterClicked";

    /**
     * Static, so it describes whichever MainActivity instance ran onCreate or onDestroy last.
     */
    public static boolean mainActivityRunning = false;

    @Inject
    private DataManager dataManager;

    @Inject
    private ImageLoader imageLoader;

    @Inject
    private ImageDecoder imageDecoder;

    private final GigyaHelper gigyaHelper = new GigyaHelper();
    private MenuController menuController;
    private MenuBroadcastReceiver menuReceiver;
    private SliderOrCurrentMasterBroadcastReceiver sliderReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        mainActivityRunning = true;

        // setupView runs only after the activity, the root view and the navigation control have
        // been handed over.
        menuController = RoboGuice.getInjector(this).getInstance(MenuController.class);
        menuController.setActivity(this);
        menuController.setView(findViewById(R.id.main_root));
        menuController.setNavigationControl(dataManager.getNavigationControl());
        menuController.setupView();
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuController.openCloseMenu();
            }
        });

        RecyclerView bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the menu items without the ad entry, and the loader and decoder for
        // their images.
        bottomBar.setAdapter(new BottomButtosAdapter(menuController.getNavigationControl().getMenuItemsWithoutAd(),
                imageLoader, imageDecoder));

        // LocalBroadcastManager delivers only broadcasts sent within this process; onDestroy
        // unregisters both receivers.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        menuReceiver = new MenuBroadcastReceiver(this);
        broadcastManager.registerReceiver(menuReceiver, new IntentFilter(MenuController.ACTION_MENU_ITEM_CLICKED));
        sliderReceiver = new SliderOrCurrentMasterBroadcastReceiver(this);
        broadcastManager.registerReceiver(sliderReceiver, new IntentFilter(ACTION_SLIDER_OR_CURRENT_MASTER));

        // comScore starts with this app start, counting unless the user opted out.
        ComScoreHelper.ComScoreExtention comScore = ComScoreHelper.get(moduleFactory);
        // A restored instance has a non-null Bundle, so recreating the screen does not start
        // measurement again. A missing "opt_out" reads as 0, which passes true.
        if (savedInstanceState == null && comScore != null) {
            comScore.start(PreferenceManager.getDefaultSharedPreferences(this).getInt("opt_out", 0) != 1);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(menuReceiver);
        broadcastManager.unregisterReceiver(sliderReceiver);
        mainActivityRunning = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The menu controller acts first. Any result other than 3 falls through to the default
        // back handling, which finishes the screen.
        if (menuController.handleBackPressed(this) != 3) {
            super.onBackPressed();
        }
    }

    public void showBanners() {
        findViewById(R.id.banners).setVisibility(View.VISIBLE);
    }

    public void hideBanners() {
        findViewById(R.id.banners).setVisibility(View.GONE);
    }

    public GigyaHelper getGigiyHelper() {
        return gigyaHelper;
    }

    /**
     * The three hooks have no work on this screen but are required by BaseActivity.
     */
    @Override
    protected void onSave() {
    }

    @Override
    protected void onRestore() {
    }

    @Override
    protected void onLoad() {
    }
}
