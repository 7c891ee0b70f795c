package com.melletro.safeinstall.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

/**
 * Font cache.
 * Usage:
 * <code>
 * new FontCache(context).getTypefaceFromAssets("fonts/name.ttf")
 * </code>
 */
public class FontCache {

    /**
     * Cache of fonts.
     */
    private final LruCache<String, Typeface> mFontCache;

    /**
     * Context to access asset.
     */
    private final Context mContext;

    /**
     * Constructor that stores provided context.
     * @param context context to set.
     */
    public FontCache(final Context context) {
        // Holds at most 17 typefaces, since each entry counts as 1. Past that, the least recently
        // used one is evicted and reloaded on its next request.
        mFontCache = new LruCache<String, Typeface>(17);
        mContext = context;
    }

    /**
     * Get typeface from assets.
     * @param filePath path to typeface file in assets.
     * @return desired typeface.
     */
    public Typeface getTypefaceFromAssets(final String filePath) {
        Typeface typeface = mFontCache.get(filePath);
        // If creation throws, nothing is cached and the exception reaches the caller.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(mContext.getAssets(), filePath);
            mFontCache.put(filePath, typeface);
        }
        return typeface;
    }
}
