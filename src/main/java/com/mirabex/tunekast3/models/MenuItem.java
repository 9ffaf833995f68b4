/*
 * A read-only menu entry: fields have getters only, so values arrive by reflection, as Parser's
 * fromJson sets each field from the JSON key of the same name. The event name is wrapped on each
 * call in an EventName that tells whether there is an analytics name to send.
 */
package com.mirabex.tunekast3.models;

/**
 * An item of the station's menu and bottom bar, from the station data.
 */
public class MenuItem {
    private String name;
    private String nextScreenUrl;
    private String nextScreenTitle;
    private String srcUrl;
    /**
     * Compared with "ad" by DataManager to decide whether the item joins the ad-free list.
     */
    private String viewType;
    private String appRefName;
    private String eventName;
    /**
     * A string, so a JSON number here is read as its text, e.g. 2 becomes "2".
     */
    private String baseMenuPosition;
    private String enableUrl;
    private String enableMd5;
    private String focusUrl;
    private String focusMd5;

    /**
     * The analytics event of an item; items without one have none to send.
     */
    public static class EventName {
        /**
         * Null and the empty string both mean unsupported.
         */
        private final String analyticsEventName;

        /**
         * Package-private, so outside this package an EventName is only obtained from
         * getEventName.
         */
        EventName(String analyticsEventName) {
            this.analyticsEventName = analyticsEventName;
        }

        public boolean supported() {
            return analyticsEventName != null && !analyticsEventName.isEmpty();
        }

        public String getAnalyticsEventName() {
            return analyticsEventName;
        }
    }

    public String getName() {
        return name;
    }

    public String getNextScreenUrl() {
        return nextScreenUrl;
    }

    public String getNextScreenTitle() {
        return nextScreenTitle;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public String getViewType() {
        return viewType;
    }

    public String getAppRefName() {
        return appRefName;
    }

    public EventName getEventName() {
        // A new wrapper on each call, so two calls give distinct objects.
        return new EventName(eventName);
    }

    public String getBaseMenuPosition() {
        return baseMenuPosition;
    }

    public String getEnableUrl() {
        return enableUrl;
    }

    public String getEnableMd5() {
        return enableMd5;
    }

    public String getFocusUrl() {
        return focusUrl;
    }

    public String getFocusMd5() {
        return focusMd5;
    }
}
