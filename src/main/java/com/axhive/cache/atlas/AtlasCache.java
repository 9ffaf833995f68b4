package com.axhive.cache.atlas;

/**
 * A named cache; the app's injection module binds one for each name.
 */
public class AtlasCache {
}
