/*
 * Manages a bound-service connection to one third-party package, and counts it as connected while
 * an ICarOperateMgr binder is held. bindApp delivers a callback at once when already connected;
 * otherwise it queues the callback and starts a bind, and onServiceConnected later runs the queue
 * on TaskExecutor. After each delivery, checkDisconnect asks the remote side whether to stay bound
 * and unbinds when it declines and no auto-remove cards remain. On either a manual or an
 * unexpected disconnect, the tracked card ids go into a local ACTION_APP_DISCONNECT broadcast, the
 * connector leaves ThirdAppConnectorStore, and a navigation card owned by the package is cleared.
 */
package com.huawei.draleria.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ICardConnector;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;
import com.huawei.draleria.launcher.card.CarAndPhoneCardManager;
import com.huawei.hicarsdk.ICarOperateMgr;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import app.display6.CarDisplayUtils;

import resource.client.ThirdPartyServiceResourceClient.ServiceBindEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * 第三方连接类
 *
 */
public class ThirdAppConnector implements ServiceConnection, ICardConnector {
    private static final String TAG = "ThirdAppConnector ";

    private static final String ACTION_CALLBACK_DRALERIA_STARTED = "com.huawei.draleria.CALLBACK_DRALERIA_STARTED";

    private static final String ACTION_CALLBACK_EVENT = "com.huawei.draleria.CALLBACK_EVENT";

    private static final String ACTION_APP_DISCONNECT = "com.huawei.draleria.launcher.ACTION_APP_DISCONNECT";

    private static final String EXTEND_PACKAGE_NAME = "packageName";

    private static final String EXTEND_DATA = "permissionIntent";

    private static final String KEY_ISONLYNOTIFY = "isOnlyNotify";

    private static final String DRALERIA_CALL_BACK_REMOVE_CARD = "DraleRiaRemoveCard";

    private static final String KEY_CARDID = "cardId";

    /**
     * Card ids to remove when the connection ends; guarded by synchronizing on this, and drained
     * into the disconnect broadcast.
     */
    private List<Integer> autoRemoveCardIds = new ArrayList<>(1);

    private String packageName = "";

    /**
     * Binder proxy to the remote service; non-null means connected, so isConnected,
     * dispatchCallBack and checkDisconnect all key off it.
     */
    private ICarOperateMgr carOperateMgr = null;

    private boolean autoRemove = false;

    private Intent permissionIntent;

    private String action;

    /**
     * Set when disconnect unbinds on purpose, so the later onServiceDisconnected skips the cleanup
     * disconnect already did.
     */
    private boolean manuallyDisconnected = false;

    /**
     * Callbacks queued while a bind is in progress; they are run in insertion order once
     * connected.
     */
    private LinkedBlockingQueue<Runnable> pendingTasks = new LinkedBlockingQueue<>();

    /**
     * Permits one rebind after a null binding; it is re-armed on connect and on disconnect.
     */
    private boolean rebindAllowed = true;

    /**
     * Set through enableRetryConnect; when false, a null binding only unbinds.
     */
    private boolean retryOnNullBinding = false;

    public ThirdAppConnector(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void addAutoRemoveCardId(List<Integer> cardId) {
        DraleRiaLog.info(TAG, "addAutoRemoveCardId, pkgName:" + this.packageName + ", cardId:" + cardId);
        // Duplicates are kept, and each later remove-card callback removes only one occurrence.
        synchronized (this) {
            autoRemoveCardIds.addAll(cardId);
        }
    }

    @Override
    public void callBackApp(String action, Bundle bundle) {
        // Delivers the callback first and then lets checkDisconnect decide whether the remote side
        // still wants the binding, so a single callback can end the connection.
        dispatchCallBack(action, bundle);
        checkDisconnect();
    }

    public void bindApp(String action, String callBack, Bundle bundle, Intent intent) {
        DraleRiaLog.info(TAG, "bindService! packageName = " + this.packageName);
        // Only the started and event actions post a ServiceBindEvent, and it is posted before the
        // connection check, so it fires even when no bind follows.
        if (ACTION_CALLBACK_DRALERIA_STARTED.equals(action) || ACTION_CALLBACK_EVENT.equals(action)) {
            EventBus.getDefault().post(new ServiceBindEvent(packageName));
        }
        // callBackOrQueue returns false after delivering on a live connection; true means the
        // callback was queued and a bind is needed.
        if (!callBackOrQueue(callBack, bundle)) {
            DraleRiaLog.warn(TAG, "the service is binding or is already connected.");
            return;
        }

        // Stored so that bindToService, and a retry after a null binding, can rebuild the same
        // bind intent.
        this.permissionIntent = intent;
        this.action = action;
        bindToService();
    }

    @Override
    public void disconnect() {
        DraleRiaLog.infoLazy(() -> disconnectMessage());
        // With no binder there is nothing to unbind, so no broadcast is sent either.
        if (!isConnected()) {
            return;
        }
        manuallyDisconnected = true;
        // Android throws IllegalArgumentException from unbindService for a connection it does not
        // hold; the exception is logged and cleanup continues.
        try {
            CarApplication.getAppContext().unbindService(this);
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "unbind service exception, packageName:" + this.packageName);
        }
        rebindAllowed = true;
        carOperateMgr = null;
        // The ids are drained before the broadcast, so receivers get the full list and the
        // connector keeps none.
        Intent intent = buildDisconnectIntent(drainAutoRemoveCardIds());

        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
        ThirdAppConnectorStore.removeConnectorsByPackageName(packageName);
        clearNaviCardIfMatch(packageName);
    }

    /**
     * 获取ID列表
     *
     * @return ID列表
     */
    @Override
    public List<Integer> getAutoRemoveCardList() {
        List<Integer> autoRemoveCardIdTemp;
        synchronized (this) {
            // Returns a copy made under the lock, so callers can iterate it while ids are added or
            // removed.
            autoRemoveCardIdTemp = new ArrayList<>(autoRemoveCardIds.size());
            autoRemoveCardIdTemp.addAll(autoRemoveCardIds);
        }
        return autoRemoveCardIdTemp;
    }

    @Override
    public void onNullBinding(ComponentName componentName) {
        DraleRiaLog.warn(TAG, "IBinder is null cause by on null binding!");
        // Android reports a null binding when the service returns no binder, and the connection
        // stays registered, so it is unbound here.
        carOperateMgr = null;
        try {
            CarApplication.getAppContext().unbindService(this);
            // For example, a first null binding with retry enabled clears rebindAllowed and binds
            // again. A second null binding then finds rebindAllowed false and stays unbound until
            // a connect or disconnect re-arms it.
            if (rebindAllowed) {
                rebindAllowed = false;
                if (retryOnNullBinding) {
                    DraleRiaLog.info(TAG, "retry binding when null binding");
                    bindToService();
                }
            }
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "onNullBinding, unbind service exception");
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DraleRiaLog.info(TAG, "onServiceConnected, name: " + componentName);
        rebindAllowed = true;
        carOperateMgr = ICarOperateMgr.Stub.asInterface(iBinder);
        try {
            // Queued callbacks run on TaskExecutor, not on the binder callback thread; if the
            // submission fails, it is only logged and the tasks stay queued.
            TaskExecutor.getInstance().execute(() -> runPendingTasksOnConnect());
        } catch (RuntimeException e) {
            DraleRiaLog.error(TAG, "onServiceConnected : find a RuntimeException.");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        DraleRiaLog.info(TAG, "onServiceDisconnected, component = " + componentName);
        // The navigation card check comes before the manual-disconnect return, so it runs on both
        // paths.
        if (componentName != null) {
            clearNaviCardIfMatch(componentName.getPackageName());
        }
        if (manuallyDisconnected) {
            DraleRiaLog.info(TAG, "by manual disconnect");
            return;
        }
        // Unexpected loss drops the binder and re-arms the retry, then reports the cards just as
        // disconnect does.
        carOperateMgr = null;
        rebindAllowed = true;
        Intent intent = buildDisconnectIntent(drainAutoRemoveCardIds());

        // The car display context is preferred for the broadcast. With neither context available,
        // the store entry is kept and nothing is sent.
        Optional<Context> optContext = CarDisplayUtils.getCarDisplayContext();
        if (optContext.isPresent()) {
            ThirdAppConnectorStore.removeConnectorsByPackageName(packageName);
            LocalBroadcastManager.getInstance(optContext.get()).sendBroadcast(intent);
        } else if (CarApplication.getAppContext() != null) {
            ThirdAppConnectorStore.removeConnectorsByPackageName(packageName);
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
        }
    }

    private void bindToService() {
        // No action is stored before the first bindApp, so nothing is bound then.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(packageName);
        intent.putExtra(EXTEND_PACKAGE_NAME, packageName);
        if (permissionIntent != null) {
            intent.putExtra(EXTEND_DATA, permissionIntent);
        }
        // BIND_AUTO_CREATE creates the service if needed; the outcome arrives in
        // onServiceConnected or onNullBinding.
        ComponentUtils2.bindServiceSafely(CarApplication.getAppContext(), intent, this,
                Context.BIND_AUTO_CREATE);
    }

    private void dispatchCallBack(String actionName, Bundle bundle) {
        DraleRiaLog.info(TAG, "callBack, method = " + actionName + " package name = " + packageName);
        // Callbacks that arrive while disconnected are dropped, not queued.
        if (carOperateMgr == null) {
            DraleRiaLog.warn(TAG, "callBack, service is not connected.");
            return;
        }
        // A remove-card callback that is not notify-only, on an auto-remove connector, stops
        // tracking its card id before forwarding. For example, ids [3, 5] and card 3 leave [5],
        // which keeps the connection alive.
        if (!BundleUtils2.getBoolean(bundle, KEY_ISONLYNOTIFY, false)
                && TextUtils.equals(actionName, DRALERIA_CALL_BACK_REMOVE_CARD) && isAutoRemove()) {
            int cardId = BundleUtils2.getInt(bundle, KEY_CARDID);
            synchronized (this) {
                autoRemoveCardIds.remove(Integer.valueOf(cardId));
            }
        }
        // Remote failures are logged and swallowed, so callBackApp still goes on to
        // checkDisconnect.
        try {
            carOperateMgr.callBack(actionName, bundle);
        } catch (RemoteException | RuntimeException e) {
            DraleRiaLog.error(TAG, "callBack, find a RemoteException or RuntimeException " + e.getMessage());
        }
    }

    /**
     * Copies the tracked ids into an int array for the broadcast extra and empties the list.
     */
    private int[] drainAutoRemoveCardIds() {
        int[] cardIds = new int[autoRemoveCardIds.size()];
        synchronized (this) {
            int idx = 0;
            Iterator<Integer> iterator = autoRemoveCardIds.iterator();
            while (iterator.hasNext()) {
                cardIds[idx] = iterator.next().intValue();
                idx++;
            }
            autoRemoveCardIds.clear();
            DraleRiaLog.info(TAG, "onServiceDisconnected mPackageName:" + packageName + ", cardIds:" + Arrays.toString(cardIds));
            return cardIds;
        }
    }

    private void clearNaviCardIfMatch(String pkgName) {
        // Clears only when this package currently owns the navigation card in
        // CarAndPhoneCardManager.
        if (!TextUtils.isEmpty(pkgName)
                && pkgName.equals(CarAndPhoneCardManager.getInstance().getPackageName())) {
            DraleRiaLog.info(TAG, "clearNaviCardBundle packageName:" + pkgName);
            CarAndPhoneCardManager.getInstance().clearNaviCard();
        }
    }

    private void runPendingTasks() {
        // Tasks run one after another on the calling thread; the queue is cleared only after all
        // of them have run.
        Iterator<Runnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            Runnable task = iterator.next();
            if (task != null) {
                task.run();
            }
        }
        pendingTasks.clear();
        // One keepConnect check follows the whole batch, because queued callbacks go through
        // retryCallBack, which does not check.
        checkDisconnect();
    }

    private Intent buildDisconnectIntent(int[] cardIds) {
        Intent intent = new Intent(ACTION_APP_DISCONNECT);
        // Receivers read the ids under autoRemoveCardId and the package under pkgName.
        intent.putExtra("autoRemoveCardId", cardIds);
        intent.putExtra("pkgName", packageName);
        return intent;
    }

    private boolean callBackOrQueue(String callBack, Bundle bundle) {
        if (isConnected()) {
            callBackApp(callBack, bundle);
            return false;
        }
        // The queued task dispatches without a keepConnect check; runPendingTasks performs that
        // check once after the batch.
        boolean added = pendingTasks.offer(() -> retryCallBack(callBack, bundle));
        DraleRiaLog.info(TAG, "service is binding, try to rebind service!" + added);
        return true;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public boolean isAutoRemove() {
        return autoRemove;
    }

    @Override
    public boolean isConnected() {
        return carOperateMgr != null;
    }

    @Override
    public void setAutoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
    }

    private void checkDisconnect() {
        // Read once into a local so that a concurrent disconnect clearing the field cannot cause a
        // null dereference mid-check.
        ICarOperateMgr operateMgr = this.carOperateMgr;
        if (operateMgr == null) {
            DraleRiaLog.warn(TAG, "judgeDisconnect, service is not connected.");
            return;
        }

        try {
            // Stays bound when the remote side asks to, or when auto-remove is on and cards
            // remain. For example, with auto-remove on and card 7 tracked, the link holds until
            // card 7's removal callback arrives.
            if (operateMgr.keepConnect() || (isAutoRemove() && !autoRemoveCardIds.isEmpty())) {
                return;
            }
            DraleRiaLog.info(TAG, "disconnect: " + packageName);
            disconnect();
        } catch (RemoteException | RuntimeException e) {
            DraleRiaLog.error(TAG, "judgeDisconnect, find a RemoteException");
        }
    }

    private String disconnectMessage() {
        return "ThirdAppConnector disconnect! " + packageName;
    }

    private void retryCallBack(String action, Bundle bundle) {
        dispatchCallBack(action, bundle);
    }

    private void runPendingTasksOnConnect() {
        runPendingTasks();
    }

    @Override
    public void enableRetryConnect(boolean isRetry) {
        retryOnNullBinding = isRetry;
    }
}
