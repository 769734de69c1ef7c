/*
 * Wraps one bound Android service behind a process-wide singleton. connectService stores a
 * ConnectionCallback and starts binding, and a private HandlerThread reposts the bind with growing
 * delays until onServiceConnected arrives. That callback stores the binder proxy, cancels the
 * pending retry, links a death recipient and reports onConnected. Once connected, the set,
 * subscribe, unsubscribe and send methods forward calls to that proxy keyed by the package name,
 * and each returns false while no proxy is held. Binder death, service disconnection and
 * disconnectService all clear the proxy, and the connection and death callbacks take the same
 * monitor as the public methods.
 */
package com.huawei.msdp.spatialaware;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * Spatial awareness manager: The interface calling in spatial aware
 * scenarios, including understanding the spatial location of the
 * connected devices and setting callbacks for events and data.
 */
public class HwMSDPSpatialAwareManager {
    private static final String TAG = "MSDPSpatialAwareManager";
    /**
     * Value carried in msg.what for a bind retry; ServiceHandler acts on no other value.
     */
    private static final int BIND_SPATIAL_SERVICE_MESSAGE = 1;
    /**
     * Base retry step in milliseconds: the n-th bind schedules the next check n * 3000 ms later,
     * so checks fall at 3, 9, 18, 30, 45 and 63 s after connectService, and the last one reports
     * the timeout.
     */
    private static final int MESSAGE_DELAY_TIME = 3000;
    /**
     * bindSpatialService times out only when mRetryCount is above this, so binds run at counts 0
     * through 5 and the call that finds a count of 6 reports CODE_CONNECT_TIMEOUT.
     */
    private static final int MAX_BIND_TIMES = 5;

    /**
     * volatile so the double-checked locking in getInstance cannot publish a partly constructed
     * manager to another thread.
     */
    private static volatile HwMSDPSpatialAwareManager sInstance;

    /**
     * Each callback takes the manager's monitor, so connection changes cannot interleave with the
     * forwarding methods or with a retry running on the handler thread.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Connection service OK");
            synchronized (HwMSDPSpatialAwareManager.this) {
                if (mHandler != null) {
                    // A successful connection cancels the pending retry, so no further bind or
                    // timeout error follows.
                    mHandler.removeMessages(BIND_SPATIAL_SERVICE_MESSAGE);
                }

                mService = IMSDPSpatialAwareService.Stub.asInterface(service);
                // mService must be set first, because linkDeathRecipient reads it to find the
                // binder to watch.
                linkDeathRecipient();
                mConnectionCallback.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (HwMSDPSpatialAwareManager.this) {
                // The forwarding methods return false from here until onServiceConnected runs
                // again.
                mService = null;
                Log.i(TAG, "Disconnect");
                mConnectionCallback.onDisconnected();
            }
        }
    };

    private IMSDPSpatialAwareService mService;

    private ConnectionCallback mConnectionCallback;

    /**
     * One recipient object is reused for every link and unlink, so unlinkToDeath is given the same
     * object that linkToDeath registered.
     */
    private ServiceDeathRecipient mDeathRecipient;

    private Context mContext;

    private String mPackageName;

    private HandlerThread mThread;

    private ServiceHandler mHandler;

    /**
     * Bind attempts since the last reset; it sets both the next retry delay and the point of
     * timeout.
     */
    private int mRetryCount = 0;

    /**
     * With a null context only the three nulls above are set: no application context, package
     * name, death recipient or handler thread. Keeping the application context means the singleton
     * never holds the caller's own context.
     */
    private HwMSDPSpatialAwareManager(Context context) {
        mService = null;
        mConnectionCallback = null;
        mHandler = null;
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        mContext = context.getApplicationContext();
        mPackageName = mContext.getPackageName();
        mDeathRecipient = new ServiceDeathRecipient();
        startHandlerThread();
        Log.i(TAG, "HwSpatial Version : 3.0.0, Client:" + mPackageName);
    }

    /**
     * The binder framework calls this on a binder thread when the service process dies.
     * CODE_SERVICE_DIE is reported even if the proxy was already cleared, and only then is the
     * proxy torn down.
     */
    private class ServiceDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.d(TAG, "spatial aware service has died!");
            synchronized (HwMSDPSpatialAwareManager.this) {
                if (mConnectionCallback != null) {
                    mConnectionCallback.onError(ConnectionCallback.CODE_SERVICE_DIE, "service die");
                }

                if (mService == null) {
                    return;
                }

                // unlinkToDeath throws NoSuchElementException when the recipient is not
                // registered, for example after linkToDeath failed.
                try {
                    mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                } catch (NoSuchElementException e) {
                    Log.d(TAG, "unlinkToDeath Exception ");
                }
                mService = null;
            }
        }
    }

    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                Log.w(TAG, "msg is null");
                return;
            }

            // Each retry message runs bindSpatialService on this handler thread, which either
            // binds again or reports the timeout.
            if (msg.what == BIND_SPATIAL_SERVICE_MESSAGE) {
                bindSpatialService();
            }
        }
    }

    /**
     * Called first from connectService on the caller's thread and then by each retry message. On
     * timeout it resets the count and schedules nothing more; when a proxy is already held it does
     * nothing, which also ends the retry chain.
     */
    private synchronized void bindSpatialService() {
        if (mRetryCount > MAX_BIND_TIMES) {
            Log.d(TAG, "time out, connection fail!");
            mRetryCount = 0;
            mConnectionCallback.onError(ConnectionCallback.CODE_CONNECT_TIMEOUT, "connection time out");
        } else if (mService == null) {
            // Recreates the handler thread if disconnectService tore it down, since the retry
            // posted below needs mHandler.
            startHandlerThread();
            Log.d(TAG, mContext.getPackageName() + " bind spatial aware service");

            Intent intent = new Intent();
            // Explicit component intent naming the service's package and class, so bindService
            // targets exactly that service.
            intent.setClassName("com.huawei.msdp", "com.huawei.msdp.spatialaware.HwMSDPSpatialAwareService");
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mRetryCount++;
            // The delay grows with the count: 3000 ms after the first bind, 6000 ms after the
            // second. The message re-enters this method.
            mHandler.sendEmptyMessageDelayed(BIND_SPATIAL_SERVICE_MESSAGE, (long) mRetryCount * MESSAGE_DELAY_TIME);
        }
    }

    /**
     * Get singlon instance
     *
     * @param context for send ipc requests
     * @return for manager spatial aware service
     */
    public static HwMSDPSpatialAwareManager getInstance(Context context) {
        // The unlocked check keeps later calls cheap, and the second check inside the lock stops
        // two threads from both constructing. Only the first caller's context is used; contexts
        // passed later are ignored.
        if (sInstance == null) {
            synchronized (HwMSDPSpatialAwareManager.class) {
                if (sInstance == null) {
                    sInstance = new HwMSDPSpatialAwareManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns early if either the thread or the handler exists, so repeated calls share one
     * thread.
     */
    private synchronized void startHandlerThread() {
        if (mThread != null || mHandler != null) {
            return;
        }

        mThread = new HandlerThread("SpatialAwareHandlerThread");
        mThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(TAG, "uncaughtException.");
            }
        });

        mThread.start();
        // getLooper waits until the thread's looper is ready and returns null if the thread is not
        // alive; in that case mHandler stays null.
        if (mThread.getLooper() != null) {
            mHandler = new ServiceHandler(mThread.getLooper());
        }
    }

    /**
     * linkToDeath throws RemoteException if the remote binder is already dead. That is only
     * logged, so no binderDied call comes for that proxy.
     */
    private synchronized void linkDeathRecipient() {
        try {
            if (mService != null) {
                mService.asBinder().linkToDeath(mDeathRecipient, 0);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "IBinder register linkToDeath function fail.");
        }
    }

    /**
     * Drops the data, event and message registrations kept for this package. All three share one
     * try block, so a RemoteException in one call skips the calls after it.
     */
    private synchronized void unregisterCallbacks() {
        Log.i(TAG, "unregisterCallBack");
        if (mService == null || mPackageName == null) {
            Log.e(TAG, "mService or mPackageName is null.");
            return;
        }

        try {
            mService.unregisterDataCallback(mPackageName);
            mService.unregisterEventCallback(mPackageName);
            mService.unregisterMsgCallback(mPackageName);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterCallBack error");
        }
    }

    /**
     * Connect spatial aware service
     *
     * @param connection for status changes
      * @return true ok false fail
     */
    public synchronized boolean connectService(ConnectionCallback connection) {
        Log.i(TAG, "connectService");

        if (connection == null) {
            Log.e(TAG, "connection or sink is null");
            return false;
        }

        mConnectionCallback = connection;
        if (mService == null) {
            bindSpatialService();
        }

        return true;
    }

    /**
     * DisConnect spatial aware service
     */
    public synchronized void disconnectService() {
        Log.d(TAG, "disconnectService");
        if (mService == null) {
            Log.e(TAG, "mService is null");
            if (mRetryCount == 0) {
                return;
            }
        } else {
            try {
                mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            } catch (NoSuchElementException e) {
                Log.e(TAG, "unlinkToDeath Exception ");
            }

            // Runs while mService is still set, because unregisterCallbacks returns early once the
            // proxy is null.
            unregisterCallbacks();
        }
        mContext.unbindService(mServiceConnection);
        mService = null;
        // The retry budget is restored here and on timeout, so the next connectService gets all
        // six attempts.
        mRetryCount = 0;
        mHandler.removeMessages(BIND_SPATIAL_SERVICE_MESSAGE);
        mHandler.removeMessages(0);
        if (mThread != null) {
            // quitSafely lets messages that are already due run and then stops the looper; the
            // delayed retries were removed just above.
            mThread.quitSafely();
            Log.d(TAG, "mThread quitSafely");
            mThread = null;
        }

        // Clearing both the thread and the handler lets a later connectService recreate them
        // through startHandlerThread.
        mHandler = null;
    }

    /**
     * Send data
     *
     * @param data to send
     * @return true ok false fail
     */
    public synchronized boolean sendData(byte[] data) {
        if (mService == null) {
            Log.e(TAG, "mService is null.");
            return false;
        }

        if (data == null || data.length == 0) {
            Log.e(TAG, "data is null or empty");
            return false;
        }

        boolean result = false;
        try {
            result = mService.sendData(data);
        } catch (RemoteException e) {
            Log.e(TAG, "unSubscribeSpatialEvent error");
        }
        return result;
    }

    /**
     * set data callback
     *
     * @param dataCallback for recv message
     * @return true ok false fail
     */
    public synchronized boolean setDataCallback(
            List<HwMSDPDevice> devices, HwMSDPSpatialAwareDataCallback dataCallback) {
        if (mService == null) {
            Log.e(TAG, "mService is null.");
            return false;
        }

        if (dataCallback == null) {
            Log.e(TAG, "datacallback is null");
            return false;
        }

        Optional<IMSDPSpatialAwareDataCallback> sink = wrapDataCallback(dataCallback);
        if (!sink.isPresent()) {
            Log.e(TAG, "mSink is null.");
            return false;
        }

        try {
            // Refills the cached package name if it is null or empty, since it is the key the
            // service registers under.
            if (TextUtils.isEmpty(mPackageName)) {
                mPackageName = mContext.getPackageName();
            }
            mService.registerDataCallback(mPackageName, devices, sink.get());
        } catch (RemoteException e) {
            Log.e(TAG, "setDataCallback error");
            return false;
        }

        return true;
    }

    /**
     * set event callback
     *
     * @param eventCallback for event changes
     * @return true ok false fail
      */
    public synchronized boolean setEventCallback(HwMSDPSpatialAwareEventCallback eventCallback) {
        Log.i(TAG, "setEventCallback");
        if (mService == null) {
            Log.e(TAG, "mService is null.");
            return false;
        }

        if (eventCallback == null) {
            Log.e(TAG, "eventCallback is null");
            return false;
        }

        Optional<IMSDPSpatialAwareEventCallback> sink = wrapEventCallback(eventCallback);
        if (!sink.isPresent()) {
            Log.e(TAG, "mSink is null.");
            return false;
        }

        try {
            if (TextUtils.isEmpty(mPackageName)) {
                mPackageName = mContext.getPackageName();
            }
            mService.registerEventCallback(mPackageName, sink.get());
        } catch (RemoteException e) {
            Log.e(TAG, "setEventCallback error");
            return false;
        }

        return true;
    }

    /**
     * Subscribe Spatial Event
     *
     * @param devices    to subscribe
     * @param eventTypes to subscribe
     * @return true ok false fail
     */
    public synchronized boolean subscribeSpatialEvent(
            HwMSDPDevice owner, List<HwMSDPDevice> devices, int eventTypes) {
        Log.i(TAG, "subscribeSpatialEvent");

        if (mService == null || owner == null || devices == null || devices.size() == 0) {
            Log.w(TAG, "invalid parameter");
            return false;
        }

        boolean result = false;
        try {
            if (TextUtils.isEmpty(mPackageName)) {
                mPackageName = mContext.getPackageName();
            }
            result = mService.subscribeSpatialAbility(mPackageName, owner, devices, eventTypes);
        } catch (RemoteException e) {
            Log.e(TAG, "subscribeSpatialEvent error");
        }
        return result;
    }

    /**
     * UnSubscribe Spatial Event
     *
     * @param devices to unsubscribe
     * @return true ok false fail
     */
    public synchronized boolean unSubscribeSpatialEvent(HwMSDPDevice owner, List<HwMSDPDevice> devices) {
        Log.i(TAG, "unSubscribeSpatialEvent");

        if (mService == null || owner == null || devices == null || devices.size() == 0) {
            Log.w(TAG, "invalid parameter");
            return false;
        }

        boolean result = false;
        try {
            if (TextUtils.isEmpty(mPackageName)) {
                mPackageName = mContext.getPackageName();
            }
            result = mService.unsubscribeSpatialAbility(mPackageName, owner, devices);
        } catch (RemoteException e) {
            Log.e(TAG, "unSubscribeSpatialEvent error");
        }
        return result;
    }

    /**
     * Adapts the app listener to a Binder stub the service can call across processes. onData then
     * runs on a binder thread of this process, not on the main thread.
     */
    private Optional<IMSDPSpatialAwareDataCallback> wrapDataCallback(HwMSDPSpatialAwareDataCallback dataCallback) {
        return dataCallback == null ? Optional.empty() : Optional.of(new IMSDPSpatialAwareDataCallback.Stub() {
            @Override
            public void onData(HwMSDPDevice deviceId, byte[] dataBuf) throws RemoteException {
                dataCallback.onData(deviceId, dataBuf);
            }
        });
    }

    /**
     * Event counterpart of wrapDataCallback: the stub forwards each delivered event list unchanged
     * to the app listener on a binder thread.
     */
    private Optional<IMSDPSpatialAwareEventCallback> wrapEventCallback(HwMSDPSpatialAwareEventCallback eventCallBack) {
        return eventCallBack == null ? Optional.empty() : Optional.of(new IMSDPSpatialAwareEventCallback.Stub() {
            @Override
            public void onLocationChanged(List<HwMSDPSpatialEvent> eventInform) throws RemoteException {
                eventCallBack.onLocationChanged(eventInform);
            }
        });
    }

    /**
     * ConnectionCallback is used when a service changes its connection status
     */
    public interface ConnectionCallback {
        /** error type for service death */
        int CODE_SERVICE_DIE = 500;

        /** error type for connection time out */
        int CODE_CONNECT_TIMEOUT = 504;

        /**
         * on Disconnected callback
         */
        void onDisconnected();

        /**
         * on Connected callback
         */
        void onConnected();

        /**
         * on Error callback
         */
        void onError(int code, String message);
    }
}
