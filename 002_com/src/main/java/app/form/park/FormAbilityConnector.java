/*
 * Binds to a form service in another package and forwards park-info calls over its binder
 * interface. Runnables posted while unbound wait in a queue; onServiceConnected stores the
 * interface, sets connected and drains the queue on the TaskExecutor, and then disconnects, so
 * each binding serves one batch. A failed bind, a dead binding, a service disconnect and
 * disconnect() all clear the queue. A caller must post its request before calling connect, so the
 * request is already queued when the drain runs.
 */
package app.form.park;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.draleria.CarApplication;
import com.huawei.ohos.hicar.IHiCarFormInterface;

import app.ability.AbilityProxy;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Ability connect and disconnect manager class
 */
public class FormAbilityConnector implements ServiceConnection {
    /**
     * Unbounded by default, so offer succeeds here; it is shared between the posting thread and
     * the executor thread that drains it.
     */
    private LinkedBlockingQueue<Runnable> pendingRequests;
    private IHiCarFormInterface formService;
    /**
     * Becomes true only in onServiceConnected with a non-null binder; the notify methods need both
     * this flag and formService.
     */
    private boolean connected = false;

    public FormAbilityConnector() {
        pendingRequests = new LinkedBlockingQueue<>();
    }

    /**
     * Runs on the executor thread and takes queued requests in order, removing each one. The
     * disconnect that follows clears the queue. A request posted before the loop finds the queue
     * empty is run by this loop.
     */
    private void runPendingRequests() {
        Runnable pendingRequest;
        while ((pendingRequest = pendingRequests.poll()) != null) {
            pendingRequest.run();
        }
        disconnect();
    }

    /**
     * Ability连接
     */
    public void connect() {
        DraleRiaLog.debug("FormAbilityConnector ", "connectAbility");
        Intent intent = new Intent();
        intent.setPackage("com.huawei.ohos.hicar");
        intent.setClassName("com.huawei.ohos.hicar",
                "com.huawei.ohos.hicar.service.DraleRiaFormService");
        // When the bind is refused or throws, the queue is cleared so a later binding never runs
        // these stale requests.
        try {
            boolean connected = AbilityProxy.connectAbility(
                    CarApplication.getAppContext(), intent, this);
            if (!connected) {
                DraleRiaLog.warn("FormAbilityConnector ", "bindService : connect false");
                // 连接失败时清除所有待执行的方法
                clearRequests();
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException exception) {
            DraleRiaLog.error("FormAbilityConnector ", "bindService : catch exception");
            // 连接失败时清除所有待执行的方法
            clearRequests();
        } catch (Exception exception) {
            DraleRiaLog.error("FormAbilityConnector ", "bindService : exception");
            // 连接失败时清除所有待执行的方法
            clearRequests();
        }
    }

    /**
     * Ability断连
     */
    public void disconnect() {
        // 确保清除所有待执行的方法
        clearRequests();
        // Clearing happens before this check, so a call while unbound still discards everything
        // queued.
        if (!connected) {
            DraleRiaLog.warn("FormAbilityConnector ", "disconnect: not connect");
            return;
        }
        try {
            AbilityProxy.disconnectAbility(CarApplication.getAppContext(), this);
            // Only reached when disconnectAbility returns normally; if it throws, connected keeps
            // its value.
            connected = false;
        } catch (IllegalArgumentException | IllegalStateException | SecurityException exception) {
            DraleRiaLog.error("FormAbilityConnector ", "disconnect : catch exception");
        } catch (Exception exception) {
            DraleRiaLog.error("FormAbilityConnector ", "disconnect : exception");
        }
    }

    /**
     * 泊车场景回调
     *
     * @param parkInfo 泊车信息
     * @param picture  泊车照片
     */
    public void notifyParkInfoChanged(Bundle parkInfo, byte[] picture) {
        DraleRiaLog.debug("FormAbilityConnector ", "onParkInfoChanged");
        // When unbound, the call is dropped with a warning rather than queued; queuing is up to
        // the caller through postRequest.
        if (connected && formService != null) {
            try {
                formService.onParkInfoChanged(parkInfo, picture);
            } catch (RemoteException exception) {
                DraleRiaLog.error("FormAbilityConnector ", "onParkInfoChange: exception");
            }
        } else {
            DraleRiaLog.warn("FormAbilityConnector ", "service not connect.");
        }
    }

    /**
     * 泊车场景回调
     */
    public void notifyParkInfoCleared() {
        DraleRiaLog.debug("FormAbilityConnector ", "onParkInfoCleared");
        if (connected && formService != null) {
            try {
                formService.onParkInfoCleared();
            } catch (RemoteException exception) {
                DraleRiaLog.error("FormAbilityConnector ", "onParkInfoCleared: exception");
            }
        } else {
            DraleRiaLog.warn("FormAbilityConnector ", "service not connect.");
        }
    }

    /**
     * post的request，连接后执行，断连后移除
     *
     * @param runnable request的方法
     */
    public void postRequest(Runnable runnable) {
        if (runnable == null) {
            DraleRiaLog.warn("FormAbilityConnector ", "postRequest : runnable is null");
            return;
        }
        // Queued requests run only after onServiceConnected; anything cleared first is lost.
        boolean postFlag = pendingRequests.offer(runnable);
        DraleRiaLog.debug("FormAbilityConnector ", "postRequest : isOffered: " + postFlag);
    }

    private void clearRequests() {
        pendingRequests.clear();
    }

    @Override
    public void onBindingDied(ComponentName name) {
        DraleRiaLog.debug("FormAbilityConnector ", "onBindingDied.");
        connected = false;
        clearRequests();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DraleRiaLog.debug("FormAbilityConnector ", "onServiceConnected.");
        // A null binder leaves connected false and the queue untouched.
        if (service == null) {
            DraleRiaLog.warn("FormAbilityConnector ", "onServiceConnected : The service is null");
            return;
        }
        formService = IHiCarFormInterface.Stub.asInterface(service);
        connected = true;
        try {
            // The queue is drained off the binding callback. If execute throws, connected stays
            // true while the queue is not drained.
            TaskExecutor.getInstance().execute(this::flushPendingRequests);
        } catch (RuntimeException ex) {
            DraleRiaLog.error("FormAbilityConnector ", "onServiceConnected : find a RuntimeException.");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DraleRiaLog.debug("FormAbilityConnector ", "onServiceDisconnected.");
        connected = false;
        clearRequests();
    }

    private void flushPendingRequests() {
        runPendingRequests();
    }

    /**
     * 判断连接状态
     *
     * @return boolean
     */
    public boolean isConnected() {
        return connected;
    }
}
