/*
 * Turns a menu-click broadcast into a screen. extractItemType maps the item's app reference name,
 * or its name, to a type number. onReceive first logs any analytic event, then opens the web
 * screen for type 1 or the media screen for type 20; every other type, 0 included, is only logged.
 */
package com.mirabex.tunekast3.activities.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mirabex.tunekast3.activities.BaseActivity;
import com.mirabex.tunekast3.activities.MediaActivity;
import com.mirabex.tunekast3.activities.WebInfoActivity;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.axhive.logging.LogFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import roboguice.RoboGuice;

/**
 * Opens the screen of a clicked menu item, by the item's type.
 */
public class MenuBroadcastReceiver extends BroadcastReceiver {
    public static final int TYPE_WEB = 1;
    public static final int TYPE_MEDIA = 20;
    public static final int TYPE_GIGYA_LOGIN = 27;
    public static final int TYPE_GIGYA_PROFILE = 28;

    /**
     * The keys are lower case, and lookups are lower-cased to match.
     */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        TYPES.put("web", TYPE_WEB);
        TYPES.put("media", TYPE_MEDIA);
        TYPES.put("login", TYPE_GIGYA_LOGIN);
        TYPES.put("profile", TYPE_GIGYA_PROFILE);
    }

    /**
     * Screens are started from this activity, and its analytics helper records the events.
     */
    private final BaseActivity activity;

    public MenuBroadcastReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The item's type by its app reference name (when useAppRefName and it has one) or else by
     * its name, in any case; defaultType when neither names a type.
     */
    public static int extractItemType(String name, String appRefName, boolean useAppRefName, int defaultType) {
        // The app reference name wins only when it is non-empty. For example, name "Media" with
        // appRefName "" uses "Media", which lower-cases to "media" and gives 20.
        String key = useAppRefName && !TextUtils.isEmpty(appRefName) ? appRefName : name;
        // Locale.US keeps the lower-casing the same on every device locale. A null key, or one not
        // in the map, returns defaultType.
        Integer type = key == null ? null : TYPES.get(key.toLowerCase(Locale.US));
        return type == null ? defaultType : type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra(MenuController.EXTRAS_MENU_ITEM);
        String url = intent.getStringExtra("nxt_scrn_url");
        int type = extractItemType(name, intent.getStringExtra(MenuController.EXTRA_APP_REF_NAME), true, 0);
        String analyticEvent = intent.getStringExtra(MenuController.EXTRA_ANALYTIC_EVENT);
        // The event is recorded before the screen opens, and it is recorded even when no screen
        // matches.
        if (!TextUtils.isEmpty(analyticEvent)) {
            activity.getAnalyticsHelper().event(analyticEvent);
        }
        Intent screen;
        switch (type) {
            case TYPE_WEB:
                // These extra names are the ones WebInfoActivity's default constructor reads.
                screen = new Intent(activity, WebInfoActivity.class)
                        .putExtra("content_url", url)
                        .putExtra("content_title", intent.getStringExtra("nxt_scrn_title"));
                MirabexAppUtils.openActivity(activity, WebInfoActivity.class, screen);
                break;
            case TYPE_MEDIA:
                // The item's next-screen URL takes the images and its source URL the videos.
                Config config = RoboGuice.getInjector(activity).getInstance(Config.class);
                screen = new Intent(activity, MediaActivity.class)
                        .putExtra(MediaActivity.IMAGE_UPLOAD_URL, url)
                        .putExtra(MediaActivity.VIDEO_UPLOAD_URL, intent.getStringExtra("src_url"))
                        .putExtra(MediaActivity.STATION_ID, config.getProperty("stationId"));
                MirabexAppUtils.openActivity(activity, MediaActivity.class, screen);
                break;
            // Reached for types 27 and 28 as well, and for the default 0 that onReceive passes.
            default:
                LogFactory.get().i(MenuBroadcastReceiver.class, "no screen for menu item " + name);
        }
    }
}
