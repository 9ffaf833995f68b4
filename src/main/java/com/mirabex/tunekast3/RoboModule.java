package com.mirabex.tunekast3;

import com.axhive.cache.atlas.AtlasCache;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

/**
 * The app's RoboGuice bindings (listed in res/values/roboguice.xml): one AtlasCache a name.
 */
public class RoboModule extends AbstractModule {
    @Override
    protected void configure() {
        for (String name : new String[]{"podcasts_playlist", "current_master", "titles", "head_titles"}) {
            // toInstance shares one cache across every injection of that name: four caches in all.
            bind(AtlasCache.class).annotatedWith(Names.named(name)).toInstance(new AtlasCache());
        }
    }
}
