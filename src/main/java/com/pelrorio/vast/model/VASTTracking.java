package com.pelrorio.vast.model;

import java.io.Serializable;

/**
 * A tracking URL of an ad for one event; a progress tracking has a VAST offset, "HH:MM:SS(.mmm)"
 * or "n%".
 */
public class VASTTracking implements Serializable {
    public final VASTEvent event;
    public final String url;
    /**
     * Null for trackings that aren't progress; the dispatcher skips progress trackings without
     * one.
     */
    public final String offset;

    public VASTTracking(VASTEvent event, String url, String offset) {
        this.event = event;
        this.url = url;
        this.offset = offset;
    }
}
