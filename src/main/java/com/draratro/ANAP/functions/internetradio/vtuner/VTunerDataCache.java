/*
 * Keeps recently used radio list batches in memory through one shared instance, keyed by a path
 * string. getData returns null on a miss or a null path, setData ignores a null path or null data,
 * and clear empties the cache.
 */
package com.draratro.ANAP.functions.internetradio.vtuner;

import android.support.v4.util.LruCache;

public class VTunerDataCache {
    private static final int MAX_SIZE = 5;
    private static VTunerDataCache mInstance = null;
    /**
     * The support LruCache counts each entry as size one by default, so at most five paths stay
     * cached. Storing a sixth evicts the least recently used one.
     */
    private LruCache<String, VTunerData> mCache = new LruCache<String, VTunerData>(MAX_SIZE);

    private VTunerDataCache() {
    }

    public static VTunerDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new VTunerDataCache();
        }
        return mInstance;
    }

    public VTunerData getData(String path) {
        VTunerData data = null;
        if (path != null) {
            data = mCache.get(path);
        }
        return data;
    }

    public void setData(String path, VTunerData data) {
        if (path != null && data != null) {
            mCache.put(path, data);
        }
    }

    public void clear() {
        mCache.evictAll();
    }
}
