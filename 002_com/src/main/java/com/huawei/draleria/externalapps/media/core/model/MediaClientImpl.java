/*
 * Adapts a media session servlet for the media activities. create and connect obtain the servlet
 * asynchronously. After that, most calls pass through to it behind a null check, and they return
 * empty defaults or do nothing before init and after teardown. Playback events arrive on one
 * internal listener registered with the servlet, which routes each event to the single client
 * listener whose key matches the title of the current top MediaActivity. The servlet reference and
 * the listener map are shared state: teardown unregisters from the servlet, drops the servlet,
 * then clears all client listeners, in that order.
 */
package com.huawei.draleria.externalapps.media.core.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.externalapps.media.ExternalMediaConstant;
import com.huawei.draleria.externalapps.media.MediaActivity;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.control.IMediaChangeListener;
import com.huawei.draleria.externalapps.media.core.control.IMediaInitListener;
import com.huawei.draleria.externalapps.media.core.control.IMediaServlet;
import com.huawei.draleria.externalapps.media.core.control.MediaServletImpl;

import app.media.CommonServletImpl;
import app.mediadata.AppInfo;
import app.mediadata.MediaItemData;
import app.mediadata.MediaUiData;
import app.mediadata.PlayStateData;
import app.report2.MediaReportHelper;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MediaClientImpl
 */
public class MediaClientImpl implements IMediaClient {
    private static final String TAG = ":MediaCliImpl ";

    /**
     * Shared CommonServletImpl instance, set only when session init succeeds; blur and
     * getMediaAppInfo return empty results while it is null, and clientDestroy does not clear it.
     */
    private CommonServletImpl mediaHelper;

    /**
     * Null until onMediaSessionInit and again after clientDestroy or onMediaDestroy; each
     * forwarding method checks it first, and a null value is also the first reason isMediaInvalid
     * returns true.
     */
    private IMediaServlet mediaServlet;

    /**
     * Receives the one-time init result; activityDestroy sets it to null, so a session result that
     * arrives later is dropped, which is why both session callbacks check it again.
     */
    private IClientInitListener clientInitListener;

    private String packageName;

    /**
     * key tag, value: callback
     */
    private ConcurrentHashMap<String, IClientChangeListener> clientChangeListeners;

    /**
     * The missing-top-activity warning is logged only on every 15th miss, so events arriving while
     * no activity is on top do not each write a log line.
     */
    private static final int TOP_ACTIVITY_MISS_PRINT_FREQUENCY = 15;

    private int topActivityMissCount = 0;

    /**
     * Single listener registered with the servlet; each callback forwards to the listener of the
     * top MediaActivity only, and the event is dropped when getTopActivityCallback finds none.
     */
    private IMediaChangeListener mediaChangeListener = new IMediaChangeListener() {
        @Override
        public void onMediaDestroy() {
            // Notify the top activity before the teardown below, because clearing the client
            // listeners afterwards would leave no callback to find.
            getTopActivityCallback().ifPresent(IMediaChangeListener::onMediaDestroy);
            // Unregister while mediaServlet is still set, since unRegisterMediaChangeListener
            // returns early once it is null.
            unRegisterMediaChangeListener();
            mediaServlet = null;
            unregisterAllClientChangeListener();
        }

        @Override
        public void onMediaDataChange(MediaItemData mediaItemData) {
            getTopActivityCallback()
                    .ifPresent(activityListener -> activityListener.onMediaDataChange(mediaItemData));
        }

        @Override
        public void onPlayStateChange(PlayStateData playStateData,
                ExternalMediaConstant.MediaPlayStateChangeType type) {
            getTopActivityCallback().ifPresent(
                    activityListener -> activityListener.onPlayStateChange(playStateData, type));
            // Closes, for this package, the report operation that playMedia and pauseMedia open
            // with code 6.
            MediaReportHelper.mediaOperationEnd(packageName, 6, 0);
        }

        @Override
        public void onCheckPayment(boolean isPaySuccess, String errorMsg) {
            getTopActivityCallback()
                    .ifPresent(activityListener -> activityListener.onCheckPayment(isPaySuccess, errorMsg));
        }

        @Override
        public void onSongProgressChange(int progress) {
            getTopActivityCallback()
                    .ifPresent(activityListener -> activityListener.onSongProgressChange(progress));
        }

        @Override
        public void onMediaSongChange(MediaItemData mediaItemData) {
            getTopActivityCallback()
                    .ifPresent(activityListener -> activityListener.onMediaSongChange(mediaItemData));
            // Closes, for this package, the report operation that playFromMediaId, skipNext and
            // skipPrev open with code 7.
            MediaReportHelper.mediaOperationEnd(packageName, 7, 0);
        }

        @Override
        public void onMediaUiChange(MediaUiData mediaUiData) {
            getTopActivityCallback()
                    .ifPresent(activityListener -> activityListener.onMediaUiChange(mediaUiData));
        }

        @Override
        public void onPlayQueueChange(List<MediaQueueItem> mediaQueueItems) {
            getTopActivityCallback()
                    .ifPresent(activityListener -> activityListener.onPlayQueueChange(mediaQueueItems));
        }

        @Override
        public void onFavoriteChange(String mediaId, boolean isFavorite) {
            getTopActivityCallback().ifPresent(
                    activityListener -> activityListener.onFavoriteChange(mediaId, isFavorite));
        }

        @Override
        public void onUpdateQueue(String queueName) {
            getTopActivityCallback().ifPresent(
                    activityListener -> activityListener.onUpdateQueue(queueName));

        }

        @Override
        public void onUpdateItem(String mediaId, String queueName,
                MediaQueueItem mediaQueueItem) {
            getTopActivityCallback().ifPresent(
                    activityListener -> activityListener.onUpdateItem(mediaId, queueName, mediaQueueItem));

        }

        @Override
        public void onLoadQueue(String mediaId, List<MediaQueueItem> mediaQueueItems, int cur, Bundle extra) {
            getTopActivityCallback().ifPresent(
                    activityListener -> activityListener.onLoadQueue(mediaId, mediaQueueItems, cur, extra));
        }
    };

    /**
     * Package-private: instances come from IMediaClient.create, which calls connect right after
     * construction.
     */
    MediaClientImpl(String packageName, IClientInitListener listener) {
        clientInitListener = listener;
        this.packageName = packageName;
    }

    /**
     * Starts asynchronous setup, and the result reaches clientInitListener only through
     * onClientInit or onClientError. A null listener aborts with just a log because there is
     * nowhere to report, and a null or empty package name is reported as error code 0.
     */
    public void connect(String sessionName) {
        if (clientInitListener == null) {
            DraleRiaLog.warn(TAG, "mClientListener can't be null!!");
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            clientInitListener.onClientError(0, "Invalid packageName");
            return;
        }
        // IMediaServlet.create reports back through this anonymous listener; the servlet it hands
        // over becomes the shared reference for every other method.
        IMediaServlet.create(packageName, sessionName, new IMediaInitListener() {
            @Override
            public void onMediaSessionInit(MediaServletImpl mediaServlet) {
                // Must be assigned before registering, because registerMediaChangeListener returns
                // early while mediaServlet is null.
                MediaClientImpl.this.mediaServlet = mediaServlet;
                registerMediaChangeListener(mediaChangeListener);
                mediaHelper = CommonServletImpl.getInstance();
                if (clientInitListener != null) {
                    clientInitListener.onClientInit(MediaClientImpl.this);
                }
            }

            @Override
            public void onMediaSessionError(int code, String msg) {
                if (clientInitListener != null) {
                    clientInitListener.onClientError(code, msg);
                }
            }
        });
    }

    /**
     * True if any check fails: no servlet, no media control from the servlet, or the package's
     * controller is missing, not used for a media activity, or its media activity is not active.
     */
    @Override
    public boolean isMediaInvalid() {
        DraleRiaLog.info(TAG, "isMediaInValid");
        if (mediaServlet == null || !getMediaControl().isPresent() || !isMediaActivityControlActive()) {
            return true;
        }
        return false;
    }

    /**
     * Same teardown as onMediaDestroy but without notifying the top activity; unregistering comes
     * first because it needs mediaServlet non-null, and clientInitListener and mediaHelper are
     * left untouched.
     */
    @Override
    public void clientDestroy() {
        unRegisterMediaChangeListener();
        mediaServlet = null;
        unregisterAllClientChangeListener();
    }

    /**
     * Only drops the init listener; the session and client listeners stay until clientDestroy or a
     * media-destroy event.
     */
    @Override
    public void activityDestroy() {
        clientInitListener = null;
    }

    @Override
    public void changePlayMode(ExternalMediaConstant.MediaPlayMode mediaPlayMode) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "changePlayMode to mediaPlayMode, mediaServlet is null");
            return;
        }
        mediaServlet.changePlayMode(mediaPlayMode);
    }

    @Override
    public void changePlayMode() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "changePlayMode, mediaServlet is null");
            return;
        }
        mediaServlet.changePlayMode();
    }

    @Override
    public void changePlayRate() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "changePlayRate, mediaServlet is null");
            return;
        }
        mediaServlet.changePlayRate();
    }

    /**
     * Unlike the other forwarding methods, this one also refuses a null bundle.
     */
    @Override
    public void changePlayRate(Bundle bundle) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "changePlayRate, mediaServlet is null");
            return;
        }
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "changePlayRate, extra is null");
            return;
        }
        mediaServlet.changePlayRate(bundle);
    }

    @Override
    public void checkPayment(Bundle bundle) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "checkPayment, mMediaServlet is null");
            return;
        }
        mediaServlet.checkPayment(bundle);
    }

    @Override
    public void clickDialog(Bundle anyData) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "clickDialog, mediaServlet is null");
            return;
        }
        mediaServlet.clickDialog(anyData);
    }

    @Override
    public void clickTab(Bundle bundle) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "clickTab, mMediaServlet is null");
            return;
        }
        mediaServlet.clickTab(bundle);
    }

    @Override
    public void favoriteMedia(String mediaId) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "favoriteMedia, mediaServlet is null");
            return;
        }
        mediaServlet.favoriteMedia(mediaId);
    }

    @Override
    public Optional<IMediaClientControl> getMediaControl() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "getMediaControl, mMediaServlet is null");
            return Optional.empty();
        }
        return mediaServlet.getMediaControl();
    }

    @Override
    public Optional<Bitmap> getMediaCover() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "getMediaCover, mediaServlet is null");
            return Optional.empty();
        }
        return mediaServlet.getMediaCover();
    }

    /**
     * Returns a new empty MediaItemData instead of null when there is no servlet; getMediaUiData,
     * getPlayStateData and getPlayingQueue follow the same pattern with their own empty values.
     */
    @Override
    public MediaItemData getMediaItemData() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "getMediaItemData, mMediaServlet is null");
            return new MediaItemData();
        }
        return mediaServlet.getMediaItemData();
    }

    @Override
    public String getMediaLyrics() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "getMediaLyrics, mMediaServlet is null");
            return "";
        }
        return mediaServlet.getMediaLyrics();
    }

    @Override
    public MediaUiData getMediaUiData() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "getMediaUiData, mMediaServlet is null");
            return new MediaUiData();
        }
        return mediaServlet.getMediaUiData();
    }

    /**
     * Returns 0 without logging when there is no servlet.
     */
    @Override
    public int getPlayProgress() {
        return mediaServlet == null ? 0 : mediaServlet.getPlayProgress();
    }

    @Override
    public PlayStateData getPlayStateData() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "getPlayStateData, mMediaServlet is null");
            return new PlayStateData();
        }
        return mediaServlet.getPlayStateData();
    }

    @Override
    public List<MediaQueueItem> getPlayingQueue() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "getPlayingQueue, mMediaServlet is null");
            return new ArrayList<>(1);
        }
        return mediaServlet.getPlayingQueue();
    }

    @Override
    public Optional<Bitmap> blur(Bitmap bmp, int radius, int maxPixels) {
        return mediaHelper == null ? Optional.empty() : mediaHelper.blur(bmp, radius, maxPixels);
    }

    @Override
    public AppInfo getMediaAppInfo(String packageName) {
        return mediaHelper == null ? new AppInfo() : mediaHelper.getMediaAppInfo(packageName);
    }

    /**
     * False when there is no servlet.
     */
    @Override
    public boolean isVip() {
        return mediaServlet != null && mediaServlet.isVip();
    }

    @Override
    public void loadQueue(Bundle bundle) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "loadQueue, mMediaServlet is null");
            return;
        }
        mediaServlet.loadQueue(bundle);
    }

    @Override
    public void pauseMedia() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "pauseMedia, mediaServlet is null");
            return;
        }
        // Opens a report operation with code 6, which onPlayStateChange closes; nothing is
        // reported when the servlet is missing, because the check above returns first.
        MediaReportHelper.mediaOperationStart(6);
        mediaServlet.pauseMedia();
    }

    @Override
    public void playFromMediaId(String mediaId) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "playFromMediaId, mediaServlet is null");
            return;
        }
        // Code 7 is closed later in onMediaSongChange; the same applies to the other
        // playFromMediaId overload and to both skips.
        MediaReportHelper.mediaOperationStart(7);
        mediaServlet.playFromMediaId(mediaId);
    }

    @Override
    public void playFromMediaId(String mediaId, Bundle bundle) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "playFromMediaId, mediaServlet is null");
            return;
        }
        MediaReportHelper.mediaOperationStart(7);
        mediaServlet.playFromMediaId(mediaId, bundle);
    }

    @Override
    public void playMedia() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "playMedia, mediaServlet is null");
            return;
        }
        MediaReportHelper.mediaOperationStart(6);
        mediaServlet.playMedia();
    }

    /**
     * A null tag is stored under the empty-string key, and registering again with the same tag
     * replaces the earlier listener. A listener receives events only while its tag equals the top
     * MediaActivity's custom title.
     */
    @Override
    public void registerClientChangeListener(String tag, IClientChangeListener listener) {
        if (listener == null) {
            DraleRiaLog.warn(TAG, "registerClientChangeListener, listener is null");
            return;
        }
        // The map is created lazily with capacity 4; until then getTopActivityCallback finds no
        // listeners and every event is dropped.
        if (clientChangeListeners == null) {
            clientChangeListeners = new ConcurrentHashMap<>(4);
        }
        clientChangeListeners.put(tag == null ? "" : tag, listener);
    }

    @Override
    public void registerMediaChangeListener(IMediaChangeListener listener) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "registerMediaChangeListener, mediaServlet is null");
            return;
        }
        DraleRiaLog.info(TAG, "registerMediaChangeListener");
        mediaServlet.registerMediaChangeListener(listener);
    }

    @Override
    public void seekTo(long pos) {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "seekTo, mediaServlet is null");
            return;
        }
        mediaServlet.seekTo(pos);
    }

    @Override
    public void skipNext() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "skipNext, mediaServlet is null");
            return;
        }
        MediaReportHelper.mediaOperationStart(7);
        mediaServlet.skipNext();
    }

    @Override
    public void skipPrev() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "skipPrev, mediaServlet is null");
            return;
        }
        MediaReportHelper.mediaOperationStart(7);
        mediaServlet.skipPrev();
    }

    @Override
    public void unRegisterMediaChangeListener() {
        if (mediaServlet == null) {
            DraleRiaLog.warn(TAG, "unRegisterMediaChangeListener, mediaServlet is null");
            return;
        }
        DraleRiaLog.info(TAG, "unRegisterMediaChangeListener");
        mediaServlet.unRegisterMediaChangeListener();
    }

    @Override
    public void unregisterAllClientChangeListener() {
        if (clientChangeListeners != null) {
            clientChangeListeners.clear();
        }
    }

    /**
     * A null tag is refused because ConcurrentHashMap does not accept null keys. A listener
     * registered with a null tag is stored under the empty string and can be removed with that
     * key.
     */
    @Override
    public void unregisterClientChangeListener(String tag) {
        if (tag == null) {
            DraleRiaLog.warn(TAG, "unregisterClientChangeListener, tag is null");
            return;
        }
        if (clientChangeListeners != null) {
            clientChangeListeners.remove(tag);
        }
    }

    /**
     * Picks the one client listener that receives an event. The top activity from
     * MediaActivityManager must be a MediaActivity, and its getCustomTitle value must equal a
     * registered key. For example, with listeners under A and B and a top MediaActivity titled B,
     * only B's listener is returned; a top activity of another type, or one titled C, yields
     * empty.
     */
    private Optional<IClientChangeListener> getTopActivityCallback() {
        if (clientChangeListeners == null) {
            DraleRiaLog.warn(TAG, "getTopActivityCallback, mClientChangeListeners is null");
            return Optional.empty();
        }
        Optional<Activity> currentActivity = MediaActivityManager.getInstance().getTopActivity();
        if (!currentActivity.isPresent()) {
            // The counter rises on every miss and is reset only after logging, so misses 1 to 14
            // are silent, the 15th logs, and counting starts again from 0.
            if (++topActivityMissCount % TOP_ACTIVITY_MISS_PRINT_FREQUENCY == 0) {
                DraleRiaLog.warn(TAG, "getTopActivityCallback, topActivity is not present");
                topActivityMissCount = 0;
            }
            return Optional.empty();
        }
        if (!(currentActivity.get() instanceof MediaActivity)) {
            DraleRiaLog.warn(TAG, "getTopActivityCallback, topActivity is not MediaActivity");
            return Optional.empty();
        }
        String topId = ((MediaActivity) currentActivity.get()).getCustomTitle();
        // send event to the top activity
        for (String tag : clientChangeListeners.keySet()) {
            // Finds the key first and then reads its value; if the listener is removed between the
            // two steps, ofNullable turns the null into empty.
            if (topId.equals(tag)) {
                return Optional.ofNullable(clientChangeListeners.get(topId));
            }
        }
        DraleRiaLog.warn(TAG, "getTopActivityCallback, do not find top activity");
        return Optional.empty();
    }

    /**
     * Needs a controller registered for this client's package name that is flagged for
     * media-activity use and reports its media activity active; if any condition fails, the result
     * is false.
     */
    private boolean isMediaActivityControlActive() {
        if (!MediaClientControllerMgr.getInstance().getController(packageName).isPresent()) {
            return false;
        }
        IMediaClientControl mediaClientControl = MediaClientControllerMgr.getInstance()
                .getController(packageName)
                .get();
        if (!mediaClientControl.isUseForMediaActivity()) {
            return false;
        }
        return mediaClientControl.isMediaActivityActive();
    }
}
