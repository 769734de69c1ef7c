/*
 * Static helpers for a media card. They read title, artist, album and lyrics from MediaMetadata,
 * falling back to its MediaDescription, estimate the live playback position, choose a default
 * active media session, build request Bundles with fixed keys, and size the loading footer views.
 * The launch handshake begins in startCallMedia. It posts a 15-second timeout on the background
 * handler and sends a start request through the plugin channel or the third-party callback
 * channel. On a zero result code it polls waitForMediaSession every 500 ms. Success and failure
 * both go through the notify helpers, which cancel the pending timeout runnable when a listener
 * was given and always drop the package's permission runnable held by MediaActivityManager.
 */
package app.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Outline;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.externalapps.media.ExternalMediaConstant;
import com.huawei.draleria.externalapps.media.ICallMediaListener;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.media.client.MediaClientCardMgr;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.layout.PatternLayoutCalculator;
import app.layout.ScreenCalculators;
import app.mobile.MobileCommonManager;
import app.router.ExternalUtils;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import mobile.app.MobileAppUtils;
import mode.ModeSwitchContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import com.huawei.hicar.common.CommonUtil;

/**
 * 媒体通用工具类
 **/
public class MediaUtils {

    /**
     * Prefix passed with every log call in this class so its lines can be filtered together.
     */
    private static final String TAG = ":MediaCommon ";
    /**
     * -2 equals ViewGroup.LayoutParams.WRAP_CONTENT; it is used as the loading row width in
     * adjustFooterLayout.
     */
    private static final int DEFAULT_WIDTH = -2;

    /**
     * 发送查询支付消息
     *
     * @param pkgName 包名
     * @param mediaId 音频 id
     * @param extras  额外信息
     */
    public static void checkPayment(String pkgName, String mediaId, Bundle extras,
                                    IMediaClient client, Runnable thirdTask) {
        // Both ids are required. On a failed check thirdTask is never registered, so it will not
        // run for this request.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(mediaId)) {
            DraleRiaLog.warn(TAG, "doCheckPayment, pkgName or mediaId is null");
            return;
        }
        if (client == null) {
            DraleRiaLog.warn(TAG, "doCheckPayment, media client is null");
            return;
        }
        // A fresh UUID ties the later payment reply to thirdTask. The task is stored under this id
        // in the package's status cache model before the request is sent, so a reply that arrives
        // at once can still find it.
        String requestId = UUID.randomUUID().toString();
        StatusCacheManager.getInstance().getStatusCacheModel(pkgName).addCheckPaymentRunnable(requestId, thirdTask);
        Bundle bundle = new Bundle();
        bundle.putString("draleria.media.bundle.REQUEST_ID", requestId);
        bundle.putString("draleria.media.bundle.MEDIA_ID", mediaId);
        bundle.putBundle("draleria.media.bundle.EXTRAS", extras);
        client.checkPayment(bundle);
    }

    /**
     * 获取媒体专辑信息
     *
     * @param metadata 媒体源数据
     * @return 专辑名称
     */
    public static String getAlbum(MediaMetadata metadata) {
        // The custom album key wins whenever it is present. If it is present but holds null, the
        // result is "" and the description is not consulted.
        if (metadata != null && metadata.containsKey("draleria.media.metadata.ALBUM")) {
            String album = metadata.getString("draleria.media.metadata.ALBUM");
            return album == null ? "" : album;
        } else if (metadata != null && metadata.getDescription() != null) {
            if (metadata.getDescription().getDescription() == null) {
                DraleRiaLog.warn(TAG, "the album from remote is null");
                return "";
            }
            // Fallback: the album is read from the description's description field, converted with
            // toString.
            return metadata.getDescription().getDescription().toString();
        } else {
            DraleRiaLog.warn(TAG, "getAlbum, mediaMetadata is null!");
            return "";
        }
    }

    /**
     * 获取媒体 app 名称
     *
     * @param pkgName 包名
     * @return app 名称
     */
    public static String getAppLabel(String pkgName) {
        // If no media activity can be resolved for the package, the generic music app name string
        // is returned.
        ResolveInfo resolveInfo = getMediaActivity(pkgName).orElse(null);
        if (resolveInfo == null) {
            return VoiceStringUtil.getString(R.string.app_name_music);
        }
        LauncherAppsCompat appsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // An empty activity label also falls back to the generic music app name; the label is
        // fetched a second time when it is non-empty.
        return TextUtils.isEmpty(appsCompat.getActivityLabel(resolveInfo)) ? VoiceStringUtil.getString(
            R.string.app_name_music) : appsCompat.getActivityLabel(resolveInfo);
    }

    /**
     * 获取歌手或者作者
     *
     * @param metadata 媒体源数据
     * @return 歌手或者作者
     */
    public static String getAuthor(MediaMetadata metadata) {
        // Same precedence as getAlbum: the custom artist key first, and a null value there gives
        // "" with no fallback.
        if (metadata != null && metadata.containsKey("draleria.media.metadata.ARTIST")) {
            String artist = metadata.getString("draleria.media.metadata.ARTIST");
            return artist == null ? "" : artist;
        } else if (metadata != null && metadata.getDescription() != null) {
            if (metadata.getDescription().getSubtitle() == null) {
                DraleRiaLog.warn(TAG, "the sub title from remote is null");
                return "";
            }
            // Fallback: the artist is taken from the description subtitle.
            return metadata.getDescription().getSubtitle().toString();
        } else {
            DraleRiaLog.warn(TAG, "getAuther, mediaMetadata is null!");
            return "";
        }
    }

    /**
     * 获取当前进度
     *
     * @param state 媒体状态
     * @return 当前进度
     */
    public static int getCurrentPosition(PlaybackState state) {
        if (state == null) {
            DraleRiaLog.warn(TAG, "getCurrentPosition, playback state is null!");
            return 0;
        }
        // Position as reported at the session's last update, in milliseconds.
        long currentPosition = state.getPosition();
        // Only a playing session is extrapolated; a paused or buffering state returns the stored
        // position unchanged.
        if (state.getState() == PlaybackState.STATE_PLAYING) {
            // Elapsed time since the last update, scaled by speed. Example: position 30000,
            // updated 2000 ms ago, speed 1.5 gives 30000 + 3000 = 33000. The delta and the result
            // are both narrowed to int.
            int timeDelta = (int) (SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime());
            currentPosition = (long) (currentPosition + timeDelta * state.getPlaybackSpeed());
        }
        return (int) currentPosition;
    }

    /**
     * 获取默认的媒体控制器
     *
     * @return 默认媒体控制器
     */
    public static Optional<MediaControllerEx> getDefaultMediaController() {
        DraleRiaLog.info(TAG, "get default media controller");
        // The list is in the order returned by MediaSessionManager.getActiveSessions, and the
        // first match below wins.
        List<MediaControllerEx> exList = getMediaControllerList();
        if (CommonUtil.isCollectionEmpty(exList)) {
            return Optional.empty();
        }
        MediaControllerEx currentController = null;
        // In phone-alone mode the first session that currently has metadata is chosen; every other
        // mode uses the car-mode rule.
        if (ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            currentController = exList.stream().filter(MediaUtils::hasMetadata).findFirst().orElse(null);
        } else {
            // 车机模式
            currentController = getDefaultControllerInCarMode(exList).orElse(null);
        }
        return Optional.ofNullable(currentController);
    }

    private static Optional<MediaControllerEx> getDefaultControllerInCarMode(List<MediaControllerEx> exList) {
        // The car-mode rule prefers the session whose package matches the package shown on the
        // current media card.
        String currentCardPkgName = MediaClientCardMgr.getInstance().getCurrentPackage();
        if (!TextUtils.isEmpty(currentCardPkgName)) {
            for (MediaControllerEx controller : exList) {
                // Null entries are skipped; the first controller with an equal package name is
                // returned.
                if (controller != null && TextUtils.equals(controller.getPackageName(), currentCardPkgName)) {
                    return Optional.of(controller);
                }
            }
        }
        // Also reached when a card package exists but no session matches it. In that case the
        // first session whose app is a known car media app or a supported media package is used,
        // or empty.
        DraleRiaLog.info(TAG, "getDefaultControllerInCarMode: currentCardPkgName is empty");
        return exList.stream().filter(MediaUtils::isSupportedController).findFirst();
    }

    /**
     * 获取媒体歌词
     *
     * @param metadata 媒体源数据
     * @return 歌词
     */
    public static String getLyrics(MediaMetadata metadata) {
        if (metadata == null) {
            DraleRiaLog.warn(TAG, "getLyrics, mMediaMetadata is null!");
            return "";
        }
        // A missing or empty lyrics entry both give "".
        if (TextUtils.isEmpty(metadata.getString("draleria.media.metadata.LYRICS"))) {
            return "";
        }
        return metadata.getString("draleria.media.metadata.LYRICS");
    }

    /**
     * Shared lookup behind the three isSupport checks; an empty package yields empty, which those
     * checks treat as unsupported.
     */
    private static Optional<AppInfo> getAppSearchInfo(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "isSupportSearchTypeSong, pkgName is null");
            return Optional.empty();
        }
        // Outside phone-alone mode the app info comes from the car default app manager; in
        // phone-alone mode it comes from MobileAppUtils.
        return ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE ? CarDefaultAppManager
            .getInstance().getCarMediaInfoByPackageName(pkgName) : MobileAppUtils.getMediaApp(pkgName);
    }

    /**
     * 获取媒体应用组件
     *
     * @param pkgName 包名
     * @return app 组件
     */
    public static Optional<ResolveInfo> getMediaActivity(String pkgName) {
        // An empty package yields empty, which makes getAppLabel use the generic name.
        if (TextUtils.isEmpty(pkgName)) {
            return Optional.empty();
        }
        LauncherAppsCompat appsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        ResolveInfo resolveInfo = null;
        // Supported media packages and plugin packages resolve through their ordinary launcher
        // activity.
        if (ExternalUtils.isSupportedMediaPackage(pkgName) || PluginManager.getInstance().isPluginExist(pkgName)) {
            resolveInfo = appsCompat.getLauncherActivity(pkgName);
        } else {
            // Other packages try the car media activity first, then the template car media
            // activity.
            resolveInfo = appsCompat.getCarMediaActivity(pkgName);
            if (resolveInfo == null) {
                resolveInfo = appsCompat.getTemplateCarMediaActivity(pkgName);
            }
        }
        return Optional.ofNullable(resolveInfo);
    }

    /**
     * 获取媒体控制器列表
     *
     * @return 媒体控制器列表
     */
    public static List<MediaControllerEx> getMediaControllerList() {
        // A missing or unexpected service object yields an empty list rather than null.
        Object object = CarApplication.getAppContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (!(object instanceof MediaSessionManager)) {
            DraleRiaLog.warn(TAG, "getMediaControllerList failed");
            return Collections.emptyList();
        }
        MediaSessionManager sessionManager = (MediaSessionManager) object;
        // getActiveSessions is keyed by a notification listener component built in this app's
        // context; the platform checks session access against it.
        ComponentName notifyComponentName = new ComponentName(CarApplication.getAppContext(),
            NotificationListenerService.class);
        // An empty or null session list returns the shared immutable empty list.
        List<MediaController> controllers = sessionManager.getActiveSessions(notifyComponentName);
        if (CommonUtil.isCollectionEmpty(controllers)) {
            DraleRiaLog.warn(TAG, "controllers are empty");
            return Collections.emptyList();
        }
        // Each platform controller is wrapped in order, so list order matches the session
        // manager's order.
        List<MediaControllerEx> exList = new ArrayList<>(controllers.size());
        for (MediaController controller : controllers) {
            exList.add(new MediaControllerEx(controller));
        }
        return exList;
    }

    /**
     * 获取第二位
     *
     * @param value 数据
     * @return 对应的第二位的数据
     */
    public static String getSecondSegment(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Exactly two parts return the second. For example "a&b" gives "b", "a&b&c" returns the
        // input unchanged, and "a&" splits to one part (trailing empties are dropped) and is
        // returned unchanged.
        String contents[] = value.split("&");
        if (contents.length == 2) {
            return contents[1];
        }
        return value;
    }

    /**
     * 获取媒体标题
     *
     * @param metadata 媒体源数据
     * @return 标题
     */
    public static String getTitle2(MediaMetadata metadata) {
        // Same precedence as getAlbum: the custom title key first, then the description title.
        if (metadata != null && metadata.containsKey("draleria.media.metadata.TITLE")) {
            String title = metadata.getString("draleria.media.metadata.TITLE");
            return title == null ? "" : title;
        } else if (metadata != null && metadata.getDescription() != null) {
            if (metadata.getDescription().getTitle() == null) {
                DraleRiaLog.warn(TAG, "the title from remote is null");
                return "";
            }
            return metadata.getDescription().getTitle().toString();
        } else {
            DraleRiaLog.warn(TAG, "getTitle, mediaMetadata is null!");
            return "";
        }
    }

    /**
     * 初始化加载参数
     *
     * @param loading     加载进度条
     * @param loadingText 加载文本
     */
    public static void initLoadingParams(View loading, TextView loadingText) {
        // Both views are required; with either null nothing is resized.
        if (loading == null || loadingText == null) {
            DraleRiaLog.warn(TAG, "initLoadingParams, params is null");
            return;
        }
        // 设置加载进度的大小
        if (loading.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            // Sizing applies only when the view sits in a LinearLayout; other parent types keep
            // their current params.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) loading.getLayoutParams();
            // Square progress indicator sized to the home calculator's icon size, with the screen
            // offset as start margin.
            layout.width = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
            layout.height = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
            layout.setMargins(ScreenCalculators.getInstance().getOffset(), 0, 0, 0);
            loading.setLayoutParams(layout);
        }
        // 设置加载文本的大小
        if (loadingText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) loadingText.getLayoutParams();
            // The text wraps its content; its width is capped separately by setMaxWidth below.
            layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.setMargins(ScreenCalculators.getInstance().getOffset(), 0, 0, 0);
            loadingText.setLayoutParams(layout);
        }
        // Caps text width at the calculator's suggested width so long messages wrap instead of
        // overflowing.
        loadingText.setMaxWidth(ScreenCalculators.getInstance().getSuggestWidth());
        // 设置文本字体大小
        float fontSize = loadingText.getResources().getDimension(R.dimen.media_no_content_text_size)
                * ScreenCalculators.getInstance().getScale();
        // The font size is the dimension resource scaled by the screen scale, set in pixels so no
        // further density scaling is applied.
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * No null checks are made: the inflated layout must contain all four ids or a
     * NullPointerException follows.
     */
    private static void adjustFooterLayout(View loadingView) {
        PatternLayoutCalculator calculate = ScreenCalculators.getInstance().getPatternCalculator();
        FrameLayout layout = loadingView.findViewById(R.id.loading_layout_parent);
        // The label width is reused as top and bottom padding of the footer container.
        layout.setPadding(0, calculate.getLabelWidth(), 0, calculate.getLabelWidth());
        LinearLayout loadingLayout = loadingView.findViewById(R.id.ll_loading_view);
        ViewGroup.LayoutParams loadingLayoutParams = loadingLayout.getLayoutParams();
        // The row wraps its width and takes the label height.
        loadingLayoutParams.width = DEFAULT_WIDTH;
        loadingLayoutParams.height = calculate.getLabelHeight();
        loadingLayout.setLayoutParams(loadingLayoutParams);
        View playIcon = loadingView.findViewById(R.id.iv_play_loading);
        ViewGroup.LayoutParams playIconParams = playIcon.getLayoutParams();
        // Square play icon whose side equals the label height.
        playIconParams.width = calculate.getLabelHeight();
        playIconParams.height = calculate.getLabelHeight();
        playIcon.setLayoutParams(playIconParams);
        TextView textView = loadingView.findViewById(R.id.tv_loading);
        // Start margin and text size are set only when the text sits in a LinearLayout.
        if (textView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams loadingTextParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            loadingTextParams.setMarginStart(calculate.getLabelSpacing());
            textView.setLayoutParams(loadingTextParams);
            // The label offset value is used as the text size in pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculate.getLabelOffset());
        }
    }

    /**
     * 是否为支持版本
     *
     * @return 是否支持
     */
    public static boolean isVersionSupported() {
        // Looks up the default music package for the current mode; no entry means unsupported.
        Optional<AppInfo> appInfoOptional = CarDefaultAppManager.getInstance().getMediaInfoByPackageName(
            CommonUtil.getMusicPkgName(), ModeSwitchContext.getInstance().getCurrentModeName());
        if (!appInfoOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "app info empty");
            return false;
        }
        String currentVersion = appInfoOptional.get().getVersionName();
        DraleRiaLog.info(TAG, "version is " + currentVersion);
        // An empty version name is treated as unsupported before any comparison.
        if (TextUtils.isEmpty(currentVersion)) {
            return false;
        }
        final String upgradeVersion = "12.11.7.0";
        // The fixed threshold goes first and the installed version second; true whenever
        // compareVersions returns zero or a positive value.
        int ret = CommonWrapperUtil.compareVersions(upgradeVersion, currentVersion);
        return ret >= 0;
    }

    /**
     * 判断媒体数据是否为空
     *
     * @param mediaClient 媒体客户端
     * @return 判断结果
     */
    public static boolean isMediaDataNull(IMediaClient mediaClient) {
        // A null client reports false, meaning "not empty", so callers do not show an empty state
        // for it.
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "isMediaDataIsNull, the media client is null");
            return false;
        }
        // Empty only when the playing queue is empty and the current item has no media id. Both
        // getters must return non-null values.
        return mediaClient.getPlayingQueue().isEmpty() && TextUtils.isEmpty(mediaClient.getMediaItemData().getMediaId2());
    }

    /**
     * 是否支持搜索歌曲
     *
     * @param pkgName 包名
     * @return 是否支持
     */
    public static boolean isSupportSearchTypeSong(String pkgName) {
        Optional<AppInfo> appInfo = getAppSearchInfo(pkgName);
        return appInfo.isPresent() && appInfo.get().isSupportSearchTypeSong();
    }

    /**
     * 是否支持声音采集
     *
     * @param pkgName 包名
     * @return 支持相应
     */
    public static boolean isVoiceCollectSupported(String pkgName) {
        // The default music package is judged by its version instead of its app info flag.
        if (TextUtils.equals(CommonUtil.getMusicPkgName(), pkgName)) {
            return isVersionSupported();
        }
        Optional<AppInfo> appInfo = getAppSearchInfo(pkgName);
        // For other packages the voice collection flag in the app info decides.
        return appInfo.isPresent() && appInfo.get().isSupportVoiceCollect();
    }

    /**
     * 是否为语音搜索
     *
     * @param pkgName 包名
     * @return 是否为语音搜索
     */
    public static boolean isVoiceSearchSupported(String pkgName) {
        Optional<AppInfo> appInfo = getAppSearchInfo(pkgName);
        // Absent app info, for example an empty package name, counts as unsupported.
        return appInfo.isPresent() && appInfo.get().isSupportVoiceSearch();
    }

    /**
     * 更新加载的可视性
     *
     * @param showList    显示列表
     * @param loadingView 加载视图
     * @return 可视性
     */
    public static boolean updateFooterVisibility(List<MediaQueueItem> showList, Optional<View> loadingView) {
        // A null Optional is handled the same as an empty one.
        if (loadingView == null || !loadingView.isPresent()) {
            return false;
        }
        // The footer is hidden only when there is nothing to show. A non-empty list leaves it
        // untouched and returns false, so true means "footer was hidden".
        if (showList == null || showList.size() == 0) {
            setFooterViewVisibility(loadingView.get(), false);
            return true;
        }
        return false;
    }

    private static void onMediaSessionInitResult(ICallMediaListener listener, String packageName, Runnable runnable,
        Bundle result) {
        DraleRiaLog.info(TAG, "initMediaControl, accept!");
        // A missing result key defaults to -1, and any non-zero code fails at once with that code.
        int resultCode = BundleUtils2.getInt(result, "result", -1);
        if (resultCode != 0) {
            DraleRiaLog.warn(TAG, "initMediaControl failed!");
            notifyCallMediaFail(listener, resultCode, "init mediaSession failed", packageName, runnable);
            return;
        }
        // Polling starts at count 1; see waitForMediaSession for the limit.
        int initialCount = 1;
        waitForMediaSession(packageName, initialCount, resultCode, listener, runnable);
    }

    private static void retryInitMediaControl(int count, String packageName, int resultCode, ICallMediaListener listener,
        Runnable runnable) {
        DraleRiaLog.info(TAG, "delay count: " + count);
        // Each retry passes count + 1, so the attempt counter grows by one per 500 ms delay.
        waitForMediaSession(packageName, count + 1, resultCode, listener, runnable);
    }

    private static void runDelayedJobTask(String packageName, JobTaskData jobTaskData) {
        // The reply from the plugin call is passed to the job's consumer.
        PluginManager.getInstance().callPluginApp(packageName,
            result -> dispatchDelayedJobResult(jobTaskData, result));
    }

    private static void sendMessageToThirdApp(String packageName, Bundle extras, JobTaskData jobTaskData,
        boolean isRemoteVoice) {
        DraleRiaLog.info(TAG, "sendMessageToThirdApp isRemoteVoice " + isRemoteVoice);
        // The caller's bundle is changed in place. It is forwarded only on the non-plugin path
        // below.
        extras.putBoolean("IS_VOICE_REMOTE", isRemoteVoice);
        if (PluginManager.getInstance().isPluginExist(packageName)) {
            final long delayTime = 1000;
            // Outside car mode, one hard-coded package has its plugin call posted on the main
            // handler after 1000 ms. Other plugins are called right away.
            if (!MobileCommonManager.isCarModeActive() && TextUtils.equals("com.tencent.qqmusic", packageName)) {
                TaskExecutor.getInstance().getMainHandler().postDelayed(() ->
                    runDelayedJobTask(packageName, jobTaskData), delayTime);
            } else {
                PluginManager.getInstance().callPluginApp(packageName,
                    result -> dispatchPluginJobResult(jobTaskData, result));
            }
        } else {
            // Non-plugin apps get the bundle as a media event through the third-party callback,
            // gated by the media card permission.
            ThirdAppControllerUtil.callBack(packageName, extras, "DraleRiaMediaEvent", jobTaskData,
                ThirdPermissionEnum.MEDIA_CARD_PERMISSION);
        }
    }

    /**
     * 设置加载文本布局的父布局的可视性
     *
     * @param loadingView 加载文本布局
     * @param isVisible   可视性
     */
    public static void setFooterViewVisibility(View loadingView, boolean isVisible) {
        // The first child of the group is toggled, not the footer itself, so the footer keeps its
        // place in the list.
        if (!(loadingView instanceof ViewGroup)) {
            DraleRiaLog.warn(TAG, "setFooterViewVisibility, item view not view group");
            return;
        }
        ViewGroup itemViewGroup = (ViewGroup) loadingView;
        if (itemViewGroup.getChildCount() <= 0) {
            DraleRiaLog.warn(TAG, "setFooterViewVisibility, item view not has child");
            return;
        }
        View layout = itemViewGroup.getChildAt(0);
        if (layout == null) {
            DraleRiaLog.warn(TAG, "setFooterViewVisibility, child view is null");
            return;
        }
        if (isVisible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden child takes no space.
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置历史列表焦点
     *
     * @param delay        延长
     * @param isLastPage   是否为最后页
     * @param historyView  历史列表视图
     * @param historyItems 历史条目
     */
    public static void setRecyclerViewFocus(long delay, boolean isLastPage, View historyView,
        List<MediaQueueItem> historyItems) {
        if (historyView == null) {
            DraleRiaLog.warn(TAG, "setRecyclerViewFocus, param is null");
            return;
        }
        // The method returns here whenever isLastPage is true; focus is set only for other pages.
        if (isLastPage) {
            DraleRiaLog.warn(TAG, "setViewFocus, it is not last page");
            return;
        }
        if (historyItems == null || historyItems.isEmpty()) {
            return;
        }
        // The knob focus moves to the history view after the given delay.
        CarKnobUtils.setViewFocus(historyView, delay);
    }

    private static void notifyCallMediaFail(ICallMediaListener listener, int errCode, String description,
        String packageName, Runnable runnable) {
        // The pending timeout runnable is cancelled only when a listener exists, so a null
        // listener leaves it posted.
        if (listener != null) {
            if (runnable != null) {
                TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(runnable);
            }
            listener.onCallMediaFail(errCode, description);
        }
        // The package's permission runnable is removed on every failure, even without a listener.
        MediaActivityManager.getInstance().removeRunnable(packageName);
    }

    /**
     * Mirrors notifyCallMediaFail: cancel the timeout and report when a listener exists, and
     * always remove the permission runnable.
     */
    private static void notifyCallMediaSuccess(ICallMediaListener listener, String packageName, Runnable runnable) {
        if (listener != null) {
            if (runnable != null) {
                TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(runnable);
            }
            listener.onCallMediaSuc();
        }
        MediaActivityManager.getInstance().removeRunnable(packageName);
    }

    /**
     * 唤起媒体 Activity
     *
     * @param packageName       媒体 Activity 包名
     * @param listener          回调
     * @param isNeedSetRunnable 是否设置执行
     * @param isLaunchMusic     是否启动媒体
     */
    public static void startCallMedia(String packageName, ICallMediaListener listener, boolean isNeedSetRunnable,
        boolean isLaunchMusic) {
        DraleRiaLog.info(TAG, "init start!");
        // An empty package fails at once with code 0, before any timeout is posted or any message
        // is sent.
        if (TextUtils.isEmpty(packageName)) {
            notifyCallMediaFail(listener, 0, "packageName can't null", packageName, null);
            return;
        }
        DraleRiaLog.info(TAG, "initMediaControl,call app start!, packageName: " + packageName + " isNeedSetRunnable: "
            + isNeedSetRunnable);
        // 15s后mediaSession仍未初始化则回调失败
        Runnable timeRunnable = () -> onInitTimeout(listener, packageName);
        // 15000 ms is both the overall timeout and the job task's time limit.
        int initMediaSessionDelayTime = 15000;
        // The timeout is posted before the request is sent. A reply handled in time cancels it
        // through the notify helpers; otherwise onInitTimeout reports code 10020.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(timeRunnable, initMediaSessionDelayTime);

        Bundle startBundle = new Bundle();
        startBundle.putString("MediaAction", "CallMediaStart");
        // The start bundle carries the intent the app can use to ask for the media permission.
        startBundle.putParcelable("permissionIntent", createPermissionIntent(packageName));
        // The job's consumer receives the app's reply and hands it to onMediaSessionInitResult
        // together with the timeout runnable so it can be cancelled.
        JobTaskData jobTaskData = new JobTaskData(initMediaSessionDelayTime,
            result -> onMediaSessionInitResult(listener, packageName, timeRunnable, result),
            null);
        sendMessageToThirdApp(packageName, startBundle, jobTaskData, isLaunchMusic);
        // Marked only after the request has been sent; it has no effect when no controller exists
        // yet for the package.
        setCallMediaStartFlag(packageName);
        if (isNeedSetRunnable) {
            // Registers a failure path keyed by package. When MediaActivityManager runs it, the
            // call fails with code 100 and the timeout is cancelled.
            MediaActivityManager.getInstance().addPermissionRunnable(packageName,
                () -> onInitFailed(listener, packageName, timeRunnable));
        }
    }

    private static void setCallMediaStartFlag(String packageName) {
        Optional<IMediaClientControl> controller = MediaClientControllerMgr.getInstance().getController(packageName);
        // Sets the flag once; a missing controller or one already flagged is left as is.
        if (!controller.isPresent() || controller.get().isCallMediaStart()) {
            return;
        }
        controller.get().setCallMediaStart(true);
    }

    /**
     * 根据外部传入的radius裁减图片，提前需要设置宽高
     *
     * @param targetView 要裁剪的视图
     * @param radius 半径
     */
    public static void clipViewRadius(View targetView, int radius) {
        if (targetView == null) {
            DraleRiaLog.warn(TAG, "clipViewRadius, view is null");
            return;
        }
        // A radius of 0 is accepted and clips to a plain rectangle; only negative values are
        // rejected.
        if (radius < 0) {
            DraleRiaLog.warn(TAG, "clipViewRadius, invalid radius");
            return;
        }
        targetView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view == null || outline == null) {
                    return;
                }
                // The bounds come from the view's size each time the outline is queried, so later
                // size changes are followed.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline only shapes the shadow and the content is not clipped.
        targetView.setClipToOutline(true);
    }

    private static boolean isMediaAppSupported(String packageName) {
        // True for packages known to the car default app manager or listed as supported media
        // packages.
        Optional<AppInfo> appInfo = CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(packageName);
        return appInfo.isPresent() || ExternalUtils.isSupportedMediaPackage(packageName);
    }

    /**
     * 格式化时间
     *
     * @param time 毫秒
     * @return 格式化的时间
     */
    public static String formatTime(long time) {
        int secondsPerMinute = 60;
        int minutesPerHour = 60;

        final long maxIntervalTime = 24 * 60 * 60 * 1000;
        // Non-positive times and times of 24 hours or more both show "00:00".
        if (time <= 0 || time >= maxIntervalTime) {
            return "00:00";
        }
        // Example: 3725000 ms gives 3725 s, 5 s left over and 62 min, so 2 min and 1 h, shown as
        // "1:02:05". 65000 ms gives "01:05".
        long totalSecond = time / 1000;
        long remainingSecond = (totalSecond % secondsPerMinute);
        long totalMinute = totalSecond / secondsPerMinute;
        long remainingMinute = (totalMinute % minutesPerHour);
        long remainingHour = totalMinute / minutesPerHour;
        StringBuilder stringBuilder = new StringBuilder();
        // Formatting uses the default locale, so digits follow the device locale.
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        // Hours appear only when non-zero and are not zero-padded, while minutes and seconds
        // always take two digits.
        if (remainingHour > 0) {
            return formatter.format("%d:%02d:%02d", remainingHour,
                remainingMinute, remainingSecond).toString();
        } else {
            return formatter.format("%02d:%02d", remainingMinute,
                remainingSecond).toString();
        }
    }

    /**
     * 创建播放模式的bundle
     *
     * @param playMode 播放模式
     * @return bundle
     */
    public static Bundle createPlayModeBundle(ExternalMediaConstant.MediaPlayMode playMode) {
        Bundle bundle = new Bundle();
        // A null mode yields an empty bundle rather than null, so callers can always send the
        // result.
        if (playMode == null) {
            return bundle;
        }
        bundle.putInt("draleria.media.bundle.PLAY_MODE", playMode.getValue());

        return bundle;
    }

    /**
     * 创建请求播放模式的bundle
     *
     * @param requestId 请求id
     * @param playMode 播放模式
     * @return bundle
     */
    public static Bundle createRequestPlayModeBundle(String requestId, ExternalMediaConstant.MediaPlayMode playMode) {
        Bundle bundle = new Bundle();
        // Both the request id and the mode are required; if either is missing the bundle stays
        // empty.
        if (TextUtils.isEmpty(requestId) || playMode == null) {
            return bundle;
        }

        bundle.putString("draleria.media.bundle.REQUEST_ID", requestId);
        bundle.putInt("draleria.media.bundle.PLAY_MODE", playMode.getValue());

        return bundle;
    }

    /**
     * 创建播放速率的bundle
     *
     * @param currentRate 媒体播放速率
     * @return bundle
     */
    public static Bundle createRateBundle(String currentRate) {
        Bundle bundle = new Bundle();
        // An empty rate yields an empty bundle; the rate string is stored as given.
        if (TextUtils.isEmpty(currentRate)) {
            return bundle;
        }
        bundle.putString("draleria.media.bundle.RATE_KEY", currentRate);

        return bundle;
    }

    /**
     * 创建媒体id的bundle
     *
     * @param mediaId 媒体id
     * @return bundle
     */
    public static Bundle createMediaIdBundle(String mediaId) {
        Bundle bundle = new Bundle();
        // An empty id yields an empty bundle.
        if (TextUtils.isEmpty(mediaId)) {
            return bundle;
        }

        bundle.putString("draleria.media.bundle.MEDIA_ID", mediaId);

        return bundle;
    }

    /**
     * 设置收藏的bundle
     *
     * @param requestId    请求id
     * @param mediaId 媒体id
     * @param favoriteStr 喜爱字符串
     * @return bundle
     */
    public static Bundle createFavoriteBundle(String requestId, String mediaId, String favoriteStr) {
        Bundle bundle = new Bundle();
        // Only the request id and the favorite state are checked; the media id is stored even when
        // null or empty.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(favoriteStr)) {
            return bundle;
        }

        bundle.putString("draleria.media.bundle.REQUEST_ID", requestId);
        bundle.putString("draleria.media.bundle.MEDIA_ID", mediaId);
        bundle.putString("draleria.media.bundle.FAVORITE_STATE", favoriteStr);

        return bundle;
    }

    /**
     * 创建媒体播放队列的bundle
     *
     * @param parentId 父节点id
     * @param pageIndex 页码
     * @param pageSize 每页数量
     * @param albumName 专辑名称
     * @param extras 额外信息
     * @return bundle
     */
    public static Bundle createQueueBundle(String parentId, int pageIndex, int pageSize, String albumName,
                                           Bundle extras) {
        Bundle bundle = new Bundle();
        // The inputs are normalized: null parent becomes "", and a page index of 0 or below
        // becomes 1 (for example 0 gives 1, 3 stays 3).
        bundle.putString("draleria.media.bundle.PARENT_ID", (parentId == null ? "" : parentId));
        bundle.putInt("draleria.media.bundle.QUEUE_PAGE_INDEX", (pageIndex <= 0 ? 1 : pageIndex));
        // The page size is stored as given, with no range check.
        bundle.putInt("draleria.media.bundle.QUEUE_PAGE_SIZE", pageSize);
        bundle.putString("draleria.media.bundle.QUEUE_ALBUM_NAME", (TextUtils.isEmpty(albumName) ? "" : albumName));
        // Null extras are replaced by an empty bundle so the receiver always finds this key.
        bundle.putBundle("draleria.media.bundle.QUEUE_EXTRA", (extras == null ? new Bundle() : extras));

        return bundle;
    }

    /**
     * 创建权限弹框的
     *
     * @param packageName 包名
     * @return Intent
     */
    public static Intent createPermissionIntent(String packageName) {
        Intent intent = new Intent();
        // The intent targets this app's own package, using the action supplied by
        // MediaActivityManager and a fixed permission category.
        intent.setPackage("com.huawei.draleria");
        intent.putExtra("packageName", packageName);
        intent.setAction(MediaActivityManager.getInstance().getPermissionAction());
        intent.addCategory("com.huawei.draleria.category.Media.Permission");
        // Each intent gets a new request id from MediaActivityManager.
        intent.putExtra("requestId", MediaActivityManager.getInstance().generateRequestId());
        return intent;
    }

    /**
     * 加载并初始化加载视图
     *
     * @param context 上下文
     * @param parent 父视图
     * @return 加载视图
     */
    public static Optional<View> inflateLoadingView(Context context, ViewGroup parent) {
        if (parent == null || context == null) {
            return Optional.empty();
        }
        // attachToRoot is false: the parent only supplies layout params, and the caller adds the
        // view.
        View loadingView = LayoutInflater.from(context).inflate(R.layout.media_loading_item, parent, false);
        if (loadingView == null) {
            return Optional.empty();
        }
        // Sizes the footer parts to the pattern calculator before returning it.
        adjustFooterLayout(loadingView);
        return Optional.of(loadingView);
    }

    private static void waitForMediaSession(String packageName, int count, int resultCode, ICallMediaListener listener,
        Runnable runnable) {
        Optional<IMediaClientControl> optionalController = MediaClientControllerMgr.getInstance()
            .getController(packageName);
        // Success once the package's controller exists and is marked for use by the media
        // activity.
        if (optionalController.isPresent() && optionalController.get().isUseForMediaActivity()) {
            DraleRiaLog.info(TAG, "init mediaSession success");
            notifyCallMediaSuccess(listener, packageName, runnable);
            return;
        }
        int maxDelayCount = 12;
        // With a start count of 1, this allows 12 checks and 11 delays of 500 ms, about 5.5 s,
        // before failing. The result code passed on is the 0 from the successful reply.
        if (count >= maxDelayCount) {
            notifyCallMediaFail(listener, resultCode, "init mediaSession failed when delayed" + packageName,
                packageName, runnable);
            return;
        }
        long DELAY_TIME = 500;
        // The retry runs on the background handler, the same one the timeout was posted on.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> retryInitMediaControl(count, packageName,
            resultCode, listener, runnable), DELAY_TIME);
    }

    private static void onInitTimeout(ICallMediaListener listener, String packageName) {
        // Null is passed as the runnable because this timeout runnable has already fired.
        notifyCallMediaFail(listener, 10020, "init mediaSession time out", packageName, null);
    }

    private static void onInitFailed(ICallMediaListener listener, String packageName, Runnable runnable) {
        // Code 100 marks a failure raised through the permission runnable, and the pending timeout
        // is cancelled.
        notifyCallMediaFail(listener, 100, "init mediaSession failed", packageName, runnable);
    }

    private static boolean hasMetadata(MediaControllerEx item) {
        // Assumes the wrapper always holds a non-null platform controller.
        return item.getMediaController().getMetadata() != null;
    }

    private static boolean isSupportedController(MediaControllerEx item) {
        return isMediaAppSupported(item.getPackageName());
    }

    private static void dispatchDelayedJobResult(JobTaskData jobTaskData, Bundle result) {
        // Hands the delayed plugin reply to the consumer stored in the job task.
        jobTaskData.getConsumer().accept(result);
    }

    private static void dispatchPluginJobResult(JobTaskData jobTaskData, Bundle result) {
        // Hands the immediate plugin reply to the job's consumer in the same way.
        jobTaskData.getConsumer().accept(result);
    }

    /**
     * startCallMedia的简化版，不启动媒体
     *
     * @param packageName 包名
     * @param listener 回调
     * @param isNeedSetRunnable 是否设置执行
     */
    public static void startCallMediaSimple(String packageName, ICallMediaListener listener,
        boolean isNeedSetRunnable) {
        // Passes false for isLaunchMusic, so the IS_VOICE_REMOTE extra is false.
        startCallMedia(packageName, listener, isNeedSetRunnable, false);
    }
}
