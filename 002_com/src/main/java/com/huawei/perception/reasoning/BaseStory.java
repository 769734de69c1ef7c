/*
 * Base class for stories that gives each instance its own background HandlerThread and a delayed
 * timeout message carrying the tips text. It also keeps a retry counter, a waiting flag and a
 * session. startTimeout queues the message after timeoutMs, and resetTimeout removes it and zeroes
 * the counter. When the message is delivered, handleFillTimeout calls onTips, which subclasses may
 * override. handleRequest forwards straight to processRequest.
 */
package com.huawei.perception.reasoning;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.CallSuper;

public abstract class BaseStory implements Story {

    public static final String SUB_INTENT = "sys.subIntent";

    protected static final int MSG_TIMEOUT = 1000;

    /**
     * 15 * 1000 = 15000 ms, the starting value of timeoutMs.
     */
    protected static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

    private static final String TAG = "BaseStory";

    protected HandlerThread thread;

    protected Handler handler;

    protected String tips = "";

    protected int timeoutMs = DEFAULT_TIMEOUT_MS;

    private boolean waiting = false;

    private int retryCount = 0;

    private RequestVisitor session = null;

    protected BaseStory() {
        // The thread starts in the constructor, so every BusinessFactory.create call starts a new
        // one.
        thread = new HandlerThread("BaseBusiness");
        thread.start();
        handler = new Handler(thread.getLooper(), this::handleMessage);
    }

    private boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_TIMEOUT:
                Object object = message.obj;
                // A null or non-string payload becomes empty tips.
                String tips = object instanceof String ? (String) object : "";
                handleFillTimeout(tips);
                break;
            default:
        }
        // Returning false lets the Handler's own handleMessage also see the message.
        return false;
    }

    private void handleFillTimeout(String tips) {
        PerceptionLog.infof(TAG, "handleAskUserFillInfoTimeout, tips: %s",
                tips);
        onTips(tips);
    }

    @Override
    public boolean isWaitingResponse() {
        PerceptionLog.infof(TAG, "isWaitingResponse: %b", waiting);
        return waiting;
    }

    @Override
    public void resetTimeout() {
        PerceptionLog.infof(TAG, "resetResponseTimeout");
        retryCount = 0;
        handler.removeMessages(MSG_TIMEOUT);
    }

    @Override
    public void startTimeout() {
        // The tips value is captured now, so changing tips later does not alter a message already
        // queued.
        Message msg = handler.obtainMessage(MSG_TIMEOUT, tips);
        handler.sendMessageDelayed(msg, timeoutMs);
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Default handling zeroes the retry counter and reports the tips as not consumed; subclasses
     * may override.
     */
    protected boolean onTips(String tips) {
        retryCount = 0;
        return false;
    }

    @Override
    public void fillUserResponse(UserResponse response) {
        PerceptionLog.infof(TAG, " fillUserResponse");
    }

    @Override
    public void handleRequest(UserRequest request, RequestVisitor session) {
        processRequest(request, session);
    }

    @Override
    public void setSession(RequestVisitor session) {
        this.session = session;
    }

    public RequestVisitor getSession() {
        return session;
    }

    protected void onCleanup() {

    }

    /**
     * Overrides must call super so resetResponseState still runs at the end of a response.
     */
    @CallSuper
    @Override
    public void onResponseEnd() {
        resetResponseState();
    }

    @Override
    public void resetResponseState() {
        PerceptionLog.infof(TAG, "resetResponseState");
    }
}
