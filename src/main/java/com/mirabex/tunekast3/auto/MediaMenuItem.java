package com.mirabex.tunekast3.auto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item of the car's media menu, with its children.
 */
public class MediaMenuItem implements Serializable {
    public String id;
    public String title;
    /**
     * Starts empty, so a new item is a leaf and toString can count its children.
     */
    public ArrayList<MediaMenuItem> children = new ArrayList<>();

    @Override
    public String toString() {
        return "MediaMenuItem{" + id + ", " + title + ", " + children.size() + " children}";
    }
}
