/*
 * Holds the traffic editor's content text and puts it into toString.
 */
package com.mirabex.tunekast3.models;

/**
 * The traffic editor's data.
 */
public class TrafficMaster {
    private String content;

    @Override
    public String toString() {
        return "TrafficMaster{" + content + "}";
    }
}
