/*
 * Stand-in for the host system's ability helper (ohos.ohos.ohos.ohos.ohos.AbilityHelper). The
 * system that runs abilities is the device's and is not rebuilt: here an ability is an Android
 * component, so connecting binds its service, starting starts its page, and stopping stops its
 * service.
 */
package ohos.ohos.ohos.ohos.ohos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Connects to, starts and stops abilities.
 */
public enum AbilityHelper {
    INSTANCE;

    /**
     * Binds the ability's service.
     *
     * @return whether the bind was accepted
     * @throws IllegalArgumentException when the context or intent is missing
     */
    public boolean connectAbility(Context context, Intent intent, ServiceConnection connection) {
        checkArgs(context, intent);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts the ability's page.
     *
     * @throws IllegalArgumentException when the context or intent is missing
     */
    public void startAbility(Context context, Intent intent) {
        checkArgs(context, intent);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Stops the ability's service.
     *
     * @throws IllegalArgumentException when the context or intent is missing
     */
    public void stopAbility(Context context, Intent intent) {
        checkArgs(context, intent);
        context.stopService(intent);
    }

    private static void checkArgs(Context context, Intent intent) {
        if (context == null || intent == null) {
            throw new IllegalArgumentException("context or intent is null");
        }
    }
}
