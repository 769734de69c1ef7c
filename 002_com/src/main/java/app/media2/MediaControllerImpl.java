/*
 * Drives the phone media card. It keeps one current media app package, binds to that app's media
 * client controller through the shared controller manager, and relays playback callbacks from the
 * mobile client to one registered change listener. The card is enabled or disabled from mode
 * switch events, always on the main thread. The expected order is: registerClientListener sets the
 * listener and the local broadcast receiver; initial builds the app list controller, registers for
 * mode switches and connects to mCurrentPackage; unregisterClientListener and destroy undo these.
 * Broadcasts can reconnect the current package or announce a card change.
 */
package app.media2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.hicar.client.control.media.IMediaClientChangeListener;
import com.huawei.hicar.client.control.media.IMediaController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.client.IMediaClient;
import com.huawei.draleria.externalapps.media.client.MobileClient;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import mode.ModeSwitchContext;
import mode.ModeSwitchEventCenter;

import client.control.CardController;

import app.thread.TaskExecutor;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;


import app.mediadata.MediaItemData;
import app.mediadata.MediaUiData;
import app.mediadata.PlayStateData;

import mobile.app.MobileAppUtils;

/**
 * 手机媒体卡片控制器
 */
public class MediaControllerImpl extends CardController implements IMediaController, MobileClient.Callback,
        IModeSwitchListener, IModeSwitchCallbacks {
    private static final String TAG = "MediaControllerImpl ";

    /**
     * Local broadcast action whose KEY_CHANGE_PACKAGE_NAME extra lists packages whose media
     * controller changed; only an entry equal to mCurrentPackage triggers a reconnect.
     */
    private static final String MEDIA_CONTROLLER_CHANGE = "com.huawei.draleria.media.controller.change";

    /**
     * Local broadcast action carrying one package in KEY_PACKAGE_NAME, passed to the listener as a
     * card change unless that package is in the mobile_media_filter array.
     */
    private static final String MEDIA_CARD_CHANGE = "com.huawei.draleria.media.card.change";

    private static final String KEY_CHANGE_PACKAGE_NAME = "changePackageName";

    private static final String KEY_PACKAGE_NAME = "packageName";

    /**
     * Spinner key of the more-apps entry; choosing it never pauses other media in
     * doCheckPauseMedia.
     */
    private static final String APP_MODEL_MORE_KEY = "com.mobile.more.app";

    /**
     * The only receiver of card, data and app-list events; it is null until registerClientListener
     * and after unregisterClientListener, so every forward checks it first.
     */
    private IMediaClientChangeListener mChangeListener;

    /**
     * Controller bound to mCurrentPackage, or null when no package is set or the manager had none;
     * the transport methods fall back to launching the app while it is null.
     */
    private IMediaClientControl mMediaClientController;

    /**
     * Last nonempty package given to updateMediaClientController; it starts empty, so initial
     * before any selection connects nothing, and an empty argument clears the controller but
     * leaves this value as it was.
     */
    private String mCurrentPackage = "";

    // 是否已注册媒体变化的广播
    private boolean mIsRegisted = false;

    // 用于获取手机media应用列表的控制器
    private IAppsChangedController mAppsController = null;

    public MediaControllerImpl(IBaseControllerInitListener initListener, ConstantUtils.CardType type) {
        super(initListener, type);
    }

    /**
     * Two modes, CAR_ALONE and CAR_WITH_PHONE, disable the card and every other mode enables it;
     * with no listener yet, nothing happens.
     */
    private void refreshCardState() {
        // 如果在车机模式，禁用卡片
        ModeName currentModeName = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currentModeName == ModeName.CAR_ALONE || currentModeName == ModeName.CAR_WITH_PHONE) {
            disableCard();
        } else {
            enableCard();
        }
    }

    @Override
    public void initial() {
        // Keeps a single app list controller across repeated initial calls; destroy sets it to
        // null, so the next initial builds a fresh one.
        if (mAppsController == null) {
            initAppsController();
        }
        ModeSwitchEventCenter.register(this);
        refreshCardState();
        // Reconnects to the remembered package; while mCurrentPackage is still empty this only
        // clears the controller.
        updateMediaClientController(mCurrentPackage);
        DraleRiaLog.i(TAG, "initial");
    }

    @Override
    public void destroy() {
        destroyMediaController();
        if (mAppsController != null) {
            mAppsController.destroy();
            mAppsController = null;
        }
        ModeSwitchEventCenter.unregister(this);
        DraleRiaLog.i(TAG, "destroy");
    }

    @Override
    public void onSwitchToCar() {
        DraleRiaLog.i(TAG, "onSwitchToCar");
        // Mode callbacks may arrive on any thread, but listener calls are made on the main looper:
        // directly when already there, otherwise posted to the main handler.
        if (isMainThread()) {
            disableCard();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(this::disableCard);
        }
    }

    @Override
    public void onSwitchBackToPhone() {
        DraleRiaLog.i(TAG, "onSwitchBackToPhone");
        if (isMainThread()) {
            enableCard();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(this::enableCard);
        }
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return this;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void disableCard() {
        if (mChangeListener != null) {
            mChangeListener.onDisableCard();
        }
    }

    private void enableCard() {
        if (mChangeListener != null) {
            mChangeListener.onEnableCard();
        }
    }

    @Override
    public void registerClientListener(IMediaClientChangeListener listener) {
        DraleRiaLog.i(TAG, "registerClientListener");
        // A null argument keeps the earlier listener, yet the receiver is still registered.
        if (listener != null) {
            mChangeListener = listener;
        }
        // The flag stops the same receiver from being registered twice with LocalBroadcastManager
        // and lets unregisterClientListener skip the call when nothing is registered.
        if (!mIsRegisted) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(MEDIA_CONTROLLER_CHANGE);
            filter.addAction(MEDIA_CARD_CHANGE);
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(mMediaReceiver, filter);
            mIsRegisted = true;
        }
    }

    @Override
    public void unregisterClientListener() {
        DraleRiaLog.i(TAG, "unregisterClientListener");
        mChangeListener = null;
        if (mIsRegisted) {
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(mMediaReceiver);
            mIsRegisted = false;
        }
    }

    @Override
    public void updateMediaClientController(String packageName) {
        DraleRiaLog.i(TAG, "updateMediaCon: " + packageName);
        // The callback is cleared on the old mobile client before mMediaClientController is
        // replaced, so the previous app's client stops calling back into this object.
        unregisterServerListener();
        if (TextUtils.isEmpty(packageName)) {
            mMediaClientController = null;
        } else {
            mCurrentPackage = packageName;
            // On success connectMediaController has already set the controller and notified the
            // listener; startCallMediaSimple then runs only when the controller is not used for
            // the media activity or has not had the call yet, and the flag set afterwards makes
            // later reconnects skip it. On failure the call is made every time.
            if (connectMediaController(packageName)) {
                if (!mMediaClientController.isUseForMediaActivity() || !mMediaClientController.isCallMediaStart()) {
                    app.music.MediaUtils.startCallMediaSimple(packageName, null, false);
                    mMediaClientController.setCallMediaStart(true);
                }
            } else {
                mMediaClientController = null;
                app.music.MediaUtils.startCallMediaSimple(packageName, null, false);
            }
        }
    }

    @Override
    public void doCheckPauseMedia(SpinnerAdapterData data) {
        if (data == null) {
            DraleRiaLog.w(TAG, "doCheckPauseMedia, spinnerAdapterData is null");
            return;
        }
        String pkgName = data.getKey();
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.w(TAG, "doCheckPauseMedia, pkgName is null");
            return;
        }
        // 包名一致，或者点击更多应用按钮时，不需要暂停其他音源
        if (pkgName.equals(mCurrentPackage) || pkgName.equals(APP_MODEL_MORE_KEY)) {
            DraleRiaLog.i(TAG, "doCheckPauseMedia, pkgName is same as current or more button");
        } else {
            MediaClientControllerMgr.getInstance().pauseOtherMedia(pkgName);
        }
    }

    @Override
    public int getDraleRiaPlayState() {
        // Reads the manager's focus controller rather than mMediaClientController, so the result
        // reflects whichever app holds focus; STATE_NONE when there is no controller or no
        // playback state.
        IMediaClientControl controller = MediaClientControllerMgr.getInstance().getFocusController();
        return (controller != null && controller.getPlaybackState() != null)
                ? controller.getPlaybackState().getState() : PlaybackState.STATE_NONE;
    }

    @Override
    public MediaItemData getMediaItemData() {
        // An empty MediaItemData is returned instead of null when no controller or session
        // controller exists, so callers always get an object; the play state and UI data getters
        // below follow the same rule.
        MediaItemData mediaItemData = new MediaItemData();
        if (mMediaClientController == null) {
            DraleRiaLog.w(TAG, "getMediaItemData, mMediaClientController is null");
            return mediaItemData;
        }
        MediaController mediaController = mMediaClientController.getMediaController();
        if (mediaController == null) {
            DraleRiaLog.w(TAG, "getMediaItemData, mediaController is null");
            return mediaItemData;
        }
        mediaItemData.updateMediaMetadata(mediaController.getMetadata());
        return mediaItemData;
    }

    @Override
    public PlayStateData getPlayStateData() {
        PlayStateData playStateData = new PlayStateData();
        if (mMediaClientController == null) {
            DraleRiaLog.w(TAG, "getPlayStateData, mMediaClientController is null");
            return playStateData;
        }
        MediaController mediaController = mMediaClientController.getMediaController();
        if (mediaController == null) {
            DraleRiaLog.w(TAG, "getPlayStateData, mediaController is null");
            return playStateData;
        }
        playStateData.setPlaybackState(mediaController.getPlaybackState());
        return playStateData;
    }

    @Override
    public MediaUiData getMediaUiData() {
        MediaUiData mediaUiData = new MediaUiData();
        if (mMediaClientController == null) {
            DraleRiaLog.w(TAG, "getMediaUiData, mMediaClientController is null");
            return mediaUiData;
        }
        MediaController mediaController = mMediaClientController.getMediaController();
        if (mediaController == null) {
            DraleRiaLog.w(TAG, "getMediaUiData, mediaController is null");
            return mediaUiData;
        }
        // UI data combines the session extras with mCurrentPackage.
        mediaUiData.updateUiData(mediaController.getExtras(), mCurrentPackage);
        return mediaUiData;
    }

    @Override
    public void play() {
        // With no controller, or before the controller has metadata, play opens the current app
        // instead of sending a command; skipNext and skipPrev below behave the same way.
        if (mMediaClientController == null || !mMediaClientController.isHasMetaData()) {
            MobileAppUtils.launchPackage(mCurrentPackage);
        } else {
            mMediaClientController.play();
        }
    }

    @Override
    public void skipNext() {
        if (mMediaClientController == null || !mMediaClientController.isHasMetaData()) {
            MobileAppUtils.launchPackage(mCurrentPackage);
        } else {
            mMediaClientController.skipNext();
        }
    }

    @Override
    public void skipPrev() {
        if (mMediaClientController == null || !mMediaClientController.isHasMetaData()) {
            MobileAppUtils.launchPackage(mCurrentPackage);
        } else {
            mMediaClientController.skipPrev();
        }
    }

    @Override
    public void seekTo(long pos) {
        // Seeking has no launch fallback: without a controller or metadata the request is dropped.
        if (mMediaClientController == null || !mMediaClientController.isHasMetaData()) {
            return;
        }
        mMediaClientController.seekTo(pos);
    }

    @Override
    public List<SpinnerAdapterData> updateMobileMediaAppList() {
        // Gives an empty list before initial or after destroy.
        return (mAppsController != null) ? mAppsController.getApps() : Collections.emptyList();
    }

    @Override
    public void destroyMediaController() {
        unregisterServerListener();
        mMediaClientController = null;
        DraleRiaLog.i(TAG, "destroyMediaController");
    }

    private boolean connectMediaController(String packageName) {
        // Looks up the controller by package in the manager; the package is saved as the default
        // media app even when the lookup fails, though setDefaultMediaPackage skips empty and
        // filtered packages.
        Optional<IMediaClientControl> mediaClientControllerOptional =
                MediaClientControllerMgr.getInstance().getController(packageName);
        MediaUtils.setDefaultMediaPackage(packageName);
        if (!mediaClientControllerOptional.isPresent()) {
            return false;
        }
        DraleRiaLog.i(TAG, "getMediaCon success: " + packageName);
        mMediaClientController = mediaClientControllerOptional.get();
        // The callback is bound before notifying, so later session events reach this object; the
        // three notifications let the listener refresh metadata, play state and seek bar for the
        // newly bound app.
        registerServerListener();
        if (mChangeListener != null) {
            mChangeListener.onMediaDataChange();
            mChangeListener.onPlayStateChange();
            mChangeListener.onSeekBarStateChanged();
        }

        return true;
    }

    @Override
    public void onUpdateMediaData(MediaMetadata metadata) {
        if (mChangeListener != null) {
            mChangeListener.onMediaDataChange();
        }
    }

    @Override
    public void onUpdatePlaybackState(PlaybackState playbackState) {
        if (mChangeListener != null) {
            mChangeListener.onPlayStateChange();
        }
    }

    @Override
    public void onSongProgressChange() {
        if (mChangeListener != null) {
            mChangeListener.onSongProgressChange();
        }
    }

    @Override
    public void onSessionDestroy() {
        if (mChangeListener != null) {
            mChangeListener.onMediaDestroy();
        }
    }

    private void initAppsController() {
        // The app list loads at once, and the wrapper reads mChangeListener when each event fires,
        // so a listener registered later still receives app changes and the load-complete event.
        mAppsController = new MediaAppsControllerImpl();
        mAppsController.updateApps();
        mAppsController.addChangeListener(new IAppsChangedController.IAppsListener() {
            @Override
            public void onAppsChanged(IAppsChangedController.ChangeEventType type, String packageName) {
                if (mChangeListener != null) {
                    mChangeListener.onAppsChanged(type, packageName);
                }
            }

            @Override
            public void onAppsLoaded() {
                if (mChangeListener != null) {
                    mChangeListener.onAppsLoaded();
                }
            }
        });
    }

    /**
     * Makes this object the callback of the current controller's mobile client; it is skipped when
     * the controller, the media client or the mobile client is null.
     */
    private void registerServerListener() {
        if (mMediaClientController == null) {
            DraleRiaLog.w(TAG, "registerServerListener, mMediaClientController is null");
            return;
        }
        DraleRiaLog.i(TAG, "registerServerListener");
        IMediaClient mediaClient = mMediaClientController.getMediaClient();
        if (mediaClient != null && mediaClient.getMobileClient() != null) {
            mediaClient.getMobileClient().setCallback(this);
        }
    }

    /**
     * Mirrors registerServerListener and clears the same mobile client callback, with the same
     * null checks.
     */
    private void unregisterServerListener() {
        if (mMediaClientController == null) {
            DraleRiaLog.w(TAG, "unregisterServerListener, mMediaClientController is null");
            return;
        }
        DraleRiaLog.i(TAG, "unregisterServerListener");
        IMediaClient mediaClient = mMediaClientController.getMediaClient();
        if (mediaClient != null && mediaClient.getMobileClient() != null) {
            mediaClient.getMobileClient().clearCallback();
        }
    }

    private BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that fail IntentWrapperUtils.hasAction are dropped before the switch, which
            // would throw a NullPointerException on a null action.
            if (!IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            if (!MEDIA_CONTROLLER_CHANGE.equals(intent.getAction()) && !MEDIA_CARD_CHANGE
                .equals(intent.getAction())) {
                return;
            }
            switch (intent.getAction()) {
                case MEDIA_CONTROLLER_CHANGE:
                    ArrayList<String> changePackageList =
                            IntentWrapperUtils.getStringArrayListExtra(intent, KEY_CHANGE_PACKAGE_NAME);
                    // Stops at the first match, so each broadcast reconnects at most once.
                    // Example: a list of another app and then the current package gives a single
                    // reconnect of the current package.
                    for (String changePackage : changePackageList) {
                        // 只处理当前包名的变化
                        if (changePackage != null && changePackage.equals(mCurrentPackage)) {
                            DraleRiaLog.i(TAG, "MEDIA_CONTROLLER_CHANGE, do packageName: " + changePackage);
                            updateMediaClientController(changePackage);
                            break;
                        }
                    }
                    break;
                case MEDIA_CARD_CHANGE:
                    String packageName = IntentWrapperUtils.getStringExtra(intent, KEY_PACKAGE_NAME);
                    // The filter array is read from resources on each broadcast; a listed package
                    // is logged and never reaches the listener.
                    ArrayList<String> filter = new ArrayList<>(Arrays.asList(
                            CarApplication.getAppContext().getResources().getStringArray(R.array.mobile_media_filter)));
                    if (filter.contains(packageName)) {
                        DraleRiaLog.i(TAG, "MEDIA_CARD_CHANGE, filter name: " + packageName);
                        break;
                    }
                    if (mChangeListener != null) {
                        DraleRiaLog.i(TAG, "MEDIA_CARD_CHANGE, do packageName: " + packageName);
                        mChangeListener.onCardChange(packageName);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
