package com.mirabex.tunekast3.utils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Ids for audio that has none of its own.
 */
public class DownloadsAudioIdGenerator {
    /**
     * The same URL always gives the same id.
     */
    public static String generateIdFrom(String url) {
        // A name-based UUID from the URL's UTF-8 bytes, so the id doesn't depend on the platform
        // charset. A null URL throws.
        return UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
