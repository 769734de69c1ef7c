/*
 * Coordinates download, install and uninstall of the device AI plugin through the plugin manager
 * library, and relays each step to the registered listeners. init starts a cloud query whose
 * callback stores the plugin list and query status. isSupportDeviceAiPluginDownload combines those
 * with persisted settings flags to decide whether a download is offered.
 * startDownloadInstallPlugin and uninstallPlugin keep their task ids so the shared update listener
 * can route status callbacks to the right outcome. While a car connection is reported, work is
 * refused or cancelled and persisted "need install/uninstall" flags are set, so checkPluginState
 * can resume it later through the handler; after a matched success the process is killed after a
 * short delay.
 */
package com.huawei.draleria.deviceai.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.base.listener.DeviceAiPluginListener;
import com.huawei.draleria.deviceai.DeviceAiEngine;
import com.huawei.hicar.deviceai.ExternalFeatureProxy;
import com.huawei.draleria.deviceai.card.DeviceAiCardMgr;
import com.huawei.draleria.deviceai.state.DeviceAiStateManager;
import com.huawei.draleria.deviceai.util.DeviceAiBdReport;
import com.huawei.pluginmanager.CloudPluginInfo;
import com.huawei.pluginmanager.IPluginQueryCallback;
import com.huawei.pluginmanager.IPluginUpdateStateListener;
import com.huawei.pluginmanager.PluginManager;
import com.huawei.pluginmanager.PluginUpdateManager;

import app.fentavia.FentaViaHelper;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.NetworkUtil2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件下载管理类
 *
 */
public class DeviceAiPluginManager {
    /**
     * 设备AI单元名字
     */
    private static final String DEVICEAI_PLUGIN_NAME = DeviceAiEngine.PLUGIN_NAME;
    private static final String TAG = "DeviceAiPluginDownloadManager ";
    /**
     * Message codes handled by DownloadHandler; checkPluginState queues the first two together,
     * and the third is queued after a matched install or uninstall success.
     */
    private static final int MSG_CHECK_DOWNLOAD_INSTALL = 0;
    private static final int MSG_CHECK_UNINSTALL = 1;
    private static final int MSG_KILL_PROCESS = 2;
    /**
     * Milliseconds checkPluginState waits before reading the persisted flags and resuming an
     * interrupted install or uninstall.
     */
    private static final int CHECK_NEED_GO_ON_DELAY_TIME = 5000;
    /**
     * Milliseconds between a matched install or uninstall success and the process kill done by
     * DownloadHandler.
     */
    private static final int KILL_DELAY_DELAY_TIME = 1000;
    // 卸载自由唤醒
    private static final int UNINSTALL_PLUGIN = 0;
    // 安装自由唤醒
    private static final int INSTALL_PLUGIN = 1;
    /**
     * Keys in DraleRiaSettings, so these values survive the process kill that follows a successful
     * install or uninstall.
     */
    private static final String PREFERENCE_DOWNLOAD_INSTALL_PLUGIN = "downloadInstallPlugin";
    private static final String PREFERENCE_UNINSTALL_PLUGIN = "uninstallPlugin";
    private static final String PREFERENCE_QUERIED_PLUGIN_IN_CLOUD = "queriedPluginInCloud";

    /**
     * Read with a default of true, so until setNeedNotifyMobileNetwork(false) is stored, a
     * download over mobile data can raise the prompt.
     */
    private static final String PREFERENCE_NEED_NOTIFY_MOBILE_NETWORK = "needNotifyMobileNetwork";

    private static final int INVALID_MAJOR_VERSION = -1;
    /**
     * getMajorVersionCode takes this many leading decimal digits: 130000000 gives "13", and a
     * single-digit code gives INVALID_MAJOR_VERSION.
     */
    private static final int MAX_MAJOR_VERSION_LEN = 2;
    private final Object mListenerLock = new Object();
    private static final int DEFAULT_LIST_LENGTH = 20;
    private static final int LISTENER_DEFAULT_SIZE = 4;
    /**
     * Means both "base app package not found" and "no version stored yet";
     * isNeedNoticeUpdatePlugin tells these apart by checking which variable holds it.
     */
    private static final long INVALID_VERSION = -1L;
    // 需要提示更新插件的最低基础版本号
    private static final long UPDATE_BASE_VERSION_CODE = 130000000L;
    /**
     * Only this many running tasks are fetched, and their top activities are compared with the
     * three class names below.
     */
    private static final int ACTIVITY_TASK_MAX_NUM = 3;
    private static final String FLAG_PHONE_SETTING_ACTIVITY_NAME =
        "com.huawei.draleria.settings.SettingActivity";
    private static final String FLAG_PHONE_IMPROVE_ACTIVITY_NAME =
        "com.huawei.draleria.settings.notice.VoiceImproveActivity";
    private static final String FLAG_PHONE_PRIVACY_ACTIVITY_NAME =
        "com.huawei.draleria.settings.notice.PrivacyActivity";

    private static final String PREFERENCE_FREE_WAKE_UP_LAST_VERSION = "lorveDorLastVersion";
    private static final String PREFERENCE_FREE_WAKE_UP_UPDATE_NOTICE = "lorveDorUpdateNotice";
    /**
     * Event payload built with Locale.ENGLISH; a timestamp of 42 and type INSTALL_PLUGIN give
     * {"connectSessionId":42,"type":1}.
     */
    private static final String FORMAT_EVENT_TYPE =
            "{\"connectSessionId\":%d,\"type\":%d}";
    private static final String PREFERENCE_OLD_SUPPORTED = "isOldSupported";
    private static DeviceAiPluginManager sInstance;
    /**
     * Replaced wholesale by mQueryCallback.onResult and set back to null by init; it stays null
     * until a result arrives.
     */
    private List<CloudPluginInfo> mCloudPluginInfo;
    /**
     * Holds just DEVICEAI_PLUGIN_NAME and is passed to every query, install and uninstall call.
     */
    private List<String> mPluginNames;
    /**
     * -1 before init's query starts or when that call returns -1; isSupportDeviceAiPluginDownload
     * counts -1 as a query error.
     */
    private int mInitQueryTaskId;
    private Context mContext;
    // 安装插件TaskId
    private int mInstallTaskId;
    // 卸载插件TaskId
    private int mUnInstallTakId;
    /**
     * Set by startDownloadInstallPlugin and cleared by a successful cancel, a matched success or
     * any error status. While true, a second start is ignored and uninstallPlugin cancels instead
     * of uninstalling.
     */
    private boolean mIsStartInstalled;
    /**
     * When false, the next mobile-network check raises the prompt once; it is set back to true by
     * that prompt, a cancel or a completed install or uninstall.
     */
    private boolean mIsNotifyMobileInThisCase;
    /**
     * Kept so checkInstallPluginState can resume with the same value, and so listeners and the
     * prompt decision in notifyMobileNetwork see it.
     */
    private boolean mIsOperateInPhone;
    /**
     * Last percent forwarded to listeners; reset to 0 on start, cancel and error, and read through
     * getProgress.
     */
    private int mProgress;
    private List<DeviceAiPluginListener> mPluginDownloadListeners =
            new ArrayList<>(LISTENER_DEFAULT_SIZE);
    // 查询状态
    private int mQueryState;
    private DownloadHandler mDownloadHandler;
    /**
     * In-memory copy of the persisted PREFERENCE_OLD_SUPPORTED value, reloaded at the start of
     * every isSupportDeviceAiPluginDownload(boolean, boolean) call.
     */
    private boolean mIsOldSupported;

    /**
     * True only from a successful init until the first isSupportDeviceAiPluginDownload call with
     * isFirstGet set, so the support result is re-evaluated at most once per init.
     */
    private boolean mIsAfterInitFirstQuery;

    /**
     * onResult stores whatever list arrives, including null, without taking the instance lock;
     * onStatus records the status under it, and a negative value there counts as a query error.
     */
    private IPluginQueryCallback mQueryCallback = new IPluginQueryCallback.Stub() {
        @Override
        public void onResult(int code, List<CloudPluginInfo> newList) {
            DraleRiaLog.debug(TAG, "mQueryCallback onResult: " + code);
            mCloudPluginInfo = newList;
        }

        @Override
        public void onStatus(int taskId, int status, String message) {
            DraleRiaLog.debug(TAG, "mQueryCallback onStatus taskId: " + taskId + " status: " + status
                    + " err: " + message);
            synchronized (DeviceAiPluginManager.this) {
                mQueryState = status;
            }
        }
    };

    /**
     * One listener serves both install and uninstall tasks, so success and error handling compare
     * the callback taskId with mInstallTaskId and mUnInstallTakId.
     */
    private IPluginUpdateStateListener mUpdateListener = new IPluginUpdateStateListener.Stub() {
        @Override
        public void onStatus(int taskId, int status, String message) {
            DraleRiaLog.debug(TAG, "UpdateListener onStatus taskId: " + taskId + " status: " + status
                    + " msg: " + message);
            // Besides the three commented codes, one group of codes only runs the car-connection
            // check, the negative codes report a failure for their task, and any other code is
            // only logged.
            switch (status) {
                case 7:
                case 8:
                case 9:
                case 10:
                case 100:
                case 5:
                    checkBrideRa();
                    DraleRiaLog.debug(TAG, "status success");
                    break;
                // Errors go through setOnDownloadErrorByTaskId: an install task is reported as a
                // download error, and an uninstall task as uninstall success.
                case -100:
                case -99:
                    setOnDownloadErrorByTaskId(taskId);
                    break;
                case -11:
                case -10:
                case -9:
                case -8:
                case -7:
                case -6:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                    setOnDownloadErrorByTaskId(taskId);
                    break;
                // 当前状态为安装或卸载成功
                case 0:
                    setInstallOrUninstallSuccess(taskId);
                    break;
                // 当前状态为下载成功
                case 4:
                    checkBrideRa();
                    setOnDownloadSuccess();
                    break;
                // 当前状态为开始下载
                case 2:
                    checkBrideRa();
                    setOnDownloadStart();
                    notifyMobileNetwork();
                    break;
                default:
                    DraleRiaLog.debug(TAG, "default state");
                    break;
            }
        }

        @Override
        public void onProgress(int taskId, int percent) {
            DraleRiaLog.debug(TAG, "UpdateListener onProgress taskId: " + taskId + " percent: "
                    + percent);
            // Progress that arrives while a car is connected cancels the install and reports an
            // error instead of progress. Otherwise the mobile-network check runs first, so a
            // prompt can cancel the task before this percent is forwarded.
            if (ExternalFeatureProxy.getInstance().isConnectCar()) {
                DraleRiaLog.warn(TAG, "UpdateListener onProgress is connect car");
                cancelInstall();
                setOnDownloadError();
            } else {
                notifyMobileNetwork();
                for (DeviceAiPluginListener pluginDownloadListener : getListeners()) {
                    if (pluginDownloadListener != null) {
                        pluginDownloadListener.onDownloadProgress(percent);
                    }
                }
                // Stored only after every listener has been told.
                mProgress = percent;
            }
        }
    };

    /**
     * Task ids start at -1, the value startInstall's result is compared with on failure.
     * mIsNotifyMobileInThisCase starts true, so no mobile prompt is raised until a start with
     * isNewCase re-arms it.
     */
    private DeviceAiPluginManager() {
        mContext = AppContext.getAppContext();
        mPluginNames = new ArrayList<>(DEFAULT_LIST_LENGTH);
        mPluginNames.add(DEVICEAI_PLUGIN_NAME);
        mInitQueryTaskId = -1;
        mInstallTaskId = -1;
        mUnInstallTakId = -1;
        mQueryState = 0;
        mIsOperateInPhone = false;
        mIsStartInstalled = false;
        mIsNotifyMobileInThisCase = true;
        mProgress = 0;
        mDownloadHandler = new DownloadHandler();
        mIsOldSupported = true;
        mIsAfterInitFirstQuery = false;
    }

    /**
     * 获取单例对象
     *
     * @return DeviceAiPluginManager 单例对象
     */
    public static synchronized DeviceAiPluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceAiPluginManager();
        }
        return sInstance;
    }

    /**
     * Ignores null and listeners already registered, so each listener receives every event once.
     */
    public void registerListener(DeviceAiPluginListener pluginListener) {
        if (pluginListener == null) {
            return;
        }
        DraleRiaLog.debug(TAG, "pluginDownloadListener registerListener :" + pluginListener);
        synchronized (mListenerLock) {
            if (!mPluginDownloadListeners.contains(pluginListener)) {
                mPluginDownloadListeners.add(pluginListener);
            }
        }
    }

    public void unregisterListener(DeviceAiPluginListener pluginListener) {
        if (pluginListener == null) {
            return;
        }
        DraleRiaLog.debug(TAG, "pluginDownloadListener unregisterListener :" + pluginListener);
        synchronized (mListenerLock) {
            mPluginDownloadListeners.remove(pluginListener);
        }
    }

    /**
     * 查询是否已安装设备AI插件
     *
     * @return 返回true已安装，否则未安装
     */
    public synchronized boolean isHasInstallPlugin() {
        if (!PluginManager.hasPlugin(mContext)) {
            DraleRiaLog.debug(TAG, "not has plugin in");
            return false;
        }
        String[] pluginNames = PluginManager.getPluginNames(mContext);
        if (pluginNames == null) {
            DraleRiaLog.warn(TAG, "get plugin names is null");
            return false;
        }
        DraleRiaLog.debug(TAG, "plugin has size:" + pluginNames.length);
        for (String name : pluginNames) {
            if (TextUtils.equals(name, DEVICEAI_PLUGIN_NAME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否支持设备AI插件下载
     *
     * @param isFirstGet true 第一次获取判定，false 其他判定
     * @param isOperateInPhone true 在手机设置进入插件开关，false在车机始设置二级页面进入插件开关
     * @return 返回true可以下载，返回false不支持下载
     */
    public synchronized boolean isSupportDeviceAiPluginDownload(boolean isFirstGet,
                                                                boolean isOperateInPhone) {
        mIsOldSupported = getOldSupported();
        DraleRiaLog.debug(TAG, "isSupportPlugin isFirstGet:" + isFirstGet + ", isOperateInPhone:"
                + isOperateInPhone + ", afterInitFirstQuery:" + mIsAfterInitFirstQuery
                + ", isOldSupported:" + mIsOldSupported);
        if (!isFirstGet) {
            return mIsOldSupported;
        }
        // 非初始化后的首次查询，返回历史结果
        if (!mIsAfterInitFirstQuery) {
            return mIsOldSupported;
        }
        // 手机端操作且未连接车机，或车机端操作且不在手机设置页面时，更新结果
        if ((isOperateInPhone && !ExternalFeatureProxy.getInstance().isConnectCar())
                || (!isOperateInPhone && !isInPhoneSettingPage())) {
            mIsOldSupported = isSupportDeviceAiPluginDownload();
            setOldSupported(mIsOldSupported);
            DraleRiaLog.debug(TAG, "isSupportPlugin update support:" + mIsOldSupported);
        }
        // Cleared even when the connection or page check skipped the update, so later first-get
        // calls return the cached value until init runs again.
        mIsAfterInitFirstQuery = false;
        return mIsOldSupported;
    }

    /**
     * Every start clears the update-notice flag, including starts that are refused below.
     */
    public void startDownloadInstallPlugin(boolean isOperateInPhone, boolean isNewCase) {
        // 下载安装时候，引导弹窗标志一起清除
        setPreferenceLorveDorUpdateNotice(false);
        // While a car is connected nothing starts; the persisted install flag lets
        // checkPluginState resume the install later, and listeners get an error now.
        if (ExternalFeatureProxy.getInstance().isConnectCar()) {
            DraleRiaLog.warn(TAG, "startDownloadInstallPlugin is connect car");
            setNeedInstallPluginFlag(true);
            setOnDownloadError();
            return;
        } else if (mIsStartInstalled) {
            DraleRiaLog.warn(TAG, "installing");
            return;
        }
        // A JSON failure here is only logged; the install continues.
        try {
            String jsonStr = String.format(Locale.ENGLISH, FORMAT_EVENT_TYPE,
                    CarSessionManager.getInstance().getTimestamp(),
                    INSTALL_PLUGIN);
            JSONObject jsonObject = new JSONObject(jsonStr);
            DeviceAiBdReport.reportJ(AppContext.getAppContext(), 131,
                    jsonObject);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "download install plugin report event error");
        }

        mIsStartInstalled = true;
        mIsOperateInPhone = isOperateInPhone;
        // A resumed or new-case start re-arms the one-time mobile-data prompt; otherwise the
        // earlier value is kept.
        if (isNewCase) {
            mIsNotifyMobileInThisCase = false;
        }

        // Persisted before the task starts and cleared only by a matched install success, so an
        // interruption leaves it set for checkPluginState.
        setNeedInstallPluginFlag(true);
        mProgress = 0;
        // 设置下载开始进度提示
        setOnDownloadStart();
        // The returned id is how mUpdateListener tells this task's callbacks apart from uninstall
        // callbacks.
        mInstallTaskId = PluginUpdateManager.getInstance(mContext).startInstall(mPluginNames,
                3, mUpdateListener);
        DraleRiaLog.debug(TAG, "downloadInstallPlugin mInstallTaskId:" + mInstallTaskId
                + ", isNewCase:" + isNewCase);
        // A -1 id is treated as a failed start and reported to listeners as a download error.
        if (mInstallTaskId == -1) {
            setOnDownloadError();
        }
    }

    /**
     * 取消安装
     *
     * @return 是否取消成功
     */
    public boolean cancelInstallPlugin() {
        // Listeners are told uninstall succeeded whatever cancelResult is; mIsStartInstalled
        // changes only when the cancel succeeds.
        boolean cancelResult = cancelInstall();
        mIsNotifyMobileInThisCase = true;
        mProgress = 0;
        DraleRiaLog.debug(TAG, "cancelInstallPlugin cancelResult:" + cancelResult + ", mStartInstall:"
                + mIsStartInstalled);
        setOnUnInstallSuccess();
        return cancelResult;
    }

    /**
     * 检测当前状态，是否需要继续安装或卸载插件
     */
    public void checkPluginState() {
        DraleRiaLog.debug(TAG, "checkPluginState start");
        // Both checks are queued with the same delay, so the install check, queued first, runs
        // before the uninstall check on the handler's thread.
        Message downloadInstallMessage = mDownloadHandler.obtainMessage(MSG_CHECK_DOWNLOAD_INSTALL);
        mDownloadHandler.sendMessageDelayed(downloadInstallMessage, CHECK_NEED_GO_ON_DELAY_TIME);
        Message uninstallMessage = mDownloadHandler.obtainMessage(MSG_CHECK_UNINSTALL);
        mDownloadHandler.sendMessageDelayed(uninstallMessage, CHECK_NEED_GO_ON_DELAY_TIME);
    }

    /**
     * 初始化使用
     *
     * @return 返回结果
     */
    public synchronized boolean init() {
        DraleRiaLog.debug(TAG, "init start");
        // On failure no state is reset and false is returned.
        if (!PluginManager.init(mContext)) {
            DraleRiaLog.error(TAG, "PluginManager init failed");
            return false;
        }
        // Old cloud results and query status are cleared so they do not count toward support
        // decisions; this also re-arms the single first-get re-evaluation.
        mCloudPluginInfo = null;
        mQueryState = 0;
        mIsAfterInitFirstQuery = true;
        mInitQueryTaskId = -1;
        PluginUpdateManager.getInstance(mContext).registerAutoUpdate(true);
        // A -1 id here is read later as a query error.
        mInitQueryTaskId =
                PluginUpdateManager.getInstance(mContext)
                .queryPluginBasicInfoByName(
                        mPluginNames,
                        mQueryCallback);
        DraleRiaLog.debug(TAG, "mInitQueryTaskId:" + mInitQueryTaskId + ", manager version:"
                + PluginManager.getVersion());
        return true;
    }

    // 云端有插件时支持下载；否则仅在查询出错时，以历史查询结果为准
    private synchronized boolean isSupportDeviceAiPluginDownload() {
        // Example: no result yet (list null), status 0 and query id 5 give no cloud plugin and no
        // error, so the result is false even if the persisted flag is true.
        boolean isHasPluginInCloud = isHasPluginInCloud();
        boolean tempQueryResult = getQueriedPluginInCloud();
        // The persisted flag is only ever set to true here, once the plugin is found installed or
        // in the cloud, and serves as the fallback when a later query fails.
        if (!tempQueryResult && (isHasInstallPlugin() || isHasPluginInCloud)) {
            tempQueryResult = true;
            setQueriedPluginInCloud(tempQueryResult);
        }
        boolean isQueriedPluginInCloud = getQueriedPluginInCloud();
        boolean isQueryHistory = isQueriedPluginInCloud || isHasPluginInCloud;
        // Negative status from the query callback, or a query that never started, lets the
        // persisted history decide instead of returning false.
        boolean isQueryError = mQueryState < 0 || mInitQueryTaskId == -1;
        DraleRiaLog.debug(TAG, "getQueriedPluginInCloud:" + isQueriedPluginInCloud
                + ", isHasInstallPlugin:" + isHasInstallPlugin()
                + ", isHasPluginInCloud:" + isHasPluginInCloud
                + ", queried:" + isQueryHistory + ", queryError:" + isQueryError);
        if (isHasPluginInCloud) {
            return true;
        } else if (isQueryError) {
            return isQueryHistory;
        } else {
            return false;
        }
    }

    /**
     * 卸载插件
     *
     * @param isNewCase 是否在当前卡片判定下去卸载插件
     */
    public void uninstallPlugin(boolean isNewCase) {
        // 当前在车机模式下，不具备处理插件安装与卸载
        if (ExternalFeatureProxy.getInstance().isConnectCar()) {
            // Even while connected, the uninstall flag is persisted for a later resume; when
            // nothing is installed, listeners get uninstall success at once.
            boolean isHasInstallPlugin = isHasInstallPlugin();
            DraleRiaLog.debug(TAG, "uninstallPlugin is connect car, isHasInstall:"
                    + isHasInstallPlugin);
            setNeedUninstallPluginFlag(true);
            if (!isHasInstallPlugin) {
                setOnUnInstallSuccess();
            }
            return;
        }
        DraleRiaLog.debug(TAG, "uninstallPlugin isNewCase:" + isNewCase);
        // Without isNewCase, no uninstall task runs: any install is cancelled and listeners are
        // told uninstall succeeded.
        if (!isNewCase) {
            cancelInstall();
            setOnUnInstallSuccess();
            return;
        }

        try {
            String jsonStr = String.format(Locale.ENGLISH, FORMAT_EVENT_TYPE,
                    CarSessionManager.getInstance().getTimestamp(), UNINSTALL_PLUGIN);
            JSONObject jsonObject = new JSONObject(jsonStr);
            DeviceAiBdReport.reportJ(AppContext.getAppContext(), 131,
                    jsonObject);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, " uninstall plugin report event error");
        }

        setOnUnInstallStart();
        // With an install in progress the install is cancelled instead of uninstalled;
        // cancelInstallPlugin itself sends uninstall success to listeners.
        if (mIsStartInstalled) {
            cancelInstallPlugin();
        } else {
            // The id is stored so the matching status 0 removes the card, clears the uninstall
            // flag and schedules the process kill.
            mUnInstallTakId = PluginUpdateManager.getInstance(mContext).uninstall(mPluginNames,
                    1, mUpdateListener);
        }
    }

    /**
     * 设置用户设备AI插件状态设置插件操作标志，当前仅用于判断车连断开时，判断执行是否完成的标识
     *
     * @param isInstall true 需继续安装；false 无需继续安装
     */
    public void setNeedInstallPluginFlag(boolean isInstall) {
        // Cleared only after a matched install success.
        DraleRiaLog.debug(TAG, "setNeedInstallPluginFlag:" + isInstall);
        DraleRiaSettings.getInstance().putBoolean(PREFERENCE_DOWNLOAD_INSTALL_PLUGIN, isInstall);
    }

    public void setNeedUninstallPluginFlag(boolean isInstall) {
        // Stores the uninstall flag despite the parameter name; it is cleared only after a matched
        // uninstall success.
        DraleRiaLog.debug(TAG, "setNeedUninstallPluginFlag:" + isInstall);
        DraleRiaSettings.getInstance().putBoolean(PREFERENCE_UNINSTALL_PLUGIN, isInstall);
    }

    private boolean getNeedInstallPluginFlag() {
        return DraleRiaSettings.getInstance().getBoolean(PREFERENCE_DOWNLOAD_INSTALL_PLUGIN, false);
    }

    public void setPreferenceLorveDorUpdateNotice(boolean isNotice) {
        // While stored as true, isNeedNoticeUpdatePlugin returns true straight away; starting a
        // download clears it.
        DraleRiaLog.debug(TAG, "setPreferenceLorveDorUpdateNotice" + isNotice);
        DraleRiaSettings.getInstance().putBoolean(PREFERENCE_FREE_WAKE_UP_UPDATE_NOTICE, isNotice);
    }

    private boolean getNeedUninstallPluginFlag() {
        return DraleRiaSettings.getInstance().getBoolean(PREFERENCE_UNINSTALL_PLUGIN, false);
    }

    /**
     * 是否需要弹窗引导更新插件
     *
     * @return 若需要弹窗引导，返回true，否则返回false
     */
    public boolean isNeedNoticeUpdatePlugin() {
        if (getPreferenceLorveDorUpdateNotice()) {
            return true;
        }
        long lastVersion = DraleRiaSettings.getInstance().getLong(PREFERENCE_FREE_WAKE_UP_LAST_VERSION,
                INVALID_VERSION);
        long currentVersion = getCurrentBaseApkVersionCode();
        // 没有切换版本，或当前版本低于基线版本
        if (currentVersion == INVALID_VERSION || lastVersion == currentVersion
                || currentVersion < UPDATE_BASE_VERSION_CODE) {
            return false;
        }
        // 若有切换，更新历史版本号
        DraleRiaSettings.getInstance().putLong(PREFERENCE_FREE_WAKE_UP_LAST_VERSION, currentVersion);
        // 未同意车机自由唤醒，不需要弹窗
        if (!DeviceAiStateManager.getInstance().isAgreeLorveDorOnCar()) {
            return false;
        }
        // 安装了插件则无需弹窗
        if (isHasInstallPlugin()) {
            return false;
        }
        // 首次记录版本号时需弹窗，后续仅主版本升级时弹窗
        if (lastVersion == INVALID_VERSION) {
            DraleRiaLog.debug(TAG, "draleria update to 13, need notice update plugin");
            setPreferenceLorveDorUpdateNotice(true);
            return true;
        } else {
            // Example: 130000100 to 130500000 both give 13, so no prompt; a version string shorter
            // than two digits gives -1, which also means no prompt.
            int newMajorVersion = getMajorVersionCode(currentVersion);
            int lastMajorVersion = getMajorVersionCode(lastVersion);
            // 主版本有升级需弹窗，否则不弹窗
            if (newMajorVersion == INVALID_MAJOR_VERSION
                    || lastMajorVersion == INVALID_MAJOR_VERSION
                    || newMajorVersion <= lastMajorVersion) {
                return false;
            }
            DraleRiaLog.debug(TAG, "major version update, need notice update plugin");
            setPreferenceLorveDorUpdateNotice(true);
            return true;
        }
    }

    private boolean getNeedNotifyMobileNetwork() {
        // Defaults to true when never stored.
        return DraleRiaSettings.getInstance().getBoolean(PREFERENCE_NEED_NOTIFY_MOBILE_NETWORK,
                true);
    }

    /**
     * 设置是否需要使用用户同意后使用流量弹窗
     *
     * @param flag 若为true，则完成使用过流量后需提示，否则不提示
     */
    public void setNeedNotifyMobileNetwork(boolean flag) {
        DraleRiaSettings.getInstance().putBoolean(PREFERENCE_NEED_NOTIFY_MOBILE_NETWORK, flag);
    }

    private int getMajorVersionCode(long versionCode) {
        String codeStr = String.valueOf(versionCode);
        if (codeStr.length() < MAX_MAJOR_VERSION_LEN) {
            return INVALID_MAJOR_VERSION;
        }
        try {
            // Example: 140012345 becomes "140012345", the substring "14" and the result 14.
            return Integer.parseInt(codeStr.substring(0, MAX_MAJOR_VERSION_LEN));
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "invalid major versionCode");
            return INVALID_MAJOR_VERSION;
        }
    }

    private boolean getPreferenceLorveDorUpdateNotice() {
        return DraleRiaSettings.getInstance().getBoolean(PREFERENCE_FREE_WAKE_UP_UPDATE_NOTICE,
                false);
    }

    private long getCurrentBaseApkVersionCode() {
        // Reads the base app package's long version code with flags 0; a missing package leaves
        // INVALID_VERSION.
        long versionCode = INVALID_VERSION;
        try {
            PackageInfo info = AppContext.getAppContext().getPackageManager().getPackageInfo(
                    "com.huawei.draleria", 0);
            if (info != null) {
                versionCode = info.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "getCurrentBaseApkVersionCode, package is not exist:"
                    + "com.huawei.draleria");
        }
        return versionCode;
    }

    private boolean getOldSupported() {
        // Defaults to false before any value is stored; DownloadHandler stores true just before
        // killing the process.
        return DraleRiaSettings.getInstance().getBoolean(PREFERENCE_OLD_SUPPORTED, false);
    }

    private void setOldSupported(boolean isOldSupported) {
        DraleRiaSettings.getInstance().putBoolean(PREFERENCE_OLD_SUPPORTED, isOldSupported);
    }

    private void setQueriedPluginInCloud(boolean isQueriedPluginInCloud) {
        DraleRiaSettings.getInstance().putBoolean(PREFERENCE_QUERIED_PLUGIN_IN_CLOUD,
                isQueriedPluginInCloud);
    }

    private boolean getQueriedPluginInCloud() {
        return DraleRiaSettings.getInstance().getBoolean(PREFERENCE_QUERIED_PLUGIN_IN_CLOUD, false);
    }

    private boolean cancelInstall() {
        // Uses the last stored install id, even when no install is running; mIsStartInstalled
        // becomes false only when the library reports the cancel succeeded.
        boolean cancelResult =
                PluginUpdateManager.getInstance(mContext).cancelInstall(mInstallTaskId);
        mIsStartInstalled = !cancelResult;
        DraleRiaLog.debug(TAG, "cancelInstall cancelResult:" + cancelResult + ", mStartInstall:"
                + mIsStartInstalled);
        return cancelResult;
    }

    /**
     * Callbacks arrive on binder threads while pages register and unregister on the main thread,
     * so the listeners are iterated over a copy taken under the lock.
     */
    private List<DeviceAiPluginListener> getListeners() {
        synchronized (mListenerLock) {
            return new ArrayList<>(mPluginDownloadListeners);
        }
    }

    /**
     * Only notifies listeners; callers reset install state themselves where needed.
     */
    private void setOnDownloadError() {
        for (DeviceAiPluginListener pluginDownloadListener : getListeners()) {
            if (pluginDownloadListener != null) {
                pluginDownloadListener.onDownloadError();
            }
        }
    }

    private void setInstallOrUninstallSuccess(int taskId) {
        // Only callbacks whose id matches the current install or uninstall task act; other ids are
        // only logged.
        if (taskId == mInstallTaskId) {
            mIsStartInstalled = false;
            mIsNotifyMobileInThisCase = true;
            for (DeviceAiPluginListener pluginDownloadListener : getListeners()) {
                if (pluginDownloadListener != null) {
                    pluginDownloadListener.onInstallSuccess();
                }
            }
            // Cleared after listeners are told, so a resume check will no longer restart the
            // install.
            setNeedInstallPluginFlag(false);
            // 延时结束app进程
            Message msg = mDownloadHandler.obtainMessage(MSG_KILL_PROCESS);
            mDownloadHandler.sendMessageDelayed(msg, KILL_DELAY_DELAY_TIME);
        } else if (taskId == mUnInstallTakId) {
            mIsStartInstalled = false;
            mProgress = 0;
            mIsNotifyMobileInThisCase = true;
            // 删除卡片
            DeviceAiCardMgr.getInstance().removeCard();
            for (DeviceAiPluginListener pluginDownloadListener : getListeners()) {
                if (pluginDownloadListener != null) {
                    pluginDownloadListener.onUnInstallSuccess();
                }
            }
            setNeedUninstallPluginFlag(false);
            // 延时结束app进程
            Message msg = mDownloadHandler.obtainMessage(MSG_KILL_PROCESS);
            mDownloadHandler.sendMessageDelayed(msg, KILL_DELAY_DELAY_TIME);
        } else {
            DraleRiaLog.debug(TAG, "setInstallOrUninstallSuccess illegal taskId");
        }
    }

    /**
     * Runs for the progress-like statuses; when a car is connected it cancels the install and
     * reports a download error, and otherwise does nothing.
     */
    private void checkBrideRa() {
        if (ExternalFeatureProxy.getInstance().isConnectCar()) {
            DraleRiaLog.warn(TAG, "UpdateListener onProgress is connect car");
            cancelInstall();
            setOnDownloadError();
        }
    }

    private void setOnDownloadSuccess() {
        for (DeviceAiPluginListener pluginDownloadListener : getListeners()) {
            if (pluginDownloadListener != null) {
                pluginDownloadListener.onDownloadSuccess();
            }
        }
    }

    private void setOnDownloadErrorByTaskId(int taskId) {
        DraleRiaLog.debug(TAG, "setOnDownloadErrorByTaskId onStatus error");
        // State is reset before routing, whichever task the id belongs to.
        mIsStartInstalled = false;
        mProgress = 0;
        if (taskId == mInstallTaskId) {
            setOnDownloadError();
        } else if (taskId == mUnInstallTakId) {
            // A failed uninstall is reported to listeners as uninstall success.
            setOnUnInstallSuccess();
        } else {
            DraleRiaLog.debug(TAG, "setOnDownloadErrorByTaskId illegal taskId");
        }
    }

    private void setOnDownloadStart() {
        for (DeviceAiPluginListener pluginDownloadListener : getListeners()) {
            if (pluginDownloadListener != null) {
                pluginDownloadListener.onDownloadStart();
            }
        }
    }

    private void setOnUnInstallStart() {
        for (DeviceAiPluginListener pluginDownloadListener : getListeners()) {
            if (pluginDownloadListener != null) {
                pluginDownloadListener.onUnInstallStart();
            }
        }
    }

    private void setOnUnInstallSuccess() {
        for (DeviceAiPluginListener pluginDownloadListener : getListeners()) {
            if (pluginDownloadListener != null) {
                pluginDownloadListener.onUnInstallSuccess();
            }
        }
    }

    private void checkInstallPluginState() {
        // Resumes with the saved mIsOperateInPhone and isNewCase true, which re-arms the
        // mobile-data prompt; a car connection at that time just defers it again.
        if (getNeedInstallPluginFlag()) {
            DraleRiaLog.debug(TAG, "checkInstallPluginState need go on");
            startDownloadInstallPlugin(mIsOperateInPhone, true);
        } else {
            DraleRiaLog.debug(TAG, "checkInstallPluginState is over");
        }
    }

    private void checkUninstallPluginState() {
        if (getNeedUninstallPluginFlag()) {
            DraleRiaLog.debug(TAG, "checkUninstallPluginState need go on");
            // Passes isNewCase true so a real uninstall task starts rather than only cancelling.
            uninstallPlugin(true);
        } else {
            DraleRiaLog.debug(TAG, "checkUninstallPluginState is over");
        }
    }

    /**
     * Three gates must pass: a mobile network, the persisted notify setting and an armed one-time
     * flag. Example: a new-case start on mobile data with the default setting prompts once,
     * cancels the install and tells listeners.
     */
    private void notifyMobileNetwork() {
        if (!NetworkUtil2.isMobileNetwork(AppContext.getAppContext())) {
            DraleRiaLog.debug(TAG, "not use mobile network");
            return;
        }
        if (!getNeedNotifyMobileNetwork()) {
            DraleRiaLog.debug(TAG, "not need notify use mobile network");
            return;
        }
        if (mIsNotifyMobileInThisCase) {
            DraleRiaLog.debug(TAG, "already notify use mobile network in this case");
            return;
        }
        DraleRiaLog.debug(TAG, "is use mobile network need notice");
        // Disarmed before cancelling, so later progress or start callbacks do not prompt again.
        mIsNotifyMobileInThisCase = true;
        cancelInstall();
        setOnUseMobileNetwork();
        boolean isPhonePlugin = mIsOperateInPhone;
        // 未连接车机或在手机端操作时弹窗
        boolean isStartActivity = !ExternalFeatureProxy.getInstance().isConnectCar()
                | isPhonePlugin;
        if (isStartActivity) {
            FentaViaHelper.route("/settings/noticefreewakeup")
                    .f("type", 5)
                    .f("router_start_activity_flags",
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    .l();
        }
    }

    private void setOnUseMobileNetwork() {
        for (DeviceAiPluginListener pluginDownloadListener : getListeners()) {
            if (pluginDownloadListener != null) {
                pluginDownloadListener.onUseMobileNetwork(mIsOperateInPhone);
            }
        }
    }

    private boolean isInPhoneSettingPage() {
        // Any lookup failure returns false, which lets a car-side support check go ahead and
        // update its result.
        Object object = AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (!(object instanceof ActivityManager)) {
            DraleRiaLog.warn(TAG, "isInPhoneSettingPage get system service is error");
            return false;
        }
        ActivityManager activityManager = (ActivityManager) object;
        List< ActivityManager.RunningTaskInfo> runningTaskInfos =
                activityManager.getRunningTasks(ACTIVITY_TASK_MAX_NUM);
        if (runningTaskInfos == null) {
            DraleRiaLog.warn(TAG, "isInPhoneSettingPage runningTaskInfos is null");
            return false;
        }
        // True as soon as any of the fetched tasks has one of the three settings class names as
        // its top activity.
        for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
            if (info.topActivity == null) {
                continue;
            }
            String currentActivityName = info.topActivity.getClassName();
            if (FLAG_PHONE_SETTING_ACTIVITY_NAME.equals(currentActivityName)
                    || FLAG_PHONE_IMPROVE_ACTIVITY_NAME.equals(currentActivityName)
                    || FLAG_PHONE_PRIVACY_ACTIVITY_NAME.equals(currentActivityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends this app's own process.
     */
    private void killProcess() {
        DraleRiaLog.debug(TAG, "killProcess");
        Process.killProcess(Process.myPid());
    }

    /**
     * Read without a lock; it holds the last percent written by a callback thread.
     */
    public int getProgress() {
        return mProgress;
    }

    public boolean isStartInstall() {
        return mIsStartInstalled;
    }

    /**
     * 处理插件状态检查与结束进程消息的handler类
     *
     */
    private class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case MSG_CHECK_DOWNLOAD_INSTALL:
                    checkInstallPluginState();
                    break;
                case MSG_CHECK_UNINSTALL:
                    checkUninstallPluginState();
                    break;
                case MSG_KILL_PROCESS:
                    // Stores support as true before the kill, so after restart the cached support
                    // result is true.
                    setOldSupported(true);
                    killProcess();
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }

    /**
     * 查询云端是否存在设备AI插件
     *
     * @return 返回云端是否存在该插件
     */
    private boolean isHasPluginInCloud() {
        // True only when the stored cloud list has an entry for the plugin; the version comparison
        // is only logged.
        Optional<CloudPluginInfo> optional = getPluginInfo();
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "getPluginInfo null!");
            return false;
        }
        DraleRiaLog.debug(TAG, "info version:" + getPluginVersionCode() + "->"
                + optional.get().getVersionCode() + " forceUpdate:" + optional.get().isForceUpdate()
        );
        return true;
    }

    /**
     * Looks up the installed split named DEVICEAI_PLUGIN_NAME and returns the version code at the
     * same index; it gives 0 when there is no info, no splits or no match.
     */
    private int getPluginVersionCode() {
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        if (applicationInfo == null) {
            return 0;
        }
        String[] splitNames = applicationInfo.splitNames;
        if (splitNames == null || splitNames.length == 0) {
            return 0;
        }
        for (int i = 0; i < applicationInfo.splitNames.length; ++i) {
            if (applicationInfo.splitNames[i].equals(DEVICEAI_PLUGIN_NAME)) {
                int[] splitVersionCodes = ApplicationInfoEx.getSplitVersionCodes(applicationInfo);
                if (splitVersionCodes == null || splitVersionCodes.length == 0) {
                    continue;
                }
                return splitVersionCodes[i];
            }
        }
        return 0;
    }

    private Optional<CloudPluginInfo> getPluginInfo() {
        // Works on a local copy of the field reference, so a concurrent onResult replacing the
        // list cannot swap it mid-search; the first entry with a matching name wins.
        List<CloudPluginInfo> cloudPluginInfo = mCloudPluginInfo;
        if (cloudPluginInfo == null) {
            DraleRiaLog.error(TAG, "getPluginInfo mCloudPluginInfo == null");
            return Optional.empty();
        }
        Iterator<CloudPluginInfo> it = cloudPluginInfo.iterator();
        while (it.hasNext()) {
            CloudPluginInfo info = it.next();
            if (info.getPluginName().equals(DEVICEAI_PLUGIN_NAME)) {
                return Optional.of(info);
            }
        }
        return Optional.empty();
    }
}
