package com.huawei.decision;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.common.service.SubscribeDecisionListener;
import com.huawei.decision.util.DataTransformationUtil;

import java.util.Map;

/**
 * Provide a receiving service to receive asynchronous results from additional message
 */
public abstract class AbstractDecisionReceiverService extends Service {
    private static final String TAG = "AbstractDecisionReceiverService";

    /**
     * @param intent intent
     * @return binder object
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "receive bind request");
        // Each bind returns a new stub. Every notification it receives is converted by
        // DataTransformationUtil and forwarded to onNotify, on whichever binder thread delivered
        // the call.
        return new SubscribeDecisionListener.Stub() {
            @Override
            public void onNotify(String resultCode, Map resultExtras) throws RemoteException {
                AbstractDecisionReceiverService.this.onNotify(
                    DataTransformationUtil.convertResultOfNotify(resultCode, resultExtras));
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Provide to be overriden
     *
     * @param result converted result of the notification
     */
    protected void onNotify(String result) {}

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
