/*
 * Wraps one app's media session controller: it registers itself as the controller's callback on
 * the background handler, forwards each session callback (metadata, playback state, queue, extras,
 * events, destruction) to an IMediaClient built from the package name and initial metadata, and
 * turns UI commands into transport controls or synthesized media-key presses. A
 * MediaProgressController started in the constructor ticks notifyProgressChange; its updates are
 * switched on while the session reports playing and off otherwise. Play-status changes and focus
 * go to the MediaClientControllerMgr singleton. updateMediaController can swap in a new session,
 * and destroy clears controller and client so later calls become logged no-ops.
 */
package com.huawei.draleria.externalapps.media.controller;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import app.router.ExternalUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.externalapps.media.client.IMediaClient;
import com.huawei.draleria.externalapps.media.client.MediaClientCardMgr;
import com.huawei.draleria.externalapps.media.client.MediaClientDispatcher;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.List;

import app.music.MediaUtils;

import app.mediasearch.MediaSearchManager;

public class MediaControlCallback extends MediaController.Callback implements IMediaClientControl {
    /**
     * Custom action sent by collectHwMusic(false); the like action below is sent for true.
     */
    private static final String ACTION_HW_DIS_LIKE = "com.huawei.music.action.DISLIKE";

    private static final String ACTION_HW_LIKE = "com.huawei.music.action.LIKE";

    /**
     * Passed by playFromSearch as the query string, not as an action; what to play travels in the
     * extras bundle.
     */
    private static final String ACTION_PLAY_FROM_SEARCH = "com.huawei.draleria.playmusic.fromsearch";

    /**
     * Custom action used by changeHwMusicPlayMode, with the mode stored under the repeat_mode_key
     * extra.
     */
    private static final String ACTION_REPEAT_MODE = "com.android.mediacenter.action.REPEAT_MODE";

    private static final String TAG = ":MediaControl ";

    /**
     * Plain flag read and written only through isCallMediaStart/setCallMediaStart; destroy resets
     * it to false.
     */
    private boolean callMediaStart;

    /**
     * Wall-clock time of the last heartbeat check that passed the throttle; 0 lets the next call
     * through, which is why updateMediaController resets it.
     */
    private long lastBeatTime;

    /**
     * Current session controller; null when the constructor gets no usable controller and after
     * destroy. Methods copy it into a local and check it before use.
     */
    private MediaController mediaController;

    /**
     * Receives the forwarded callbacks; destroy sets it to null, after which callbacks that need
     * it log a warning and return.
     */
    private IMediaClient mediaClient;

    /**
     * Plain flag changed only through setMediaActivityActive.
     */
    private boolean mediaActivityActive;

    /**
     * Stays empty when the constructor gets no usable controller; updateMediaController does not
     * change it even when the new session comes from another controller.
     */
    private String packageName;

    /**
     * Derived from the session extras by isForDraleria; refreshExtrasFlags recomputes it and
     * canReplace compares against it.
     */
    private boolean useForMediaActivity;

    /**
     * Derived from the session extras by isNotForDraleria, recomputed together with
     * useForMediaActivity.
     */
    private boolean notForMediaActivity;

    /**
     * Drives the periodic onUpdateProgress ticks; released in destroy.
     */
    private MediaProgressController progressController;

    public MediaControlCallback(MediaControllerEx mediaControllerEx) {
        this.packageName = "";
        this.mediaActivityActive = false;
        this.useForMediaActivity = false;
        this.notForMediaActivity = false;
        this.callMediaStart = false;
        this.lastBeatTime = 0;
        this.progressController = new MediaProgressController();
        // A null wrapper, or one without a controller, leaves packageName empty, metadata null and
        // both flags false, yet the client, progress ticker and callback setup below still run.
        this.mediaController = mediaControllerEx == null ? null : mediaControllerEx.getMediaController();
        MediaMetadata mediaMetadata = null;
        if (!(mediaControllerEx == null || this.mediaController == null)) {
            this.packageName = mediaControllerEx.getPackageName();
            mediaMetadata = this.mediaController.getMetadata();
            refreshExtrasFlags(this.mediaController.getExtras());
        }
        // Built before the ticker starts so that progress ticks already have a client to reach.
        this.mediaClient = new MediaClientDispatcher(this.packageName, mediaMetadata);
        // Ticks are routed to notifyProgressChange; they only fire while startProgressUpdate is in
        // effect.
        this.progressController.start(new MediaProgressController.UpdateProgressListener() {
            @Override
            public final void onUpdateProgress() {
                MediaControlCallback.this.notifyProgressChange();
            }
        });
        StringBuilder sb = new StringBuilder();
        sb.append("update: ");
        sb.append(this.packageName);
        sb.append(" isFor: ");
        sb.append(this.useForMediaActivity);
        sb.append(" isNotFor: ");
        sb.append(this.notForMediaActivity);
        sb.append(" create");
        DraleRiaLog.info(TAG, sb.toString());
        // Runs last so that session callbacks can only arrive once the client and progress
        // controller exist.
        initListener();
    }

    /**
     * Called first by each user command. A session in STATE_PLAYING (3) only logs; otherwise, if
     * the launcher knows a template car media activity for the package, a heartbeat is sent
     * through ThirdAppControllerUtil. Example: calls at 1000 ms and 1300 ms, the second returns
     * because 300 < 500; a call at 1600 ms passes and records 1600.
     */
    private void callHeartBeat() {
        // at most one heartbeat every 500 ms
        long nowTime = System.currentTimeMillis();
        if (nowTime - this.lastBeatTime < 500) {
            return;
        }
        // Recorded before the controller check, so a call that finds no controller still uses up
        // the 500 ms window.
        this.lastBeatTime = nowTime;
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "callBeat: con is null");
            return;
        }
        PlaybackState state = controller.getPlaybackState();
        if (state != null && state.getState() == 3) {
            StringBuilder sb = new StringBuilder();
            sb.append("callBeat: ");
            sb.append(this.packageName);
            sb.append(" is playing");
            DraleRiaLog.info(TAG, sb.toString());
        } else if (LauncherAppsCompat.getInstance(CarApplication.getAppContext()).getTemplateCarMediaActivity(this.packageName) != null) {
            ThirdAppControllerUtil.callMediaHeartBeat(this.packageName);
        }
    }

    /**
     * Decides whether a new session with these extras flags may replace the current one. A new
     * session flagged for the media activity always wins; one flagged not-for wins only if the
     * current one is also not-for; an unflagged one wins only if the current one is not flagged
     * for. Example: current useFor=true, new both false: the third test gives !false && !true, so
     * false is returned.
     */
    private boolean canReplace(boolean isForMediaActivity, boolean isNotForMediaActivity) {
        if (isForMediaActivity) {
            return true;
        }
        if (isNotForMediaActivity && this.notForMediaActivity) {
            return true;
        }
        if (!isNotForMediaActivity && !this.useForMediaActivity) {
            return true;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("checkReplace: ");
        sb.append(this.packageName);
        sb.append(" isFor: ");
        sb.append(isForMediaActivity);
        sb.append(" isNotFor: ");
        sb.append(isNotForMediaActivity);
        sb.append(", can not replace");
        DraleRiaLog.info(TAG, sb.toString());
        return false;
    }

    private void dispatchMediaKey(MediaController controller, int keyCode) {
        // A full press needs an ACTION_DOWN (0) then an ACTION_UP (1) event with the same key
        // code.
        controller.dispatchMediaButtonEvent(new KeyEvent(0, keyCode));
        controller.dispatchMediaButtonEvent(new KeyEvent(1, keyCode));
    }

    /**
     * Registers for callbacks on the background handler, then catches up with a session that is
     * already playing: builds the card without the title check, starts progress ticks and reports
     * playing. A paused or stopped session is left to later callbacks; a null state only logs.
     */
    private void initListener() {
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "initListener, mediaController is null!");
            return;
        }
        controller.registerCallback(this, TaskExecutor.getInstance().getBackgroundHandler());
        PlaybackState state = controller.getPlaybackState();
        if (state == null) {
            DraleRiaLog.warn(TAG, "initListener getPlaybackState is null");
        } else if (state.getState() == 3) {
            createCard(false);
            this.progressController.startProgressUpdate();
            MediaClientControllerMgr.getInstance().notifyPlayStatusChanged(true, this.packageName);
        }
    }

    private void refreshExtrasFlags(Bundle bundle) {
        // Both flags are recomputed from the same bundle, so a flag removed from the extras is
        // cleared here as well.
        this.useForMediaActivity = MediaClientControllerMgr.getInstance().isForDraleria(bundle);
        this.notForMediaActivity = MediaClientControllerMgr.getInstance().isNotForDraleria(bundle);
    }

    private void notifyProgressChange() {
        // The field is read once so the null check and the call use the same reference even if
        // destroy clears it meanwhile.
        IMediaClient iMediaClient = this.mediaClient;
        if (iMediaClient != null) {
            iMediaClient.onClientSongProgressChange();
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void changeHwMusicPlayMode(int playMode) {
        // Goes through sendCustomAction, so it also triggers the heartbeat and is dropped when
        // there is no controller.
        Bundle bundle = new Bundle();
        bundle.putInt("repeat_mode_key", playMode);
        sendCustomAction(ACTION_REPEAT_MODE, bundle);
    }

    /**
     * With checkNull set, a session lacking a non-empty title has its card removed and false is
     * returned. Otherwise this wrapper takes focus, even when controller or client is null, and
     * true is returned in that case too; with both present the client gets the current metadata
     * and state.
     */
    public boolean createCard(boolean checkNull) {
        if (checkNull && !isHasMetaData()) {
            DraleRiaLog.warn(TAG, "createCard, card has null text, do not access create");
            MediaClientCardMgr.getInstance().removeCard(this.packageName);
            return false;
        }
        MediaClientControllerMgr.getInstance().setFocus(this);
        MediaController controller = this.mediaController;
        IMediaClient iMediaClient = this.mediaClient;
        if (iMediaClient == null || controller == null) {
            DraleRiaLog.warn(TAG, "createCard client is null");
            return true;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("create card: ");
        sb.append(controller.getPackageName());
        sb.append(" isCheckNull: ");
        sb.append(checkNull);
        DraleRiaLog.info(TAG, sb.toString());
        // The client is fed metadata together with state first, then the state alone through its
        // regular playback-state path.
        iMediaClient.updateMedia(controller.getMetadata(), controller.getPlaybackState());
        iMediaClient.onClientPlaybackStateChanged(controller.getPlaybackState());
        return true;
    }

    /**
     * Under the object lock it logs the last state, unregisters and nulls the controller; then it
     * releases the ticker, drops the client and clears callMediaStart. Afterwards commands log and
     * return and getPlaybackState builds a STATE_NONE state. onSessionDestroyed calls this as its
     * last step.
     */
    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void destroy() {
        PlaybackState currentState;
        synchronized (this) {
            if (!(this.mediaController == null || (currentState = this.mediaController.getPlaybackState()) == null)) {
                int state = currentState.getState();
                StringBuilder sb = new StringBuilder();
                sb.append("destroy ");
                sb.append(this.packageName);
                sb.append(", playbackState = ");
                sb.append(state);
                DraleRiaLog.info(TAG, sb.toString());
            }
            if (this.mediaController != null) {
                this.mediaController.unregisterCallback(this);
            }
            this.mediaController = null;
        }
        this.progressController.release();
        this.mediaClient = null;
        this.callMediaStart = false;
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public Bundle getExtras() {
        MediaController controller = this.mediaController;
        if (controller != null) {
            return controller.getExtras();
        }
        DraleRiaLog.warn(TAG, "getExtras, mediaController " + this.packageName + " is null!");
        // With no controller a new empty Bundle is returned instead of null.
        return new Bundle();
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public PlaybackState getPlaybackState() {
        MediaController controller = this.mediaController;
        if (controller != null) {
            return controller.getPlaybackState();
        }
        DraleRiaLog.warn(TAG, "getPlaybackState,mediaController is null");
        // With no controller this builds a state of STATE_NONE (0), position -1 and speed 1.0, so
        // this branch never returns null.
        return new PlaybackState.Builder().setState(0, -1, 1.0f).build();
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public boolean isHasMetaData() {
        if (this.mediaController == null) {
            DraleRiaLog.warn(TAG, "isHasMetaData mediaController null");
            return false;
        }
        MediaMetadata mediaMetadata = this.mediaController.getMetadata();
        if (mediaMetadata == null) {
            DraleRiaLog.warn(TAG, "isHasMetaData mediaMetadata null");
            return false;
        } else if (MediaUtils.getTitle2(mediaMetadata).length() != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public boolean isUseForMediaActivity() {
        MediaController controller;
        // Extras are re-read only while the flag is false, so a session that sets the flag after
        // creation is picked up here; once true it stays true until onExtrasChanged or
        // updateMediaController recompute it.
        if (!this.useForMediaActivity && (controller = this.mediaController) != null) {
            refreshExtrasFlags(controller.getExtras());
        }
        return this.useForMediaActivity;
    }

    @Override // android.media.session.MediaController.Callback
    public void onExtrasChanged(Bundle extras) {
        super.onExtrasChanged(extras);
        IMediaClient iMediaClient = this.mediaClient;
        // With no client, as after destroy, the flags are not refreshed either.
        if (iMediaClient == null) {
            DraleRiaLog.warn(TAG, "onExtrasChanged, client is null");
            return;
        }
        // The old value is kept so that only a false-to-true change reports
        // mediaSessionInitFinish; repeated extras with the flag already set do not report it
        // again.
        boolean oldIsForMediaActivity = this.useForMediaActivity;
        refreshExtrasFlags(extras);
        StringBuilder sb = new StringBuilder();
        sb.append("onExtrasChang: ");
        sb.append(this.packageName);
        sb.append(" isFor: ");
        sb.append(this.useForMediaActivity);
        sb.append(" isNotFor: ");
        sb.append(this.notForMediaActivity);
        DraleRiaLog.info(TAG, sb.toString());
        if (!oldIsForMediaActivity && this.useForMediaActivity) {
            MediaSearchManager.getInstance().mediaSessionInitFinish(this.packageName);
        }
        iMediaClient.onClientExtraChange(extras);
    }

    @Override // android.media.session.MediaController.Callback
    public void onMetadataChanged(MediaMetadata metadata) {
        super.onMetadataChanged(metadata);
        IMediaClient iMediaClient = this.mediaClient;
        if (iMediaClient == null) {
            DraleRiaLog.warn(TAG, "onMetadataChanged, client is null");
            return;
        }
        // If the focus holder has no session left, such as a wrapper after destroy, this session
        // takes focus on its metadata update.
        IMediaClientControl focusCon = MediaClientControllerMgr.getInstance().getFocusController();
        if (focusCon != null && focusCon.getMediaController() == null) {
            MediaClientControllerMgr.getInstance().setFocus(this);
        }
        // Metadata is cached per package before the client is told of it.
        StatusCacheManager.getInstance().putAppCacheMetadata(this.packageName, metadata);
        iMediaClient.onClientMetadataChanged(metadata);
    }

    @Override // android.media.session.MediaController.Callback
    public void onPlaybackStateChanged(PlaybackState state) {
        StringBuilder sb;
        super.onPlaybackStateChanged(state);
        // A null state returns before the manager or client hear of it.
        if (state == null) {
            sb = new StringBuilder();
            sb.append("PlaybackState is null! packageName:");
            sb.append(this.packageName);
            DraleRiaLog.warn(TAG, sb.toString());
            return;
        }
        sb = new StringBuilder();
        sb.append("onPlayState: ");
        sb.append(state.getState());
        sb.append(" :");
        sb.append(this.packageName);
        DraleRiaLog.info(TAG, sb.toString());
        // STATE_PLAYING (3) starts ticks, reports playing, takes focus and broadcasts a media card
        // change; any other state stops ticks and reports not playing. Both branches run even with
        // a null client, so the manager stays informed.
        if (state.getState() == 3) {
            this.progressController.startProgressUpdate();
            MediaClientControllerMgr.getInstance().notifyPlayStatusChanged(true, this.packageName);
            MediaClientControllerMgr.getInstance().setFocus(this);
            ExternalUtils.sendMediaCardChangeBroadcast(this.packageName);
        } else {
            this.progressController.stopProgressUpdate();
            MediaClientControllerMgr.getInstance().notifyPlayStatusChanged(false, this.packageName);
        }
        IMediaClient iMediaClient = this.mediaClient;
        if (iMediaClient == null) {
            DraleRiaLog.warn(TAG, "onPlaybackStateChanged, client is null");
        } else {
            iMediaClient.onClientPlaybackStateChanged(state);
        }
    }

    @Override // android.media.session.MediaController.Callback
    public void onQueueChanged(List<MediaSession.QueueItem> queue) {
        super.onQueueChanged(queue);
        IMediaClient iMediaClient = this.mediaClient;
        if (iMediaClient == null) {
            DraleRiaLog.warn(TAG, "onQueueChanged, client is null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("onQueueChang: ");
        sb.append(this.packageName);
        DraleRiaLog.info(TAG, sb.toString());
        // The queue may be null; it is passed to the client as received.
        iMediaClient.onClientQueueChanged(queue);
    }

    @Override // android.media.session.MediaController.Callback
    public void onSessionDestroyed() {
        super.onSessionDestroyed();
        StringBuilder sb = new StringBuilder();
        sb.append("onSessionDestroyed,");
        sb.append(this.packageName);
        DraleRiaLog.info(TAG, sb.toString());
        // The client is told first while it is still set; then the manager drops this controller
        // and hears not playing, and destroy runs last, clearing controller and client.
        IMediaClient iMediaClient = this.mediaClient;
        if (iMediaClient != null) {
            iMediaClient.onClientSessionDestroyed();
        }
        MediaClientControllerMgr.getInstance().removeController(this);
        MediaClientControllerMgr.getInstance().notifyPlayStatusChanged(false, this.packageName);
        destroy();
    }

    @Override // android.media.session.MediaController.Callback
    public void onSessionEvent(String event, Bundle extras) {
        super.onSessionEvent(event, extras);
        IMediaClient iMediaClient = this.mediaClient;
        if (iMediaClient == null) {
            DraleRiaLog.warn(TAG, "onSessionEvent, client is null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("onSessionEvent: ");
        sb.append(this.packageName);
        sb.append(" event: ");
        sb.append(event);
        DraleRiaLog.info(TAG, sb.toString());
        // Event name and extras are forwarded unchanged; only the name is logged.
        iMediaClient.onClientSessionEvent(event, extras);
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void pauseMedia() {
        callHeartBeat();
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "pauseMedia, mediaController is null!");
            return;
        }
        // Packages that ExternalUtils marks as media-card apps get a transport pause; others get a
        // KEYCODE_MEDIA_PAUSE (127) key press.
        if (ExternalUtils.isMediaCardPackage(this.packageName)) {
            controller.getTransportControls().pause();
        } else {
            dispatchMediaKey(controller, 127);
        }
        // Ticks stop at once instead of waiting for the session's state callback.
        this.progressController.stopProgressUpdate();
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void play() {
        callHeartBeat();
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "play, mediaController is null!");
            return;
        }
        // Works as a toggle: a playing session (3) is paused and any other state is started, using
        // transport controls for media-card packages and KEYCODE_MEDIA_PAUSE (127) or
        // KEYCODE_MEDIA_PLAY (126) otherwise. A null state sends nothing, and unlike playMedia the
        // ticks are left to onPlaybackStateChanged.
        PlaybackState state = controller.getPlaybackState();
        if (state == null) {
            DraleRiaLog.warn(TAG, "play, playbackState is null!");
        } else if (ExternalUtils.isMediaCardPackage(this.packageName)) {
            if (state.getState() == 3) {
                controller.getTransportControls().pause();
            } else {
                controller.getTransportControls().play();
            }
        } else if (state.getState() == 3) {
            dispatchMediaKey(controller, 127);
        } else {
            dispatchMediaKey(controller, 126);
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void playFromMediaId(String mediaId, Bundle extras) {
        callHeartBeat();
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "playFromMediaId,mediaController is null");
        } else if (TextUtils.isEmpty(mediaId)) {
            DraleRiaLog.warn(TAG, "playFromMediaId,mediaId is empty!");
        } else {
            DraleRiaLog.info(TAG, "playFromMediaId");
            controller.getTransportControls().playFromMediaId(mediaId, extras);
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void playFromSearch(Bundle extras) {
        callHeartBeat();
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "playFromSearch, mediaController is null");
        } else {
            // The fixed string goes in place of a user query.
            controller.getTransportControls().playFromSearch(ACTION_PLAY_FROM_SEARCH, extras);
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void playMedia() {
        callHeartBeat();
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "playMedia, mediaController is null!");
            return;
        }
        if (ExternalUtils.isMediaCardPackage(this.packageName)) {
            controller.getTransportControls().play();
        } else {
            // KEYCODE_MEDIA_PLAY (126) press for packages that are not media-card apps.
            dispatchMediaKey(controller, 126);
        }
        // Ticks start at once instead of waiting for the session to report playing.
        this.progressController.startProgressUpdate();
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void reset() {
        IMediaClient iMediaClient = this.mediaClient;
        if (iMediaClient == null) {
            DraleRiaLog.warn(TAG, "reset, client is null");
        } else {
            // Only the client is reset; the session and its controller are left as they are.
            iMediaClient.reset();
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void seekTo(long pos) {
        callHeartBeat();
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "seekTo, mediaController is null");
        } else {
            // pos is passed to the session without any range check.
            controller.getTransportControls().seekTo(pos);
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void sendCustomAction(@NonNull String action, Bundle extras) {
        callHeartBeat();
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "sendCustomAction,mediaController is null");
        } else if (TextUtils.isEmpty(action)) {
            DraleRiaLog.warn(TAG, "sendCustomAction,action is empty!");
        } else {
            controller.getTransportControls().sendCustomAction(action, extras);
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void skipNext() {
        callHeartBeat();
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "skipNext, mediaController is null");
            return;
        }
        if (ExternalUtils.isMediaCardPackage(this.packageName)) {
            controller.getTransportControls().skipToNext();
        } else {
            // KEYCODE_MEDIA_NEXT (87) press for packages that are not media-card apps.
            dispatchMediaKey(controller, 87);
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void skipPrev() {
        callHeartBeat();
        MediaController controller = this.mediaController;
        if (controller == null) {
            DraleRiaLog.warn(TAG, "skipPrev, mediaController is null");
            return;
        }
        if (ExternalUtils.isMediaCardPackage(this.packageName)) {
            controller.getTransportControls().skipToPrevious();
        } else {
            // KEYCODE_MEDIA_PREVIOUS (88) press for packages that are not media-card apps.
            dispatchMediaKey(controller, 88);
        }
    }

    /**
     * Swaps a new session into this wrapper. A null wrapper, a missing controller or token, or a
     * canReplace refusal are ignored, and the same token as now returns early without
     * re-registering. Otherwise the old controller is unregistered, flags are recomputed from the
     * new extras, the new one is registered, and the client is replayed metadata, state, queue and
     * extras.
     */
    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void updateMediaController(MediaControllerEx mediaControllerEx) {
        if (mediaControllerEx != null) {
            MediaController newController = mediaControllerEx.getMediaController();
            if (newController == null || newController.getSessionToken() == null) {
                DraleRiaLog.warn(TAG, "updateMediaController,mediaController or sessionToken is null!");
            } else if (canReplace(MediaClientControllerMgr.getInstance().isForDraleria(newController.getExtras()), MediaClientControllerMgr.getInstance().isNotForDraleria(newController.getExtras()))) {
                MediaController currentController = this.mediaController;
                if (currentController != null) {
                    if (newController.getSessionToken().equals(currentController.getSessionToken())) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("update: ");
                        sb.append(this.packageName);
                        sb.append(", token same");
                        DraleRiaLog.info(TAG, sb.toString());
                        return;
                    }
                    currentController.unregisterCallback(this);
                }
                refreshExtrasFlags(newController.getExtras());
                StringBuilder sb = new StringBuilder();
                sb.append("update: ");
                sb.append(this.packageName);
                sb.append(" isFor: ");
                sb.append(this.useForMediaActivity);
                sb.append(" isNotFor: ");
                sb.append(this.notForMediaActivity);
                sb.append(" update");
                DraleRiaLog.info(TAG, sb.toString());
                this.mediaController = newController;
                this.mediaController.registerCallback(this, TaskExecutor.getInstance().getBackgroundHandler());
                IMediaClient iMediaClient = this.mediaClient;
                if (iMediaClient != null) {
                    iMediaClient.onClientMetadataChanged(newController.getMetadata());
                    iMediaClient.onClientPlaybackStateChanged(newController.getPlaybackState());
                    iMediaClient.onClientQueueChanged(newController.getQueue());
                    iMediaClient.onClientExtraChange(newController.getExtras());
                }
                // Reset so the first command to the new session runs the heartbeat check at once.
                this.lastBeatTime = 0;
                // Reads the just-refreshed flag, so unlike onExtrasChanged this reports init
                // finished whenever the flag is set, not only on a change; the package comes from
                // the new controller.
                if (isUseForMediaActivity()) {
                    MediaSearchManager.getInstance().mediaSessionInitFinish(this.mediaController.getPackageName());
                }
                // Ticks and play status follow the new session's state: only STATE_PLAYING (3)
                // starts them, and a null state counts as not playing.
                if (this.mediaController.getPlaybackState() == null || this.mediaController.getPlaybackState().getState() != 3) {
                    this.progressController.stopProgressUpdate();
                    MediaClientControllerMgr.getInstance().notifyPlayStatusChanged(false, this.packageName);
                    return;
                }
                this.progressController.startProgressUpdate();
                MediaClientControllerMgr.getInstance().notifyPlayStatusChanged(true, this.packageName);
            }
        }
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void collectHwMusic(boolean isNeedCollect) {
        // Each call sends an empty Bundle; through sendCustomAction it also runs the heartbeat
        // check.
        sendCustomAction(isNeedCollect ? ACTION_HW_LIKE : ACTION_HW_DIS_LIKE, new Bundle());
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public IMediaClient getMediaClient() {
        return this.mediaClient;
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public MediaController getMediaController() {
        return this.mediaController;
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public String getPackageName() {
        return this.packageName;
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public boolean isCallMediaStart() {
        return this.callMediaStart;
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public boolean isMediaActivityActive() {
        return this.mediaActivityActive;
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void setCallMediaStart(boolean callMediaStart) {
        this.callMediaStart = callMediaStart;
    }

    @Override // com.huawei.draleria.externalapps.media.controller.IMediaClientControl
    public void setMediaActivityActive(boolean mediaActivityActive) {
        this.mediaActivityActive = mediaActivityActive;
    }
}
