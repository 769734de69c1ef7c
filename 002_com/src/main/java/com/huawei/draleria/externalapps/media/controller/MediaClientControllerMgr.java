/*
 * Keeps one IMediaClientControl per media app package, built from active MediaControllers that
 * pass permission checks, and tracks which one has focus. checkAndAddMediaController and
 * updateMediaControllers register or refresh controllers. The first then makes one attempt at a
 * continue card: it prefers a playing app, then the saved or default app, which it starts and then
 * polls for its controller. The continueScene flag limits that attempt to one until release or
 * resetContinueScene sets it again. stopMediaPlay, pauseOtherMedia and release pause, stop or tear
 * down controllers.
 */
package com.huawei.draleria.externalapps.media.controller;

import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.mediasearch.MediaSearchManager;
import app.music.MediaUtils;
import app.router.ExternalUtils;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.externalapps.media.ICallMediaListener;
import com.huawei.draleria.externalapps.media.client.MediaClientCardMgr;
import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;

import proxy.VoiceCapabilityProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

/**
 * 媒体控制器
 */
public class MediaClientControllerMgr {
    private static final String TAG = ":MediaControlMgr ";
    /**
     * Upper bound on the attempt count in delayFindAndCreateCard. With 500 ms between tries,
     * polling gives up after the twelfth failed lookup, about 5.5 s after the first one.
     */
    private static final int CHECK_MAX_FIND_COUNT = 12;
    private static MediaClientControllerMgr instance;
    /**
     * Guards focusController inside getFocusController, isFocus, setFocus and release.
     */
    private static final Object FOCUS_LOCK = new Object();
    /**
     * Held around the lookup in getController and around building and storing a new entry in
     * addOrUpdateController; other map operations rely on ConcurrentHashMap alone.
     */
    private static final Object CONTROLLERS_LOCK = new Object();
    private IMediaClientControl focusController;
    /**
     * Keyed by package name, so a package that registers again replaces or updates its entry
     * instead of adding a second one.
     */
    private Map<String, IMediaClientControl> controllers = new ConcurrentHashMap<>(128);
    private List<PlayStatusChangeListener> playStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * True while a continue card may still be attempted; createContinueCard clears it on its first
     * decisive pass, and release or resetContinueScene set it back to true.
     */
    private AtomicBoolean continueScene = new AtomicBoolean(true);

    /**
     * 播放状态变更监听
     */
    public interface PlayStatusChangeListener {
        /**
         * 播放状态发生变化时回调
         *
         * @param isPlaying 是否在播放
         * @param name      包名
         */
        void onChangePlayStatus(boolean isPlaying, String name);
    }

    private MediaClientControllerMgr() {

    }

    /**
     * Shaped as a Map.forEach BiConsumer so release can pass it as a method reference; the package
     * name is ignored.
     */
    private static void destroyController(String packageName, IMediaClientControl controller) {
        controller.destroy();
    }

    /**
     * Same BiConsumer shape for resetAllControllers; the package name is ignored.
     */
    private static void resetController(String packageName, IMediaClientControl controller) {
        controller.reset();
    }

    /**
     * Called from setFocus, only when the focused package is a known car media app, so that app
     * becomes the car's default media app.
     */
    private static void setDefaultApp(AppInfo appInfo) {
        CarDefaultAppManager.getInstance().setDefaultApp(appInfo);
    }

    /**
     * Pauses one registry entry only when it has a package name and a controller, is not the
     * excluded package, and reports STATE_PLAYING. For example, with exclude "a" and both "a" and
     * "b" playing, only "b" is paused.
     */
    private static void pauseMediaIfNotExcluded(String excludePkgName, String playingPkgName,
                                                IMediaClientControl controller) {
        if (playingPkgName == null) {
            return;
        }

        if (controller == null) {
            return;
        }

        if (playingPkgName.equals(excludePkgName)) {
            return;
        }

        if (controller.getPlaybackState() == null) {
            return;
        }

        if (controller.getPlaybackState().getState() != PlaybackState.STATE_PLAYING) {
            return;
        }

        DraleRiaLog.debug(TAG, "pauseAllMedia, name: " + playingPkgName);
        controller.pauseMedia();
    }

    /**
     * Reads the state from the wrapped MediaController; a null state counts as not playing.
     */
    private static boolean isPlaying(MediaControllerEx controller) {
        return controller.getMediaController().getPlaybackState() != null
                && controller.getMediaController().getPlaybackState().getState() == PlaybackState.STATE_PLAYING;
    }

    /**
     * Starts the app for the package. Once the start reports success, polling for its controller
     * begins at attempt 1; a failed start is only logged.
     */
    private void resetContinueCard(String pkgName) {
        DraleRiaLog.debug(TAG, "createContinueCard call media start");
        MediaUtils.startCallMediaSimple(pkgName, new ICallMediaListener() {
            @Override
            public void onCallMediaFail(int reason, String msg) {
                DraleRiaLog.warn(TAG, "call media start failed");
            }

            @Override
            public void onCallMediaSuc() {
                delayFindAndCreateCard(pkgName, 1);
            }
        }, false);
    }

    /**
     * Past the first two checks, every path clears continueScene before returning, so later calls
     * return early until it is set again. The order of choice is: an existing card, then any
     * playing controller, then the saved media package, which is replaced by the default media app
     * when empty or when it has no launcher activity.
     */
    private void createContinueCard() {
        if (!this.continueScene.get()) {
            DraleRiaLog.debug(TAG, "createContinueCard, is not continue scene");
            return;
        }

        if (MediaClientCardMgr.getInstance().isCardCreated()) {
            DraleRiaLog.debug(TAG, "createContinueCard, the card has been created");
            this.continueScene.set(false);
            return;
        }

        // A playing app wins over the saved package, and creating its card is reported as a
        // pending app click.
        Optional<MediaControlCallback> playingController = findPlayingController();
        if (playingController.isPresent()) {
            this.continueScene.set(false);
            playingController.get().createCard(true);
            ReportHelperForApps.reportPendingAppClick(playingController.get().getPackageName(), 1);
            return;
        }

        String lastUsePkgName = CarDefaultAppManager.getInstance().getSavedMediaPackage(true);
        AppInfo defaultApp = CarDefaultAppManager.getInstance().getDefaultMediaApp();

        // When defaultApp is null, lastUsePkgName keeps its saved value even if it is empty or not
        // launchable.
        if (TextUtils.isEmpty(lastUsePkgName) || !CommonUtil.hasLauncherActivityExists(lastUsePkgName)) {
            if (defaultApp != null) {
                lastUsePkgName = defaultApp.getPackageName();
            }
            DraleRiaLog.debug(TAG, "no last use music, packageName = " + lastUsePkgName);
        }

        // Cleared before the remaining branches, so any later call stops at the first check even
        // while the start-and-poll path below is still running.
        this.continueScene.set(false);
        // For a whitelisted package the card is made for the default media app, or for
        // CommonUtil.getMusicPkgName() when there is no default, not for lastUsePkgName itself.
        if (HagBlockWhiteManager.getInstance().isInWhiteList(lastUsePkgName)) {
            DraleRiaLog.debug(TAG, "createContinueCard, isSpecialApp");
            String pkgName = defaultApp == null
                    ? CommonUtil.getMusicPkgName() : defaultApp.getPackageName();
            MediaClientCardMgr.getInstance().createCardFor(pkgName);
            return;
        }

        // If a controller is already registered for the package, it creates the card directly and
        // no app start is needed.
        if (findAndCreateCard(lastUsePkgName)) {
            DraleRiaLog.debug(TAG, "findPackageNameAndCreateCard before call media start");
            return;
        }

        // Otherwise a card is created for the package at once, then the app is started and its
        // controller is polled for.
        MediaClientCardMgr.getInstance().createCardFor(lastUsePkgName);
        resetContinueCard(lastUsePkgName);
    }

    /**
     * Pre-increments, so a failed try at count 3 schedules the next try at count 4.
     */
    private void retryFind(int count, String packageName) {
        DraleRiaLog.debug(TAG, "delay count: " + count);
        delayFindAndCreateCard(packageName, ++count);
    }

    /**
     * Tries at once; on failure it reposts itself on the background handler every 500 ms until a
     * try succeeds or count reaches CHECK_MAX_FIND_COUNT. Starting from 1, tries run at counts 1
     * through 12.
     */
    private void delayFindAndCreateCard(String pkgName, int count) {
        if (findAndCreateCard(pkgName)) {
            DraleRiaLog.debug(TAG, "delayFind success, count: " + count);
            return;
        }
        if (count >= CHECK_MAX_FIND_COUNT) {
            DraleRiaLog.debug(TAG, "delayFind failed, count: " + count);
            return;
        }
        TaskExecutor.getInstance().getBackgroundHandler()
                .postDelayed(() -> retryFind(count, pkgName), 500L);
    }

    /**
     * Returns true only when a MediaControlCallback is registered for the package and its
     * createCard(true) returns true. A missing entry, an empty name or another IMediaClientControl
     * type gives false.
     */
    private boolean findAndCreateCard(String pkgName) {
        IMediaClientControl result = getInstance().getController(pkgName).orElse(null);
        if (result instanceof MediaControlCallback) {
            DraleRiaLog.debug(TAG, "findAndCreateCard success: " + pkgName);
            return ((MediaControlCallback) result).createCard(true);
        } else {
            return false;
        }
    }

    /**
     * Returns the first MediaControlCallback in STATE_PLAYING in the map's iteration order.
     * ConcurrentHashMap does not follow insertion order, so when several apps play, which one is
     * returned is not fixed.
     */
    private Optional<MediaControlCallback> findPlayingController() {
        for (IMediaClientControl control : this.controllers.values()) {
            if (!(control instanceof MediaControlCallback)) {
                continue;
            }
            PlaybackState playbackState = control.getPlaybackState();
            if (playbackState == null) {
                continue;
            }
            if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                DraleRiaLog.debug(TAG, "findPlayingController success, packageName: " + control.getPackageName());
                return Optional.of((MediaControlCallback) control);
            }
        }
        return Optional.empty();
    }

    /**
     * 单例模式
     * @return 当前实例
     */
    public static synchronized MediaClientControllerMgr getInstance() {
        // Runs under the class lock, so concurrent first calls share one instance.
        if (instance == null) {
            instance = new MediaClientControllerMgr();
        }

        return instance;
    }

    /**
     * 是否是媒体卡
     * @param packageName 包名
     * @param appInfoList 应用列表
     * @return true-是，false-否
     */
    private boolean isMediaCard(String packageName, List<AppInfo> appInfoList) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "isMediaCard, packageName is empty!");
            return false;
        }

        // The strict media card permission is checked before any list membership, so an app in the
        // list without it still gets false.
        if (!ThirdAppAuthMgr.getInstance().isPermittedStrict(packageName,
                null, ThirdPermissionEnum.MEDIA_CARD_PERMISSION)) {
            DraleRiaLog.warn(TAG, "isMediaCard, no hms permisson!" + packageName);
            return false;
        }

        // An empty list falls back to the car media app lookup; otherwise the package must match
        // an entry's package name exactly.
        if (CommonUtil.isCollectionEmpty(appInfoList)) {
            return CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(packageName).isPresent();
        }

        for (AppInfo appInfo : appInfoList) {
            if (packageName.equals(appInfo.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for a plugin package that has no controller registered yet. A plugin's session runs
     * in this app, so its package is the one that the session's extras name.
     */
    private boolean isPluginMedia(MediaController mediaController) {
        String packageName = new MediaControllerEx(mediaController).getPackageName();
        return PluginManager.getInstance().isPluginExist(packageName)
                && !getInstance().getController(packageName).isPresent();
    }

    /**
     * 增加播放状态变更监听
     * @param listener 媒体播放状态变更
     */
    public void addListener(PlayStatusChangeListener listener) {
        // Null and already added listeners are ignored, so each listener is called at most once
        // per notification.
        if (listener == null) {
            return;
        }

        if (playStatusListeners.contains(listener)) {
            return;
        }

        playStatusListeners.add(listener);

        // 有些是后加入监听，此时需要主动发送播放状态
        IMediaClientControl controller = this.focusController;
        // A listener added late gets an immediate true callback only when the focused controller
        // is in STATE_PLAYING; nothing is sent when focus is missing or paused.
        if (controller == null) {
            return;
        }

        MediaController mediaController = controller.getMediaController();
        if (mediaController == null) {
            return;
        }

        PlaybackState playbackState = mediaController.getPlaybackState();
        if (playbackState == null) {
            return;
        }

        if (playbackState.getState() != PlaybackState.STATE_PLAYING) {
            return;
        }

        String packageName = mediaController.getPackageName();
        if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
            listener.onChangePlayStatus(true, packageName);
        }
    }

    /**
     * 移除播放状态变更监听
     * @param listener 媒体播放状态变更
     */
    public void removeListener(PlayStatusChangeListener listener) {
        if (listener == null) {
            return;
        }

        if (!playStatusListeners.contains(listener)) {
            return;
        }

        playStatusListeners.remove(listener);
    }

    /**
     * 通知播放是否播放状态
     * @param isPlaying 播放状态
     * @param name 包名
     */
    public void notifyPlayStatusChanged(boolean isPlaying, String name) {
        // Iterates a copy-on-write snapshot, so listeners added or removed during a callback do
        // not disturb this loop.
        for (PlayStatusChangeListener listener : playStatusListeners) {
            listener.onChangePlayStatus(isPlaying, name);
        }
    }

    /**
     * 获取当前焦点媒体控制
     * @return 控制器
     */
    public IMediaClientControl getFocusController() {
        synchronized (FOCUS_LOCK) {
            return focusController;
        }
    }

    /**
     * 是否为当前焦点控制器
     * @param controller 包名
     * @return true-是，false-否
     */
    public boolean isFocus(String controller) {
        // The parameter is a package name, compared with the focused controller's getPackageName;
        // when there is no focus the result is false.
        if (TextUtils.isEmpty(controller)) {
            DraleRiaLog.warn(TAG, "isFocus, packageName is empty!");
            return false;
        }

        synchronized (FOCUS_LOCK) {
            if (focusController == null) {
                return false;
            }

            return controller.equals(focusController.getPackageName());
        }
    }

    /**
     * 获取当前控制
     * @param packageName 包名
     * @return 当前控制器信息
     */
    public Optional<IMediaClientControl> getController(String packageName) {
        // Both an empty name and an empty registry give an empty Optional; otherwise the result is
        // a plain get by package name.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "getSpecController, packageName is empty!");
            return Optional.empty();
        }

        synchronized (CONTROLLERS_LOCK) {
            if (controllers == null) {
                DraleRiaLog.warn(TAG, "getSpecController, mMediaClientControllers is null");
                return Optional.empty();
            }

            if (controllers.size() == 0) {
                DraleRiaLog.warn(TAG, "getSpecController, controllers is empty!");
                return Optional.empty();
            }

            return Optional.ofNullable(controllers.get(packageName));
        }
    }

    /**
     * 设置当前焦点控制器
     * @param controller 控制类
     */
    public void setFocus(IMediaClientControl controller) {
        // Null is ignored and focus is left unchanged. The default-app update runs after
        // FOCUS_LOCK is released.
        if (controller == null) {
            DraleRiaLog.warn(TAG, "setFocus, mediaClientController is null!");
            return;
        }

        synchronized (FOCUS_LOCK) {
            focusController = controller;
            DraleRiaLog.debug(TAG, "setFocus, focused controller:" + focusController.getPackageName());
        }

        CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(controller.getPackageName())
                .ifPresent(MediaClientControllerMgr::setDefaultApp);
    }

    /**
     * 清除影音播放
     */
    public void release() {
        // Clears focus first, then destroys every controller and empties the registry. It also
        // sets continueScene again so the next checkAndAddMediaController may show a continue
        // card.
        DraleRiaLog.debug(TAG, "detory");

        // remove focus
        synchronized (FOCUS_LOCK) {
            focusController = null;
        }

        controllers.forEach(MediaClientControllerMgr::destroyController);
        controllers.clear();
        this.continueScene.set(true);
    }

    /**
     * 停止所有的影音播放
     */
    public void stopMediaPlay() {
        // 查找是否有播放中的影音
        List<MediaControllerEx> mediaControllerExs = MediaUtils.getMediaControllerList();

        if (CommonUtil.isCollectionEmpty(mediaControllerExs)) {
            DraleRiaLog.warn(TAG, "controllers are empty");
            return;
        }

        // Only the first playing session found gets the pause; the mute flag is read once before,
        // so media is unmuted afterwards only when this method muted it.
        Optional<MediaControllerEx> playingController = mediaControllerExs.stream()
                .filter(MediaClientControllerMgr::isPlaying).findFirst();
        if (playingController.isPresent()) {
            VoiceCapabilityProxy voiceCapabilityProxy = VoiceCapabilityProxy.getInstance();
            boolean isMute = AudioFocusManager.getInstance().isVolumeZero();
            if (!isMute) {
                voiceCapabilityProxy.setMuteMedia();
            }
            MediaControllerEx playingControl = playingController.get();
            DraleRiaLog.warn(TAG, "stop media play!, name: " + playingControl.getPackageName());
            // The pause goes out as an ACTION_DOWN followed by an ACTION_UP KEYCODE_MEDIA_PAUSE
            // event, the pair a media button press produces.
            playingControl.getMediaController().dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_PAUSE));
            playingControl.getMediaController().dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_PAUSE));
            if (!isMute) {
                voiceCapabilityProxy.setUnMuteDirectly(2000L);
            }
        } else {
            DraleRiaLog.debug(TAG, "no media app is playing!");
        }

        // 向所有媒体应用发送强制停止
        for (MediaControllerEx controllerEx : mediaControllerExs) {
            // Runs whether or not anything was playing, and includes the session that was just
            // paused.
            if (controllerEx != null) {
                controllerEx.getMediaController().getTransportControls().sendCustomAction(
                        "draleria.media.action.FORCE_STOP", new Bundle());
            }
        }
    }

    /**
     * 活动发送变更
     * @param mediaControllers 媒体控制列表
     * @param appInfoList 第三方应用列表
     */
    public void checkAndAddMediaController(List<MediaController> mediaControllers, List<AppInfo> appInfoList) {
        DraleRiaLog.debug(TAG, "checkAndAddMediaController,check mediacontroller");
        // An empty app list ends the call with no card attempt, while an empty controller list
        // below still goes on to createContinueCard.
        if (CommonUtil.isCollectionEmpty(appInfoList)) {
            DraleRiaLog.warn(TAG, "empty appInfos");
            return;
        }

        if (CommonUtil.isCollectionEmpty(mediaControllers)) {
            DraleRiaLog.warn(TAG, "empty media controllers");
            createContinueCard();
            return;
        }

        for (MediaController item : mediaControllers) {
            if (item == null) {
                continue;
            }

            MediaControllerEx controllerEx = new MediaControllerEx(item);
            // Only packages that pass isMediaCard are registered. The continue card step runs
            // after the loop, so it sees every controller added here.
            if (isMediaCard(controllerEx.getPackageName(), appInfoList)) {
                // create mediaClientController
                addOrUpdateController(controllerEx);
            }
        }

        createContinueCard();
    }

    /**
     * 重置所有状态
     */
    public void resetAllControllers() {
        // Calls reset on each controller but keeps them all registered and leaves focus and
        // continueScene as they are.
        DraleRiaLog.debug(TAG, "reset");
        controllers.forEach(MediaClientControllerMgr::resetController);
    }

    /**
     * 更新活动的媒体控制器
     *
     * @param mediaControllers 多媒体播放列表类
     */
    public void updateMediaControllers(List<MediaController> mediaControllers) {
        if (CommonUtil.isCollectionEmpty(mediaControllers)) {
            DraleRiaLog.warn(TAG, "empty media controller");
            return;
        }

        // Collects the controllers that were registered so they can be broadcast together once the
        // loop ends.
        List<MediaController> matchedController = new ArrayList<>(10);
        for (MediaController controller : mediaControllers) {
            // Because && binds tighter than ||, a controller is skipped when it is null or when it
            // fails all three tests: lenient permission, supported media package and unregistered
            // plugin media. Passing any one test is enough, and isPluginMedia runs only after the
            // first two fail.
            if (controller == null || !ThirdAppAuthMgr.getInstance().isPermittedLenient(
                    controller.getPackageName(), null, ThirdPermissionEnum.MEDIA_CARD_PERMISSION)
                    && !ExternalUtils.isSupportedMediaPackage(controller.getPackageName())
                    && !isPluginMedia(controller)) {
                continue;
            }
            addOrUpdateController(new MediaControllerEx(controller));
            matchedController.add(controller);
        }

        // No broadcast is sent when nothing matched.
        if (matchedController.isEmpty()) {
            return;
        }

        ExternalUtils.sendActiveSessionsBroadcast(matchedController);
    }

    /**
     * 暂停除指定包名外所有正在播放的媒体
     * @param packageName 当前播放音源包名
     */
    public void pauseOtherMedia(String packageName) {
        // Walks the registry rather than the system session list, so only registered apps can be
        // paused here.
        controllers.forEach((pkgName, controller) -> pauseMediaIfNotExcluded(packageName, pkgName, controller));
    }

    /**
     * A new MediaControlCallback is built and stored when there is no entry, or when the stored
     * entry wraps this same MediaController instance. Otherwise the stored entry stays and
     * receives the new wrapper through updateMediaController. Media search is told the session is
     * ready only for a newly built entry that reports isUseForMediaActivity.
     */
    private void addOrUpdateController(MediaControllerEx controllerEx) {
        String packageName = controllerEx.getPackageName();
        IMediaClientControl controlCallback = controllers.get(packageName);
        if (controlCallback == null
                || controlCallback.getMediaController() == controllerEx.getMediaController()) {
            synchronized (CONTROLLERS_LOCK) {
                controlCallback = new MediaControlCallback(controllerEx);
                controllers.put(packageName, controlCallback);
                if (controlCallback.isUseForMediaActivity()) {
                    MediaSearchManager.getInstance().mediaSessionInitFinish(packageName);
                }
            }
        } else {
            controlCallback.updateMediaController(controllerEx);
        }
    }

    /**
     * 创建媒体卡片显示在手机上
     */
    public void createMobileContinueCard() {
        // Uses the same playing-controller search as the continue card but only broadcasts the
        // package; it does nothing when no registered app is playing.
        Optional<MediaControlCallback> mediaControlCallback = findPlayingController();
        if (!mediaControlCallback.isPresent()) {
            DraleRiaLog.warn(TAG, "createMobileContinueCard, no playing controller");
            return;
        }
        String pkgName = mediaControlCallback.get().getPackageName();
        DraleRiaLog.debug(TAG, "createMobileContinueCard, pkgName: " + pkgName);
        ExternalUtils.sendMediaCardChangeBroadcast(pkgName);
    }

    public void removeController(IMediaClientControl controller) {
        // Removes by package name and does not call destroy on the removed entry.
        if (controller == null || TextUtils.isEmpty(controller.getPackageName())) {
            DraleRiaLog.warn(TAG, "removeController, mediaClientControl is null!");
            return;
        }

        controllers.remove(controller.getPackageName());
    }

    /**
     * Allows one more continue card attempt without touching registered controllers or focus.
     */
    public void resetContinueScene() {
        DraleRiaLog.debug(TAG, "resetContinueScene");
        this.continueScene.set(true);
    }

    /**
     * 是否为hicar专版媒体app
     * @param bundle 扩展类
     * @return true-是，false-否
     */
    public boolean isForDraleria(Bundle bundle) {
        // The flag counts when it is set on the extras themselves or inside the nested UI_STYLE
        // bundle; either true value is enough.
        Bundle uiTemplateBundle = BundleUtils2.getBundle(
                bundle, "draleria.media.bundle.UI_STYLE");
        return BundleUtils2.getBoolean(
                bundle, "draleria.media.bundle.FOR_DRALERIA", false)
                || BundleUtils2.getBoolean(
                uiTemplateBundle, "draleria.media.bundle.FOR_DRALERIA", false);
    }

    /**
     * 非hicar专版app
     * @param bundle 扩展参数
     * @return true-不是，false-是
     */
    public boolean isNotForDraleria(Bundle bundle) {
        // A missing key reads as false, so a bundle without either flag makes both isForDraleria and
        // isNotForDraleria return false.
        return BundleUtils2.getBoolean(bundle, "draleria.media.bundle.NOT_FOR_DRALERIA", false);
    }
}
