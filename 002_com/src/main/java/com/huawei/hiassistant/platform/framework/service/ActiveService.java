/*
 * Bound service that gives clients a remote decision listener and turns each notification into an
 * Intent for ActiveServiceManager. Every onBind returns a fresh DecisionResultStub. Its onNotify
 * takes the "response" entry from the result map and, when that entry is a String, wraps it as the
 * "message" extra, the same extra key the handle package executors read.
 */
package com.huawei.hiassistant.platform.framework.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.huawei.common.service.SubscribeDecisionListener;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.service.handle.ActiveServiceManager;
import com.huawei.secure.android.common.activity.SafeService;

import java.util.Map;

public class ActiveService extends SafeService {
    private static final String TAG = "ActiveService";

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return new DecisionResultStub();
    }

    /**
     * 接收决策结果，将其中的response作为message转交处理
     */
    public class DecisionResultStub extends SubscribeDecisionListener.Stub {
        @Override
        public void onNotify(String type, @SuppressWarnings("rawtypes") Map result) throws RemoteException {
            KitLog.info(TAG, "onNotify");
            if (result == null) {
                KitLog.error(TAG, "result is null");
                return;
            }
            Object messageObject = result.get("response");
            // Responses that are absent or not a String are dropped without logging, so only text
            // payloads reach the manager.
            if (messageObject instanceof String) {
                String message = (String) messageObject;
                KitLog.debug(TAG, "string is " + message);
                Intent intent = new Intent();
                intent.putExtra("message", message);
                ActiveServiceManager.getInstance().handleIntent(intent);
            }
        }
    }
}
