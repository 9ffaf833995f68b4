package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from assets/config.properties.
 */
@Singleton
public class Config {
    static final String FILE = "config.properties";

    private final Properties properties = new Properties();

    @Inject
    public Config(Context context) {
        // Read once per injector, as a singleton.
        try (InputStream in = context.getAssets().open(FILE)) {
            properties.load(in);
        } catch (IOException e) {
            // On failure the properties stay empty: every key reads as unset, getProperty gives
            // null or the default, and isEnabled gives false.
            LogFactory.get().e(Config.class, "can't read " + FILE, e);
        }
    }

    /**
     * Null when the key is not set.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * True when the value is "true" in any case.
     */
    public boolean isEnabled(String key) {
        // An unset key gives false.
        return Boolean.parseBoolean(getProperty(key));
    }
}
