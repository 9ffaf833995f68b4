package com.pelrorio.adman.event;

/**
 * An event of the ad engine.
 */
public class AdmanEvent {
    /**
     * The ad's lifecycle: ready, started, then completed or an error.
     */
    public enum Type {
        READY, STARTED, COMPLETED, ERROR
    }
}
