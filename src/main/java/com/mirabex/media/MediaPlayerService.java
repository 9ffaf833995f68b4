package com.mirabex.media;

/**
 * The media player service's settings that the app sets at start: the action sent after a
 * notification, the notification icon and its default title.
 */
public class MediaPlayerService {
    public static String AFTER_NOTIFICATION_ACTION;
    public static int ICON_FOR_NOTIFICATION_RES;
    public static String DEFAULT_NOTIFICATION_TITLE;

    /**
     * Names the service's actions after the app's package, so apps sharing the service don't
     * hear each other.
     */
    public static void initializeStaticValues(String packageName) {
        // Only the action is derived; the icon and title keep whatever the app sets. A package "p"
        // gives "p.afterNotification".
        AFTER_NOTIFICATION_ACTION = packageName + ".afterNotification";
    }
}
