/*
 * Sorts incoming broadcasts by their action string and sends each one to a private handler. Each
 * handler reads the intent extras through IntentWrapperUtils, checks them, and then passes the
 * values to the listener set through setListener. Card create, update and remove require a cardId
 * other than -1. App install, uninstall and change require a non-empty package name. Disconnect
 * reads its own package key plus an int array. All handlers share only the listener field, and no
 * call order is needed beyond setting it.
 */
package com.huawei.hicar.launcher.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import app.util3.IntentWrapperUtils;

/**
 * Routes launcher card and app-lifecycle broadcasts to one DrasaFenListener. If no listener has
 * been set, every event is dropped after its checks.
 */
public class DrasaFenReceiver extends BroadcastReceiver {
    /**
     * The handlers read this at delivery time and do not keep their own copy. Calling setListener
     * again redirects later broadcasts, and passing null stops delivery.
     */
    private DrasaFenListener listener;

    public void setListener(DrasaFenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This check comes first because a switch on a null String throws NullPointerException.
        if (intent == null || intent.getAction() == null) {
            DraleRiaLog.e("DrasaFenReceiver ", "onReceive: intent or action is null!");
            return;
        }
        String action = intent.getAction();
        // Actions must match these strings exactly. Any other action falls through to default and
        // is only logged.
        switch (action) {
            case "com.huawei.hicar.launcher.LOCAL_ACTION_CREATE_CARD":
                handleCreateCard(intent);
                break;
            case "com.huawei.hicar.launcher.LOCAL_ACTION_UPDATE_CARD":
                handleUpdateCard(intent);
                break;
            case "com.huawei.hicar.launcher.LOCAL_ACTION_REMOVE_CARD":
                handleRemoveCard(intent);
                break;
            case "com.huawei.hicar.launcher.ACTION_APP_UNINSTALL":
                handleAppUninstall(intent);
                break;
            case "com.huawei.hicar.launcher.ACTION_APP_DISCONNECT":
                handleAppDisconnect(intent);
                break;
            case "com.huawei.hicar.launcher.ACTION_APP_INSTALL":
                handleAppInstall(intent);
                break;
            case "com.huawei.hicar.launcher.ACTION_APP_CHANGED":
                handleAppChanged(intent);
                break;
            default:
                DraleRiaLog.i("DrasaFenReceiver ", "onReceive: unknown action, action = " + intent.getAction());
                break;
        }
    }

    private void handleCreateCard(Intent intent) {
        // -1 is the default when the extra is missing, so an absent id and an explicit -1 are both
        // rejected.
        int cardId = IntentWrapperUtils.getInt(intent, "cardId", -1);
        String pkgName = IntentWrapperUtils.getString(intent, "packageName");
        Bundle params = IntentWrapperUtils.getBundle(intent, "params");
        if (cardId == -1) {
            DraleRiaLog.e("DrasaFenReceiver ", "createCard: invalid card id, cardId = " + cardId);
            return;
        }
        // The field is copied to a local so the null check and the call use the same reference.
        DrasaFenListener drasaFenListener = this.listener;
        if (drasaFenListener != null) {
            drasaFenListener.onCreateCard(cardId, pkgName, params);
        }
    }

    private void handleUpdateCard(Intent intent) {
        int cardId = IntentWrapperUtils.getInt(intent, "cardId", -1);
        // The Optional covers a missing extra, and orElse(null) turns that case into null for the
        // check below.
        RemoteViews remoteViews = (RemoteViews) IntentWrapperUtils.getOptionalParcelable(intent, "remoteViews").orElse(null);
        Bundle params = IntentWrapperUtils.getBundle(intent, "params");
        String pkgName = IntentWrapperUtils.getString(intent, "packageName");
        if (cardId == -1) {
            DraleRiaLog.e("DrasaFenReceiver ", "updateCard: invalid card id, cardId = " + cardId);
            return;
        }
        // The update goes ahead if it has RemoteViews, a non-empty params bundle, or both. It is
        // logged and dropped only when both are absent.
        if (remoteViews == null && BundleUtils2.isEmpty(params)) {
            DraleRiaLog.e("DrasaFenReceiver ", "update card: null remote view cardId = " + cardId);
        } else if (this.listener != null) {
            // onUpdateCard takes no package argument, so the sender's package is written into
            // params under the same "packageName" key before the bundle is passed on.
            params.putString("packageName", pkgName);
            this.listener.onUpdateCard(cardId, remoteViews, params);
        }
    }

    private void handleRemoveCard(Intent intent) {
        int cardId = IntentWrapperUtils.getInt(intent, "cardId", -1);
        if (cardId == -1) {
            DraleRiaLog.e("DrasaFenReceiver ", "removeCard: invalid card id, cardId = " + cardId);
            return;
        }
        // Unlike the card id, the package name is not checked, so it may be empty or null when
        // passed on.
        String packageName = IntentWrapperUtils.getString(intent, "packageName");
        DrasaFenListener drasaFenListener = this.listener;
        if (drasaFenListener != null) {
            drasaFenListener.onRemoveCard(cardId, packageName);
        }
    }

    private void handleAppChanged(Intent intent) {
        // App events read "appPackageName", not the "packageName" key that card events use. An
        // empty or missing value skips the event without logging.
        String packageName = IntentWrapperUtils.getString(intent, "appPackageName");
        if (!TextUtils.isEmpty(packageName)) {
            DrasaFenListener drasaFenListener = this.listener;
            if (drasaFenListener != null) {
                drasaFenListener.appChanged(packageName);
            }
        }
    }

    private void handleAppInstall(Intent intent) {
        String packageName = IntentWrapperUtils.getString(intent, "appPackageName");
        if (!TextUtils.isEmpty(packageName)) {
            DrasaFenListener drasaFenListener = this.listener;
            if (drasaFenListener != null) {
                drasaFenListener.appInstall(packageName);
            }
        }
    }

    private void handleAppUninstall(Intent intent) {
        String packageName = IntentWrapperUtils.getString(intent, "appPackageName");
        if (!TextUtils.isEmpty(packageName)) {
            DrasaFenListener drasaFenListener = this.listener;
            if (drasaFenListener != null) {
                drasaFenListener.appUninstall(packageName);
            }
        }
    }

    private void handleAppDisconnect(Intent intent) {
        // Unlike the other handlers, this one checks the listener before reading any extras and
        // logs when it is absent.
        if (this.listener == null) {
            DraleRiaLog.e("DrasaFenReceiver ", "listener is null");
            return;
        }
        // Disconnect uses its own key, "pkgName". The card id array is passed on as read, with no
        // check.
        String packageName = IntentWrapperUtils.getString(intent, "pkgName");
        int[] autoRemoveCardIds = IntentWrapperUtils.getIntArray(intent, "autoRemoveCardId");
        if (!TextUtils.isEmpty(packageName)) {
            this.listener.appDisconnect(packageName, autoRemoveCardIds);
        }
    }
}
