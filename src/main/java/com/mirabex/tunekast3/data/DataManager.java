/*
 * Reads the station JSON from assets once, in the constructor, and parses its profile and
 * navigation sections through the parser factory. It then copies each non-ad menu item into the
 * navigation's ad-free list. Any failure is logged rather than thrown, leaving the fields as far
 * as they got.
 */
package com.mirabex.tunekast3.data;

import android.content.Context;

import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The station's data, read from assets/station.json: its profile and its menu. Items whose view
 * type is "ad" are left out of the items without ads.
 */
@Singleton
public class DataManager {
    static final String FILE = "station.json";

    /**
     * Null until parsed; stays null when reading or parsing fails.
     */
    private StationProfile stationProfile;
    /**
     * An empty default covers failures before the navigation section is parsed; a failed parse of
     * that section assigns null, since Parser.parse returns null on error.
     */
    private NavigationControl navigationControl = new NavigationControl();

    @Inject
    public DataManager(Context context, ParserFactory parserFactory) {
        try (InputStream in = context.getAssets().open(FILE)) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Each section is turned back into text because Parser.parse takes a JSON string.
            stationProfile = parserFactory.getParser(StationProfile.class).parse(data.getJSONObject("stationProfile").toString());
            navigationControl = parserFactory.getParser(NavigationControl.class).parse(data.getJSONObject("navigationControl").toString());
            // The ad-free list is appended to, not replaced, so if the JSON itself carries a
            // menuItemsWithoutAd array these items are added after its entries.
            for (MenuItem item : navigationControl.getMenuItems()) {
                // A null view type counts as not an ad, so the item is kept.
                if (!"ad".equals(item.getViewType())) {
                    navigationControl.getMenuItemsWithoutAd().add(item);
                }
            }
            // Reached only when every step above succeeded, so the station is marked loaded only
            // after a full read.
            StationLoaderHelper.setStationLoaded(context);
        } catch (Exception e) {
            LogFactory.get().e(DataManager.class, "can't read " + FILE, e);
        }
    }

    /**
     * Null when the station data has no profile.
     */
    public StationProfile getStationProfile() {
        return stationProfile;
    }

    public NavigationControl getNavigationControl() {
        return navigationControl;
    }
}
