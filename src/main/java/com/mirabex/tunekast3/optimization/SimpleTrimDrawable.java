package com.mirabex.tunekast3.optimization;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;

/**
 * Drawables of the station's images.
 */
public class SimpleTrimDrawable {
    /**
     * Loads, checks and decodes the image; null when any step fails. Blocks: call it off the main
     * thread.
     */
    public static Drawable loadSimpleTrimDrawable(Context context, String url, String name, String md5,
                                                  ImageLoader imageLoader, ImageDecoder imageDecoder) {
        Bitmap bitmap = imageDecoder.decode(imageLoader.load(url, name, md5));
        // The drawable takes the context's resources, which set its display density.
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
