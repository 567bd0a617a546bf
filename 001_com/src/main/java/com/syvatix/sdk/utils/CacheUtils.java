/*
 * Keeps a bounded first-in, first-out queue of objects. Adding to a full queue drops the oldest
 * entry first, and lookups and removals scan the whole queue.
 */
package com.syvatix.sdk.utils;

import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.Queue;

public class CacheUtils<T> {

    private static final String TAG = CacheUtils.class.getSimpleName();

    private Queue<T> mCache;
    private int mCacheSize = 500;

    public CacheUtils(int cacheSize) {
        mCache = new LinkedList<>();
        mCacheSize = cacheSize;
    }

    /**
     * Returns the live queue, so any change the caller makes also changes the cache.
     */
    public Queue<T> getList() {
        return mCache;
    }

    public boolean isCached(T object) {
        return mCache.contains(object);
    }

    public void add(T object) {
        // With a limit of 3, adding a, b, c and d leaves b, c and d. Duplicates are kept as
        // separate entries.
        if (mCache.size() >= mCacheSize) {
            mCache.poll();
        }
        mCache.add(object);
    }

    public void remove(T object) {
        try {
            if (isCached(object)) {
                mCache.remove(object);
            }
        } catch (ConcurrentModificationException e) {
            LTLog.e(TAG, "syncUserProfile ConcurrentModificationException: " + e.toString());
        }
    }

    public void clear() {
        mCache.clear();
    }
}
