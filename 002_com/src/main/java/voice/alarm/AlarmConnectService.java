/*
 * Binds to the clock package's voice-assist service and turns its asynchronous callback into
 * blocking calls. startService binds and waits up to 2 s on a latch that the connection callbacks
 * count down, then starts a HandlerThread with a ResultHandler and registers a ServiceCallback
 * with the remote service. handleEventSync clears the shared result, hands the handler a fresh
 * latch, sends the intent and waits up to 4 s. The callback forwards ring.query and ring.disable
 * bundles to the handler thread, which stores them via setResult and opens the latch. stopService
 * unregisters, unbinds, quits the thread and clears the singleton reference.
 */
package voice.alarm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import alarm.AlarmResult;

import app.util3.DraleRiaLog;
import app.util3.PackageNameUtil;

import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.hivoice.ISettingsService;
import com.huawei.hivoice.ISettingsServiceCallback;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 连接Alarm的AIDL服务.
 *
 */
public class AlarmConnectService {
    private static final String TAG = "AlarmConnectService ";

    private static AlarmConnectService instance;

    /**
     * Set only when onServiceConnected receives a non-null name and binder; cleared on disconnect,
     * binding death and stopService. The other methods use it to test whether the service is
     * usable.
     */
    private ISettingsService voiceService;

    private ServiceConnection serviceConnection;

    /**
     * Kept so unregisterCallback passes the same object that was registered.
     */
    private ServiceCallback callback;

    private ResultHandler handler;

    private HandlerThread handlerThread;

    /**
     * Written on the handler thread through setResult and read on the calling thread after the
     * latch wait.
     */
    private Optional<Bundle> result = Optional.empty();

    private boolean isConnected;

    /**
     * True only when bindService accepted the request; guards unbindService so that only a binding
     * actually made is undone.
     */
    private boolean isBound;

    /**
     * Blocks the caller for up to 2000 ms. Connection callbacks arrive on the main thread, so this
     * must run off the main thread or the wait always lasts the full timeout. A timeout only logs,
     * and the caller checks voiceService afterwards.
     */
    private void bindToService(Context context) {
        CountDownLatch latch = new CountDownLatch(1);
        Intent intent = new Intent();
        intent.setPackage(PackageNameUtil.deskClockPackage);
        intent.setAction("com.huawei.deskclock.VOICEASSIST");
        // An earlier binding is undone first, because unbinding later needs the connection object
        // that is replaced below.
        if (isBound && serviceConnection != null) {
            isBound = false;
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException ex) {
                DraleRiaLog.info(TAG, "IllegalArgumentException");
            }
        }
        // Each callback counts the latch down, so a connect, a null binder, a disconnect or a dead
        // binding all end the wait early; later callbacks hit a latch already at zero and have no
        // effect.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DraleRiaLog.info(TAG, "onServiceConnected.");
                if (name != null && service != null) {
                    isConnected = true;
                    voiceService = ISettingsService.Stub.asInterface(service);
                    latch.countDown();
                } else {
                    DraleRiaLog.info(TAG, "service name or service is null.");
                    latch.countDown();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DraleRiaLog.info(TAG, "onServiceDisconnected.");
                isConnected = false;
                voiceService = null;
                latch.countDown();
            }

            @Override
            public void onBindingDied(ComponentName name) {
                DraleRiaLog.info(TAG, "onBindingDied.");
                isConnected = false;
                voiceService = null;
                latch.countDown();
            }
        };
        isBound = bindWithRetry(context, intent);
        try {
            boolean isCountZero = latch.await(2000, TimeUnit.MILLISECONDS);
            DraleRiaLog.info(TAG, "count to zero? " + isCountZero);
        } catch (InterruptedException e) {
            DraleRiaLog.error(TAG, "CountDownLatch InterruptedException.");
        }
    }

    /**
     * Makes up to three bindService attempts back to back, with no delay. The logged retry is one
     * above the number of attempts, for example 2 after success on the first try. An exception
     * ends the attempts and false is returned.
     */
    private boolean bindWithRetry(Context context, Intent intent) {
        if (context == null || intent == null) {
            DraleRiaLog.warn(TAG, "context or intent is null.");
            return false;
        }
        boolean isBind = false;
        int retry = 1;
        try {
            while (!isBind && retry <= 3) {
                isBind = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                retry++;
            }
            DraleRiaLog.info(TAG, "isBind :" + isBind + " ,retry :" + retry);
        } catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
            DraleRiaLog.error(TAG, "bind service error");
        }
        return isBind;
    }

    /**
     * 获取实例.
     *
     * @return AlarmConnectService
     */
    public static synchronized AlarmConnectService getInstance() {
        if (instance == null) {
            instance = new AlarmConnectService();
        }
        return instance;
    }

    /**
     * The callback captures the handler as it is now, so the handler must be built first; with a
     * null handler, replies are logged and dropped.
     */
    private void registerCallback() {
        callback = new ServiceCallback(handler);
        try {
            if (voiceService != null) {
                voiceService.registerCallback(callback);
            }
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "registerRemoteCallback binder call error!");
        }
    }

    /**
     * 释放资源.
     */
    public static synchronized void release() {
        DraleRiaLog.info(TAG, " release");
        if (instance != null) {
            instance.clearState();
            instance = null;
        }
    }

    private void clearState() {
        if (callback != null) {
            callback = null;
        }
        if (result.isPresent()) {
            result = Optional.empty();
        }
    }

    private void unregisterCallback() {
        try {
            if (voiceService != null && callback != null) {
                voiceService.unregisterCallback(callback);
            }
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "registerRemoteCallback binder call error!");
        }
    }

    /**
     * 启动Service.
     *
     * @return boolean
     */
    public boolean startService() {
        DraleRiaLog.info(TAG, "bindService");
        // Both a live binder and a handler are needed to skip the setup. A connection without a
        // handler skips binding but still builds the thread and the callback.
        if (isConnected() && handler != null) {
            DraleRiaLog.info(TAG, "isConnected, return.");
            return true;
        }

        Context context = VoiceEngine.getInstance().getAppContext();
        if (!isConnected()) {
            bindToService(context);
        }

        // voiceService is non-null only if a valid binder has arrived. The thread and
        // callback are created only in that case.
        if (voiceService != null) {
            // Each pass through here creates and registers a new thread and callback.
            handlerThread = new HandlerThread("clock");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            // If the looper is null, handler keeps its previous value.
            if (looper != null) {
                handler = new ResultHandler(looper);
            }
            registerCallback();
            return true;
        } else {
            DraleRiaLog.warn(TAG, "bindService timeout!");
            return false;
        }
    }

    /**
     * handleEventSync.
     *
     * @param intent Intent
     * @return Optional
     */
    public Optional<Bundle> handleEventSync(Intent intent) {
        if (intent == null) {
            DraleRiaLog.warn(TAG, "intent is null.");
        }
        DraleRiaLog.info(TAG, "handleEventSync.");
        result = Optional.empty();
        if (voiceService == null) {
            DraleRiaLog.warn(TAG, "voiceService is null.");
            return result;
        }

        try {
            CountDownLatch latch = new CountDownLatch(1);
            // The latch is armed before handleEvent so that a fast reply finds it. With no
            // handler, nothing counts it down, so the wait always lasts the full 4 s.
            if (handler != null) {
                handler.setLatch(latch);
            }

            voiceService.handleEvent(intent);
            boolean isFinish = latch.await(4000, TimeUnit.MILLISECONDS);
            DraleRiaLog.info(TAG, "isFinish :" + isFinish);

            // Holds the bundle stored by the handler, or stays empty if no reply arrived in time.
            return result;
        } catch (RemoteException | InterruptedException e) {
            DraleRiaLog.error(TAG, "find remoteException or InterruptedException.");
            return result;
        }
    }

    /**
     * 停止服务.
     *
     */
    public void stopService() {
        DraleRiaLog.info(TAG, "unbindService.");
        // Runs before voiceService is cleared, because unregistering needs the binder.
        unregisterCallback();
        // 使模块单例empty
        instance = null;

        if (isBound && serviceConnection != null) {
            isBound = false;
            try {
                VoiceEngine.getInstance().getAppContext().unbindService(serviceConnection);
            } catch (IllegalArgumentException ex) {
                DraleRiaLog.info(TAG, "IllegalArgumentException");
            }
            // Cleared so the next bindToService builds a fresh connection.
            serviceConnection = null;
        }
        voiceService = null;
        isConnected = false;
        if (handlerThread != null) {
            // quitSafely still delivers messages that are already due before the looper stops.
            handlerThread.quitSafely();
        }
        if (handler != null) {
            handler = null;
        }
    }

    /**
     * 服务连接状态.
     *
     * @return boolean
     */
    public boolean isConnected() {
        return isConnected && voiceService != null;
    }

    public void setResult(Optional<Bundle> result){
        this.result = result;
    }

    /**
     * Runs on a binder thread and passes the bundle on to the handler thread. Bundles for other
     * commands, or arriving when there is no handler, are only logged; the latch stays closed and
     * the caller waits out its timeout.
     */
    static final class ServiceCallback extends ISettingsServiceCallback.Stub {
        private Handler handler;

        private ServiceCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(Bundle result) throws RemoteException {
            if (result == null) {
                DraleRiaLog.warn(TAG, "bundle is null");
                return;
            }
            DraleRiaLog.info(TAG, "onResult from alarm");
            AlarmResult alarmResult = new AlarmResult(Optional.of(result));
            if (handler != null && ("ring.disable".equals(alarmResult.getCommand())
                    || "ring.query".equals(alarmResult.getCommand()))) {
                handler.sendMessage(handler.obtainMessage(1, result));
            } else {
                DraleRiaLog.warn(TAG, "mHandler is null");
            }
        }
    }

    /**
     * Holds one latch at a time and counts it down on any message, even one whose what is not 1.
     * It then clears the latch, so one message releases exactly one waiting call.
     */
    private static class ResultHandler extends Handler {
        private CountDownLatch latch;

        private ResultHandler(Looper looper) {
            super(looper);
        }

        /**
         * set latch.
         */
        protected void setLatch(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void handleMessage(Message message) {
            if (message == null) {
                DraleRiaLog.warn(TAG, "msg is null.");
                return;
            }
            Bundle result = null;
            if (message.obj instanceof Bundle) {
                result = (Bundle) message.obj;
            }

            if (message.what == 1 && result != null) {
                // Stored through getInstance, so the value lands on whichever instance is current
                // at that moment.
                AlarmConnectService.getInstance().setResult(Optional.ofNullable(result));
                DraleRiaLog.info(TAG, "Alarm back result success.");
            }

            if (latch != null) {
                latch.countDown();
                latch = null;
            }
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private AlarmConnectService() {
    }
}
