/*
 * Holds decoded album bitmaps in two byte-bounded LRU caches and loads missing ones on a shared
 * thread pool. getInstance lazily builds one process-wide instance. fetchIcon either answers the
 * listener at once from the cache picked by the icon type, or hands a fetch task that same cache
 * to fill and returns the task. Bitmaps leaving a cache are recycled. release empties both caches
 * and shuts the pool before dropping the instance, so the next getInstance starts with a new pool.
 */
package com.huawei.draleria.externalapps.media;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import app.util3.DraleRiaLog;

import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 专辑图标获取以及缓存
 *
 */
public final class AlbumIconCache {
    private static AlbumIconCache instance;

    private final LruCache<String, Bitmap> thumbCache;
    private final LruCache<String, Bitmap> artCache;
    private ThreadPoolExecutor executor;

    private AlbumIconCache() {
        // A quarter of the heap limit is the starting size for each cache, and the caps below then
        // clamp it. For example, a 256 MiB heap gives 64 MiB: thumbnails get 15728640 bytes (15
        // MiB), and art gets the full 64 MiB because that is under its 68157440-byte (65 MiB) cap.
        // The int cast only runs when maxSize is at most the cap, so it cannot overflow.
        long maxSize = Runtime.getRuntime().maxMemory() / 4L;

        // do not initialize as a huge LruCache so as not to cause OOM
        int thumbMax = maxSize > 15728640L
                ? 15728640
                : (int) maxSize;
        int artMax =
                maxSize > 68157440L ? 68157440 : (int) maxSize;

        thumbCache = new BitmapLruCache(thumbMax);
        artCache = new BitmapLruCache(artMax);
        // Five core threads run, with up to ten in total, and idle extra threads end after one
        // second. Extra threads start only once 128 tasks are queued. When the queue is full and
        // ten threads are busy, execution throws RejectedExecutionException, which fetchIcon
        // catches.
        executor =
                new ThreadPoolExecutor(5, 10, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(128));
    }

    public static synchronized AlbumIconCache getInstance() {
        if (instance == null) {
            instance = new AlbumIconCache();
        }

        return instance;
    }

    /**
     * Clearing before nulling recycles every cached bitmap and stops the pool. A caller still
     * holding the old instance then gets empty results from fetchIcon on any cache miss.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.clearCaches();
            instance = null;
        }
    }

    public Optional<Bitmap> getCachedBitmap(String artUrl) {
        if (TextUtils.isEmpty(artUrl)) {
            return Optional.empty();
        }

        // Always reads the cache that getCache picks for 256, which is artCache, so bitmaps stored
        // under type 512 are not found here.
        return Optional.ofNullable(getCache(256).get(artUrl));
    }

    /**
     * get cache by icon type
     *
     * @param type icon type
     * @return cache
     */
    private LruCache<String, Bitmap> getCache(int type) {
        // Only 512 selects the thumbnail cache; every other value, 256 included, uses the art
        // cache.
        return type == 512 ? thumbCache : artCache;
    }

    /**
     * fetch icon
     *
     * @param artUrl album art url
     * @param listener listener
     * @param type icon type
     * @return AlbumIconFetchTask or empty
     */
    public Optional<AlbumIconFetchTask> fetchIcon(String artUrl, FetchListener listener,
                                                  int type) {
        if (TextUtils.isEmpty(artUrl)) {
            DraleRiaLog.d("AlbumIconCache ", "fetch, artUrl is null");
            return Optional.empty();
        }

        if (listener == null) {
            DraleRiaLog.d("AlbumIconCache ", "fetch, listener is null");
            return Optional.empty();
        }

        // A cached bitmap may already have been recycled through entryRemoved, so only a live one
        // is delivered; a recycled one is treated like a miss and fetched again.
        Bitmap bitMap = getCache(type).get(artUrl);
        if (bitMap != null && !bitMap.isRecycled()) {
            // Hits are reported synchronously on the calling thread and still return empty, so an
            // empty result alone does not mean failure.
            listener.onFetched(artUrl, bitMap);
            return Optional.empty();
        } else if (executor.isShutdown()) {
            DraleRiaLog.d("AlbumIconCache ", "fetch, executor has shut down");
            return Optional.empty();
        } else {
            try {
                // The task receives the same cache instance that was just checked, so what it
                // loads lands where later lookups of this type look.
                AlbumIconFetchTask task =
                        new AlbumIconFetchTask(artUrl, type, getCache(type), listener);
                task.executeOnExecutor(executor);
                return Optional.of(task);
            } catch (RejectedExecutionException e) {
                DraleRiaLog.error("AlbumIconCache ", "fetch RejectedExecutionException, the queue is full");
                return Optional.empty();
            }
        }
    }

    public void clearCaches() {
        if (thumbCache != null) {
            thumbCache.evictAll();
        }

        if (artCache != null) {
            artCache.evictAll();
        }

        if (executor != null) {
            executor.shutdown();
        }
    }

    public interface FetchListener {
        void onFetched(String artUrl, Bitmap bitmap);

        void onError(String artUrl, String error);
    }

    private static class BitmapLruCache extends LruCache<String, Bitmap> {
        BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitMap) {
            if (bitMap == null) {
                return 0;
            }
            // Row bytes and height stay readable after recycle(), so the size matches the one counted at put time.
            return bitMap.getRowBytes() * bitMap.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);

            // Putting the very same bitmap again under its key must not recycle the object that
            // stays cached.
            if (oldValue == newValue) {
                return;
            }

            // recycle bitmap
            if (oldValue != null && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }
    }
}
