package com.axhive.cache.atlas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.inject.Singleton;

/**
 * Decodes loaded images.
 */
@Singleton
public class ImageDecoder {
    /**
     * Null when the data is not an image.
     */
    public Bitmap decode(byte[] data) {
        // Null data gives null without decoding; otherwise the whole array is decoded.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
