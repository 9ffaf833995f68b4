package com.pelrorio.vast;

import com.pelrorio.vast.model.VASTCompanion;

import java.util.List;

/**
 * Picks the largest companion that fits in the given area.
 */
public class VASTSelector {
    private final int maxWidth;
    private final int maxHeight;

    public VASTSelector(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Returns null when there are no companions or none fits.
     */
    public VASTCompanion selectCompanion(List<VASTCompanion> companions) {
        VASTCompanion best = null;
        if (companions != null) {
            for (VASTCompanion companion : companions) {
                if (companion.width <= maxWidth && companion.height <= maxHeight
                        && (best == null || companion.width * companion.height > best.width * best.height)) {
                    best = companion;
                }
            }
        }
        return best;
    }
}
