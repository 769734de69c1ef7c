/*
 * Implements the decision SDK over a RemoteServiceConnection chosen per instance from the
 * com.huawei.recsys package metadata: the upgrade variant when isSupportVersionThree is true,
 * otherwise the downgrade variant. create validates its inputs and binds, reporting to the sdk
 * listener; release unbinds. Intent messages and legacy events through DeprecatedClient both end
 * in dispatchMessage. It runs the task at once while isBinded is true; otherwise it starts a
 * rebind and runs the task on a pool thread if the connection arrives within CONNECT_TIMEOUT
 * milliseconds, or reports a timeout. locker serializes bind, unbind and the bound check in
 * dispatchMessage.
 */
package com.huawei.decision;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class DecisionServiceImpl implements DecisionServiceSdk {
    private static final String TAG = "DecisionServiceImpl";

    /**
     * Milliseconds, per runInRebind's tryAcquire: a dispatch started while unbound waits at most
     * 65 ms for the rebind to connect.
     */
    private static final long CONNECT_TIMEOUT = 65L;

    private static final String SDK_VERSION = "3.0.0";

    /**
     * Built in the constructor with this instance; its events come back through dispatchMessage.
     */
    private final DeprecatedClient deprecatedClient;

    private final Object locker = new Object();

    /**
     * Volatile because connection callbacks and the pool thread in runInRebind write or read it
     * outside locker.
     */
    private volatile boolean isBinded;

    private Context context;

    private RemoteServiceConnection serviceConnection;

    private String callingPkgName;

    public DecisionServiceImpl(Context context) {
        this.context = context;
        this.callingPkgName = context.getPackageName();
        this.serviceConnection = getServiceConnection(context);
        deprecatedClient = new DeprecatedClient(this);
        Logger.info(TAG, "sdk version is " + SDK_VERSION);
    }

    /**
     * Decided from the installed decision app's metadata; a missing package or flag selects the
     * downgrade connection.
     */
    private static RemoteServiceConnection getServiceConnection(Context context) {
        return isDsAppVersionMatchVersionThree(context.getPackageManager())
                ? new ServiceConnectionUpgrade(context) : new ServiceConnectionDowngrade(context);
    }

    /**
     * Returns false both when the package is not installed and when its meta-data lacks the key,
     * since Bundle.getBoolean defaults to false.
     */
    private static boolean isDsAppVersionMatchVersionThree(PackageManager packageManager) {
        boolean isSupportVersionThree = false;
        final String serviceName = "com.huawei.recsys";
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(serviceName,
                PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                isSupportVersionThree = applicationInfo.metaData.getBoolean("isSupportVersionThree");
            }
            Logger.info(TAG, "isSupportVersionThree value is:" + isSupportVersionThree);
            return isSupportVersionThree;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "decision app name not found");
            return isSupportVersionThree;
        }
    }

    private void bindService(DecisionServiceSdkListener sdkListener) {
        synchronized (locker) {
            // A second create on an already connected instance fails with INIT_FAILED_REENTRANT
            // instead of binding again.
            if (isBinded) {
                Logger.warn(TAG, "decision service has been bound, no need to rebind");
                sdkListener.onError(DecisionServiceSdkListener.Error.INIT_FAILED_REENTRANT.getErrorCode(),
                    DecisionServiceSdkListener.Error.INIT_FAILED_REENTRANT.getErrorMsg());
                return;
            }
            // bindState is only logged; the listener learns the outcome from these callbacks or
            // from bind itself, which also receives it.
            boolean bindState = serviceConnection.bind(context, sdkListener,
                new RemoteServiceConnection.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        Logger.info(TAG, "OnConnectListener onConnect");
                        isBinded = true;
                        sdkListener.onSuccess(DecisionServiceImpl.this);
                    }

                    @Override
                    public void onDisconnect() {
                        Logger.info(TAG, "OnConnectListener onDisconnect");
                        isBinded = false;
                        sdkListener.onError(DecisionServiceSdkListener.Error.INIT_FAILED_UNKNOWN.getErrorCode(),
                            DecisionServiceSdkListener.Error.INIT_FAILED_UNKNOWN.getErrorMsg());
                    }
                });
            Logger.info(TAG, "create result:" + bindState);
        }
    }

    private void launchDecision(Function<RemoteServiceConnection, Boolean> task, TimeoutCallback timeoutCallback) {
        Logger.debug(TAG, "launchDecision start");
        // A missing connection is recreated with the same version check as the constructor.
        if (serviceConnection == null) {
            Logger.warn(TAG, "serviceConnection is null");
            serviceConnection = getServiceConnection(context);
        }
        // If the service is already bound, the task runs on the calling thread and no rebind
        // starts.
        if (isBinded) {
            task.apply(serviceConnection);
            return;
        }
        Logger.debug(TAG, "start rebind");
        // Starts with no permits; only onConnect below releases one, and runInRebind waits for it.
        Semaphore lock = new Semaphore(0, true);
        serviceConnection.reBind(context, new RemoteServiceConnection.OnConnectListener() {
            @Override
            public void onConnect() {
                Logger.info(TAG, "OnConnectListener onConnect in launchDecision");
                isBinded = true;
                lock.release();
            }

            @Override
            public void onDisconnect() {
                Logger.info(TAG, "OnConnectListener onDisconnect in launchDecision");
                isBinded = false;
            }
        });

        // The wait happens on a pool thread, so dispatchMessage returns at once without blocking
        // while it holds locker; the task's boolean result is dropped on this path.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> this.runInRebind(task, timeoutCallback, lock));
    }

    private void logInvokeMethod(String logInvokeMethod) {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "call %s, caller is %s", logInvokeMethod, callingPkgName));
    }

    /**
     * The Intent parameter is not read. A null listener only logs, since there is nobody to report
     * to; a null context or connection yields INIT_FAILED_INVALID_PARAMS.
     */
    void create(Intent service, DecisionServiceSdkListener sdkListener) {
        logInvokeMethod("create");

        // parameter check
        if (sdkListener == null) {
            Logger.error(TAG, "sdkListener is null so do not listen");
            return;
        }
        if (context == null) {
            Logger.warn(TAG, "context is null in create decision sdk");
            sdkListener.onError(DecisionServiceSdkListener.Error.INIT_FAILED_INVALID_PARAMS.getErrorCode(),
                DecisionServiceSdkListener.Error.INIT_FAILED_INVALID_PARAMS.getErrorMsg());
            return;
        }
        if (serviceConnection == null) {
            Logger.warn(TAG, "serviceConnection is null in create decision sdk");
            sdkListener.onError(DecisionServiceSdkListener.Error.INIT_FAILED_INVALID_PARAMS.getErrorCode(),
                DecisionServiceSdkListener.Error.INIT_FAILED_INVALID_PARAMS.getErrorMsg());
            return;
        }

        bindService(sdkListener);
    }

    Context getContext() {
        return context;
    }

    /**
     * This interface is used to receive asynchronous results by dispatching data.
     *
     * @param intent   message to dispatch
     * @param callback Interface called when the sdk queries the fusion results successfully
     * @return True if the message was dispatched or queued for dispatch after rebinding.
     */
    @Override
    public boolean dispatchMessage(Intent intent, DecisionCallback callback) {
        logInvokeMethod("dispatchMessage");
        // parameter check
        if (intent == null) {
            Logger.warn(TAG, "params is null in dispatchMessage");
            return false;
        }
        // The callback doubles as the TimeoutCallback used if a rebind is needed.
        return dispatchMessage(connection -> connection.dispatch(intent, callback), callback);
    }

    /**
     * trigger event
     *
     * @param category event category
     * @param id ID corresponding to the trigger event
     * @param args trigger extra data
     * @param callback heard after getting the results
     * @param timeout wait time for the service to process the results
     * @return True when the event is triggered successfully.
     */
    @Override
    public boolean executeEvent(String category, String id, Map<String, Object> args,
                                DeprecatedCallback callback, long timeout) {
        logInvokeMethod("executeEvent");
        if (deprecatedClient == null) {
            Logger.warn(TAG, "deprecatedClient is null in executeEvent");
            return false;
        }
        // On the unbound path this is true once a rebind is queued, not once the event has run.
        return deprecatedClient.executeEvent(category, id, args, callback, timeout);
    }

    @Override
    public void release() {
        logInvokeMethod("release");
        // parameter check
        if (context == null) {
            Logger.warn(TAG, "context is null in release");
            return;
        }

        // Unbinds also after a lost service, whose binding stays registered until unbound. If
        // unbind returns false, isBinded keeps its value.
        synchronized (locker) {
            if (serviceConnection == null) {
                return;
            }
            if (serviceConnection.unbind(context)) {
                Logger.info(TAG, "serviceConnection unbind finish");
                isBinded = false;
            }
            return;
        }
    }

    /**
     * Returns the task's own result when bound. When unbound it returns true as soon as the rebind
     * is scheduled, and a failure to connect is reported only through timeoutCallback.
     */
    boolean dispatchMessage(Function<RemoteServiceConnection, Boolean> task, TimeoutCallback timeoutCallback) {
        // Unlike launchDecision, this refuses the dispatch rather than recreating a missing
        // connection.
        if (serviceConnection == null) {
            Logger.warn(TAG, "serviceConnection is null in dispatchMessage");
            return false;
        }
        synchronized (locker) {
            if (isBinded) {
                Logger.info(TAG, "service is binded, dispatch message start");
                return task.apply(serviceConnection);
            }
            launchDecision(task, timeoutCallback);
            return true;
        }
    }

    private void runInRebind(Function<RemoteServiceConnection, Boolean> task,
                             TimeoutCallback timeoutCallback, Semaphore lock) {
        Logger.info(TAG, "lock tryAcquire");
        boolean connected;
        try {
            // An interrupted wait is handled like a timeout.
            connected = lock.tryAcquire(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException in connect decision service");
            connected = false;
        }
        if (!connected) {
            Logger.warn(TAG, "connect decision service timeout");
            // A null timeoutCallback is allowed, because executeEvent may pass a null callback;
            // the timeout is then only logged.
            if (timeoutCallback != null) {
                timeoutCallback.onTimeout();
            }
            return;
        }
        // The permit means onConnect ran, but onDisconnect may have followed before this thread
        // woke; then the task is skipped without a timeout report.
        if (isBinded) {
            Logger.info(TAG, "rebind decision success, start dispatch");
            task.apply(serviceConnection);
        }
    }
}
