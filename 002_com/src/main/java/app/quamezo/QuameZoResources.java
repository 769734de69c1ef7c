/*
 * Keeps two bitmap caches, one for idle drawables and one for listening drawables, and decodes
 * each in the background so drawing code can fetch ready bitmaps. preloadResources starts an
 * asynchronous decode for each cache on the shared cached pool. The getters then block until that
 * decode ends and return an Optional. destroyCache waits out any running decode and empties both
 * maps, so a later preload decodes again. A brand check in VoiceConstants picks which resource
 * arrays the caches use.
 */
package app.quamezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.ArrayMap;

import com.huawei.draleria.R;

import app.util2.LogUtil;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.voice.constant.VoiceConstants;

public class QuameZoResources {
    public static int[] idleResourceIds = {
        R.drawable.idle_cyan_souce_circle,
        R.drawable.idle_cyan_mask,
        R.drawable.idle_cyan_c,
        R.drawable.idle_purple_souce_circle,
        R.drawable.idle_purple_mask,
        R.drawable.idle_purple_c,
        R.drawable.idle_yellow_souce_circle,
        R.drawable.idle_yellow_mask,
        R.drawable.idle_yellow_c,
        R.drawable.idle_souce_d
    };

    public static int[] listeningResourceIds = {
        R.drawable.listening_mask,
        R.drawable.default_lite_listening_background
    };

    public static int[] honorIdleResourceIds = {R.drawable.honor_idle};

    public static int[] honorListeningResourceIds = {
        R.drawable.honor_listening_backgroud,
        R.drawable.honor_listening_point_3
    };

    /**
     * Gives each pool thread a name built from the prefix and the current nanoTime value.
     */
    public static final ThreadFactory threadFactory = (Runnable run) -> new Thread(run, "QuameZo-" + System.nanoTime());;
    public static ExecutorService executor = Executors.newCachedThreadPool(threadFactory);

    /**
     * Built during class initialization, so the brand check runs once and the chosen arrays stay
     * fixed for the life of the class.
     */
    public static ResourceCache idleCache = new ResourceCache(1, VoiceConstants.isHonorBrand() ? honorIdleResourceIds : idleResourceIds);
    public static ResourceCache listeningCache = new ResourceCache(2, VoiceConstants.isHonorBrand() ? honorListeningResourceIds : listeningResourceIds);

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * One decoded set of drawables: loading marks a decode in progress, lock and condition let
     * readers wait for it, and bitmaps holds each id that decoded successfully.
     */
    private static class ResourceCache {
        public final int type;
        public final int[] resourceIds;
        public final Map<Integer, Bitmap> bitmaps;
        public final Lock lock;
        public final Condition condition;
        public volatile boolean loading = false;

        public ResourceCache(int type, int[] resourceIds) {
            this.type = type;
            this.resourceIds = resourceIds;
            this.bitmaps = new ArrayMap<>(resourceIds.length);
            this.lock = new ReentrantLock();
            this.condition = lock.newCondition();
        }

        /**
         * Waiting first means the map is emptied after a running decode ends rather than while it
         * is still adding entries; once the map is empty, preloadAsync will decode again.
         */
        public final void clear() {
            awaitLoading();
            this.bitmaps.clear();
        }

        /**
         * Waits in slices of at most 3 seconds and rechecks loading each time, so it returns only
         * once loading is false; an interrupt ends the wait early and is logged, and the map may
         * still be filling.
         */
        public final void awaitLoading() {
            lock.lock();
            try {
                while (loading) {
                    condition.await(3000, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                LogUtil.warn("QuameZoResourcePool", "getIdleBitmapByResourceId InterruptedException");
            } finally {
                lock.unlock();
            }
        }

        /**
         * Starts a decode only when none is running and nothing is cached, so calls after a load
         * that produced bitmaps do nothing; if no bitmap decoded, a later call tries again.
         */
        public final void preloadAsync(Context context) {
            if (loading) {
                return;
            }
            if (!bitmaps.isEmpty()) {
                return;
            }

            // Set before the task is queued, so getBitmap calls made in the meantime wait instead
            // of returning empty.
            loading = true;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Holding the lock for the whole decode makes awaitLoading callers block on
                    // lock() until decoding finishes, and signalAll wakes those already inside
                    // await.
                    lock.lock();
                    try {
                        decodeBitmaps(context);
                    } finally {
                        // loading is cleared even if decoding throws, so woken waiters leave their
                        // loop.
                        loading = false;
                        condition.signalAll();
                        lock.unlock();
                    }
                }
            };

            QuameZoResources.getExecutor().execute(task);
        }

        public final void decodeBitmaps(Context context) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inScaled false, each bitmap keeps the pixel size stored in the resource instead
            // of being scaled for screen density.
            options.inScaled = false;
            for (int resourceId : resourceIds) {
                Bitmap map = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
                // Ids that fail to decode are left out, so the map can hold fewer entries than
                // resourceIds and getBitmap returns empty for those ids.
                if (map != null) {
                    bitmaps.put(resourceId, map);
                }
            }
            loading = false;
        }

        public final Optional<Bitmap> getBitmap(int resourceId) {
            boolean found = false;
            // An id outside this cache's list returns empty at once without waiting, for example a
            // listening drawable passed to getIdleBitmap.
            for (int resourceId_ : resourceIds) {
                if (resourceId_ == resourceId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return Optional.empty();
            }

            // Nothing cached and no decode running means no preload ran, it was cleared, or every
            // decode failed, so the caller gets empty instead of blocking.
            if (bitmaps.isEmpty() && !loading) {
                return Optional.empty();
            }

            awaitLoading();
            return Optional.ofNullable(bitmaps.get(resourceId));
        }
    }

    public static void preloadResources(Context context) {
        LogUtil.debug("QuameZoResourcePool", "preloadResource");
        idleCache.preloadAsync(context);
        listeningCache.preloadAsync(context);
    }

    public static void destroyCache() {
        LogUtil.debug("QuameZoResourcePool", "destroyCache");
        idleCache.clear();
        listeningCache.clear();
    }

    public static Optional<Bitmap> getIdleBitmap(int resourceId) {
        return idleCache.getBitmap(resourceId);
    }

    public static Optional<Bitmap> getListeningBitmap(int resourceId) {
        return listeningCache.getBitmap(resourceId);
    }

}
