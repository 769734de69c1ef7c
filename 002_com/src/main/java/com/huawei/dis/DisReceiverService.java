package com.huawei.dis;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

/**
 * Receiver service exposing the DisReceiverManager messenger to the dis server.
 */
public class DisReceiverService extends Service {
    private static final String TAG = "DisClient::Receiver";
    /**
     * Every bind returns this one messenger's binder, so all incoming messages go to the shared
     * DisReceiverManager on its looper thread.
     */
    private Messenger messenger = new Messenger(DisReceiverManager.getInstance());

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Dis receiver service on create.");
    }

    /**
     * Returns the binder of the messenger handled by DisReceiverManager.
     *
     * @return messenger.getBinder().
     */
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Dis receiver service on destroy.");
    }
}
