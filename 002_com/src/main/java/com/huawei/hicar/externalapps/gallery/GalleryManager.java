/*
 * Manages online car themes as one process-wide instance: it fetches a theme list for the
 * connected car's module, falling back to a landscape or portrait default list, then parses it and
 * reconciles it with theme records kept in a local database. It also downloads theme pictures
 * through Glide into per-mode image paths and shows a full-screen preview overlay. Network
 * callbacks reach the single `queryListener` field through `notifyDownloadResult` and
 * `notifyDownloadSuccess`, so only the most recently started download receives results.
 * `downloadStatus` and two 15-second timeouts, a background task for the list and a Handler
 * message for pictures, decide when late callbacks are ignored. Registered
 * `GalleryDownloadStatusListener` and `PreviewStateChangeListener` objects are told about
 * progress, the theme list, favourites and preview state. The preview ends on a click or key, a
 * ringing call, an assistant animation, or another app reaching the top.
 */
package com.huawei.hicar.externalapps.gallery;

import com.huawei.draleria.externalapps.gallery.GalleryDownloadStatusListener;
import com.huawei.draleria.externalapps.gallery.QueryGalleryConfigInfoListener;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.base.entity.StaticResResInfo;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.externalapps.gallery.bean.GalleryConfigInfo;
import com.huawei.draleria.externalapps.gallery.bean.GalleryEntity;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.theme.CarThemeManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.thread.TaskExecutor;

import app.util3.ComponentUtils2;
import app.util3.FileProtectedUtil;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.LocalFileUtils;

import app.status.ThirdPartyAppStatusManager;

import gallery.GalleryConfigParser;
import gallery.GalleryFileUtils;

import app.gallery.GalleryDbOper;

import proxy.CommonFeatureProxy;
import proxy.FrontEndFeatureProxy;
import proxy.VoiceCapabilityProxy;

import hag.service.ExternalFeatureProxy2;

import app.vallavia.PhoneStateController;

import app.display6.CarDisplayUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.ResponseBody;
import com.huawei.hicar.config.cloud.network.NetworkListener;

/**
 * The phone, top-app and assistant callbacks are registered only while the preview window is
 * shown, and `resetState` removes them. The wallpaper callback is added by
 * `notifyConfigDownloaded` and removed in `release`.
 */
public class GalleryManager implements OnPhoneStateChangedListener, TopAppCallback, WallpaperMgr.WallpaperLoadCallback,
        AlmeDexStateListener {
    private static final String ONLINE_THEME_TAG = "onlineTheme: GalleryManager ";

    /**
     * Delay before `exitPreviewTask` runs. Each trigger removes the pending task and posts it
     * again, so several triggers in quick succession cause only one exit.
     */
    private static final int PREVIEW_EXIT_INTERVAL_MS = 200;

    /**
     * `downloadStatus` holds one of these values for the theme-list download. It moves to LOADING
     * when a download starts and then to SUCCESS or back to FAILED. Once it is SUCCESS,
     * `downloadGalleryConfigByModuleId` skips the network and only notifies listeners.
     */
    private static final int DOWNLOAD_STATE_FAILED = 0;

    private static final int DOWNLOAD_STATE_LOADING = 1;

    private static final int DOWNLOAD_STATE_SUCCESS = 2;

    /**
     * `what` of the picture-timeout message. Its `obj` is the theme id, and `isDownloading` looks
     * that id up.
     */
    private static final int WHAT_DOWNLOAD_TIME_OUT = 1;

    /**
     * Given in seconds and multiplied by 1000L for both timeouts, which gives 15000 ms.
     */
    private static final int TIME_OUT = 15; // s

    /**
     * `landscape` chooses between this default list name and the portrait one when no
     * module-specific list is present.
     */
    private static final String LAND_NAME = "Draleria_onlineTheme_list_land";

    private static final String PORTRAIT_NAME = "Draleria_onlineTheme_list_portrait";

    /**
     * Joined with the device module id to form the module-specific name. The resulting
     * `configFileName` is both the XML base name and the module key for every database query.
     */
    private static final String ONLINE_THEME_LIST_NAME = "Draleria_onlineTheme_list";

    /**
     * Minimum gap between accepted triggers in `isRecentClick`, measured against
     * `SystemClock.elapsedRealtime`.
     */
    private static final int CLICK_TIME_INTERVAL_MS = 500;

    /**
     * Status codes passed to listeners through `sendLoadStatusMessage` and `updateLoadingState`.
     */
    private static final int MSG_LOAD_FAIL = 103;

    private static final int MSG_LOAD_START = 104;

    /**
     * Each database row carries one of these type strings. `loadGalleriesFromDb` files `carThemes`
     * and `favouriteCarThemes` rows into their own lists; a row of any other type becomes
     * `applyThemeInfo`.
     */
    private static final String TYPE_CAR_THEME = "carThemes";

    private static final String TYPE_FAVOURITE_CAR_THEME = "favouriteCarThemes";

    private static final String TYPE_APPLY_CAR_THEME = "applyCarTheme";

    private static final String TYPE_PREVIEW_CAR_THEME = "previewCarTheme";

    /**
     * Suffixes passed to `GalleryFileUtils.getImagePath` to choose the dark, light or thumbnail
     * image file of a theme.
     */
    private static final String MODE_DARK = "";

    private static final String MODE_LIGHT = "_white";

    private static final String MODE_THUMB = "_thumb";

    /**
     * Settings key for the identify string of the active theme. Preview exit and cleanup rewrite
     * it, and `isCurrentTheme` and `isOnlineThemeApplied` read it.
     */
    private static final String HI_CAR_SETTINGS_IDENTIFY_KEY = "IDENTIFY";

    /**
     * One-time migration flag. While it is false, `syncLocalGalleries` drops favourite rows and
     * the stored identify before setting it to true.
     */
    private static final String IS_FULL_IMPORT_KEY = "is_full_import";

    /**
     * Persistent flag set the first time `loadConfigFileLocal` finds the list file.
     * `prepareGalleries` does nothing further until it is set.
     */
    private static final String GALLERY_CONFIG_FILE_KEY = "GalleryConfigFileIsDownloaded";

    /**
     * When true (the default) and the phone is on a mobile network, `syncLocalGalleries` skips the
     * online download.
     */
    private static final String GALLERY_NEED_NOTIFY_MOBILE_NETWORK = "GalleryNeedNotifyMobileNetwork";

    /**
     * `isOnlineThemeApplied` requires this setting to equal `ONLINE_THEME_TYPE_VALUE`.
     */
    private static final String THEME_TYPE = "ThemeType";

    private static final String ONLINE_THEME_TYPE_VALUE = "OnlineThemeType";

    /**
     * Settings keys under which `cleanupOnRelease` stores the car display's density and raw size.
     */
    private static final String DENSITY_DPI_KEY = "CarDisplayDensityDpi";

    private static final String DENSITY_HEIGHT_KEY = "CarDisplayHeight";

    private static final String DENSITY_WIDTH_KEY = "CarDisplayWidth";

    /**
     * Security level given to `LocalFileUtils.createFile` for a new list file.
     */
    private static final String SECLEVEL_S2 = "S2";

    private static final String GALLERY_PACKAGE = "com.huawei.hicar.gallery";

    private static final String GALLERY_MAIN_ACTIVITY = "com.huawei.hicar.externalapps.gallery.ui.GalleryMainActivity";

    /**
     * When one of these activities comes to the top, `setTopActivityApp` does not schedule a
     * preview exit, so opening the gallery page or the voice UI does not close the preview by that
     * route.
     */
    private static final Set<String> ignoredActivities = Stream.of("com.huawei.hicar.voicemodule.ui.VoiceActivity",
            GALLERY_MAIN_ACTIVITY).collect(Collectors.toCollection(HashSet::new));

    /**
     * Copy-on-write lists let `notify*` loops run while listeners are added or removed from other
     * threads or from inside a callback.
     */
    private List<GalleryDownloadStatusListener> downloadStatusListeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile because executor tasks, network callbacks and the timeout task all read and write
     * it.
     */
    private volatile int downloadStatus = DOWNLOAD_STATE_FAILED;

    /**
     * Empty when neither list file exists locally. Every database method returns early in that
     * case.
     */
    private String configFileName;

    /**
     * Reassigned whole each time a list file is parsed, so a reference obtained earlier from
     * `getConfigList` keeps the old contents.
     */
    private List<GalleryConfigInfo> configList = new CopyOnWriteArrayList<>();

    /**
     * Themes whose pictures have been downloaded (`carThemes` rows). `checkNeedDeleteLocalGallery`
     * prunes it against `configList`.
     */
    private List<GalleryConfigInfo> carThemeList = new CopyOnWriteArrayList<>();

    private List<GalleryConfigInfo> favouriteList = new CopyOnWriteArrayList<>();

    /**
     * Mirrors `favouriteList` by id so `isFavorite` and the deletion check can look up a theme
     * without a scan. Every add or remove updates both.
     */
    private Map<String, GalleryConfigInfo> favouriteMap = new ConcurrentHashMap<>();

    /**
     * Set by `createConfigFile` before a list download starts and read by `checkDownloadData` once
     * it finishes, so these two calls must happen in that order.
     */
    private File configFile;

    /**
     * The only receiver of download results. Starting any list or picture download replaces it;
     * the timeouts set it to null so later callbacks are logged and dropped.
     */
    private QueryGalleryConfigInfoListener queryListener;

    private final List<PreviewStateChangeListener> previewListeners = new CopyOnWriteArrayList<>();

    /**
     * The applied theme. `checkNeedDeleteLocalGallery` never deletes its files, and
     * `isCurrentTheme` compares ids with it.
     */
    private GalleryConfigInfo applyThemeInfo = null;

    private WindowManager windowManager;

    private View previewView;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Volatile because it is set on the caller's thread while the window itself is added and
     * removed on the main thread.
     */
    private volatile boolean previewShowing = false;

    /**
     * Read once when the instance is built; `destroyInstance` followed by `getInstance` reads it
     * again.
     */
    private boolean landscape;

    private long lastClickTime = 0;

    private static GalleryManager instance;

    /**
     * Posted on the executor's background handler; ends the preview about 200 ms after a trigger.
     */
    private Runnable exitPreviewTask = () -> {
        exitPreview();
    };

    /**
     * Runs 15 seconds after a list download starts unless a result removes it first. Setting
     * `queryListener` to null makes any late network result be ignored, and `initConfigFileName`
     * falls back to whichever list file already exists locally. Listeners are then told the list
     * step is over, even though it failed.
     */
    private Runnable downloadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            DraleRiaLog.info(ONLINE_THEME_TAG, "down config file timeout");
            downloadStatus = DOWNLOAD_STATE_FAILED;
            queryListener = null;
            initConfigFileName();
            notifyConfigDownloaded();
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first calls `getInstance`.
     */
    private Handler pictureTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Only a timeout message whose `obj` is the id string counts. Removing the message on
            // success or failure means this runs only for a picture download that never answered.
            if ((msg.obj instanceof String) && (msg.what == WHAT_DOWNLOAD_TIME_OUT)) {
                DraleRiaLog.info(ONLINE_THEME_TAG, "down picture timeout");
                // Because `queryListener` is now null, a Glide result arriving after the timeout
                // is not copied or reported.
                queryListener = null;
                notifyLoadStatus(MSG_LOAD_FAIL, (String) msg.obj);
            }
        }
    };

    private GalleryManager() {
        landscape = CarDisplayUtils.isLandscape();
    }


    /**
     * 通知在线主题使用方式改变
     */
    private void notifyApplyTypeChanged() {
        for (GalleryDownloadStatusListener listener : downloadStatusListeners) {
            listener.onGalleryApplyTypeChanged();
        }
    }

    /**
     * 通知喜欢主题更新
     */
    private void notifyFavoritesTypeChanged() {
        for (GalleryDownloadStatusListener listener : downloadStatusListeners) {
            listener.onGalleryFavoritesTypeChanged();
        }
    }

    /**
     * `downloadOnly` yields the file in Glide's disk cache, and the result goes to whatever
     * `queryListener` is current. Returning false from either callback leaves Glide's own handling
     * unchanged.
     */
    private void preloadImage(String url) {
        Glide.with(CarApplication.getAppContext()).downloadOnly()
                .load(url)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File resource, Object model,
                            Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        notifyDownloadSuccess(resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                            Target<File> target, boolean isFirstResource) {
                        notifyDownloadResult(false, "onLoadFailed");
                        return false;
                    }
                }).preload();
    }

    /**
     * Makes the preview cover the whole raw display from the top-left corner, which matches the
     * START|TOP gravity set in `createLayoutParams`. For example, a 1920x720 display gives x=0,
     * y=0, width=1920, height=720. It must run after `createLayoutParams` has filled
     * `layoutParams`.
     */
    private void attachWindowLocationParams() {
        DraleRiaLog.info(ONLINE_THEME_TAG, "attachWindowLocationParams.");
        if (layoutParams == null) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "mParams is null.");
            return;
        }
        int displayWidth = CarDisplayUtils.getRawWidth();
        int displayHeight = CarDisplayUtils.getRawHeight();
        // A zero or negative size leaves the width and height at the LayoutParams defaults.
        if (displayWidth <= 0 || displayHeight <= 0) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "error car display size");
            return;
        }
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = displayWidth;
        layoutParams.height = displayHeight;

    }

    /**
     * 检查配置文件和本地配置文件是否一致
     *
     * @param hashStr hashcode
     */
    private void checkDownloadData(String hashStr) {
        DraleRiaLog.info(ONLINE_THEME_TAG, "check download data.");
        // A file whose hash does not match the integrity sign from the query counts as a failure.
        // The caller then falls back to the default list or, if that was the fallback, ends as
        // FAILED.
        if (!LocalFileUtils.verifyFileHash(hashStr, configFile)) {
            notifyDownloadResult(false, "download file broken.");
            return;
        }
        notifyDownloadResult(true, "");
    }

    /**
     * 统一主题列表和本地主题文件
     */
    private void checkNeedDeleteLocalGallery() {
        // If either list is empty nothing is deleted, so an empty or unparsed server list never
        // removes local themes.
        if (CommonUtil.isCollectionEmpty(carThemeList) || CommonUtil.isCollectionEmpty(configList)) {
            return;
        }

        Map<String, GalleryConfigInfo> favouriteThemeMap = getFavouriteMap();
        // A downloaded theme is deleted only when it is missing from the server list and is
        // neither applied nor a favourite. For example, downloaded {A, B}, server {A} and
        // favourites {B} delete nothing, while downloaded {A, C} and server {A} delete C.
        for (GalleryConfigInfo gallery : carThemeList) {
            boolean needDelete = true;
            for (GalleryConfigInfo eachGalleryConfig : configList) {
                if (TextUtils.equals(gallery.getId(), eachGalleryConfig.getId())) {
                    needDelete = false;
                }
            }
            if (applyThemeInfo != null && TextUtils.equals(applyThemeInfo.getId(), gallery.getId())) {
                needDelete = false;
            }

            if (favouriteThemeMap != null && favouriteThemeMap.containsKey(gallery.getId())) {
                needDelete = false;
            }

            if (needDelete) {
                DraleRiaLog.info(ONLINE_THEME_TAG, "checkNeedDeleteLocalGallery, galleryConfigInfo = " + gallery.getId());
                // File and database deletion run on the executor. `carThemeList` is copy-on-write,
                // so this loop keeps iterating a snapshot while those tasks remove entries.
                TaskExecutor.getInstance().execute(() -> {
                    deleteLocalGallery(gallery);
                });
            }
        }
    }

    /**
     * Releases the instance and drops it, so the next `getInstance` builds a new one with a fresh
     * orientation and timeout handler.
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * 检查查询结果是否可用
     *
     * @param result 查询结果
     */
    private void checkQueryResult(String result) {
        DraleRiaLog.info(ONLINE_THEME_TAG, "start check Query Result.");
        // An empty body or JSON that does not parse into `StaticResResInfo` is reported as a
        // failure to the current `queryListener`.
        if (TextUtils.isEmpty(result)) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "query result is empty.");
            notifyDownloadResult(false, "checkQueryResult : query result is empty.");
            return;
        }

        StaticResResInfo staticResResInfo = GsonWrapperUtils
                .fromJsonString(result, StaticResResInfo.class)
                .orElse(null);
        if (staticResResInfo == null) {
            notifyDownloadResult(false, "checkQueryResult : staticResResInfo is null.");
            return;
        }
        // The query returns only metadata; the resource URL and integrity sign then drive the real
        // file download.
        downloadData(staticResResInfo.getResUrl(), staticResResInfo.getResIntegritySign());
    }

    /**
     * Removes only the first entry with a matching id. Removing inside the for-each is allowed
     * because a CopyOnWriteArrayList iterator walks a snapshot.
     */
    private void removeGalleryFromList(List<GalleryConfigInfo> galleryConfigInfos, String id) {
        if (TextUtils.isEmpty(id) || CommonUtil.isCollectionEmpty(galleryConfigInfos)) {
            return;
        }

        for (GalleryConfigInfo galleryConfigInfo : galleryConfigInfos) {
            if (TextUtils.equals(galleryConfigInfo.getId(), id)) {
                galleryConfigInfos.remove(galleryConfigInfo);
                return;
            }
        }
    }

    /**
     * Reached on the main thread through `hidePreviewWindow`. After the view is removed,
     * `resetState` drops the window references and unregisters the callbacks added with the
     * preview.
     */
    private void removeView() {
        if (windowManager == null || previewView == null) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "removeView, mWindowManager or mView is null");
            return;
        }

        ComponentUtils2.removeViewSafely(windowManager, previewView, true, false);
        resetState();
    }

    /**
     * A failure is reported with cost -1. A success reports the elapsed milliseconds, so a start
     * of 1000 and a current time of 3500 report 2500.
     */
    private void reportDownload(String id, long startTime, boolean isSuccess) {
        long cost = -1L;
        if (isSuccess) {
            cost = System.currentTimeMillis() - startTime;
        }
        BdReporter.reportGalleryDownload(CarApplication.getAppContext(),
                id, cost, isSuccess ? 1 : 0);

    }

    private void resetState() {
        windowManager = null;
        layoutParams = null;
        if (previewView != null) {
            previewView = null;
        }
        // Listeners are notified here even if `hidePreviewWindow` already cleared the flag.
        setPreviewShowing(false);
        PhoneStateController.getInstance().removePhoneStateListener(this);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        VoiceCapabilityProxy.getInstance().unregisterAssistantManagerListener(this);
    }

    /**
     * Called from `release`. If a preview theme path exists for the current device, it drops the
     * preview rows and restores the identify to the applied theme, or to the default theme when
     * none is applied. `configFileName` is still set at this point, so the delete can find its
     * rows. It also stores the display metrics before tearing down the window.
     */
    private void cleanupOnRelease() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (!TextUtils.isEmpty(GalleryFileUtils.getGalleryPath(deviceInfo,
                TYPE_PREVIEW_CAR_THEME))) {
            deleteGalleriesByType(TYPE_PREVIEW_CAR_THEME);
            String identifyApply = GalleryFileUtils.getGalleryPath(deviceInfo,
                    TYPE_APPLY_CAR_THEME);
            if (TextUtils.isEmpty(identifyApply)) {
                identifyApply = CarApplication.getAppContext().getString(R.string.default_car_theme);
            }
            DraleRiaSettings.getInstance().putString(HI_CAR_SETTINGS_IDENTIFY_KEY, identifyApply);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(DENSITY_DPI_KEY, CarDisplayUtils.getCarDisplayDensityDpi());
        contentValues.put(DENSITY_HEIGHT_KEY, CarDisplayUtils.getRawHeight());
        contentValues.put(DENSITY_WIDTH_KEY, CarDisplayUtils.getRawWidth());
        DraleRiaSettings.getInstance().putAll(contentValues);

        // The wallpaper is reloaded only when a preview was on screen, and before the window is
        // hidden.
        if (previewShowing) {
            DraleRiaLog.info(ONLINE_THEME_TAG, "destroyPreviewWindow is preview!");
            WallpaperMgr.getInstance().startLoadWallpaper();
        }
        if (previewShowing) {
            hidePreviewWindow();
        } else {
            resetState();
        }
    }

    /**
     * Only one picture timeout can be pending: scheduling a new one removes the previous one, just
     * as the new download replaces `queryListener`. The delay is 15 × 1000 = 15000 ms.
     */
    private void scheduleDownloadTimeout(String id) {
        Message msg = Message.obtain();
        msg.what = WHAT_DOWNLOAD_TIME_OUT;
        msg.obj = id;
        if (pictureTimeoutHandler != null) {
            pictureTimeoutHandler.removeMessages(WHAT_DOWNLOAD_TIME_OUT);
            pictureTimeoutHandler.sendMessageDelayed(msg, TIME_OUT * 1000L);
        }
    }

    /**
     * 下载配置文件
     *
     * @param configName 文件名
     */
    private void downloadConfigFile(String configName) {
        DraleRiaLog.info(ONLINE_THEME_TAG, "down config file, resName = " + configName);
        // First step of a list download. The entrance-info response carries JSON that
        // `handleConfigResponse` and `checkQueryResult` turn into a URL and hash for
        // `downloadData`. Each failure along the way goes to `queryListener.onFail`.
        FrontEndFeatureProxy.getInstance().queryEntranceInfo(false, configName,
                "", new NetworkListener() {
                    @Override
                    public void onResponse(ResponseBody responseBody) {
                        if (responseBody == null) {
                            notifyDownloadResult(false, "response body is null.");
                            return;
                        }
                        handleConfigResponse(responseBody);
                    }

                    @Override
                    public void onFail(String errmsg) {
                        notifyDownloadResult(false, errmsg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * 下载状态变化
     *
     * @param state 状态
     * @param id    id
     */
    private void notifyLoadStatus(int state, String id) {
        for (GalleryDownloadStatusListener listener : downloadStatusListeners) {
            listener.sendLoadStatusMessage(state, id);
        }
    }

    /**
     * 下载配置文件
     *
     * @param url        下载地址
     * @param hashString hashcode
     */
    private void downloadData(String url, String hashString) {
        DraleRiaLog.info(ONLINE_THEME_TAG, "download data.");
        // An empty resource URL is reported as a failure without any download.
        if (TextUtils.isEmpty(url)) {
            notifyDownloadResult(false, "downloadData : downloadUrl is empty.");
            return;
        }

        // Built the same way as in `initConfigFileName` and `loadConfigFileLocal`, so all three
        // refer to the same XML file.
        String output = GalleryFileUtils.getConfigDir() + configFileName + ".xml";
        File file = new File(output);
        // If the local copy already matches the published hash, success is reported without
        // downloading again.
        if (LocalFileUtils.verifyFileHash(hashString, file)) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "check hash Success!");
            notifyDownloadResult(true, "");
            return;
        }

        ExternalFeatureProxy2.getInstance().downloadFile(CarApplication.getAppContext(), url,
                createConfigFile(output), new NetworkListener() {
                    @Override
                    public void onFail(String errmsg) {
                        notifyDownloadResult(false, errmsg);
                    }

                    @Override
                    public void onFinish() {
                        // The hash is checked only when the transfer finishes, so a partial or
                        // damaged file becomes a failure and not a parsed list.
                        checkDownloadData(hashString);
                    }

                    @Override
                    public void onResponse(ResponseBody responseBody) {
                        // Only logged; the result is judged in `onFinish`.
                        DraleRiaLog.info(ONLINE_THEME_TAG, "on response.");
                    }
                });
    }

    /**
     * Files are chosen in this order: the module-specific list, then the landscape or portrait
     * default, then empty. For example, module id "ABC" is looked up as
     * Draleria_onlineTheme_listABC.xml. An empty result disables all database operations.
     */
    private void initConfigFileName() {
        String filePath = GalleryFileUtils.getConfigDir();
        configFileName =
                ONLINE_THEME_LIST_NAME + CarSessionManager.getInstance().getDeviceModuleId();
        if (LocalFileUtils.isNonEmptyFile(new File(filePath + configFileName + ".xml"))) {
            return;
        }
        configFileName = landscape ? LAND_NAME : PORTRAIT_NAME;
        if (LocalFileUtils.isNonEmptyFile(new File(filePath + configFileName + ".xml"))) {
            return;
        }
        configFileName = "";
    }

    /**
     * Debounced by `isRecentClick`. It opens the gallery page on the car display, then schedules
     * `exitPreviewTask` 200 ms later so the preview overlay closes once the page is up. Without a
     * car display context nothing happens, and no exit is scheduled.
     */
    private void showGalleryActivity() {
        if (isRecentClick()) {
            return;
        }
        Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
        if (!optionalContext.isPresent()) {
            return;
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.hicar", GALLERY_MAIN_ACTIVITY));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AnimManager.getInstance().putAnimExtras(intent, LeashAnimFactory.AnimType.TWO_PAGE_SWITCH, GALLERY_PACKAGE);
        CarDisplayUtils.startActivitySafely(optionalContext.get(), intent);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(exitPreviewTask);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(exitPreviewTask, PREVIEW_EXIT_INTERVAL_MS);
    }

    /**
     * 下载默认主题列表
     */
    private void downloadDefaultConfig() {
        configFileName = landscape ? LAND_NAME : PORTRAIT_NAME;
        queryListener = new QueryGalleryConfigInfoListener() {
            @Override
            public void onFail(String failMessage) {
                DraleRiaLog.info(ONLINE_THEME_TAG, "down default config fail, reason = " + failMessage
                        + " Status = " + downloadStatus);
                // Once the timeout has set FAILED, a late failure is ignored so listeners are not
                // notified twice.
                if (downloadStatus != DOWNLOAD_STATE_LOADING) {
                    return;
                }

                TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(downloadTimeoutTask);
                downloadStatus = DOWNLOAD_STATE_FAILED;
                notifyConfigDownloaded();
            }

            @Override
            public void onSuccess(File file) {
                DraleRiaLog.info(ONLINE_THEME_TAG, "down default gallery config file success, mDownloadStatus = "
                        + downloadStatus);
                if (downloadStatus != DOWNLOAD_STATE_LOADING) {
                    return;
                }
                loadConfigFileLocal();
            }
        };
        // `downloadConfigByListName` reads `configFileName` when it runs on the executor, which is
        // the default name set just above.
        TaskExecutor.getInstance().execute(this::downloadConfigByListName);
    }

    /**
     * Static and does not create the instance, so unregistering after `destroyInstance` does
     * nothing.
     */
    public static synchronized void unregisterPreviewListener(PreviewStateChangeListener listener) {
        if (instance != null) {
            instance.removePreviewListener(listener);
        }
    }

    /**
     * 读本地配置文件
     */
    private void loadConfigFileLocal() {
        String configFilePath = GalleryFileUtils.getConfigDir() + configFileName + ".xml";
        File configFile = new File(configFilePath);
        // A missing file sets FAILED without notifying anyone; the pending list timeout later
        // notifies the listeners.
        if (!configFile.exists()) {
            downloadStatus = DOWNLOAD_STATE_FAILED;
            return;
        }
        // Cancelled only once a file is present, so the timeout cannot overwrite the SUCCESS state
        // set below.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(downloadTimeoutTask);

        if (!isConfigFileDownloaded()) {
            DraleRiaSettings.getInstance().putBoolean(GALLERY_CONFIG_FILE_KEY, true);
        }

        downloadStatus = DOWNLOAD_STATE_SUCCESS;
        FileProtectedUtil.setFileLevelToS2(configFilePath);
        // Parsing and the database reconcile run on the executor, off the network callback thread.
        TaskExecutor.getInstance().execute(() -> {
            onConfigFileReady(configFile);
        });
    }

    private void notifyLoadingState(int state) {
        for (GalleryDownloadStatusListener listener : downloadStatusListeners) {
            listener.updateLoadingState(state);
        }
    }

    /**
     * 下载主题图片
     *
     * @param configInfo 配置信息
     */
    private void downloadPicture(GalleryConfigInfo configInfo) {
        // A null config is ignored: no timeout is scheduled and no status is sent.
        if (configInfo == null) {
            return;
        }
        // The theme and mode are captured now. The picture is saved to the path for the mode
        // active at this moment, while `savePictureFile` checks the mode again when it runs.
        boolean isDark = ThemeConfigManager.getInstance().isDarkMode();
        String picturePath = GalleryFileUtils
                .getImagePath(isDark ? MODE_DARK : MODE_LIGHT,
                        configInfo);
        long startTime = System.currentTimeMillis();
        String downloadId = configInfo.getId();
        queryListener = new QueryGalleryConfigInfoListener() {
            @Override
            public void onFail(String failMessage) {
                DraleRiaLog.info(ONLINE_THEME_TAG, "download picture onFail, reason = " + failMessage);
                if (pictureTimeoutHandler != null) {
                    pictureTimeoutHandler.removeMessages(WHAT_DOWNLOAD_TIME_OUT);
                }
                // Removes any partial file at the target path so `isLocalGallery` does not later
                // treat it as downloaded.
                GalleryFileUtils.deleteFile(picturePath);
                reportDownload(downloadId, startTime, false);
                // No failure status is sent while the server list is empty.
                if (CommonUtil.isCollectionEmpty(configList)) {
                    DraleRiaLog.warn(ONLINE_THEME_TAG, "config file list is null");
                } else {
                    notifyLoadStatus(MSG_LOAD_FAIL, downloadId);
                }
            }

            @Override
            public void onSuccess(File file) {
                DraleRiaLog.info(ONLINE_THEME_TAG, "download picture onSuccess");
                if (pictureTimeoutHandler != null) {
                    pictureTimeoutHandler.removeMessages(WHAT_DOWNLOAD_TIME_OUT);
                }
                savePictureFile(startTime, file, configInfo);
            }
        };
        boolean hasWhitePic = !TextUtils.isEmpty(configInfo.getWhiteUrl());
        // In light mode with a white URL the white picture is fetched first; otherwise the main
        // URL is. Dark mode always starts with the main URL.
        String path = !isDark && hasWhitePic ? configInfo.getWhiteUrl() : configInfo.getUrl();
        preloadImage(path);
        // Arms the 15-second picture timeout, keyed by the theme id, which `isDownloading` looks
        // up.
        scheduleDownloadTimeout(downloadId);
    }

    /**
     * 设置预览状态
     *
     * @param isShow 是否显示
     */
    private void setPreviewShowing(boolean isShow) {
        previewShowing = isShow;
        for (PreviewStateChangeListener listener : previewListeners) {
            listener.onPreviewStateChange(isShow);
        }
    }

    /**
     * Runs from `exitPreviewTask` on the background handler. It hides the window, deletes the
     * preview rows, and puts the identify back to the applied theme path, or to the default theme
     * when none is applied. It then reapplies the theme so the display drops the previewed one.
     */
    private void exitPreview() {
        if (!previewShowing) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "exit preview but not show.");
            return;
        }

        hidePreviewWindow();
        deleteGalleriesByType(TYPE_PREVIEW_CAR_THEME);
        String identify = GalleryFileUtils
                .getGalleryPath(ConnectionManager.getInstance().getCurrentDevice(),
                        TYPE_APPLY_CAR_THEME);
        if (TextUtils.isEmpty(identify)) {
            identify = CarApplication.getAppContext().getString(R.string.default_car_theme);
        }
        DraleRiaSettings.getInstance().putString(HI_CAR_SETTINGS_IDENTIFY_KEY, identify);
        CarThemeManager.getInstance().applyTheme();
    }

    /**
     * 从本地数据库读取主题记录
     * carThemes : 主题列表
     * favouriteCarThemes : 喜欢的主题
     * 其他类型 : 当前应用的主题
     */
    private void loadGalleriesFromDb() {
        if (TextUtils.isEmpty(configFileName)) {
            return;
        }

        List<GalleryEntity> filteredEntities = GalleryDbOper.queryGalleriesByModuleId(configFileName)
                .orElse(null);
        // An empty or missing query result leaves the in-memory lists as they were, because they
        // are cleared only after rows are found.
        if (CommonUtil.isCollectionEmpty(filteredEntities)) {
            return;
        }

        carThemeList.clear();
        favouriteList.clear();
        favouriteMap.clear();
        for (GalleryEntity entity : filteredEntities) {
            String galleryBody = entity.getGalleryData();
            // Rows with an empty body, JSON that does not parse, or an empty type are skipped
            // without stopping the load.
            if (TextUtils.isEmpty(galleryBody)) {
                DraleRiaLog.warn(ONLINE_THEME_TAG, "getAllGalleryEntity gallery body is null");
                continue;
            }
            GalleryConfigInfo galleryConfigInfo = GsonWrapperUtils
                    .fromJsonString(galleryBody, GalleryConfigInfo.class)
                    .orElse(null);
            if (galleryConfigInfo == null) {
                DraleRiaLog.warn(ONLINE_THEME_TAG, "getAllGalleryEntity gallery bean is null");
                continue;
            }

            String type = entity.getGalleryType();
            if (TextUtils.isEmpty(type)) {
                DraleRiaLog.warn(ONLINE_THEME_TAG, "getAllGalleryEntity gallery type is null");
                continue;
            }
            if (TextUtils.equals(TYPE_CAR_THEME, type)) {
                carThemeList.add(galleryConfigInfo);
            } else if (TextUtils.equals(TYPE_FAVOURITE_CAR_THEME, type)) {
                favouriteList.add(galleryConfigInfo);
                favouriteMap.put(galleryConfigInfo.getId(), galleryConfigInfo);
            } else {
                // Any other type, such as `applyCarTheme` or `previewCarTheme`, goes here, so the
                // last such row in query order wins.
                applyThemeInfo = galleryConfigInfo;
            }
        }
    }

    /**
     * Created lazily under the class lock; `destroyInstance` and `unregisterPreviewListener` use
     * the same lock.
     */
    public static synchronized GalleryManager getInstance() {
        if (instance == null) {
            instance = new GalleryManager();
        }
        return instance;
    }

    /**
     * 创建配置文件
     *
     * @param filePath 文件保存路径
     * @return 配置文件
     */
    private File createConfigFile(String filePath) {
        // Sets the shared `configFile` field, and deletes any existing file first so the download
        // writes into an empty one. If creation throws IOException the error is logged and the
        // File is still returned.
        configFile = new File(filePath);
        if (configFile.exists()) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "delete file result : " + configFile.delete());
        }
        try {
            LocalFileUtils.createFile(configFile, SECLEVEL_S2);
        } catch (IOException e) {
            DraleRiaLog.error(ONLINE_THEME_TAG, "getLocationAndDeleteOldFiles : IOException");
        }
        return configFile;
    }

    private void handleConfigResponse(ResponseBody responseBody) {
        try {
            // Reading the body can throw IOException, which is reported as a failure.
            checkQueryResult(responseBody.string());
        } catch (IOException e) {
            notifyDownloadResult(false, "handleResponse io exception.");
        }
    }

    /**
     * 隐藏预览窗口
     */
    private void hidePreviewWindow() {
        // Does nothing when no preview is shown, so repeated exits are harmless.
        if (!previewShowing) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "hide preview window but not show.");
            return;
        }

        // The view is removed on the main thread, while the flag is cleared at once on the calling
        // thread so later calls return early.
        TaskExecutor.runOnMainThread(this::removeView);
        setPreviewShowing(false);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        DraleRiaLog.info(ONLINE_THEME_TAG, "initParams.");
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = HwPCUtilsEx.getTypeLightDraw();
        // 支持旋钮时窗口可获取焦点
        layoutParams.flags = CarKnobUtils.isKnobSupported() ? WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            : WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        LayoutParamsEx layoutParamsEx = new LayoutParamsEx(layoutParams);
        layoutParamsEx.addHwFlags(128);
        return layoutParams;
    }

    /**
     * 删除本地文件和记录
     *
     * @param configInfo 配置信息
     */
    private void deleteLocalGallery(GalleryConfigInfo configInfo) {
        // Deletes the dark, light and thumbnail files, then the theme's `carThemes` row and its
        // `carThemeList` entry.
        GalleryFileUtils.deleteFile(GalleryFileUtils.getImagePath(MODE_DARK, configInfo));
        GalleryFileUtils.deleteFile(GalleryFileUtils.getImagePath(MODE_LIGHT, configInfo));
        GalleryFileUtils.deleteFile(GalleryFileUtils.getImagePath(MODE_THUMB, configInfo));
        removeGalleryByType(TYPE_CAR_THEME, configInfo);
    }

    /**
     * 解析配置文件
     *
     * @param file 配置文件
     */
    private void onConfigFileReady(File file) {
        // The database is loaded first so the applied theme, favourites and downloaded themes are
        // known before the new list is parsed and compared against them.
        loadGalleriesFromDb();
        configList = GalleryConfigParser.readConfig(file);
        checkNeedDeleteLocalGallery();
        notifyConfigDownloaded();
    }

    /**
     * Sync at startup. It first runs the one-time favourites migration, then reloads the local
     * list and database rows when a list file name is set, and starts loading the wallpaper. It
     * then goes online only when a network is present and the mobile-network prompt is not
     * pending.
     */
    public void syncLocalGalleries() {
        boolean isFullImport = DraleRiaSettings.getInstance().getBoolean(IS_FULL_IMPORT_KEY, false);
        if (!isFullImport) {
            deleteGalleriesByType(TYPE_FAVOURITE_CAR_THEME);
            DraleRiaSettings.getInstance().remove(HI_CAR_SETTINGS_IDENTIFY_KEY);
            DraleRiaSettings.getInstance().putBoolean(IS_FULL_IMPORT_KEY, true);
        }

        if (!TextUtils.isEmpty(configFileName)) {
            configList = GalleryConfigParser
                    .readConfig(new File(GalleryFileUtils.getConfigDir() + configFileName + ".xml"));
            loadGalleriesFromDb();
        }

        WallpaperMgr.getInstance().startLoadWallpaper();

        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
            return;
        }

        // With the prompt flag at its default of true, a mobile connection stops the sync before
        // any download.
        if (isMobileNetworkConnected()
                && DraleRiaSettings.getInstance()
                .getBoolean(GALLERY_NEED_NOTIFY_MOBILE_NETWORK, true)) {
            return;
        }

        downloadGalleryConfigByModuleId();
    }

    /**
     * 通知本地主题已加载
     */
    private void notifyLocalGalleryLoaded(String galleryId) {
        for (GalleryDownloadStatusListener listener : downloadStatusListeners) {
            listener.loadLocalGallery(galleryId);
        }
    }

    private void notifyDownloadSuccess(File resource) {
        // Reading the field into a local variable means a timeout setting it to null between the
        // check and the call cannot cause a NullPointerException.
        QueryGalleryConfigInfoListener listener = queryListener;
        if (listener == null) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "notifyPass listener is null.");
            return;
        }
        listener.onSuccess(resource);
    }

    /**
     * 通知下载结果
     *
     * @param isSuccess 是否成功
     * @param result    结果
     */
    private void notifyDownloadResult(boolean isSuccess, String result) {
        QueryGalleryConfigInfoListener listener = queryListener;
        if (listener == null) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "listener is null. result = " + result);
            return;
        }
        if (isSuccess) {
            // Success here has no file; the list flows' `onSuccess` ignores the argument and reads
            // the XML from disk.
            listener.onSuccess(null);
        } else {
            listener.onFail(result);
        }
    }

    private void notifyConfigDownloaded() {
        for (GalleryDownloadStatusListener listener : downloadStatusListeners) {
            listener.onConfigFileDownloadCompleted();
        }
        // Registering here, after each notification, lets `onWallpaperLoadFinish` report
        // apply-type changes once the list is ready.
        WallpaperMgr.getInstance().registerCallback(this);
    }

    private void savePictureFile(long startTime, File file, GalleryConfigInfo configInfo) {
        // The mode is read again here; the image path comes from the current mode, as it did in
        // `downloadPicture`.
        boolean isDark = ThemeConfigManager.getInstance().isDarkMode();
        boolean noWhitePic = TextUtils.isEmpty(configInfo.getWhiteUrl());
        String downloadId = configInfo.getId();
        String path = GalleryFileUtils
                .getImagePath(isDark ? MODE_DARK : MODE_LIGHT, configInfo);
        try {
            // Places the Glide cache file at the mode's image path. The file is marked S2 even
            // when the copy fails, and then deleted.
            boolean isSuccess = LocalFileUtils.copyFile(path, file.getCanonicalPath());
            FileProtectedUtil.setFileLevelToS2(path);
            if (!isSuccess) {
                GalleryFileUtils.deleteFile(path);
                reportDownload(downloadId, startTime, false);
                notifyLoadStatus(MSG_LOAD_FAIL, downloadId);
                return;
            }
            // On success the view is told first, then the download is reported, and the
            // `carThemes` row is saved on the executor.
            notifyLocalGalleryLoaded(downloadId);
            reportDownload(downloadId, startTime, true);
            TaskExecutor.getInstance().execute(() -> saveCarThemeGallery(configInfo));
            if (noWhitePic) {
                DraleRiaLog.info(ONLINE_THEME_TAG, "no need download white");
                return;
            }
            // If the theme has a white picture, the other mode's variant is fetched too. In dark
            // mode the white URL goes to the light path; in light mode the main URL goes to the
            // dark path.
            String urlToDownload = isDark ? configInfo.getWhiteUrl() : configInfo.getUrl();
            downloadPictureFile(urlToDownload,
                    new File(GalleryFileUtils.getImagePath(isDark ? MODE_LIGHT
                            : MODE_DARK, configInfo)));

        } catch (IOException e) {
            DraleRiaLog.error(ONLINE_THEME_TAG, "downloadOnly : IOException");
            reportDownload(downloadId, startTime, false);
            notifyLoadStatus(MSG_LOAD_FAIL, downloadId);
        }
    }

    /**
     * Null and already-registered listeners are ignored, so a listener is notified at most once
     * per event.
     */
    public void addDownloadStatusListener(GalleryDownloadStatusListener listener) {
        if (listener == null) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "listener is null");
            return;
        }
        if (downloadStatusListeners.contains(listener)) {
            return;
        }
        downloadStatusListeners.add(listener);

    }

    public void addPreviewListener(PreviewStateChangeListener listener) {
        if (listener == null || previewListeners.contains(listener)) {
            return;
        }
        previewListeners.add(listener);

    }

    /**
     * 在数据库中删除特定类型所有数据
     *
     * @param type 类型
     */
    public void deleteGalleriesByType(String type) {
        // Scoped to the current module key; an empty type or list name does nothing. Rows are
        // deleted one at a time as returned by the query.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(configFileName)) {
            return;
        }

        List<GalleryEntity> filteredEntities = GalleryDbOper.queryGalleriesByModuleIdAndType(configFileName, type)
                .orElse(null);
        if (filteredEntities == null || filteredEntities.size() == 0) {
            return;
        }
        for (GalleryEntity gallery : filteredEntities) {
            GalleryDbOper.deleteGallery(gallery);
        }
    }

    /**
     * 在数据库中删除特定类型特定主题数据
     *
     * @param type          类型
     * @param galleryConfig 配置信息
     */
    public void removeGalleryByType(String type, GalleryConfigInfo galleryConfig) {
        // Rows store JSON, so each row of the given type is parsed to compare ids, and every row
        // with a matching id is deleted. Rows that cannot be parsed are skipped. Afterwards only
        // the `carThemes` and favourite in-memory collections are updated, and only a favourite
        // change notifies listeners.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(configFileName)
                || galleryConfig == null || TextUtils.isEmpty(galleryConfig.getId())) {
            return;
        }
        String id = galleryConfig.getId();
        Optional<List<GalleryEntity>> optionalEntities = GalleryDbOper.queryGalleriesByModuleIdAndType(configFileName,
                type);
        if (optionalEntities.isPresent()) {
            for (GalleryEntity gallery : optionalEntities.get()) {
                String galleryBody = gallery.getGalleryData();
                if (TextUtils.isEmpty(galleryBody)) {
                    DraleRiaLog.warn(ONLINE_THEME_TAG, "deleteGallery gallery body is null");
                    continue;
                }
                GalleryConfigInfo galleryConfigInfo = GsonWrapperUtils
                        .fromJsonString(galleryBody, GalleryConfigInfo.class)
                        .orElse(null);
                if (galleryConfigInfo == null) {
                    DraleRiaLog.warn(ONLINE_THEME_TAG, "deleteGallery gallery info is null");
                    continue;
                }
                if (TextUtils.equals(id, galleryConfigInfo.getId())) {
                    GalleryDbOper.deleteGallery(gallery);
                }
            }
        }

        switch (type) {
            case TYPE_CAR_THEME:
                removeGalleryFromList(carThemeList, id);
                break;
            case TYPE_FAVOURITE_CAR_THEME:
                removeGalleryFromList(favouriteList, id);
                if (favouriteMap != null && favouriteMap.containsKey(id)) {
                    favouriteMap.remove(id);
                }
                notifyFavoritesTypeChanged();
                break;
            default:
                break;
        }
    }

    public void release() {
        // Resets the download state and drops all collections and the pending result receiver.
        // `configFileName` is kept so `cleanupOnRelease` can still delete preview rows.
        downloadStatus = DOWNLOAD_STATE_FAILED;
        applyThemeInfo = null;
        queryListener = null;
        if (downloadStatusListeners != null) {
            downloadStatusListeners.clear();
        }
        if (carThemeList != null) {
            carThemeList.clear();
        }
        if (favouriteList != null) {
            favouriteList.clear();
        }
        if (favouriteMap != null) {
            favouriteMap.clear();
        }
        if (configList != null) {
            configList.clear();
        }
        Glide.get(CarApplication.getAppContext()).clearMemory();
        // Preview listeners are cleared before `cleanupOnRelease`, so hiding the preview during
        // release does not notify them.
        previewListeners.clear();
        cleanupOnRelease();
        WallpaperMgr.getInstance().unregisterCallback(this);
        if (pictureTimeoutHandler != null) {
            pictureTimeoutHandler.removeCallbacksAndMessages(null);
            // With the handler gone, `isDownloading` returns false and `scheduleDownloadTimeout`
            // does nothing for this instance.
            pictureTimeoutHandler = null;
        }
    }

    /**
     * 存储配置信息
     *
     * @param type        类型
     * @param configInfos 配置信息
     */
    public void saveGallery(String type, GalleryConfigInfo configInfos) {
        // A missing type, config, id or list name rejects the save, so no row is stored without a
        // module key.
        if (TextUtils.isEmpty(type) || configInfos == null || TextUtils.isEmpty(configInfos.getId())
                || TextUtils.isEmpty(configFileName)) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "saveGallery galleryConfigInfo is null");
            return;
        }
        DraleRiaLog.info(ONLINE_THEME_TAG, "saveGallery galleryType: " + type + " id: " + configInfos.getId());

        GalleryEntity gallery = new GalleryEntity(configFileName,
                type,
                GsonWrapperUtils
                        .toJsonString(configInfos)
                        .orElse(null));
        // Every call inserts a new row and then appends to memory without checking ids, so saving
        // the same theme twice gives two entries.
        GalleryDbOper.saveGallery(gallery);
        switch (type) {
            case TYPE_CAR_THEME:
                if (carThemeList != null) {
                    carThemeList.add(configInfos);
                }
                break;
            case TYPE_FAVOURITE_CAR_THEME:
                if (favouriteList != null) {
                    favouriteList.add(configInfos);
                }
                if (favouriteMap != null) {
                    favouriteMap.put(configInfos.getId(), configInfos);
                }
                notifyFavoritesTypeChanged();
                break;
            case TYPE_APPLY_CAR_THEME:
                applyThemeInfo = configInfos;
                break;
            default:
                break;
        }
    }

    /**
     * 更换主题主函数
     */
    public void applyGallery(GalleryConfigInfo configInfo) {
        // A theme already on disk is not downloaded again; `isLocalGallery` has already told
        // listeners it is loaded.
        if (configInfo == null || TextUtils.isEmpty(configInfo.getId()) || isLocalGallery(configInfo)) {
            return;
        }
        String downloadId = configInfo.getId();
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
            // Offline is reported at once as a load failure for that id.
            notifyLoadStatus(MSG_LOAD_FAIL, downloadId);
            return;
        }
        notifyLoadStatus(MSG_LOAD_START, downloadId);
        // The picture download is set up on the executor after listeners have been told it
        // started.
        TaskExecutor.getInstance().execute(() -> downloadSelectedPicture(configInfo));
    }

    /**
     * 显示预览窗口
     */
    public void showPreviewWindow() {
        Optional optionalContext = CarDisplayUtils.getCarDisplayContext();
        // Checks run in order: a car display context, no preview already shown, then a
        // WindowManager. Any failed check leaves no state behind.
        if (!optionalContext.isPresent()) {
            DraleRiaLog.error(ONLINE_THEME_TAG, "display context is null.");
            return;
        }
        if (previewShowing) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "already show.");
            return;
        }
        windowManager = CarDisplayUtils.getWindowManager((Context) optionalContext.get())
                .orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "get WindowManager fail");
            return;
        }
        // The flag is set before the window add is posted to the main thread, so a second call in
        // between returns "already show".
        setPreviewShowing(true);
        previewView = LayoutInflater.from((Context) optionalContext.get()).inflate(R.layout.preview_window, null);
        previewView.setOnClickListener(view -> {
            onPreviewClicked(view);
        });
        previewView.setOnKeyListener((view, keyCode, keyEvent) -> {
            return onPreviewKey(view, keyCode, keyEvent);
        });
        layoutParams = createLayoutParams();
        attachWindowLocationParams();
        // These registrations let a ringing call, an assistant animation or a new top app close
        // the preview; `resetState` undoes them.
        PhoneStateController.getInstance().addPhoneStateListener(this);
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        VoiceCapabilityProxy.getInstance().registerAssistantManagerListener(this);
        TaskExecutor.runOnMainThread(this::addPreviewWindow);
    }

    public void downloadGalleryConfigByModuleId() {
        // When the list is already loaded or there is no network, listeners are told the list step
        // is over without any download.
        if ((downloadStatus == DOWNLOAD_STATE_SUCCESS)
                || (!CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext()))) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "downloadGalleryConfigFileByModuleId is downloaded!");
            notifyConfigDownloaded();
            return;
        }

        // Listeners get the loading-start status even when a download is already running, and then
        // this call returns.
        notifyLoadingState(MSG_LOAD_START);
        if (downloadStatus == DOWNLOAD_STATE_LOADING) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "downloadGalleryConfigFileByModuleId is downloading!");
            return;
        }
        // The list timeout starts here and also covers the fallback to the default list.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(downloadTimeoutTask);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(downloadTimeoutTask, TIME_OUT * 1000L);
        downloadStatus = DOWNLOAD_STATE_LOADING;
        // Always tries the module-specific list first, even if `initConfigFileName` had chosen a
        // different file.
        configFileName = ONLINE_THEME_LIST_NAME + CarSessionManager.getInstance().getDeviceModuleId();
        queryListener = new QueryGalleryConfigInfoListener() {
            @Override
            public void onFail(String failMessage) {
                DraleRiaLog.info(ONLINE_THEME_TAG,
                        "down moduleId config fail, reason = " + failMessage + " Status = " + downloadStatus);
                if (downloadStatus != DOWNLOAD_STATE_LOADING) {
                    return;
                }
                // On failure the default list is tried while still LOADING; results after the
                // timeout are ignored.
                downloadDefaultConfig();
            }

            @Override
            public void onSuccess(File fileConfig) {
                DraleRiaLog.info(ONLINE_THEME_TAG, "down moduleId config success, Status = " + downloadStatus);
                if (downloadStatus != DOWNLOAD_STATE_LOADING) {
                    return;
                }
                loadConfigFileLocal();
            }
        };
        TaskExecutor.getInstance().execute(this::downloadConfigByModuleId);
    }

    public void removeDownloadStatusListener(GalleryDownloadStatusListener listener) {
        if (downloadStatusListeners == null) {
            return;
        }
        downloadStatusListeners.remove(listener);

    }

    /**
     * Fetches the second mode variant of a theme. It does not use `queryListener`, the timeout or
     * any status notification, so a failure is only logged. The target file is created before the
     * copy and removed if the copy fails.
     */
    public void downloadPictureFile(String url, File file) {
        if (TextUtils.isEmpty(url) || file == null) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "downloadOnly url or file is null");
            return;
        }
        Glide.with(CarApplication.getAppContext()).downloadOnly()
                .load(url)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File resource, Object model,
                            Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            LocalFileUtils.createFile(file);
                            String path = file.getCanonicalPath();
                            boolean isSuccess = LocalFileUtils.copyFile(path, resource.getCanonicalPath());
                            FileProtectedUtil.setFileLevelToS2(path);
                            if (!isSuccess) {
                                GalleryFileUtils.deleteFile(path);
                            }
                        } catch (IOException e) {
                            DraleRiaLog.error(ONLINE_THEME_TAG, "downloadOnly : IOException");
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                            Target<File> target, boolean isFirstResource) {
                        DraleRiaLog.info(ONLINE_THEME_TAG, "downloadOnly onLoadFailed");
                        return false;
                    }
                }).preload();
    }

    public void prepareGalleries() {
        // Until a list has been downloaded, this only sets the full-import flag so the later first
        // sync keeps favourites, and returns.
        if (!isConfigFileDownloaded()) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "gallery config file is not downloaded");
            DraleRiaSettings.getInstance().putBoolean(IS_FULL_IMPORT_KEY, true);
            return;
        }

        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // Same preview rollback as in `cleanupOnRelease`, so a preview left over from a previous
        // session does not stay active.
        if (!TextUtils.isEmpty(GalleryFileUtils.getGalleryPath(deviceInfo,
                TYPE_PREVIEW_CAR_THEME))) {
            deleteGalleriesByType(TYPE_PREVIEW_CAR_THEME);
            String identifyApply = GalleryFileUtils.getGalleryPath(deviceInfo,
                    TYPE_APPLY_CAR_THEME);
            if (TextUtils.isEmpty(identifyApply)) {
                identifyApply = CarApplication.getAppContext().getString(R.string.default_car_theme);
            }
            DraleRiaSettings.getInstance().putString(HI_CAR_SETTINGS_IDENTIFY_KEY, identifyApply);
        }

        // Chooses the list file name before the sync reads it on the executor.
        initConfigFileName();
        TaskExecutor.getInstance().execute(this::syncLocalGalleries);
    }

    public boolean isCurrentTheme(String identify) {
        if (TextUtils.isEmpty(identify)) {
            return false;
        }
        // The stored identify defaults to the default theme string when none has been saved.
        String defaultIdentify = DraleRiaSettings.getInstance()
                .getString(HI_CAR_SETTINGS_IDENTIFY_KEY,
                        CarApplication.getAppContext().getString(R.string.default_car_theme));
        // A substring match counts. For example, with "X" stored, "pre_X" is current.
        if (identify.contains(defaultIdentify)) {
            return true;
        }
        // Otherwise the theme is current only when it is the applied theme and the settings show
        // an online theme is applied.
        return !(applyThemeInfo == null || !TextUtils.equals(applyThemeInfo.getId(), identify))
                && isOnlineThemeApplied();
    }

    public boolean isOnlineThemeApplied() {
        String defaultIdentify = DraleRiaSettings.getInstance()
                .getString(HI_CAR_SETTINGS_IDENTIFY_KEY,
                        CarApplication.getAppContext().getString(R.string.default_car_theme));
        String themeType = DraleRiaSettings.getInstance().getString(THEME_TYPE, "");
        // All three must hold: the online theme type, a non-empty identify, and an identify
        // containing "carThemes".
        return ONLINE_THEME_TYPE_VALUE.equals(themeType)
                && !TextUtils.isEmpty(defaultIdentify)
                && defaultIdentify.contains(TYPE_CAR_THEME);

    }

    public boolean isRecentClick() {
        long now = SystemClock.elapsedRealtime();
        // A trigger within 500 ms of the last accepted one is rejected and does not move the
        // window. For example, with a trigger accepted at 10000, one at 10400 is rejected and one
        // at 10600 is accepted and becomes the new reference.
        if (now - lastClickTime <= CLICK_TIME_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public boolean isLocalGallery(GalleryConfigInfo configInfo) {
        if (configInfo == null || TextUtils.isEmpty(configInfo.getId())) {
            return false;
        }
        // Only the file for the current mode counts, so a theme downloaded in dark mode may be
        // downloaded again in light mode.
        String path = GalleryFileUtils.getImagePath(
                ThemeConfigManager.getInstance().isDarkMode() ? MODE_DARK
                        : MODE_LIGHT, configInfo);
        if (!TextUtils.isEmpty(path) && LocalFileUtils.isNonEmptyFile(new File(path))) {
            DraleRiaLog.info(ONLINE_THEME_TAG, "is local gallery");
            // This check also tells listeners the theme is loaded when its file is found.
            notifyLocalGalleryLoaded(configInfo.getId());
            return true;
        }
        return false;
    }

    @Override
    public void onCallRing() {
        DraleRiaLog.info(ONLINE_THEME_TAG, "onCallRing");
        // A ringing call opens the gallery page, and the preview closes 200 ms later.
        showGalleryActivity();
    }

    @Override
    public void onWallpaperLoadFinish(Bitmap bitmap) {
        // Listeners hear of a wallpaper change only when no preview is on screen.
        if (!previewShowing) {
            notifyApplyTypeChanged();
        }
    }

    @Override
    public void setTopActivityApp(String topPkgName, int topTaskId) {
        // An empty package name or a task id of -1 is ignored.
        if (TextUtils.isEmpty(topPkgName) || topTaskId == -1) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "setTopActivityApp invalid params");
            return;
        }

        ActivityManager.RunningTaskInfo info =
                CommonUtil.getTaskInfoOrEmpty(topTaskId).orElse(null);
        // A task that cannot be found or shows an ignored activity leaves the preview open.
        if (info == null || ignoredActivities.contains(info.topActivity.getClassName())) {
            DraleRiaLog.warn(ONLINE_THEME_TAG, "setTopActivityApp ignore.");
            return;
        }
        DraleRiaLog.info(ONLINE_THEME_TAG, "topPackageName = " + topPkgName);
        // Any other top app closes the preview after 200 ms; a newer event restarts that delay.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(exitPreviewTask);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(exitPreviewTask, PREVIEW_EXIT_INTERVAL_MS);
    }

    /**
     * 移除预览状态监听
     *
     * @param listener 监听
     */
    private void removePreviewListener(PreviewStateChangeListener listener) {
        if (listener != null) {
            previewListeners.remove(listener);
        }
    }

    private void downloadSelectedPicture(GalleryConfigInfo configInfo) {
        downloadPicture(configInfo);
    }

    /**
     * Reads `configFileName` when it runs on the executor, not when it was scheduled.
     */
    private void downloadConfigByListName() {
        downloadConfigFile(configFileName);
    }

    private void saveCarThemeGallery(GalleryConfigInfo configInfo) {
        saveGallery(TYPE_CAR_THEME, configInfo);
    }

    private void onPreviewClicked(View view) {
        showGalleryActivity();
    }

    /**
     * Any key opens the gallery page. Returning false lets the event continue to other handlers.
     */
    private boolean onPreviewKey(View view, int keyCode, KeyEvent keyEvent) {
        showGalleryActivity();
        return false;
    }

    @Override
    public void onCallHook() {
    }

    @Override
    public void onHangup() {
    }

    /**
     * Same as `downloadConfigByListName`; the name is the module-specific one set just before it
     * is queued.
     */
    private void downloadConfigByModuleId() {
        downloadConfigFile(configFileName);
    }

    /**
     * 添加预览窗口，添加后在 onPreviewClicked 响应单击事件。
     */
    private void addPreviewWindow() {
        ComponentUtils2.addWindowView(windowManager, previewView, layoutParams);
    }

    /**
     * Returns the live map, so callers see later updates and should not modify it.
     */
    public Map<String, GalleryConfigInfo> getFavouriteMap() {
        return favouriteMap;
    }

    /**
     * Returns the live list, which `saveGallery` and `removeGalleryByType` change in place.
     */
    public List<GalleryConfigInfo> getFavouriteList() {
        return favouriteList;
    }

    /**
     * Returns the current list object; a later parse replaces the field, not its contents.
     */
    public List<GalleryConfigInfo> getConfigList() {
        return configList;
    }

    /**
     * Returns false for an empty id without a lookup.
     */
    public boolean isFavorite(String configId) {
        return !TextUtils.isEmpty(configId) && favouriteMap.containsKey(configId);
    }

    /**
     * Downloaded car themes by id; a fresh map on each call.
     */
    public Map<String, GalleryConfigInfo> getImageStateMap() {
        Map<String, GalleryConfigInfo> imageStateMap = new HashMap<>();
        for (GalleryConfigInfo info : carThemeList) {
            imageStateMap.put(info.getId(), info);
        }
        return imageStateMap;
    }

    /**
     * A picture download is in flight while its timeout, which carries the config id, is pending.
     */
    public boolean isDownloading(GalleryConfigInfo configInfo) {
        return configInfo != null && pictureTimeoutHandler != null
                && pictureTimeoutHandler.hasMessages(WHAT_DOWNLOAD_TIME_OUT, configInfo.getId());
    }

    public boolean isConfigFileDownloaded() {
        return DraleRiaSettings.getInstance()
                .getBoolean(GALLERY_CONFIG_FILE_KEY, false);
    }

    public boolean isMobileNetworkConnected() {
        return CommonFeatureProxy.getInstance().isMobileNetworkConnected(CarApplication.getAppContext());
    }

    @Override
    public void onNewAnimationArrived(int anim, String appicon, Intent extras) {
        // Any non-zero assistant animation opens the gallery page, which then closes the preview.
        if (anim != 0) {
            showGalleryActivity();
        }
    }

    /**
     * 预览启动和退出监听
     */
    public interface PreviewStateChangeListener {
        /**
         * 预览状态变化
         *
         * @param isPreview 是否显示
         */
        void onPreviewStateChange(boolean isPreview);
    }
}
