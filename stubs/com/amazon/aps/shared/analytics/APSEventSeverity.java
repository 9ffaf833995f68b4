// Stand-in for the APS SDK's shared analytics (an ad service).
package com.amazon.aps.shared.analytics;

public enum APSEventSeverity {
    FATAL, ERROR
}
