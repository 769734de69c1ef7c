/*
 * Stand-in for the maker's context-awareness SDK: the service that the awareness service starts
 * after it restarted, so that clients register their fences again.
 */
package com.huawei.hiai.awareness.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a service told of awareness service restarts.
 */
public abstract class AbstractAwarenessRebootListener extends Service {
    /**
     * The extra that carries the subscription type of the restart notice.
     */
    public static final String EXTRA_TYPE = "type";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onReboot(intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0));
        return START_NOT_STICKY;
    }

    /**
     * Called after the awareness service restarted.
     *
     * @param type the subscription type of the notice
     */
    public abstract void onReboot(int type);
}
