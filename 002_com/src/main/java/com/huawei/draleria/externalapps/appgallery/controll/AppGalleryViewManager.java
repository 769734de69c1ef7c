/*
 * Keeps one shared object that drives app downloads for the gallery cards, polls card data, and
 * shows timed dialogs for paused or failed downloads. init records the current Wi-Fi state and
 * registers for network changes, and onNetChange compares each new state against the stored one.
 * When Wi-Fi drops while mobile data is on, every download is paused, the task list is queried,
 * and checkTaskList gathers the matching apps into one resume dialog. rollPolling posts
 * queryAppStatus to the background handler every five seconds for at most three minutes, and
 * handleRollPollingResult decides whether to stop, retry or report. Each dialog is keyed by a tag
 * constant and paired with a DialogCountDownTimer; destroy drops both.
 */
package com.huawei.draleria.externalapps.appgallery.controll;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import appgallery.AppGalleryDataManager;
import appgallery.AppGalleryInfo;
import appgallery.AppGalleryRequest;

import app.display6.CarDisplayUtils;
import app.ixvafen.AppIxvaFenUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.appgallery.agd.api.ResultCallback;
import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.download.response.QueryTaskResponse;
import com.huawei.appmarket.service.externalservice.distribution.download.response.TaskInfo;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.draleria.externalapps.appgallery.agd.DraleRiaAgdProxy;
import com.huawei.draleria.externalapps.appgallery.view.IAppGalleryView;

import mode.ModeSwitchContext;

import proxy.CommonFeatureProxy;

import splitscreen.AutoSplitScreenModeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AppGalleryViewManager extends AbstractAppChangedImpl
        implements NetWorkManager.NetConnectedCallBack {
    /**
     * Delay in milliseconds between one scheduled poll and the next.
     */
    private static final long ROLL_POLLING_INTERVAL = 5000L;

    // 总的轮询时长，预置3分钟，超过这个时间后不再轮询。这个时长对应的总轮询次数是36次
    private static final long DEFAULT_TOTAL_ROLL_POLLING_DURATION = 180000L;

    /**
     * Log tag, used as given (it ends with a space).
     */
    private static final String TAG = "AppGalleryViewManager ";
    /**
     * Serves as the DialogWindowManager key for both the pause dialog's view and its callback.
     * DialogCountDownTimer also compares against it to choose which button shows the countdown.
     */
    private static final String DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY =
            "pauseDownload when wifi is disconnected";
    /**
     * The install-failed dialog's view and callback key; onDownloadFailed checks it to avoid
     * stacking a second failure dialog.
     */
    private static final String DRALERIA_INSTALL_APP_FAILED_KEY = "install app failed";
    /**
     * The single instance, read and written only inside the synchronized static methods.
     */
    private static AppGalleryViewManager instance;
    /**
     * Wi-Fi state from the last init or network change; onNetChange reads it to detect on-to-off
     * and off-to-on transitions.
     */
    private boolean isWifiConnected = false;
    /**
     * The last poll runnable posted, kept so the next rollPolling can remove it and at most one
     * poll is ever pending.
     */
    private Runnable rollPollingTask = null;

    // 开始轮询的起始时间
    private long rollPollingStartTime = -1L;

    /**
     * Private, so instances come only from getInstance.
     */
    private AppGalleryViewManager() {
    }

    /**
     * 初始化实例
     */
    public static synchronized AppGalleryViewManager getInstance() {
        // Created lazily on the first call. getInstance does not call init, so network
        // registration starts only when a caller invokes init.
        if (instance == null) {
            instance = new AppGalleryViewManager();
        }
        return instance;
    }

    /**
     * 释放资源
     */
    public static synchronized void releaseInstance() {
        // destroy runs before the reference is cleared, so callbacks and dialogs are released and
        // the next getInstance builds a fresh object.
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * 初始化内容
     */
    @Override
    public void init() {
        super.init();
        // Seeds the Wi-Fi state before registering, so the first onNetChange compares against the
        // real starting state.
        isWifiConnected = CommonFeatureProxy.getInstance().isWifiConnected(CarApplication.getAppContext());
        // Paired with removeCallback in destroy.
        NetWorkManager.getInstance().addCallback(this);
    }

    /**
     * 销毁内容
     */
    @Override
    public void destroy() {
        super.destroy();
        DraleRiaLog.d(TAG, "destroy");
        // In PHONE_ALONE or CAR_WITH_PHONE mode with split screen supported, the data manager and
        // proxy singletons stay alive. In every other case both are released here.
        final ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        final boolean isInPhoneMoveMode =
                (currentMode == ModeName.PHONE_ALONE || currentMode == ModeName.CAR_WITH_PHONE);
        if (isInPhoneMoveMode && AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            // nothing to do
        } else {
            AppGalleryDataManager.releaseInstance();
            DraleRiaAgdProxy.destroyInstance();
        }
        // After this, onNetChange no longer reaches the destroyed object.
        NetWorkManager.getInstance().removeCallback(this);
        // Drops both dialog callbacks, then removes either dialog if it is still on screen.
        DialogWindowManager.getInstance().unregisterCallback(DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY);
        DialogWindowManager.getInstance().unregisterCallback(DRALERIA_INSTALL_APP_FAILED_KEY);
        DialogWindowManager.getInstance().removeView(DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY);
        DialogWindowManager.getInstance().removeView(DRALERIA_INSTALL_APP_FAILED_KEY);
    }

    /**
     * Opens a three-minute window on the first call, then schedules one queryAppStatus five
     * seconds later. For example, with the window started at t=0, a call at t=179 s still
     * schedules a poll, while a call at t=180 s clears the window and schedules nothing.
     * handleRollPollingResult calls back in here when the status code is 15.
     */
    public void rollPolling(int cardId, IAppGalleryView appGalleryView) {
        DraleRiaLog.d(TAG, "rollPolling");
        // Returns before touching the start time, so a null view never opens a window.
        if (appGalleryView == null) {
            DraleRiaLog.w(TAG, "rollPolling, appGalleryView is null");
            return;
        }
        // -1 means no window is in progress.
        if (rollPollingStartTime == -1L) {
            rollPollingStartTime = System.currentTimeMillis();
        }
        // Resetting to -1 lets a later call start a fresh three-minute window.
        if ((System.currentTimeMillis() - rollPollingStartTime) >= DEFAULT_TOTAL_ROLL_POLLING_DURATION) {
            rollPollingStartTime = -1L;
            return;
        }

        // Removes the previous runnable (null on the first call), so repeated calls replace the
        // pending poll instead of stacking polls.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(rollPollingTask);
        rollPollingTask =
                () -> retryRollPolling(cardId, appGalleryView);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(rollPollingTask, ROLL_POLLING_INTERVAL);
    }

    /**
     * call agd api to start download app list
     */
    public void startDownloadAppList(List<AppGalleryInfo> installingAppList) {
        // A null or empty list returns before any callback is registered.
        if (installingAppList == null || installingAppList.isEmpty()) {
            return;
        }
        // Registered before either branch, so download callbacks reach this object whether the
        // proxy is already connected or connects later.
        DraleRiaAgdProxy.getInstance().addDownloadCallback(this);

        if (DraleRiaAgdProxy.getInstance().isConnected()) {
            doStartDownloadAppList(installingAppList);
            return;
        }

        // When the proxy is not connected, the list and this object are wrapped in a request and
        // handed to connect.
        AppGalleryRequest appGalleryRequest = new AppGalleryRequest("download app list ", installingAppList, this);
        DraleRiaAgdProxy.getInstance().connect(appGalleryRequest);
    }

    /**
     * Runs the superclass mapping first, then adds four entries that map localized card titles to
     * category ids 104 through 107.
     */
    @Override
    protected void initCardIdCategoryMap() {
        super.initCardIdCategoryMap();
        Resources resources = CarApplication.getAppContext().getResources();
        mCardIdCategoryMap.put(resources.getString(R.string.disclaimer_manager_string_3), 104);
        mCardIdCategoryMap.put(resources.getString(R.string.app_gallery_view_manager_string_6),
                105);
        mCardIdCategoryMap.put(resources.getString(R.string.app_gallery_view_manager_string_4),
                106);
        mCardIdCategoryMap.put(resources.getString(R.string.app_gallery_view_manager_string_7),
                107);
    }

    /**
     * get successful card's app list
     */
    public List<AppGalleryInfo> getAppList() {
        // Delegates to AppGalleryDataManager and does not filter further.
        return AppGalleryDataManager.getInstance().getValidAppInfos();
    }

    @Override
    protected void onDownloadFailed() {
        // install failed dialog is already showing, nothing more to do
        if (DialogWindowManager.getInstance().isShowing()
                && DRALERIA_INSTALL_APP_FAILED_KEY.equals(DialogWindowManager.getInstance().getCurrentTag())) {
            return;
        }
        // Posted to the main handler so the dialog is built on the main thread, whichever thread
        // reports the failure.
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            handleDownloadFailed();
        });
        // The install intent is started on every failure that gets past the guard above, from the
        // calling thread.
        CarDisplayUtils.startActivitySafely(CarApplication.getAppContext(), AppIxvaFenUtils.getAppInstallIntent());
    }

    /**
     * Ignores isNetConnected and reads the Wi-Fi and mobile states directly. On to off with mobile
     * data on pauses downloads. Off to on removes the pause dialog when it is on top. Off to off
     * and on to on do nothing.
     */
    @Override
    public void onNetChange(boolean isNetConnected) {
        DraleRiaLog.d(TAG, "network changed");
        final boolean isWifiNowConnected =
                CommonFeatureProxy.getInstance().isWifiConnected(CarApplication.getAppContext());
        final boolean isMobileNetTurnOn =
                CommonFeatureProxy.getInstance().isMobileNetTurnOn(CarApplication.getAppContext());
        // All three conditions must hold; losing Wi-Fi with mobile data off does not pause
        // anything.
        if (isWifiConnected && !isWifiNowConnected && isMobileNetTurnOn) {
            DraleRiaLog.d(TAG, "wifi is disconnected, mobile net is connected");
            pauseAndQueryDownloads();
        }
        // Only the pause dialog is removed; downloads are not resumed here.
        if (!isWifiConnected && isWifiNowConnected) {
            DraleRiaLog.d(TAG, "Wifi is connected");
            // 移除正在显示的暂停下载弹窗
            if (DialogWindowManager.getInstance().isShowing()
                    && DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY.equals(
                    DialogWindowManager.getInstance().getCurrentTag())) {
                DialogWindowManager.getInstance()
                        .removeView(DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY);
            }
        }
        // Stored last, so both checks above compare against the previous state.
        isWifiConnected = isWifiNowConnected;
    }

    /**
     * Runs on the main thread via onDownloadFailed.
     */
    private void handleDownloadFailed() {
        showInstallFailedDialog();
    }

    /**
     * Runs when the posted poll fires on the background handler.
     */
    private void retryRollPolling(int cardId, IAppGalleryView appGalleryView) {
        queryAppStatus(cardId, appGalleryView);
    }

    /**
     * Pauses every download first, then queries the task list; checkTaskList receives that result.
     */
    private void pauseAndQueryDownloads() {
        pauseAllDownload();
        // The method reference adapts checkTaskList to the ResultCallback interface.
        ResultCallback<QueryTaskResponse> resultCallback = (this::checkTaskList);
        DraleRiaAgdProxy.getInstance().queryTasks(resultCallback);
    }

    /**
     * Builds the resume-dialog list from the query result. A null status, null response, or null
     * or empty task map returns without showing anything. The response is cast to
     * QueryTaskResponse.
     */
    private void checkTaskList(Status status) {
        if (status == null || status.getResponse() == null) {
            return;
        }
        QueryTaskResponse queryTaskResponse = (QueryTaskResponse) status.getResponse();
        Map<String, TaskInfo> taskList = queryTaskResponse.getTaskList();
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        // Starts with capacity 0, since most calls may add nothing.
        List<AppGalleryInfo> appInfoList = new ArrayList<>(0);
        for (Map.Entry<String, TaskInfo> entry : taskList.entrySet()) {
            String packageName = entry.getKey();
            TaskInfo taskInfo = entry.getValue();
            // Skips entries with an empty package name, a null TaskInfo, or app status type 0.
            if (TextUtils.isEmpty(packageName) || taskInfo == null || taskInfo.getAppStatusType() == 0) {
                continue;
            }
            // Only packages known to AppGalleryDataManager can appear in the dialog.
            Optional<AppGalleryInfo> optionalAppGalleryInfo =
                    AppGalleryDataManager.getInstance().getAppInfo(packageName);
            if (!optionalAppGalleryInfo.isPresent()) {
                continue;
            }
            AppGalleryInfo appInfo = optionalAppGalleryInfo.get();
            boolean isAvailable = appInfo.isAvailable();
            int appStatusType = taskInfo.getAppStatusType();
            int taskStatus = taskInfo.getStatus();
            // An app is kept only when its status type is 2, its task status is 6, and it is not
            // yet available.
            if (appStatusType == 2 && taskStatus == 6 && !isAvailable) {
                appInfoList.add(appInfo);
            }
        }
        // One dialog is shown for the whole list, and only if at least one app matched.
        if (!appInfoList.isEmpty()) {
            showPauseDownloadDialog(appInfoList);
        }
    }

    /**
     * Requests the recommend cards under a localized string, and routes the result to
     * handleRollPollingResult with the same card id and view.
     */
    private void queryAppStatus(int cardId, IAppGalleryView appGalleryView) {
        DraleRiaAgdProxy.getInstance().getRecommendCards(
                CarApplication.getAppContext().getResources().getString(R.string.app_gallery_view_manager_string_5),
                status -> handleRollPollingResult(appGalleryView, cardId, status));
    }

    /**
     * Status code 0 re-registers the download callback, reports success and closes the window.
     * Code 15 schedules another poll. Any other code reports failure: for example, code 3 with
     * card id 1 calls onAppDownloadFailed with an empty package name, and code 3 with card id 2
     * calls onAppsLoadFailed(3). A null status returns without resetting the start time, so the
     * next rollPolling continues the same window.
     */
    private void handleRollPollingResult(IAppGalleryView appGalleryView, int cardId, Status status) {
        if (status == null) {
            return;
        }
        final int statusCode = status.getStatusCode();
        if (statusCode == 0) {
            // 重新注册下载回调
            DraleRiaAgdProxy.getInstance().registerDownloadCallback();
            appGalleryView.onRollPollingSuccess(cardId);
            // 开启轮询成功结束后重置轮询开始时间
            rollPollingStartTime = -1L;
        } else if (statusCode == 15) {
            // Whether another poll is posted depends on how much of the three-minute window is
            // left.
            rollPolling(cardId, appGalleryView);
        } else {
            if (cardId == 1) {
                appGalleryView.onAppDownloadFailed("", statusCode);
            } else {
                appGalleryView.onAppsLoadFailed(statusCode);
            }
        }
    }

    /**
     * The title is a plural filled with the app count; for example, three apps select the quantity
     * for 3 and format in 3. The emphasized left button resumes the listed apps, and the right
     * button only logs. The callback is registered before the dialog is shown, and the timer is
     * started after it, so the first tick finds the dialog showing.
     */
    private void showPauseDownloadDialog(List<AppGalleryInfo> appInfoList) {
        int appNumber = appInfoList.size();
        Bundle bundle = new Bundle();
        Context context = CarApplication.getAppContext();
        bundle.putString("draleria.media.bundle.DIALOG_TITLE",
                context.getResources().getQuantityString(R.plurals.app_gallery_view_manager_plurals,
                        appNumber, appNumber));
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT",
                context.getString(R.string.app_gallery_view_manager_string_3));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
                context.getString(R.string.app_gallery_view_manager_string_8));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE",
                "emphasize");
        bundle.putString("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT",
                context.getString(R.string.app_gallery_item_view_string_2));
        DialogCountDownTimer timer = new DialogCountDownTimer(DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY);
        DialogWindowManager.DialogCallback dialogCallback = new DialogWindowManager.DialogCallback() {
            @Override
            public void onDialogDismiss(String buttonType, boolean isTimeOut, String tag) {
                // Stops the countdown on any dismissal, whether by button or by timeout.
                timer.cancel();
                if ("left".equals(buttonType)) {
                    DraleRiaLog.d(TAG, "showPauseDownloadDialog: choose to resume download");
                    // Resumes exactly the list captured when this dialog was built.
                    resumeDownloadAppList(appInfoList);
                }
                if ("right".equals(buttonType)) {
                    DraleRiaLog.d(TAG, "showPauseDownloadDialog: cancel to resume download");
                }
                // The callback unregisters itself, so it fires at most once for this registration.
                DialogWindowManager.getInstance().unregisterCallback(
                        DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY);
            }
        };
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY);
        DialogWindowManager.getInstance().showViewWithBundle(DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY, bundle);
        timer.start();
    }

    /**
     * Shows a titled, single-button failure dialog. Its left button carries the ten-second
     * countdown, and any dismissal cancels the timer and unregisters the callback.
     */
    private void showInstallFailedDialog() {
        // send bundle to show dialog
        Bundle bundle = new Bundle();
        Context context = CarApplication.getAppContext();
        bundle.putString("draleria.media.bundle.DIALOG_TITLE",
                context.getString(R.string.app_gallery_view_manager_string_2));
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT",
                context.getString(R.string.app_gallery_view_manager_string));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
                context.getString(R.string.app_gallery_item_view_string_2));
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", true);
        DialogCountDownTimer timer = new DialogCountDownTimer(DRALERIA_INSTALL_APP_FAILED_KEY);
        DialogWindowManager.DialogCallback dialogCallback = new DialogWindowManager.DialogCallback() {
            @Override
            public void onDialogDismiss(String buttonType, boolean isTimeOut, String tag) {
                timer.cancel();
                DialogWindowManager.getInstance().unregisterCallback(DRALERIA_INSTALL_APP_FAILED_KEY);
            }
        };
        DialogWindowManager.getInstance().registerCallback(dialogCallback,
                DRALERIA_INSTALL_APP_FAILED_KEY);
        DialogWindowManager.getInstance().showViewWithBundle(DRALERIA_INSTALL_APP_FAILED_KEY, bundle);
        timer.start();
    }

    /**
     * A ten-second countdown tied to one dialog tag. Each tick relabels the countdown button only
     * while that tag's dialog is on top: the right button for the pause dialog, the left for the
     * install-failed dialog. onFinish removes the dialog if it is still on top. The class is
     * static, so it keeps no reference to the manager.
     */
    private static class DialogCountDownTimer extends CountDownTimer {
        /**
         * Compared with DialogWindowManager's current tag, so a different dialog that replaced
         * this one is never relabeled or removed.
         */
        private String dialogTag;

        /**
         * Creates a new CountDownTimer.
         */
        DialogCountDownTimer(String title) {
            // 10000 ms total with one tick every 1000 ms.
            super(10000L, 1000L);
            dialogTag = title;
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds to whole seconds for the label. For example, 9987 ms becomes 10 and 4500 ms
            // becomes 5.
            int timeLeft = (int) Math.round(millisUntilFinished / 1000.0);
            String currentTag = DialogWindowManager.getInstance().getCurrentTag();
            if (DialogWindowManager.getInstance().isShowing() && TextUtils.equals(dialogTag, currentTag)) {
                if (DRALERIA_DOWNLOAD_APP_WHEN_WIFI_IS_DISCONNECTED_KEY.equals(dialogTag)) {
                    DialogWindowManager.getInstance()
                            .setRightButton(CarApplication.getAppContext().getResources()
                                    .getQuantityString(R.plurals.download_app_progress_button_plurals,
                                            timeLeft, timeLeft));
                }
                if (DRALERIA_INSTALL_APP_FAILED_KEY.equals(dialogTag)) {
                    DialogWindowManager.getInstance()
                            .setLeftButton(CarApplication.getAppContext().getResources()
                                    .getQuantityString(R.plurals.download_app_progress_button_plurals, timeLeft,
                                            timeLeft), "");
                }
            }
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            cancel();
            String currentTag = DialogWindowManager.getInstance().getCurrentTag();
            // When another dialog is on top, or none is showing, nothing is removed.
            if (DialogWindowManager.getInstance().isShowing() && TextUtils.equals(dialogTag, currentTag)) {
                DialogWindowManager.getInstance().removeView(currentTag);
            }
        }
    }
}
