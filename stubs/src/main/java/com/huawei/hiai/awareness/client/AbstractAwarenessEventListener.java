/*
 * Stand-in for the maker's context-awareness SDK: the service that the awareness service starts
 * when a fence registered with its action fires.
 */
package com.huawei.hiai.awareness.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a service told of fence events.
 */
public abstract class AbstractAwarenessEventListener extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onFenceTrigger(AwarenessFence.parseFrom(intent));
        return START_NOT_STICKY;
    }

    /**
     * Called with the fence that fired, null when the start carried none.
     *
     * @param fence the fence, with its state
     */
    protected abstract void onFenceTrigger(AwarenessFence fence);
}
