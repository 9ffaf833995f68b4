package com.axhive.cache.atlas;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Loads images by URL ("file:///android_asset/..." from the app's assets) and keeps them in the
 * cache under their name. A cached image is used while it matches the given md5; a loaded image
 * that does not match it is refused.
 */
@Singleton
public class ImageLoader {
    /**
     * Only URLs starting with exactly this prefix are read from assets; all others go through
     * URL.openStream.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private final File directory;

    @Inject
    public ImageLoader(Context context) {
        this.context = context;
        // Cached files live under the app's cache directory, which the system may clear, so a
        // missing file only means loading again.
        directory = new File(context.getCacheDir(), "images");
    }

    static String md5(byte[] data) throws Exception {
        // Lower-case hex padded to 32 digits. Sign 1 keeps a digest with a high first bit from
        // turning negative, and the padding keeps a leading zero byte from dropping two digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static boolean matches(byte[] data, String md5) throws Exception {
        // A null or empty md5 accepts any data. Case is ignored, so upper-case hex matches too.
        return md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(md5(data));
    }

    /**
     * The image's bytes, or null when it can't be loaded or does not match the md5.
     */
    public byte[] load(String url, String name, String md5) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        File cached = new File(directory, name);
        try {
            if (cached.isFile()) {
                byte[] data = Files.readAllBytes(cached.toPath());
                // A cached file that no longer matches falls through to a fresh load and is then
                // overwritten.
                if (matches(data, md5)) {
                    return data;
                }
            }
            byte[] data;
            try (InputStream in = url.startsWith(ASSET_PREFIX)
                    ? context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                    : new URL(url).openStream()) {
                // The whole image is held in memory before it is checked or cached.
                data = in.readAllBytes();
            }
            if (!matches(data, md5)) {
                LogFactory.get().w(ImageLoader.class, "md5 mismatch: " + url);
                // A mismatching image is neither cached nor returned.
                return null;
            }
            // mkdirs is needed the first time. Files.write then replaces any stale cached copy.
            directory.mkdirs();
            Files.write(cached.toPath(), data);
            return data;
        } catch (Exception e) {
            // Any failure, including a bad read of the cached file, gives null instead of
            // throwing.
            LogFactory.get().e(ImageLoader.class, "can't load " + url, e);
            return null;
        }
    }
}
