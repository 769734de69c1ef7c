/*
 * Binds to a remote service named by an action and a package, and sends parameter strings to it as
 * Messenger messages. Callers queue strings with addPendingMessage and then call bindService.
 * onServiceConnected builds the messenger and a reply thread, sends every queued string through
 * sendCallParams, and then unbinds at once, so each binding lasts for one flush. sendCallParams
 * sends only while connected, and it arms a five-second timeout on the reply handler, which a
 * reply cancels. release clears the connection, the messenger and the reply thread; it runs on
 * unbind, on binding death, on a null binding and on disconnect.
 */
package videoservice;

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
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoServiceClient {
    private static final String TAG = "VideoService ";

    /**
     * Set only in onServiceConnected; a messenger with a binder makes bindService return without
     * binding again.
     */
    protected Messenger messenger;

    /**
     * Copy-on-write, so the flush loop in onServiceConnected iterates a snapshot while it removes
     * each sent string.
     */
    private final List<String> pendingMessages =
        new CopyOnWriteArrayList<>();

    protected ServiceConnection connection;

    protected Handler handler;

    protected HandlerThread handlerThread;

    /**
     * Volatile so that isConnected sees writes made from the connection callbacks.
     */
    protected volatile boolean connected = false;

    protected String packageName = "";

    protected String serviceAction = "";

    public VideoServiceClient(String packageName, String serviceAction) {
        this.packageName = packageName;
        this.serviceAction = serviceAction;
    }

    /**
     * Resets all connection state so that the next bindService binds afresh. Handler messages are
     * removed before the thread quits, so none of them is delivered. Unsent parameter strings stay
     * queued for the next connect.
     */
    private void release() {
        DraleRiaLog.debug(TAG, "release");
        connected = false;
        connection = null;
        messenger = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages((Object) null);
        }

        handler = null;
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }

        handlerThread = null;
    }

    /**
     * Does nothing if a messenger is already present; otherwise starts an asynchronous bind whose
     * result arrives through the connection callbacks.
     */
    public void bindService() {
        if (messenger != null && messenger.getBinder() != null) {
            DraleRiaLog.debug(TAG, "HiMovieService has bind");
            return;
        }

        Intent intent = new Intent(serviceAction);
        intent.setPackage(packageName);
        Context context = AppContext.getAppContext();
        boolean bindService = false;
        // The same connection object is reused until release clears it, so a later unbind passes
        // the object the bind registered.
        if (connection == null) {
            connection = createConnection();
        }

        try {
            bindService = context.bindService(intent, connection, 1);
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "IllegalArgumentException bindService exception");
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG,
                    "SecurityException:has no permission to access the service or the service can not be found");
        }

        // A failed bind only logs, and queued messages stay until a later connect.
        if (!bindService) {
            DraleRiaLog.error(TAG, "bind error");
        }

    }

    /**
     * Messages are kept until onServiceConnected flushes them.
     */
    public void addPendingMessage(String message) {
        pendingMessages.add(message);
        DraleRiaLog.debug(TAG, "put message");
    }

    /**
     * Sends only when the string is non-empty, the client is connected, and both the messenger and
     * the handler exist; in every other case it only logs and the string is dropped.
     */
    protected void sendCallParams(String callParams) {
        if (TextUtils.isEmpty(callParams)) {
            DraleRiaLog.warn(TAG, "callParams is null");
        } else if (!connected) {
            DraleRiaLog.warn(TAG, "not bind");
        } else if (messenger != null && handler != null) {
            // Removing first keeps a single timeout pending: a second send within five seconds
            // restarts the countdown instead of adding another.
            handler.removeMessages(282);
            handler.sendEmptyMessageDelayed(282, 5000L);
            int what = 272;
            int arg1 = 0;
            int arg2 = 1;
            Message msg = Message.obtain((Handler) null, what, arg1, arg2);
            Bundle bundle = new Bundle();
            bundle.putString("callParams", callParams);
            msg.setData(bundle);
            // The reply-to messenger wraps the reply handler, so the service's answer is delivered
            // to ReplyHandler on the reply thread.
            msg.replyTo = new Messenger(handler);

            try {
                if (messenger != null) {
                    messenger.send(msg);
                }
            } catch (RemoteException e) {
                DraleRiaLog.error(TAG, "remote exception");
            }

            DraleRiaLog.debug(TAG, "send message to video");
        } else {
            DraleRiaLog.warn(TAG, "mMessenger or mHandler is null");
        }

    }


    /**
     * Unbinds only when connected with a connection, but always calls release, so state is reset
     * even when nothing was bound.
     */
    protected void unbindService2() {
        DraleRiaLog.debug(TAG, "unbindService");
        if (!connected || connection == null) {
            DraleRiaLog.warn(TAG, "unBind: service not bind");
        } else {
            try {
                AppContext.getAppContext().unbindService(connection);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error(TAG, "unbindHiCallService, unbind service exception");
            }
        }

        release();
    }

    private ServiceConnection createConnection() {
        return new ServiceConnection() {
            @Override
            public void onBindingDied(ComponentName name) {
                DraleRiaLog.debug(TAG, "onBindingDied");
                try {
                    // Unbinding in this callback lets a later bindService start a new binding with
                    // a fresh connection, because release clears this one.
                    AppContext.getAppContext().unbindService(this);
                } catch (IllegalArgumentException e) {
                    DraleRiaLog.error(TAG, "onBindingDied, unbind service exception");
                }
                VideoServiceClient.this.release();
            }

            @Override
            public void onNullBinding(ComponentName name) {
                DraleRiaLog.debug(TAG, "onBindingDied");
                try {
                    AppContext.getAppContext().unbindService(this);
                } catch (IllegalArgumentException e) {
                    DraleRiaLog.error(TAG, "onNullBinding, unbind service exception");
                }
                VideoServiceClient.this.release();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                VideoServiceClient.this.messenger = new Messenger(service);
                VideoServiceClient.this.connected = true;
                // A new reply thread is created for each connection, and release quits it.
                VideoServiceClient.this.handlerThread = new HandlerThread(VideoServiceClient.TAG);
                VideoServiceClient.this.handlerThread.start();
                // getLooper waits until the thread has prepared its looper and returns null only
                // if the thread is not alive; in that case the queue is not flushed and the
                // binding stays open.
                if (VideoServiceClient.this.handlerThread.getLooper() == null) {
                    DraleRiaLog.warn(VideoServiceClient.TAG, "handle thread looper is null");
                } else {
                    Looper looper = VideoServiceClient.this.handlerThread.getLooper();
                    VideoServiceClient.this.handler = new VideoServiceClient.ReplyHandler(looper);
                    DraleRiaLog.debug(VideoServiceClient.TAG, "HiMovice service connected");
                    // Flush the queued parameters, then disconnect again
                    for (String message : VideoServiceClient.this.pendingMessages) {
                        VideoServiceClient.this.sendCallParams(message);
                        VideoServiceClient.this.pendingMessages.remove(message);
                    }

                    // After this unbind, connected is false again, so any later string has to go
                    // through the pending queue and a new bind.
                    VideoServiceClient.this.unbindService2();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DraleRiaLog.debug(VideoServiceClient.TAG, "HiMovice service disconnected");
                VideoServiceClient.this.release();
            }
        };
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Static, so the handler holds no reference to the client; it only logs the reply or the
     * timeout.
     */
    static class ReplyHandler extends Handler {
        ReplyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                DraleRiaLog.error(VideoServiceClient.TAG, "message is null");
            } else {
                DraleRiaLog.debug(VideoServiceClient.TAG, "msg: " + msg.what);
                switch (msg.what) {
                    case 272:
                        // A reply cancels the timeout armed by sendCallParams, so the timeout
                        // branch below does not log for an answered call.
                        if (this.hasMessages(282)) {
                            this.removeMessages(282);
                        }

                        String serviceReply = BundleUtils2.getString(msg.getData(), "serviceReply");
                        DraleRiaLog.debug(VideoServiceClient.TAG, "replyString: " + serviceReply);
                        break;
                    // Reached only when no reply arrives within five seconds after the last send.
                    case 282:
                        DraleRiaLog.error(VideoServiceClient.TAG, "timeout");
                }

            }
        }
    }
}
