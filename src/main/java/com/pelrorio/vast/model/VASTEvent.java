package com.pelrorio.vast.model;

/**
 * VAST tracking events; progress trackings carry an offset.
 */
public enum VASTEvent {
    /**
     * The dispatcher matches trackings to these values with ==.
     */
    impression, start, pause, resume, progress, complete, error
}
