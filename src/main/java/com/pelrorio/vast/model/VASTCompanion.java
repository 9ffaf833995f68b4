package com.pelrorio.vast.model;

import java.io.Serializable;

/**
 * A companion banner of an ad, by its size in pixels.
 */
public class VASTCompanion implements Serializable {
    /**
     * Together with height, the area VASTSelector compares.
     */
    public final int width;
    public final int height;

    public VASTCompanion(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
