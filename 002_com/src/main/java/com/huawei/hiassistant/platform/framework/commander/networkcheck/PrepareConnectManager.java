/*
 * Runs HTTPS connection preparation off the caller's thread. init starts a HandlerThread, binds a
 * PrepareHandler to its looper and tries to swap the pseudo implementation for a reflectively
 * created PrepareConnect. requestPrepareConnect posts the intent as message 1, which the handler
 * passes to prepareHttpsConnect. destroy stops the thread and drops the handler.
 */
package com.huawei.hiassistant.platform.framework.commander.networkcheck;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiassistant.platform.base.module.commander.networkcheck.PrepareConnectInterface;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.PseudoPrepareConnect;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.assistantcommander.networkcheck.PrepareConnect;

/**
 *
 * Prepare connect manager
 *
 */
public class PrepareConnectManager {
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Stays the pseudo implementation unless reflective creation of PrepareConnect in init
     * succeeds.
     */
    private PrepareConnectInterface prepareConnect = new PseudoPrepareConnect();

    /**
     * Destroy
     */
    public void destroy() {
        KitLog.debug("PrepareConnectManager","processSdkDestroy");
        if (handlerThread != null) {
            // quitSafely lets messages already due run before the looper stops; nulling the
            // handler makes later requests drop silently.
            handlerThread.quitSafely();
        }
        handler = null;
    }

    /**
     * Init the prepare connect manager
     */
    public void init() {
        KitLog.debug("PrepareConnectManager", "init PrepareConnectManager.");
        handlerThread = new HandlerThread("PrepareConnectManager");
        handlerThread.start();
        handler = new PrepareHandler(handlerThread.getLooper());
        prepareConnect();
    }

    /**
     * request prepare connect
     *
     * @param prepareConnectIntent the intent
     */
    public void requestPrepareConnect(Intent prepareConnectIntent) {
        KitLog.info("PrepareConnectManager", "prepareHttpsConnect");
        // Copied to a local so the null check and the send use the same reference even if destroy
        // clears the field meanwhile; before init or after destroy the request is dropped.
        Handler handler = this.handler;
        if (handler != null) {
            // message 1: prepare https connect
            handler.obtainMessage(1, prepareConnectIntent).sendToTarget();
        }
    }

    private void prepareConnect() {
        try {
            Class<?> prepare = PrepareConnect.class;
            // Needs an accessible no-argument constructor; on either caught exception the pseudo
            // implementation is kept.
            Object instance = prepare.newInstance();
            if (instance instanceof PrepareConnectInterface) {
                prepareConnect = (PrepareConnectInterface) instance;
            }
        } catch (InstantiationException | IllegalAccessException e) {
            KitLog.error("PrepareConnectManager", "init exception " + e.getMessage());
        }
    }

    class PrepareHandler extends Handler {
        PrepareHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == 1) {
                // Runs on the handler thread; if obj is not an Intent, an empty Intent is passed
                // instead.
                Intent intent = BaseUtils.getTargetInstance(msg.obj, Intent.class).orElse(new Intent());
                prepareConnect.prepareHttpsConnect(intent);
            }
        }
    }
}
