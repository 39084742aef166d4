/*
 * Keeps service logo bitmaps in one process-wide LruCache keyed by service name and ID, reached
 * through a singleton that is created on first use. getLogo returns null for a missing key, for
 * null arguments, or after clear. clear drops the whole cache, and the next setLogo creates a new
 * one, so clear acts as a full reset.
 */
package com.draratro.ANAP.functions.internetradio;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.draratro.ANAP.framework.util.DevLog;

/******************************************
*
*   Logo Cache Class
*
******************************************/
public class LogoCache {
    private static LogoCache mInstance = null;
    /**
     * LruCache counts each entry as size 1 by default, so this limits the cache to 200 logos, with
     * the least recently used logo evicted first.
     */
    private static final int MAX_SIZE = 200;

    private LruCache<String, Bitmap> mCache;

    private LogoCache() {
        mCache = new LruCache<String, Bitmap>(MAX_SIZE);
    }

    public static LogoCache getInstance() {
        if (mInstance == null) {
            mInstance = new LogoCache();
        }
        return mInstance;
    }

    /**********************************************************************************
    * Logo Get
    * @return Bitmap
    **********************************************************************************/
    public Bitmap getLogo(String serviceName, String Id) {
        Bitmap bm = null;
        // Null arguments or a cleared cache give null instead of throwing an exception.
        if (mCache != null && serviceName != null && Id != null) {
            bm = mCache.get(getKey(serviceName, Id));
        }
        return bm;
    }

    /**********************************************************************************
    * Logo Set
    * @return
    **********************************************************************************/
    public void setLogo(String serviceName, String Id, Bitmap bm) {
        // A call with any null argument is ignored, so a null bitmap is never stored.
        if (serviceName != null && Id != null && bm != null) {
            if (mCache == null) {
                mCache = new LruCache<String, Bitmap>(MAX_SIZE);
            }
            mCache.put(getKey(serviceName, Id), bm);
        }
    }

    /**
     * Joins both parts with an underscore; for example, "tunein" and "42" give "tunein_42".
     */
    private String getKey(String serviceName, String Id) {
        StringBuilder builder = new StringBuilder(serviceName);
        builder.append("_").append(Id);
        return builder.toString();
    }

    public void clear() {
        if (mCache != null) {
            // Evicts every entry and then drops the cache itself; getLogo returns null until the
            // next setLogo.
            mCache.evictAll();
            mCache = null;
            DevLog.i("LogoCache clear All mCache = " + mCache);
        }
    }
}
