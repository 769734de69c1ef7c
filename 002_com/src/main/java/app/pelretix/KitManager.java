/*
 * Connects a KitApiClient to the HMS platform and reports the init result, then the result of
 * loading compatibility data, to an init listener; app binds go to an access controller. The
 * constructor creates the client and the access, compatibility and update helpers and gives them
 * one looper from its own HandlerThread. connect starts the connection and release disconnects and
 * stops the thread. The shared connectionSuspended flag changes the flow: while it is set,
 * onAppBind queues binds in pendingBinds and reconnects. The next onConnected replays those binds
 * and the next onConnectionFailed reports each one as failed. Without the flag, the connection
 * callbacks go to notifyInitFinish.
 */
package app.pelretix;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.hmskit.kitsupport.api.client.KitApiAvailability;
import com.huawei.hmskit.kitsupport.api.client.KitApiClient;
import com.huawei.hwkitassistant.HwKitAssistant;
import com.huawei.hwkitassistant.access.AccessController2;
import com.huawei.hwkitassistant.access.AccessPolicy;
import com.huawei.hwkitassistant.compatibility.CompatibilityController;
import com.huawei.hwkitassistant.compatibility.CompatibilityPolicy;
import com.huawei.hwkitassistant.compatibility.UpdateChecker;
import com.huawei.hwkitassistant.compatibility.UpdateService;

import connection.ConnectionResult;
import log.LogUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实现HMS平台回调接口
 */
public class KitManager
        implements KitApiClient.ConnectionCallbacks, KitApiClient.OnConnectionFailedListener {
    private static final String TAG = "KitManager";
    private KitApiClient kitApiClient;
    /**
     * Created when the object is made and started in the constructor; its looper is shared by all
     * the helpers.
     */
    private HandlerThread handlerThread = new KitHandlerThread("KitManager");
    private Context context;
    private String kitPkgName;
    private AccessPolicy accessController;
    private CompatibilityPolicy compatibilityController;
    private UpdateService updateChecker;
    /**
     * Replaced on each connect call and read when callbacks arrive, so results go to the latest
     * listener.
     */
    private HwKitAssistant.IInitListener initListener;
    private HwKitAssistant.IOnAppBindListener appBindListener;
    private boolean connectRetried = false;
    /**
     * True from a suspension callback until the next connected or failed callback.
     */
    private AtomicBoolean connectionSuspended;
    /**
     * Maps app uid to app id for binds that arrived during a suspension; a later bind for the same
     * uid replaces the app id.
     */
    private Map<Integer, String> pendingBinds;

    /**
     * KitManager构造函数
     *
     * @param context     应用上下文
     * @param kitPkgName  合作伙伴的包名
     * @param kitCategory 合作伙伴类别名
     */
    public KitManager(@NonNull Context context, String kitPkgName, String kitCategory) {
        LogUtil.initLogSwitches();
        if (context == null) {
            LogUtil.error(TAG, "Unexpected null context");
            return;
        }
        this.kitPkgName = kitPkgName;
        this.context = context.getApplicationContext();
        // Start the thread before asking for its looper.
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            LogUtil.warn(TAG, "Unexpected null looper");
            return;
        }

        kitApiClient =
                new KitApiClient.KitApiClientBuilder(this.context)
                        .setConnectionCallbacks(this)
                        .setConnectionFailedListener(this)
                        .build();

        LogUtil.info(TAG, "kitPkgName: ", kitPkgName, " kitCategory: ", kitCategory);
        // All three helpers get the same looper.
        accessController = new AccessController2(kitCategory, looper, kitApiClient);

        compatibilityController = new CompatibilityController(kitCategory, looper);
        updateChecker = new UpdateChecker(this.context, kitPkgName, looper);
        connectionSuspended = new AtomicBoolean(false);
        pendingBinds = new ConcurrentHashMap<>();

    }

    /**
     * Disconnect kit API client
     */
    public void release() {
        // 用于停止当前客户端与HMS Core(APK)的连接
        LogUtil.info(TAG, "Release");

        kitApiClient.disconnect();

        // quitSafely lets messages already due run before the looper ends.
        handlerThread.quitSafely();
    }

    /**
     * Connects to HMS unless already connected or connecting; the listener receives the init result.
     */
    public void connect(HwKitAssistant.IInitListener listener) {
        // Stored before the branch, so a connection that is still in progress reports to this
        // listener.
        initListener = listener;
        // When already connected, success is reported at once. While connecting, nothing is done,
        // and the pending connection's callback will report the result.
        if (kitApiClient.isConnected()) {
            notifyInitFinish(0);
        } else if (kitApiClient.isConnecting()) {
            LogUtil.info(TAG, "reconnectHms called while HMS isConnecting");
        } else {
            kitApiClient.connect(context);
        }
    }

    /**
     * On code 0, onInitFinish(0) runs first, then compatibility data loads only when kitPkgName is
     * non-null, and its result goes to onLoadCompatibleDataFinish. On any other code, that same
     * code goes to both listener methods. With code 0 and a null kitPkgName,
     * onLoadCompatibleDataFinish is not called.
     */
    private void notifyInitFinish(int code) {
        LogUtil.debug(TAG, "notifyThenLoad ", code);
        if (initListener != null) {
            initListener.onInitFinish(code);
        }

        if (code == 0) {
            if (kitPkgName != null) {
                LogUtil.info(TAG, "need to get kitVersionTable servicePkgName=:", kitPkgName);
                compatibilityController.loadData(
                        kitApiClient,
                        new CompatibilityPolicy.LoadCallback() {
                            @Override
                            public void onLoadResult(int resultCode) {
                                if (initListener != null) {
                                    initListener.onLoadCompatibleDataFinish(resultCode);
                                }
                            }
                        });
            }
        } else {
            if (initListener != null) {
                initListener.onLoadCompatibleDataFinish(code);
            }
        }
    }

    /**
     * Loads the compatibility data; the init listener receives the result.
     */
    public void loadCompatibleData() {
        // Unlike notifyInitFinish, this loads whether or not kitPkgName is set.
        compatibilityController.loadData(kitApiClient, new CompatibilityPolicy.LoadCallback() {
            @Override
            public void onLoadResult(int resultCode) {
                if (initListener != null) {
                    initListener.onLoadCompatibleDataFinish(resultCode);
                }
            }
        });
    }

    /**
     * on App bind.
     *
     * @param appId  appId
     * @param appUid appUid
     */
    public void onAppBind(String appId, int appUid) {
        LogUtil.info(TAG, "onAppBind begin: appId=", appId, ", appUid = ", appUid);
        String kitAppId = appId;

        // A null appId is recorded as an empty string.
        if (kitAppId == null) {
            kitAppId = "";
        }
        // During a suspension the bind is saved by uid and a reconnect starts with the current
        // listener; onConnected replays it later.
        if (connectionSuspended.get()) {
            Log.i(TAG, "onAppUnbind,connection is suspended,retry to connect");
            pendingBinds.put(appUid, kitAppId);
            connect(initListener);
        } else {
            Log.i(TAG, "onAppBind do other case");
            accessController.addAppInfo(kitAppId, appUid);
        }
    }

    @Override
    public void onConnected() {
        LogUtil.info(TAG, "HMS callback onConnected");
        // Only the first connect after a suspension replays the saved binds. Clearing the flag
        // first makes each replayed onAppBind take the addAppInfo branch instead of queuing again.
        if (connectionSuspended.compareAndSet(true, false)) {
            LogUtil.info(TAG, "HMS ConnectSuspended and retry to connect succeed");
            Iterator<Map.Entry<Integer, String>> iterator = pendingBinds.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();
                onAppBind(entry.getValue(), entry.getKey());
                // Each entry is removed after its replay, so no bind runs twice.
                iterator.remove();
            }
        } else {
            notifyInitFinish(0);
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        int code;
        //获取错误码
        if (connectionResult == null) {
            // A missing result is reported as error code 801.
            code = 801;
        } else {
            code = connectionResult.getErrorCode();
        }
        //根据错误码判断该错误是否可以解决
        boolean resolvable = KitApiAvailability.getInstance().isUserResolvableError(code);
        LogUtil.warn(TAG, "HMS callback onConnectionFailed ", code, " resolvable ", resolvable);
        if (resolvable) {
            //尝试解决该错误
            KitApiAvailability.getInstance().resolveError(context, code, 1000);
        }

        // After a suspension, each saved bind is reported to the bind listener with code 800 under
        // its uid and then dropped, and init is not reported again.
        if (connectionSuspended.compareAndSet(true, false)) {
            LogUtil.warn(TAG, "HMS ConnectSuspended and retry to connect failed");
            Iterator<Map.Entry<Integer, String>> iterator = pendingBinds.entrySet().iterator();
            while (iterator.hasNext()) {

                Map.Entry<Integer, String> entry = iterator.next();
                appBindListener.onAppBindResult(entry.getKey(), 800);
                iterator.remove();
            }
        } else {
            notifyInitFinish(code);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtil.warn(TAG, "HMS callback onConnectionSuspended ", cause);
        // Repeated suspensions leave the flag set.
        connectionSuspended.compareAndSet(false, true);
    }

    /**
     * The access controller gets the same listener, and it is also kept here to report binds that
     * fail after a suspension.
     */
    public void setAppBindListener(HwKitAssistant.IOnAppBindListener listener) {
        accessController.setAppBindListener(listener);
        appBindListener = listener;
    }

    /**
     * is app bound.
     *
     * @param appUid appUid
     * @return whether the app is bound
     */
    public boolean isAppBound(int appUid) {
        // Bound is decided by the access controller's signature check for the uid.
        return accessController.checkSignature(appUid);
    }

    /**
     * check app is bindable.
     *
     * @param appUid appUid
     * @param appId  appId
     * @return whether the app may be bound
     */
    public boolean isAppBindable(int appUid, String appId) {
        // The access controller's permission check for the uid and app id decides this.
        return accessController.checkPermission(appUid, appId);
    }

    private static class KitHandlerThread extends HandlerThread {
        KitHandlerThread(String name) {
            super(name);
        }
    }

}
