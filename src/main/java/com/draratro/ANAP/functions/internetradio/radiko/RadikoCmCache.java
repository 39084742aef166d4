package com.draratro.ANAP.functions.internetradio.radiko;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Radiko CM logo image cache manager
 * 
 */
public class RadikoCmCache {

    /**
     * The limit counts entries, not bytes, because sizeOf is not overridden, so at most 5 logos
     * are kept.
     */
    private static final int      MAX_SIZE  = 5;

    private static RadikoCmCache  mInstance = null;

    private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(MAX_SIZE);

    /**
     * Constructor
     */
    private RadikoCmCache() {

    }

    /**
     * Get instance 
     * @return instance
     */
    public static RadikoCmCache getInstance() {
        // The instance is created lazily without synchronization and is expected to be used from
        // the UI thread.
        if (mInstance == null) {
            mInstance = new RadikoCmCache();
        }
        return mInstance;
    }

    /**
     * Get CM logo image from cache
     * @param key   URL
     * @return  Bitmap object or null
     */
    public Bitmap getCmLogo(String key) {
        Bitmap ret = null;
        if (key != null) {
            ret = mCache.get(key);
        }
        return ret;
    }

    /**
     * Set CM logo image to cache
     * @param key   URL
     * @param value Bitmap object or null
     */
    public void setCmLogo(String key, Bitmap value) {
        // Null keys and bitmaps are ignored because LruCache does not accept them.
        if (key != null && value != null) {
            mCache.put(key, value);
        }
    }
}
