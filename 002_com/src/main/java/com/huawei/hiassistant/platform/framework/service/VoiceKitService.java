/*
 * Bound service exposing a remote interface whose single callVoice method forwards the caller's
 * Intent unchanged to ActiveServiceManager.handleIntent. Each bind creates a new static stub that
 * holds no reference to the service instance.
 */
package com.huawei.hiassistant.platform.framework.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.service.handle.ActiveServiceManager;
import com.huawei.secure.android.common.activity.SafeService;
import com.huawei.ziri.service.VoiceKitServerInterface;

public class VoiceKitService extends SafeService {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new VoiceKitStub();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private static class VoiceKitStub extends VoiceKitServerInterface.Stub {
        private static final String TAG = "VoiceKitService";

        @Override
        public void callVoice(Intent intent) throws RemoteException {
            KitLog.info(TAG, "callVoice");
            // A null Intent is logged and ignored, so the manager never receives null from this
            // entry point.
            if (intent == null) {
                KitLog.warn(TAG, "param intent is null");
                return;
            }
            ActiveServiceManager.getInstance().handleIntent(intent);
        }
    }
}
