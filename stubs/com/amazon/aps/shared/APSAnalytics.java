// Stand-in for the APS SDK's shared analytics (an ad service): events go to the log.
package com.amazon.aps.shared;

import android.util.Log;

import com.amazon.aps.shared.analytics.APSEventSeverity;
import com.amazon.aps.shared.analytics.APSEventType;

public class APSAnalytics {
    public static void logEvent(APSEventSeverity severity, APSEventType type, String message, Exception exception) {
        Log.w("APSAnalytics", severity + " " + type + ": " + message, exception);
    }
}
