package com.mirabex.tunekast3.models;

/**
 * The station's profile, from the station data; its menu type picks the menu's builder.
 */
public class StationProfile {
    private String stationId;
    /**
     * Zero when the station data has no menuType key.
     */
    private int menuType;

    public int getMenuType() {
        return menuType;
    }

    @Override
    public String toString() {
        return "StationProfile{" + stationId + ", menuType " + menuType + "}";
    }
}
