package com.pelrorio.vast.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An inline VAST ad: its trackings and companion banners.
 */
public class VASTInline implements Serializable {
    /**
     * Both lists start empty, not null, so the loops over them need no null check.
     */
    public List<VASTTracking> trackings = new ArrayList<>();
    public List<VASTCompanion> companions = new ArrayList<>();
}
