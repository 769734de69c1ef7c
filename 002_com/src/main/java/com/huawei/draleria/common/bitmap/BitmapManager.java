/*
 * Loads and caches bitmaps through one shared manager. It holds three size-bounded LRU caches
 * chosen by a flag, a thread pool that runs BitmapFetchTask jobs on cache misses, and a helper
 * that renders a drawable from another installed package into a bitmap. fetchBitmap either answers
 * from the cache at once or queues a task that receives the chosen cache and the listener.
 * clearCaches empties all three caches, recycling their bitmaps, and shuts the pool down.
 * destroyInstance does this before dropping the singleton, so the next getInstance builds a fresh
 * manager.
 */
package com.huawei.draleria.common.bitmap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.MainThread;

import com.huawei.draleria.CarApplication;
import app.util3.DraleRiaLog;
import app.thread.NamedThreadFactory2;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BitmapManager {
    /**
     * Created lazily under the class lock in getInstance and reset to null by destroyInstance.
     */
    private static BitmapManager sInstance = null;

    private final LruCache<String, Bitmap> smallCache;

    private final LruCache<String, Bitmap> largeCache;

    private final LruCache<String, Bitmap> mediumCache;

    private ThreadPoolExecutor executor;

    private BitmapManager() {
        // Each cache may use up to a quarter of the heap limit, with a separate cap per cache.
        // Sizes are in bytes because sizeOf returns the bitmap byte count. Example: a
        // 40,000,000-byte limit gives 10,000,000, which is under every cap, so all three caches
        // get 10,000,000.
        long freeSpace = Runtime.getRuntime().maxMemory() / 4;
        int smallSize = (freeSpace > 15728640L) ? 15728640
                : (int) freeSpace;
        int largeSize = (freeSpace > 68157440L) ? 68157440
                : (int) freeSpace;
        int mediumSize = (freeSpace > 31457280L) ? 31457280
                : (int) freeSpace;
        smallCache = new BitmapLruCache(smallSize);
        largeCache = new BitmapLruCache(largeSize);
        mediumCache = new BitmapLruCache(mediumSize);
        // Five core threads and up to ten in total; extra threads that sit idle end after one
        // second. Threads beyond five start only once 128 tasks are already waiting in the queue.
        // With ten threads busy and the queue full, a new task is rejected, and fetchBitmap
        // catches that.
        executor = new ThreadPoolExecutor(5, 10, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(128),
                new NamedThreadFactory2("BitmapWorker"));
    }

    /**
     * 获取单例对象
     *
     * @return BitmapManager 单例对象
     */
    public static synchronized BitmapManager getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapManager();
        }
        return sInstance;
    }

    /**
     * 销毁单例对象
     */
    public static synchronized void destroyInstance() {
        if (sInstance != null) {
            sInstance.clearCaches();
            sInstance = null;
        }
    }

    /**
     * 根据其他APK拿到其他APK的Bitmap
     *
     * @param packageName 其他APK的包名
     * @param resId 在其他APK的资源ID
     * @return 获得到的Bitmap
     */
    public Optional<Bitmap> getBitmapFromPackage(String packageName, int resId) {
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        Context context;
        try {
            // Reading another package's resources needs a context for that package. A package that
            // is not installed yields an empty result.
            context = CarApplication.getAppContext().createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            // 没有对应包
            return Optional.empty();
        }
        try {
            Drawable drawable = context.getDrawable(resId);
            Bitmap bitmap = null;
            // A bitmap drawable returns its own bitmap. A vector drawable is drawn at its
            // intrinsic size onto a new bitmap, which uses RGB_565 only when the drawable reports
            // itself opaque. Any other drawable type, or a null drawable, gives an empty result.
            // None of these results are cached.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof VectorDrawable) {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                bitmap = Bitmap.createBitmap(width, height,
                        drawable.getOpacity() != PixelFormat.OPAQUE
                                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            } else {
                // 不支持其他格式
                DraleRiaLog.warn("BitmapManager ", "unsupported draw format");
            }
            return Optional.ofNullable(bitmap);
        } catch (Resources.NotFoundException e) {
            DraleRiaLog.error("BitmapManager ", "transform bitmap exception");
            return Optional.empty();
        }
    }

    /**
     * Get cached bitmap
     *
     * @param artUrl Art url
     * @return Optional bitmap, empty if not cached
     */
    public Optional<Bitmap> getCachedBitmap(String artUrl) {
        if (TextUtils.isEmpty(artUrl)) {
            return Optional.empty();
        }
        // Flag 256 matches no case in selectCache, so this looks only in largeCache. Bitmaps
        // stored under flags 1 or 512 are not found here.
        return Optional.ofNullable(selectCache(256).get(artUrl));
    }

    /**
     * Select cache
     *
     * @param artsCacheFlag Cache type
     * @return Cache selected
     */
    private LruCache<String, Bitmap> selectCache(int artsCacheFlag) {
        switch (artsCacheFlag) {
        case 1:
            return mediumCache;
        case 512:
            return smallCache;
        default:
            return largeCache;
        }
    }

    /**
     * Async get bitmap with lru cache support
     *
     * @param artUrl Art url
     * @param listener Listener for callbacks
     * @param artsCacheFlag Caching type
     * @return Optional {@code BitmapFetchTask}, empty if fetch bitmap from cache
     */
    @MainThread
    public Optional<BitmapFetchTask> fetchBitmap(String artUrl, FetchListener listener, int artsCacheFlag) {
        if (TextUtils.isEmpty(artUrl)) {
            DraleRiaLog.warn("BitmapManager ", "fetch, artUrl is null");
            return Optional.empty();
        }
        if (listener == null) {
            DraleRiaLog.warn("BitmapManager ", "fetch, listener is null");
            return Optional.empty();
        }
        // A cached bitmap is handed to the listener synchronously and no task is returned. A
        // recycled entry counts as a miss and is fetched again.
        Bitmap bitmap = selectCache(artsCacheFlag).get(artUrl);
        if (bitmap != null && !bitmap.isRecycled()) {
            listener.onFetched(artUrl, bitmap);
            return Optional.empty();
        }
        // After clearCaches the pool stays shut down until destroyInstance and a new getInstance.
        // Meanwhile every cache miss returns empty without calling the listener.
        if (executor.isShutdown()) {
            DraleRiaLog.warn("BitmapManager ", "fetch, executor has shut down");
            return Optional.empty();
        }
        try {
            BitmapFetchTask task = new BitmapFetchTask(artUrl, artsCacheFlag,
                    selectCache(artsCacheFlag), listener);
            task.executeOnExecutor(executor);
            return Optional.of(task);
        } catch (RejectedExecutionException e) {
            DraleRiaLog.error("BitmapManager ", "fetch RejectedExecutionException, the queue is full");
            return Optional.empty();
        }
    }

    /**
     * 清除缓存
     */
    public void clearCaches() {
        // evictAll passes each entry through entryRemoved, so every cached bitmap is recycled.
        // Callers still holding one of these bitmaps must not draw it afterwards.
        if (smallCache != null) {
            smallCache.evictAll();
        }
        if (largeCache != null) {
            largeCache.evictAll();
        }
        if (mediumCache != null) {
            mediumCache.evictAll();
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Listener interface for bitmap fetching
     */
    public interface FetchListener {
        /**
         * On fetched
         *
         * @param artUrl Art url
         * @param bitmap Bitmap of the art
         */
        @MainThread
        void onFetched(String artUrl, Bitmap bitmap);

        /**
         * On error
         *
         * @param artUrl Art url
         * @param errMsg Error message
         */
        @MainThread
        void onError(String artUrl, String errMsg);

        /**
         * On cancel
         *
         * @param artUrl Art url
         */
        @MainThread
        default void onCancel(String artUrl) {
        }

        /**
         * On timeout
         */
        @MainThread
        default void onTimeOut() {
        }
    }

    /**
     * Measures entries in bytes and recycles each bitmap when it leaves the cache.
     */
    private static class BitmapLruCache extends LruCache<String, Bitmap> {
        // Size measured when a bitmap is first sized, so later removal subtracts the same amount
        // even after the bitmap has been recycled. Accessed only under the cache's own lock.
        private final Map<Bitmap, Integer> byteCounts = new WeakHashMap<>();

        BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            Integer byteCount = byteCounts.get(value);
            if (byteCount == null) {
                // A null or already recycled bitmap counts as 0 bytes.
                byteCount = (value != null && !value.isRecycled()) ? value.getByteCount() : 0;
                byteCounts.put(value, byteCount);
            }
            return byteCount;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // Recycling is skipped when the same bitmap is put again under its key, since that
            // entry stays live.
            if (oldValue != newValue && oldValue != null && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }
    }
}
