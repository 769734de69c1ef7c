/*
 * Connects to a third-party plugin through an ICarCallback given at construction instead of a
 * bound service, so it counts as connected while that callback is held. Callbacks are forwarded to
 * the plugin, and a successful one registers the connector in ThirdAppConnectorStore. disconnect
 * puts the tracked card ids into a delayed ACTION_APP_DISCONNECT broadcast, tells the plugin to
 * disconnect and drops its references, after which the connector is unusable.
 */
package com.huawei.draleria.launcher.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ICardConnector;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;
import com.huawei.hicarsdk.ICarCallback;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 三方插件类
 *
 */
public class ThirdPluginConnector implements ICardConnector {
    private static final String TAG = "ThirdPluginConnector ";

    private static final String ACTION_APP_DISCONNECT = "com.huawei.draleria.launcher.ACTION_APP_DISCONNECT";

    /**
     * Card ids to report on disconnect, guarded by synchronizing on this.
     */
    private List<Integer> autoRemoveCardIds = new ArrayList<>(1);

    private String packageName;

    private String tag;

    private ICarCallback callback;

    public ThirdPluginConnector(String packageName, String tag, ICarCallback callback) {
        this.packageName = packageName;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void addAutoRemoveCardId(List<Integer> cardIds) {
        DraleRiaLog.warn(TAG, "addAutoRemoveCardId cardId = " + cardIds);
        // Null or empty lists are ignored.
        if (cardIds == null || cardIds.isEmpty()) {
            return;
        }

        synchronized (this) {
            autoRemoveCardIds.addAll(cardIds);
        }
    }

    @Override
    public void callBackApp(String action, Bundle bundle) {
        if (callback == null) {
            DraleRiaLog.warn(TAG, "remote callback is null");
            return;
        }
        DraleRiaLog.warn(TAG, "callBackApp action = " + action);
        try {
            callback.callBack(action, bundle);
            // Registration happens only after a successful callBack, and the contains check
            // prevents duplicate store entries.
            if (!ThirdAppConnectorStore.containsConnector(ThirdPluginConnector.this)) {
                ThirdAppConnectorStore.addConnector(ThirdPluginConnector.this);
            }
        } catch (RemoteException | RuntimeException e) {
            DraleRiaLog.error(TAG, "find a RemoteException or RuntimeException");
        }
    }

    @Override
    public void disconnect() {
        DraleRiaLog.infoLazy(() -> disconnectMessage());
        // A repeated disconnect returns here, because the callback was nulled by the first one.
        if (!isConnected()) {
            return;
        }
        Intent intent = new Intent(ACTION_APP_DISCONNECT);
        synchronized (this) {
            int[] cardIds = new int[autoRemoveCardIds.size()];
            int i = 0;
            for (Integer cardId : autoRemoveCardIds) {
                cardIds[i] = cardId;
                i++;
            }
            autoRemoveCardIds.clear();
            intent.putExtra("autoRemoveCardId", cardIds);
            // Package and tag are captured into the intent now, because both fields are cleared
            // below.
            intent.putExtra("pkgName", packageName + tag);
        }
        // The broadcast is posted on the background handler two seconds later; the intent already
        // holds its extras, so clearing the fields below does not change it.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(
            () -> sendBroadcastIntent(intent), 2000L);
        try {
            callback.disconnect();
        } catch (RemoteException | RuntimeException e) {
            DraleRiaLog.error(TAG, "callback disconnect find remoteException or RuntimeException");
        }
        // Nulling the callback makes isConnected false for good.
        callback = null;
        tag = null;
        packageName = null;
    }

    private static void sendBroadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public List<Integer> getAutoRemoveCardList() {
        List<Integer> autoRemoveCardIdTemp;
        synchronized (this) {
            autoRemoveCardIdTemp = new ArrayList<>(autoRemoveCardIds.size());
            autoRemoveCardIdTemp.addAll(autoRemoveCardIds);
        }
        return autoRemoveCardIdTemp;
    }

    private String disconnectMessage() {
        return "ThirdPluginConnector disconnect! " + packageName;
    }

    @Override
    public String getPackageName() {
        // Package and tag are concatenated so that several plugins from one package get distinct
        // keys; for example, package "p" with tag "nav" gives "pnav".
        return packageName + tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public boolean isAutoRemove() {
        // Always true, and setAutoRemove does nothing, so tracked cards are always reported on
        // disconnect.
        return true;
    }

    @Override
    public boolean isConnected() {
        return callback != null;
    }

    @Override
    public void setAutoRemove(boolean autoRemove) {
    }
}
