/*
 * A process-wide LRU cache of bitmaps keyed by string, sized in kilobytes to one eighth of the
 * heap limit. Each entry is an Item holding the bitmap, user data and an optional eviction
 * callback. attachBitmap registers the callback on lookup, and detachAllBitmaps clears every
 * callback. When LruCache drops an entry, the work is posted to a Handler that calls the callback
 * and then recycles the bitmap, so holders must stop drawing it once notified. The public methods
 * synchronize on the instance.
 */
package com.draratro.ANAP.framework.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;

import java.util.Map;

public class BitmapCache {
    /**
     * Created lazily by getInstance; the public constructor also allows separate instances.
     */
    private static BitmapCache mInstance = null;

    private LruCache<String, Item> mMemoryCache;

    /**
     * Handler() binds to the looper of the thread that builds the cache, so eviction callbacks and
     * recycling run on that thread.
     */
    private Handler mHandler = new Handler();

    public interface Callback {
        void onEvicted(Item item);
    }

    public class Item {
        private String mKey = null;
        private Bitmap mBitmap = null;
        private Object mUserData = null;
        private Callback mCallback = null;

        public final void setKey(String key) {
            mKey = key;
        }

        public final String getKey() {
            return mKey;
        }

        public final void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public final Bitmap getBitmap() {
            return mBitmap;
        }

        public final void setUserData(Object userData) {
            mUserData = userData;
        }

        public final Object getUserData() {
            return mUserData;
        }

        /**
         * Private, yet BitmapCache can call it because Item is an inner class; outside code can
         * set a callback only through attachBitmap.
         */
        private final void setCallback(Callback cb) {
            mCallback = cb;
        }

        private final Callback getCallback() {
            return mCallback;
        }
    }

    private class EvictedRunnable implements Runnable {
        private Item mItem = null;

        public EvictedRunnable(Item item) {
            mItem = item;
        }

        @Override
        public void run() {
            // The callback runs before recycle so that a holder can drop its reference while the
            // bitmap is still valid.
            Callback cb = mItem.getCallback();
            if (cb != null) {
                cb.onEvicted(mItem);
            }

            Bitmap bitmap = mItem.getBitmap();
            if (bitmap != null && bitmap.isRecycled() == false) {
                bitmap.recycle();
            }
        }
    }

    public BitmapCache() {
        // Worked example: a 64 MB heap limit gives 65536 KB here and 8192 KB of cache below.
        final int cacheSize = (int) (((Runtime.getRuntime().maxMemory())) / 1024);

        final int realCacheSize = cacheSize / 8;
        DevLog.i("BitmapCache Size = " + realCacheSize + " [KB]");

        mMemoryCache = new LruCache<String, Item>(realCacheSize) {
            @Override
            protected int sizeOf(String lKey, Item lItem) {
                Bitmap bitmap = lItem.mBitmap;
                // Worked example: a 500-pixel-high ARGB_8888 bitmap with 2000 row bytes counts as
                // 2000 × 500 / 1024 = 976 KB against the limit.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Item oldValue, Item newValue) {
                // Notify the callback and recycle the removed bitmap on the handler's thread
                mHandler.post(new EvictedRunnable(oldValue));
            }
        };
    }

    public static BitmapCache getInstance() {
        if (mInstance == null) {
            mInstance = new BitmapCache();
        }
        return mInstance;
    }

    /**
     * A hit also marks the entry most recently used; a null or empty key, or a miss, returns null
     * and registers nothing.
     */
    public synchronized Item attachBitmap(String key, Callback cb) {
        Item item = null;
        if (key != null && key.isEmpty() == false) {
            item = mMemoryCache.get(key);
            if (item != null) {
                item.setCallback(cb);
            }
        }
        return item;
    }

    /**
     * Works on a snapshot, so each entry keeps its place in the cache and only loses its callback.
     */
    public synchronized void detachAllBitmaps() {
        Map<String, Item> map = mMemoryCache.snapshot();
        for (Item item : map.values()) {
            item.setCallback(null);
        }
    }

    public synchronized Item getBitmap(String key) {
        Item item = null;
        if (key != null && key.isEmpty() == false) {
            item = mMemoryCache.get(key);
        }
        return item;
    }

    /**
     * When the key is already present, the existing Item is kept and the new bitmap and user data
     * are dropped.
     */
    public synchronized void putBitmap(String key, Bitmap bitmap, Object userData) {
        if (key != null && key.isEmpty() == false && bitmap != null) {
            Item item = mMemoryCache.get(key);
            if (item == null) {
                item = new Item();
                item.setKey(key);
                item.setBitmap(bitmap);
                item.setUserData(userData);
                item.setCallback(null);
                mMemoryCache.put(key, item);
            }
        }
    }

    /**
     * Each removed entry goes through entryRemoved, so every cached bitmap is recycled later on
     * the handler's thread.
     */
    public synchronized void clear() {
        DevLog.i("BitmapCache clear All");
        mMemoryCache.evictAll();
    }
}
