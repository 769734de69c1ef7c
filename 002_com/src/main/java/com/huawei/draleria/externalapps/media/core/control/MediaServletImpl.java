/*
 * Connects a media UI to an external media app's session, looked up by package name. init finds
 * the app's IMediaClientControl through MediaClientControllerMgr, or first launches the app
 * through MediaUtils, and then checks the tag against the top MediaActivity's title.
 * initMediaResources then registers this object as the ActivityClient callback, copies metadata,
 * playback state, extras and queue into the cached MediaItemData, PlayStateData, MediaUiData and
 * playingQueue, pushes them all to the change listener and reports success to the init listener.
 * After that, session callbacks update those same cached objects in place and pass them on, while
 * control methods forward to mediaControl and do nothing while it is null. Register the change
 * listener before init, or the initial full notification reaches nobody.
 */
package com.huawei.draleria.externalapps.media.core.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession.QueueItem;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.externalapps.media.ExternalMediaConstant;
import com.huawei.draleria.externalapps.media.ICallMediaListener;
import com.huawei.draleria.externalapps.media.MediaActivity;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.media.client.ActivityClient;
import com.huawei.draleria.externalapps.media.client.IMediaClient;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import app.mediadata.MediaItemData;
import app.mediadata.MediaUiData;
import app.mediadata.PlayStateData;

import app.music.MediaUtils;

import app.report2.MediaReportHelper;
import app.util3.BundleUtils2;

/**
 * 媒体会话具体实现
 */
public class MediaServletImpl implements IMediaServlet, ActivityClient.Callback {
    private static final String TAG = ":MediaSerImpl ";

    /**
     * Assigned by initMediaResources and also by isMediaControlReady, and set to null by
     * onSessionDestroy; every control method checks it for null and returns without acting.
     */
    private IMediaClientControl mediaControl;
    private String packageName;
    private IMediaChangeListener changeListener;
    private IMediaInitListener initListener;
    /**
     * The cached data objects below are mutated in place and handed out by reference, so listeners
     * and getters always hold the same instances.
     */
    private MediaItemData mediaItemData = new MediaItemData();
    private PlayStateData playStateData = new PlayStateData();
    private MediaUiData mediaUiData = new MediaUiData();
    /**
     * Starts empty, so the first metadata carrying a non-empty media id counts as a song change.
     */
    private String lastSongId = "";
    /**
     * Its contents are replaced by clear plus addAll rather than reassigning the list, so a
     * reference given to a listener keeps seeing later queues.
     */
    private List<MediaQueueItem> playingQueue = new ArrayList<>(10);

    /**
     * Only stores its arguments; nothing is connected until init is called.
     */
    MediaServletImpl(@NonNull String packageName, @NonNull IMediaInitListener initListener) {
        this.packageName = packageName;
        this.initListener = initListener;
    }

    // ActivityClient.Callback(媒体状态变化回调接口)
    @Override
    public void onSessionDestroy() {
        DraleRiaLog.info(TAG, "onSessionDestroy");
        // The listener is told before the control is dropped; after this, control calls are no-ops
        // until init succeeds again.
        if (changeListener != null) {
            changeListener.onMediaDestroy();
        }
        mediaControl = null;
    }

    @Override
    public void onUpdateMediaData(MediaMetadata mediaMetadata) {
        if (mediaMetadata == null) {
            DraleRiaLog.warn(TAG, "onUpdateMediaData, mediaMetadata is null");
            return;
        }
        // The metadata is applied first so that the id read next belongs to the new item.
        mediaItemData.updateMediaMetadata(mediaMetadata);
        String songId = mediaItemData.getMediaId2();
        if (changeListener != null) {
            // Example: with lastSongId "a", an update with id "b" fires onMediaSongChange then
            // onMediaDataChange, while a repeat of "a" fires only onMediaDataChange.
            if (!lastSongId.equals(songId)) {
                changeListener.onMediaSongChange(mediaItemData);
            }
            changeListener.onMediaDataChange(mediaItemData);
        }
        // Updated even when no listener is registered, so a change seen without a listener is not
        // reported later.
        lastSongId = songId;
    }

    @Override
    public void onUpdatePlaybackState(PlaybackState state) {
        if (state == null) {
            DraleRiaLog.warn(TAG, "onUpdatePlaybackState, state is null!");
            return;
        }
        DraleRiaLog.info(TAG, "onUpdatePlaybackState, state:" + state.getState());
        playStateData.setPlaybackState(state);
        if (changeListener != null) {
            DraleRiaLog.info(TAG, "mMediaSessionChangeListener onPlayStateChange");
            // CHANGE_PLAY_BACK tells the listener that only the playback part of the shared
            // PlayStateData changed.
            changeListener.onPlayStateChange(playStateData,
                    ExternalMediaConstant.MediaPlayStateChangeType.CHANGE_PLAY_BACK);
        }
    }

    @Override
    public void onPlayQueueChanged(List<QueueItem> queue) {
        if (queue == null) {
            DraleRiaLog.warn(TAG, "onPlayQueueChanged, queue is null");
            return;
        }
        // Items are wrapped without a page index, unlike the paged items built in handleLoadQueue.
        List<MediaQueueItem> queueList =
                queue.stream().map(MediaQueueItem::new).collect(Collectors.toList());
        playingQueue.clear();
        playingQueue.addAll(queueList);
        if (changeListener != null) {
            changeListener.onPlayQueueChange(playingQueue);
        }
    }

    @Override
    public void onExtrasChange(Bundle extras) {
        DraleRiaLog.info(TAG, "onExtrasChange");
        if (mediaUiData == null) {
            DraleRiaLog.warn(TAG, "onExtrasChange, mediaUiData is null");
            return;
        }
        mediaUiData.updateUiData(extras, packageName);
        if (changeListener != null) {
            changeListener.onMediaUiChange(mediaUiData);
        }
    }

    @Override
    public void onSessionEvent(String event, Bundle extras) {
        if (TextUtils.isEmpty(event)) {
            DraleRiaLog.warn(TAG, "onSessionEvent, event is empty!");
            return;
        }
        // A missing result key yields -1, which isSessionEventValid treats as failure for every
        // event except LOAD_QUEUE.
        int result = BundleUtils2.getInt(extras, "draleria.media.bundle.RESULT", -1);
        if (!isSessionEventValid(result, event)) {
            return;
        }
        // Event strings without a case here are ignored.
        switch (event) {
            case "draleria.media.action.PLAY_MODE_CHANGE":
                handlePlayMode(extras);
                break;
            case "draleria.media.action.FAVORITE_STATE_CHANGE":
                handleFavoriteChange(extras);
                break;
            case "draleria.media.action.UPDATE_ITEM":
                handleUpdateItem(extras);
                break;
            case "draleria.media.action.UPDATE_QUEUE":
                // Only the parent id is passed on; no queue items are read for this event.
                String parentId = BundleUtils2.getString(extras, "draleria.media.bundle.PARENT_ID");
                if (changeListener != null) {
                    changeListener.onUpdateQueue(parentId);
                }
                break;
            case "draleria.media.action.LOAD_QUEUE":
                handleLoadQueue(result, extras);
                break;
            case "draleria.media.action.PLAY_RATE_CHANGE":
                handlePlayRate(extras);
                break;
            case "draleria.media.action.CHECK_PAYMENT":
                handleCheckPayment(extras);
                break;
            default:
                break;
        }
    }

    /**
     * Result 0 means success. LOAD_QUEUE passes even on failure so that handleLoadQueue can report
     * the failing result; for example, result -1 rejects PLAY_MODE_CHANGE but lets LOAD_QUEUE
     * through.
     */
    private boolean isSessionEventValid(int result, String event) {
        if ((result != 0)
                && !("draleria.media.action.LOAD_QUEUE".equals(event))) {
            DraleRiaLog.warn(TAG, "onSessionEvent, result not success! event：" + event);
            return false;
        }
        return true;
    }

    /**
     * The favorite state arrives as a string. Anything Integer.parseInt rejects, including a
     * missing value, falls back to NONE, and the listener gets true only when the parsed value
     * equals LIKE.
     */
    private void handleFavoriteChange(Bundle extras) {
        String songId = BundleUtils2.getString(extras, "draleria.media.bundle.MEDIA_ID");
        String factoryState = BundleUtils2.getString(extras, "draleria.media.bundle.FAVORITE_STATE");
        DraleRiaLog.info(TAG, "onSessionEvent, favoriteState:" + factoryState);
        int favoriteState;
        try {
            favoriteState = Integer.parseInt(factoryState);
        } catch (NumberFormatException numberFormatException) {
            favoriteState = ExternalMediaConstant.MediaFavoriteState.NONE.getValue();
            DraleRiaLog.warn(TAG, "isFavorite,parse favorite state failed!");
        }
        if (changeListener != null) {
            changeListener.onFavoriteChange(songId,
                    favoriteState == ExternalMediaConstant.MediaFavoriteState.LIKE.getValue());
        }
    }

    private void handleCheckPayment(Bundle extras) {
        if (extras == null) {
            DraleRiaLog.warn(TAG, "doGetCheckPayment, extras is null");
            return;
        }
        // The item counts as playable when the flag is absent, because the default is true.
        boolean isCanPlay = BundleUtils2.getBoolean(extras, "draleria.media.bundle.IS_CAN_PLAY", true);
        String requestId = BundleUtils2.getString(extras, "draleria.media.bundle.REQUEST_ID");
        if (changeListener != null) {
            changeListener.onCheckPayment(isCanPlay, requestId);
        }
    }

    private void handleLoadQueue(int result, Bundle extras) {
        if (extras == null) {
            DraleRiaLog.warn(TAG, "doLoadQueue, extras is null");
            return;
        }
        // The page index defaults to 1 when absent and is stamped onto every item of this page.
        int queuePageIndex =
                BundleUtils2.getInt(extras, "draleria.media.bundle.QUEUE_PAGE_INDEX", 1);
        List<MediaQueueItem> queue = new ArrayList<>(10);
        // Items are read only on success; on failure the listener still gets an empty list
        // together with the result code and the raw extras.
        if (result == 0) {
            List<QueueItem> items = BundleUtils2.getParcelableArrayList(extras,
                    "draleria.media.bundle.QUEUE_RESULT");
            if (!CommonUtil.isCollectionEmpty(items)) {
                queue.addAll(items.stream().map(item -> toQueueItem(queuePageIndex, item))
                        .collect(Collectors.toList()));
            }
        }
        String parentId = BundleUtils2.getString(extras, "draleria.media.bundle.PARENT_ID");
        // totalSize is only logged here; the listener gets it through the extras passed along.
        int totalSize = BundleUtils2.getInt(extras, "draleria.media.bundle.QUEUE_TOTAL_SIZE", 0);
        DraleRiaLog.info(TAG, "onSessionEvent, LOAD_QUEUE parentId:" + parentId + " pageIndex:"
                + queuePageIndex + " totalSize:" + totalSize + " queue size:" + queue.size());
        if (changeListener != null) {
            changeListener.onLoadQueue(parentId, queue, result, extras);
        }
    }

    /**
     * Pairs each item with the page it arrived on, for use in the stream mapping above.
     */
    private static MediaQueueItem toQueueItem(int queuePageIndex, QueueItem item) {
        return new MediaQueueItem(item, queuePageIndex);
    }

    private void handlePlayMode(Bundle extras) {
        // LOOP_ALL is the default when the key is absent; getPlayMode converts the int to the
        // enum.
        int playMode = BundleUtils2.getInt(extras, "draleria.media.bundle.PLAY_MODE",
                ExternalMediaConstant.MediaPlayMode.LOOP_ALL.getValue());
        DraleRiaLog.info(TAG, "onSessionEvent, playMode:" + playMode);
        ExternalMediaConstant.MediaPlayMode mediaPlayMode =
                ExternalMediaConstant.MediaPlayMode.getPlayMode(playMode);
        playStateData.setPlayMode(mediaPlayMode);
        if (changeListener != null) {
            // CHANGE_PLAY_MODE marks that only the mode changed on the shared PlayStateData.
            changeListener.onPlayStateChange(playStateData,
                    ExternalMediaConstant.MediaPlayStateChangeType.CHANGE_PLAY_MODE);
        }
    }

    private void handlePlayRate(Bundle extras) {
        // RATE_NORMAL is the default when absent, and the rate key string is stored as the state
        // label alongside the rate.
        int playRate = BundleUtils2.getInt(extras, "draleria.media.bundle.PLAY_RATE",
                ExternalMediaConstant.MediaPlayRate.RATE_NORMAL.getValue());
        DraleRiaLog.info(TAG, "onSessionEvent, playRate:" + playRate);
        ExternalMediaConstant.MediaPlayRate mediaPlayRate =
                ExternalMediaConstant.MediaPlayRate.getPlayRate(playRate);
        playStateData.setPlayRate(mediaPlayRate);
        String rateKey = BundleUtils2.getString(extras, "draleria.media.bundle.RATE_KEY");
        playStateData.setStateLabel(rateKey);
        if (changeListener != null) {
            changeListener.onPlayStateChange(playStateData,
                    ExternalMediaConstant.MediaPlayStateChangeType.CHANGE_PLAY_RATE);
        }
    }

    /**
     * Without an item in the extras nothing is sent to the listener.
     */
    private void handleUpdateItem(Bundle extras) {
        if (extras == null) {
            DraleRiaLog.warn(TAG, "doUpdateItem, extras is null");
            return;
        }
        Optional<QueueItem> queueItemOptional =
                BundleUtils2.getParcelable(extras, "draleria.media.bundle.UPDATE_QUEUE_ITEM");
        if (!queueItemOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "doUpdateItem items is null");
            return;
        }
        // The updated item is wrapped without a page index.
        MediaQueueItem updateQueueItem = new MediaQueueItem(queueItemOptional.get());
        if (changeListener != null) {
            String parentId = BundleUtils2.getString(extras, "draleria.media.bundle.PARENT_ID");
            String mediaId = BundleUtils2.getString(extras, "draleria.media.bundle.MEDIA_ID");
            changeListener.onUpdateItem(parentId, mediaId, updateQueueItem);
        }
    }

    /**
     * Checks the tag first, so a mismatch reports error 10010 before the control is touched; a
     * missing controller reports error code 0.
     */
    private void initMediaResources(String tag) {
        DraleRiaLog.info(TAG, "initMediaResources start");
        if (!isTagMatched(tag)) {
            DraleRiaLog.info(TAG, "initMediaResources, tag is not right");
            initListener.onMediaSessionError(10010, "tag is not right");
            return;
        }
        Optional<IMediaClientControl> optionControl =
                MediaClientControllerMgr.getInstance().getController(packageName);
        if (!optionControl.isPresent()) {
            DraleRiaLog.warn(TAG, "initMediaResources, mediaControl is null");
            initListener.onMediaSessionError(0, "mediaControl is null");
            return;
        }
        mediaControl = optionControl.get();
        // Marks the control as active, one of the two flags isMediaControlReady checks on the next
        // init.
        mediaControl.setMediaActivityActive(true);
        IMediaClient mediaClient = mediaControl.getMediaClient();
        if (mediaClient != null) {
            // From here on, session callbacks such as onUpdateMediaData arrive on this object,
            // until unRegisterMediaChangeListener clears the callback.
            mediaClient.getActivityClient().setCallback(this);
        }
        MediaController mediaController = mediaControl.getMediaController();
        if (mediaController != null) {
            // Without a MediaController, the cached item data keeps whatever it held before.
            mediaItemData.updateMediaMetadata(mediaController.getMetadata());
        }
        PlaybackState playbackState = mediaControl.getPlaybackState();
        playStateData.setPlaybackState(playbackState);
        // The initial mode, rate, rate key and UI data are read from the session extras with the
        // same keys and defaults the event handlers use, so the snapshot matches later updates.
        Bundle bundle = mediaControl.getExtras();
        int playMode = BundleUtils2.getInt(bundle, "draleria.media.bundle.PLAY_MODE",
                ExternalMediaConstant.MediaPlayMode.LOOP_ALL.getValue());
        playStateData.setPlayMode(ExternalMediaConstant.MediaPlayMode.getPlayMode(playMode));
        int playRate = BundleUtils2.getInt(bundle, "draleria.media.bundle.PLAY_RATE",
                ExternalMediaConstant.MediaPlayRate.RATE_NORMAL.getValue());
        playStateData.setPlayRate(ExternalMediaConstant.MediaPlayRate.getPlayRate(playRate));
        String rateKey = BundleUtils2.getString(bundle, "draleria.media.bundle.RATE_KEY");
        playStateData.setStateLabel(rateKey);
        mediaUiData.updateUiData(bundle, packageName);
        List<QueueItem> queueItems = (mediaController != null) ? mediaController.getQueue() : null;
        // A null or empty queue leaves the previous playingQueue contents in place rather than
        // clearing them.
        if (!CommonUtil.isCollectionEmpty(queueItems)) {
            List<MediaQueueItem> queueItemList =
                    queueItems.stream().map(MediaQueueItem::new).collect(Collectors.toList());
            playingQueue.clear();
            playingQueue.addAll(queueItemList);
        }
        // Listeners get the full snapshot before the init listener hears of success.
        notifyAllChanged();
        notifyInitSuccess();
    }

    /**
     * Sends all four cached objects with CHANGE_ALL; it does not fire onMediaSongChange and does
     * not touch lastSongId.
     */
    private void notifyAllChanged() {
        if (changeListener == null) {
            return;
        }
        changeListener.onMediaDataChange(mediaItemData);
        changeListener.onPlayStateChange(playStateData,
                ExternalMediaConstant.MediaPlayStateChangeType.CHANGE_ALL);
        changeListener.onMediaUiChange(mediaUiData);
        changeListener.onPlayQueueChange(playingQueue);
    }

    private void notifyInitSuccess() {
        initListener.onMediaSessionInit(this);
    }

    /**
     * True only for a non-empty tag that equals the custom title of the top activity, which must
     * be a MediaActivity; for example, tag "X" with a top MediaActivity titled "X" matches.
     */
    private boolean isTagMatched(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        Activity topActivity =
                MediaActivityManager.getInstance().getTopActivity().orElse(null);
        if (!(topActivity instanceof MediaActivity)) {
            DraleRiaLog.warn(TAG, "isTagCompareSuc, topActivity is not MediaActivity");
            return false;
        }
        return tag.equals(((MediaActivity) topActivity).getCustomTitle());
    }

    /**
     * Assigns mediaControl whenever a controller exists, even when it then returns false; it
     * returns true only when the control is used for the media activity and is marked active.
     */
    private boolean isMediaControlReady() {
        if (!MediaClientControllerMgr.getInstance().getController(packageName).isPresent()) {
            return false;
        }
        mediaControl = MediaClientControllerMgr.getInstance().getController(packageName).get();
        if (!mediaControl.isUseForMediaActivity()) {
            return false;
        }
        return mediaControl.isMediaActivityActive();
    }

    // ---------------------IMediaServlet SDK实现类接口----------------------------
    public void init(String tag) {
        // Without an init listener it returns silently, since every outcome is reported through
        // that listener.
        DraleRiaLog.info(TAG, "init start");
        if (initListener == null) {
            DraleRiaLog.warn(TAG, "clientListener can't be null");
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            initListener.onMediaSessionError(0, "packageName can't null");
            return;
        }
        // An already active control skips launching the app and goes straight to
        // initMediaResources.
        if (isMediaControlReady()) {
            DraleRiaLog.info(TAG, "mediaControl is existed:" + packageName);
            initMediaResources(tag);
            return;
        }
        // Otherwise the app is started first, and initMediaResources runs only in the success
        // callback.
        MediaUtils.startCallMediaSimple(packageName, new ICallMediaListener() {
            @Override
            public void onCallMediaSuc() {
                initMediaResources(tag);
            }

            @Override
            public void onCallMediaFail(int resultCode, String message) {
                // On failure a tag mismatch takes precedence, so the caller gets 10010 instead of
                // the launch error code.
                if (!isTagMatched(tag)) {
                    DraleRiaLog.info(TAG, "onCallMediaFail, tag is not right");
                    initListener.onMediaSessionError(10010, "tag is not right");
                    return;
                }
                initListener.onMediaSessionError(resultCode, message);
            }
        }, true);
    }

    @Override
    public void registerMediaChangeListener(IMediaChangeListener listener) {
        // Only one listener is kept; registering again replaces the previous one.
        changeListener = listener;
    }

    @Override
    public void unRegisterMediaChangeListener() {
        // The listener is cleared first, so no notifications go out even if one of the null checks
        // below returns early; mediaControl itself is kept.
        changeListener = null;
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "mediaControl null");
            return;
        }
        IMediaClient client = mediaControl.getMediaClient();
        if (client == null) {
            DraleRiaLog.warn(TAG, "mediaClient null");
            return;
        }
        ActivityClient activityClient = client.getActivityClient();
        if (activityClient == null) {
            DraleRiaLog.warn(TAG, "activityClient null");
            return;
        }
        activityClient.clearCallback();
    }

    @Override
    public void changePlayMode() {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "changePlayMode failed, mMediaControl is null!");
            return;
        }
        // Records the operation start before sending the action; any answer comes back through
        // onSessionEvent as the same action string and is handled by handlePlayMode.
        MediaReportHelper.mediaOperationStart(5);
        // Sends no bundle, unlike the overload that encodes a chosen mode.
        mediaControl.sendCustomAction("draleria.media.action.PLAY_MODE_CHANGE", null);
    }

    @Override
    public void changePlayMode(ExternalMediaConstant.MediaPlayMode mediaPlayMode) {
        if (mediaControl == null || mediaPlayMode == null) {
            DraleRiaLog.warn(TAG, "loop failed, mMediaControl or mediaPlayMode is null!");
            return;
        }
        MediaReportHelper.mediaOperationStart(5);
        mediaControl.sendCustomAction("draleria.media.action.PLAY_MODE_CHANGE",
                MediaUtils.createPlayModeBundle(mediaPlayMode));
    }

    @Override
    public void playMedia() {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "playSong, IMediaClientControl is null!");
            return;
        }
        mediaControl.playMedia();
    }

    @Override
    public void playFromMediaId(String mediaId) {
        // Delegates with no extras bundle.
        playFromMediaId(mediaId, null);
    }

    @Override
    public void playFromMediaId(String mediaId, Bundle bundle) {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "playFromMediaId, mMediaControl is null!");
            return;
        }
        // An empty media id is rejected before anything is sent.
        if (TextUtils.isEmpty(mediaId)) {
            DraleRiaLog.warn(TAG, "playFromMediaId, mediaId is empty!");
            return;
        }
        mediaControl.playFromMediaId(mediaId, bundle);
    }

    @Override
    public void favoriteMedia(String mediaId) {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "favoriteSong failed, mMediaControl is null!");
            return;
        }
        // The new state comes back as a FAVORITE_STATE_CHANGE session event, handled by
        // handleFavoriteChange.
        MediaReportHelper.mediaOperationStart(4);
        mediaControl.sendCustomAction("draleria.media.action.FAVORITE_STATE_CHANGE",
                MediaUtils.createMediaIdBundle(mediaId));
    }

    @Override
    public void pauseMedia() {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "pauseSong, IMediaClientControl is null!");
            return;
        }
        mediaControl.pauseMedia();
    }

    @Override
    public void skipNext() {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "skipNext, IMediaClientControl is null!");
            return;
        }
        mediaControl.skipNext();
    }

    @Override
    public void skipPrev() {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "preSong, IMediaClientControl is null!");
            return;
        }
        mediaControl.skipPrev();
    }

    @Override
    public void seekTo(long pos) {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "seekTo, IMediaClientControl is null!");
            return;
        }
        mediaControl.seekTo(pos);
    }

    @Override
    public void changePlayRate() {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "changePlayRate failed, mMediaControl is null!");
            return;
        }
        // Sends a null bundle; the result returns as a PLAY_RATE_CHANGE event handled by
        // handlePlayRate.
        mediaControl.sendCustomAction("draleria.media.action.PLAY_RATE_CHANGE", null);
    }

    @Override
    public void changePlayRate(Bundle bundle) {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "changePlayRate failed, mMediaControl is null!");
            return;
        }
        // Unlike the no-argument overload, this one refuses a null bundle.
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "changePlayRate, bundle is null!");
            return;
        }
        mediaControl.sendCustomAction("draleria.media.action.PLAY_RATE_CHANGE", bundle);
    }

    @Override
    public void loadQueue(Bundle bundle) {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "loadQueue failed, mMediaControl is null!");
            return;
        }
        // The bundle is passed on unchecked, even when null; the answer arrives as a LOAD_QUEUE
        // event, handled even when the result is a failure.
        mediaControl.sendCustomAction("draleria.media.action.LOAD_QUEUE", bundle);
    }

    @Override
    public void checkPayment(Bundle bundle) {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "checkPayment failed, mMediaControl is null!");
            return;
        }
        // The answer arrives as a CHECK_PAYMENT event that carries a request id, which
        // handleCheckPayment forwards.
        mediaControl.sendCustomAction("draleria.media.action.CHECK_PAYMENT", bundle);
    }

    @Override
    public void clickTab(Bundle bundle) {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "clickTab, mMediaControl is null!");
            return;
        }
        // The switch in onSessionEvent has no case for this action string.
        mediaControl.sendCustomAction("draleria.media.action.CLICK_TAB", bundle);
    }

    @Override
    public void clickDialog(Bundle bundle) {
        if (mediaControl == null) {
            DraleRiaLog.warn(TAG, "clickDialog, mMediaControl is null!");
            return;
        }
        // The switch in onSessionEvent has no case for this action string either.
        mediaControl.sendCustomAction("draleria.media.action.DIALOG", bundle);
    }

    @Override
    public boolean isVip() {
        // The getters below read the cached MediaItemData as last updated by metadata callbacks or
        // init.
        return mediaItemData.isMediaVip();
    }

    @Override
    public Optional<Bitmap> getMediaCover() {
        return mediaItemData.getIcon();
    }

    @Override
    public String getMediaLyrics() {
        // The lyrics are the item's third title.
        return mediaItemData.getThirdTitle();
    }

    @Override
    public MediaItemData getMediaItemData() {
        return mediaItemData;
    }

    @Override
    public PlayStateData getPlayStateData() {
        return playStateData;
    }

    @Override
    public int getPlayProgress() {
        // Returns PlayStateData.getPlayActions, the same value onSongProgressChange forwards.
        return playStateData.getPlayActions();
    }

    @Override
    public void onSongProgressChange() {
        // 更新进度
        if ((changeListener != null) && (playStateData != null)) {
            changeListener.onSongProgressChange(playStateData.getPlayActions());
        } else {
            DraleRiaLog.warn(TAG, "updateProgress, listener or data is null");
        }
    }

    @Override
    public MediaUiData getMediaUiData() {
        return mediaUiData;
    }

    @Override
    public List<MediaQueueItem> getPlayingQueue() {
        // Returns the live list, which queue callbacks clear and refill.
        return playingQueue;
    }

    @Override
    public Optional<IMediaClientControl> getMediaControl() {
        // Empty before init succeeds and after onSessionDestroy.
        return Optional.ofNullable(mediaControl);
    }
}
