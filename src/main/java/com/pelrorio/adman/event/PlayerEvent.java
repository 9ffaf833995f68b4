package com.pelrorio.adman.event;

/**
 * An event of the ad's player; PROGRESS carries position and duration.
 */
public class PlayerEvent {
    /**
     * Only PROGRESS carries position and duration.
     */
    public enum Type {
        PLAYING, PAUSED, PROGRESS, COMPLETE
    }
}
