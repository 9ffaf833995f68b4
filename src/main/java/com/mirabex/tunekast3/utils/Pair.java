package com.mirabex.tunekast3.utils;

/**
 * Two values, e.g. a request parameter's name and value.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    /**
     * Null values are allowed. Pair has no equals or hashCode of its own, so pairs compare by
     * identity.
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
