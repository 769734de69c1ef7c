/*
 * Wraps the AGD API client as one process-wide proxy. It builds and connects the client, and
 * forwards cancel, pause, query, recommend-card and start-download requests. Their async results
 * are either logged or passed to the caller's callback. A request given to connect waits in
 * downloadParams until a connection callback uses it. On connect, the status listener is
 * registered and the request key picks which ConnectCallback method runs; on suspension or failure
 * the ConnectCallback is told instead. Status pushes from the service reach the stub, update the
 * shared data manager and fan out to every DownloadCallback. Request methods called while no
 * client exists return with a warning, so connect must come first.
 */
package com.huawei.draleria.externalapps.appgallery.agd;

import android.text.TextUtils;

import com.huawei.appgallery.agd.api.AgdApi;
import com.huawei.appgallery.agd.api.AgdApiClient;
import com.huawei.appgallery.agd.api.ConnectionResult;
import com.huawei.appgallery.agd.api.PendingResult;
import com.huawei.appgallery.agd.api.ResultCallback;
import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.download.IDownloadCallback;
import com.huawei.appmarket.service.externalservice.distribution.download.request.CancelTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.GetRecommendCardReq;
import com.huawei.appmarket.service.externalservice.distribution.download.request.PauseTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.QueryTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.RegisterDownloadCallbackIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.UnregisterDownloadCallbackIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.response.GetRecommendCardResponse;
import com.huawei.appmarket.service.externalservice.distribution.download.response.QueryTaskResponse;
import com.huawei.appmarket.service.externalservice.distribution.download.response.TaskOperationResponse;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.appgallery.view.IAppGalleryView;

import appgallery.AppGalleryDataManager;
import appgallery.AppGalleryInfo;
import appgallery.AppGalleryRequest;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载代理，用于调用agd提供的能力
 */
public class DraleRiaAgdProxy {
    private static final String TAG = "DraleRiaAgdProxy ";
    /**
     * Created lazily by getInstance and cleared by destroyInstance; both are synchronized on the
     * class, so those two calls cannot interleave.
     */
    private static DraleRiaAgdProxy instance = null;
    /**
     * Null until the first connect and again after destroyInstance. Every request method returns
     * early while it is null. disconnect leaves a disconnected client in this field rather than
     * clearing it.
     */
    private AgdApiClient apiClient = null;
    /**
     * Pending request waiting for a connection result. connect overwrites it, and each callback
     * path that acts on it releases it and resets it to null, so one request is acted on at most
     * once.
     */
    private AppGalleryRequest downloadParams = null;
    /**
     * Copy-on-write, so the stub can iterate while listeners are added or removed on other threads
     * without a ConcurrentModificationException; each loop walks a snapshot.
     */
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * One stub object is reused for both registration and unregistration, so the unregister
     * request names the same object that was registered.
     */
    private final IDownloadCallback.Stub downloadCallbackStub = new IDownloadCallback.Stub() {
        @Override
        public String getDownloadRegisterKey() {
            return "com.huawei.draleria.agd_download_key";
        }

        @Override
        public void refreshAppStatus(final String packageName, final int appStatusType, final int status,
                final int progress) {
            DraleRiaLog.debug(TAG, "refreshAppStatus packageName:" + packageName + ", appStatusType:" + appStatusType
                    + ", status:" + status + ", progress:" + progress);
            // Empty package names stop here, before the data manager or any listener sees them.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // The shared data manager is updated before the listeners run, so a listener that
            // reads it from notifyRefresh already sees the new values.
            AppGalleryDataManager.getInstance().refreshAppStatus(packageName, appStatusType, status, progress);
            for (DownloadCallback callback : callbacks) {
                callback.notifyRefresh(packageName);
                // Every listener gets notifyRefresh, and gets downloadFailed only for
                // appStatusType 1 with status -1 or -2. For example, (1, -2) triggers both calls,
                // while (1, 0) or (2, -1) triggers only the refresh.
                if (appStatusType == 1 && (status == -1 || status == -2)) {
                    callback.downloadFailed();
                }
            }
        }
    };
    private final AgdApiClient.ConnectionCallbacks connectionCallbacks = new AgdApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected() {
            // Registration happens on every connect, even when no pending request follows, so
            // status pushes reach the stub after any successful connection.
            DraleRiaAgdProxy.getInstance().registerDownloadCallback();
            // This early return skips the release below, so a request that has no ConnectCallback
            // stays in downloadParams.
            if (downloadParams == null || downloadParams.getConnectCallback() == null) {
                DraleRiaLog.warn(TAG, "onConnected, but mAppDownloadParams is not normal:" + downloadParams);
                return;
            }

            String connectTag = downloadParams.getKey();
            ConnectCallback connectCallback = downloadParams.getConnectCallback();
            // Matching is exact, including the trailing spaces in several literals. For example,
            // the key "download app" without its trailing space falls through to the default
            // branch and only logs.
            switch (connectTag) {
                case "download app ":
                    connectCallback.doStartDownloadByPkgName(downloadParams.getTitle());
                    break;
                case "resume download app ":
                    connectCallback.doResumeDownloadByPkgName(downloadParams.getTitle());
                    break;
                case "loadApps":
                    // A loadApps request with a null view dispatches nothing, but it is still
                    // released below.
                    if (downloadParams.getView() != null) {
                        connectCallback.doDownloadByCardIds(downloadParams.getPackageNames(), downloadParams.getView());
                    }
                    break;
                case "download app list ":
                    connectCallback.doStartDownloadList(downloadParams.getAppInfos());
                    break;
                case "resume download app list":
                    connectCallback.doResumeDownloadList(downloadParams.getAppInfos());
                    break;
                default:
                    DraleRiaLog.warn(TAG, "not matched connect tag :" + connectTag);
                    break;
            }
            // Release and reset run for every key that reaches the switch, including unmatched
            // ones.
            downloadParams.release();
            downloadParams = null;
        }

        @Override
        public void onConnectionSuspended(int reason) {
            // A suspension with no pending request is ignored without logging.
            if (downloadParams == null) {
                return;
            }
            DraleRiaLog.warn(TAG, downloadParams.getKey() + "connect to agd suspended:" + reason);
            if (downloadParams.getConnectCallback() != null) {
                // Instead of running its action, the owner is told through clear(); the request is
                // then released like on the other paths.
                downloadParams.getConnectCallback().clear();
            }
            downloadParams.release();
            downloadParams = null;
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // A null result, or a missing request or ConnectCallback, returns without releasing,
            // leaving downloadParams as it was.
            if (result == null) {
                return;
            }
            if (downloadParams == null || downloadParams.getConnectCallback() == null) {
                return;
            }
            DraleRiaLog.warn(TAG, downloadParams.getKey() + "connect to agd failed:" + result.getStatusCode());
            ConnectCallback connectCallback = downloadParams.getConnectCallback();
            // loadApps failures pass the service status code to connectFailed. Every other key
            // reports appDownloadFailed with the title and the fixed code 4.
            if ("loadApps".equals(downloadParams.getKey())) {
                connectCallback.connectFailed(result.getStatusCode());
            } else {
                connectCallback.appDownloadFailed(downloadParams.getTitle(), 4);
            }
            downloadParams.release();
            downloadParams = null;
        }
    };

    /**
     * Private, so getInstance is the only way to obtain a proxy.
     */
    private DraleRiaAgdProxy() {

        // doNothing
    }

    /**
     * 释放agd
     */
    private void releaseClient() {
        // Called only from destroyInstance. It unregisters the listener, disconnects and drops the
        // client reference.
        unregisterDownloadCallback();
        disconnect();
        apiClient = null;
    }

    /**
     * 获取单实例
     *
     * @return 单例
     */
    public static synchronized DraleRiaAgdProxy getInstance() {
        if (instance == null) {
            instance = new DraleRiaAgdProxy();
        }
        return instance;
    }

    /**
     * 注销单例
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            // The client is released before the reference is cleared, so the listener is
            // unregistered while the client still exists. A later getInstance builds a fresh proxy
            // with no client and no listeners.
            instance.releaseClient();
        }
        instance = null;
    }

    /**
     * 取消下载
     *
     * @param appPkgName 包名
     */
    public void cancelDownload(String appPkgName) {
        if (apiClient == null || TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn(TAG, "cancelDownload failed");
            return;
        }
        CancelTaskIPCRequest request = new CancelTaskIPCRequest();
        request.setPackageName(appPkgName);
        // The outcome is only logged; the caller gets no result back.
        AgdApi.cancelTask(apiClient, request).setResultCallback(status -> onCancelResult(appPkgName, status));
    }

    /**
     * 连接agd
     *
     * @param params 参数
     */
    public void connect(AppGalleryRequest params) {
        if (params == null) {
            return;
        }
        // Stored before the connecting check, so a second connect during an ongoing attempt
        // replaces the first request. For example, connect(A) followed by connect(B) while still
        // connecting makes onConnected act on B only.
        downloadParams = params;
        if (apiClient != null && apiClient.isConnecting()) {
            return;
        }
        // In every case other than connecting, a new client is built and replaces the field. An
        // existing client is disconnected first.
        if (apiClient != null) {
            disconnect();
        }
        // Each new client registers the same connectionCallbacks, so events from any client land
        // on the shared downloadParams.
        apiClient = new AgdApiClient.Builder(CarApplication.getAppContext()).addConnectionCallbacks(connectionCallbacks)
                .build();
        apiClient.connect();
    }

    /**
     * 断开agd连接
     */
    public void disconnect() {
        if (apiClient == null) {
            return;
        }
        // The listener is unregistered while the client is still usable to send that request.
        unregisterDownloadCallback();
        apiClient.disconnect();
    }

    /**
     * 是否已连接
     *
     * @return 是否已连接
     */
    public boolean isConnected() {
        if (apiClient == null) {
            return false;
        }
        // A non-null client can still be disconnected or mid-connection, so the client's own state
        // decides the answer.
        return apiClient.isConnected();
    }

    /**
     * 暂停下载
     *
     * @param appPkgName 包名
     */
    public void pauseDownload(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName) || apiClient == null) {
            DraleRiaLog.warn(TAG, "pauseDownload failed");
            return;
        }
        PauseTaskIPCRequest request = new PauseTaskIPCRequest();
        request.setPackageName(appPkgName);

        AgdApi.pauseTask(apiClient, request).setResultCallback(status -> onPauseResult(appPkgName, status));
    }

    /**
     * 查询列表
     *
     * @param callback 回调
     */
    public void queryTasks(ResultCallback<QueryTaskResponse> callback) {
        if (apiClient == null || callback == null) {
            DraleRiaLog.warn(TAG, "query failed");
            return;
        }
        QueryTaskIPCRequest request = new QueryTaskIPCRequest();
        PendingResult<QueryTaskIPCRequest, QueryTaskResponse> result = AgdApi.queryTasks(apiClient, request);
        // When the API returns no PendingResult, the caller's callback is never invoked.
        if (result != null) {
            result.setResultCallback(callback);
        }
    }

    /**
     * 查询卡片推荐应用
     *
     * @param cardId 卡片id
     * @param callback 回调
     */
    public void getRecommendCards(String cardId, ResultCallback<GetRecommendCardResponse> callback) {
        if (TextUtils.isEmpty(cardId) || callback == null || apiClient == null) {
            DraleRiaLog.warn(TAG, "query supported apps failed");
            return;
        }
        GetRecommendCardReq listReq = new GetRecommendCardReq();
        listReq.setCardId(cardId);
        // The caller's callback receives the recommend-card response directly, with no handling in
        // this class.
        AgdApi.getRecommendCardRequest(apiClient, listReq).setResultCallback(callback);
    }

    /**
     * 注册下载回调
     */
    public void registerDownloadCallback() {
        if (downloadCallbackStub == null || apiClient == null) {
            DraleRiaLog.warn(TAG, "registerDownloadCallback failed");
            return;
        }
        // Unregistering first keeps the same stub from being registered twice when onConnected
        // runs again after a reconnect.
        unregisterDownloadCallback();
        RegisterDownloadCallbackIPCRequest request = new RegisterDownloadCallbackIPCRequest();
        request.setCallback(downloadCallbackStub);

        AgdApi.registerDownloadCallback(apiClient, request)
                .setResultCallback(status -> onRegisterResult(status));
    }

    /**
     * 添加下载回调
     *
     * @param callback 回调
     */
    public void addDownloadCallback(DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        // The contains check keeps each listener once, so adding the same listener twice still
        // gives one notification per status push.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * 启动下载
     *
     * @param appPkgName 包名
     * @param callback   回调
     */
    public void startDownload(String appPkgName, ResultCallback<TaskOperationResponse> callback) {
        if (TextUtils.isEmpty(appPkgName) || callback == null || apiClient == null) {
            DraleRiaLog.warn(TAG, "startDownload failed");
            return;
        }
        DraleRiaLog.debug(TAG, "startDownload, appPkgName:" + appPkgName);
        StartDownloadV2IPCRequest request = new StartDownloadV2IPCRequest();
        request.setPackageName(appPkgName);
        // Every download started through this method uses the same fixed install type.
        request.setInstallType("0110");

        PendingResult<StartDownloadV2IPCRequest, TaskOperationResponse> result = AgdApi.startDownloadTaskV2(apiClient,
                request);
        if (result != null) {
            // When startDownloadTaskV2 returns null, the caller's callback never fires, and the
            // caller gets no other signal.
            result.setResultCallback(callback);
        }
    }

    /**
     * 取消回调
     */
    public void unregisterDownloadCallback() {
        if (downloadCallbackStub == null || apiClient == null) {
            DraleRiaLog.warn(TAG, "unRegisterDownloadCallback failed");
            return;
        }
        UnregisterDownloadCallbackIPCRequest request = new UnregisterDownloadCallbackIPCRequest();
        request.setCallback(downloadCallbackStub);

        AgdApi.unregisterDownloadCallback(apiClient, request)
                .setResultCallback(status -> onUnregisterResult(status));
    }

    /**
     * These static result handlers only log the status code and ignore a null result.
     */
    private static void onCancelResult(String appPkgName, Status result) {
        if (result != null) {
            DraleRiaLog.debug(TAG, "cancelDownload " + appPkgName + " result: " + result.getStatusCode());
        }
    }

    private static void onPauseResult(String appPkgName, Status result) {
        if (result != null) {
            DraleRiaLog.debug(TAG, "pauseDownload " + appPkgName + " result: " + result.getStatusCode());
        }
    }

    private static void onRegisterResult(Status result) {
        if (result != null) {
            DraleRiaLog.debug(TAG, "registerDownloadCallback result: " + result.getStatusCode());
        }
    }

    private static void onUnregisterResult(Status result) {
        if (result != null) {
            DraleRiaLog.debug(TAG, "unregisterDownloadCallback result: " + result.getStatusCode());
        }
    }

    /**
     * 去处下载回调
     *
     * @param callback 回调
     */
    public void removeDownloadCallback(DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        // Removing a listener that was never added leaves the list unchanged.
        callbacks.remove(callback);
    }
    /**
     * 回调接口
     */
    public interface DownloadCallback {
        /**
         * 通知刷新
         * @param pkgName 包名
         *
         */
        void notifyRefresh(String pkgName);

        /**
         * 下载失败
         */
        void downloadFailed();
    }

    /**
     * 连接回调
     */
    public interface ConnectCallback {
        /**
         * 连接失败
         * @param errorCode 错误码
         *
         */
        void connectFailed(int errorCode);

        /**
         * 重置连接
         */
        void clear();

        /**
         * 单个下载
         * @param pkgName 包名
         *
         */
        void doStartDownloadByPkgName(String pkgName);

        /**
         * 列表下载
         * @param appInfos 列表包名
         *
         */
        void doStartDownloadList(List<AppGalleryInfo> appInfos);

        /**
         * 下载失败
         * @param pkgName 包名
         * @param errorCode 错误码
         *
         */
        void appDownloadFailed(String pkgName, int errorCode);

        /**
         * 恢复单个下载
         * @param pkgName 包名
         */
        void doResumeDownloadByPkgName(String pkgName);

        /**
         * 恢复列表
         * @param appInfos 列表
         */
        void doResumeDownloadList(List<AppGalleryInfo> appInfos);

        /**
         * 卡片下载
         * @param ids id
         * @param view 视图
         */
        void doDownloadByCardIds(List<String> ids, IAppGalleryView view);
    }
}
