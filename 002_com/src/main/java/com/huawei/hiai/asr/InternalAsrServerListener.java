/*
 * Relays speech-recognition callbacks onto an Android Handler by turning each IAsrListener method
 * into a Message whose what field is one of the MSG_ codes, so the receiving Handler handles every
 * event on its own thread. The Handler must be supplied through setListenerHandler before
 * callbacks arrive, since every method posts to that field. Payloads travel in obj (buffers,
 * bundles, boxed numbers, strings) or in arg1/arg2 for int values.
 */
package com.huawei.hiai.asr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class InternalAsrServerListener extends IAsrListener.Stub {
    /**
     * The Handler tells callbacks apart by these what codes, so each must stay distinct; values
     * run 1 to 15 and are not in declaration order. The two service codes are not posted by any
     * method in this class.
     */
    protected static final int MSG_ON_BEGINNING_OF_SPEECH = 1;
    protected static final int MSG_ON_BUFFER_RECEIVED = 2;
    protected static final int MSG_ON_END = 10;
    protected static final int MSG_ON_END_OF_SPEECH = 3;
    protected static final int MSG_ON_ERROR = 4;
    protected static final int MSG_ON_EVENT = 9;
    protected static final int MSG_ON_INIT = 5;
    protected static final int MSG_ON_LEXICON_UPDATE = 11;
    protected static final int MSG_ON_PARTIAL_RESULTS = 7;
    protected static final int MSG_ON_RECORD_END = 13;
    protected static final int MSG_ON_RECORD_START = 12;
    protected static final int MSG_ON_RESULTS = 6;
    protected static final int MSG_ON_RMS_CHANGED = 8;
    protected static final int MSG_SERVICE_CONNECTED = 14;
    protected static final int MSG_SERVICE_DISCONNECTED = 15;
    /**
     * Every callback posts to this Handler, so the Handler's thread, not the thread that delivered
     * the callback, runs the event handling.
     */
    private Handler listenerHandler;

    @Override
    public void onBeginningOfSpeech() {
        Message.obtain(this.listenerHandler, MSG_ON_BEGINNING_OF_SPEECH).sendToTarget();
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Message.obtain(this.listenerHandler, MSG_ON_BUFFER_RECEIVED, buffer).sendToTarget();
    }

    @Override
    public void onEnd() {
        Message.obtain(this.listenerHandler, MSG_ON_END).sendToTarget();
    }

    @Override
    public void onEndOfSpeech() {
        Message.obtain(this.listenerHandler, MSG_ON_END_OF_SPEECH).sendToTarget();
    }

    @Override
    public void onError(int error) {
        // The error code is boxed into obj rather than arg1, so the receiver must cast obj to
        // Integer.
        Message.obtain(this.listenerHandler, MSG_ON_ERROR, Integer.valueOf(error)).sendToTarget();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        // eventType is placed in both arg1 and arg2, and the params Bundle goes in obj.
        Message.obtain(this.listenerHandler, MSG_ON_EVENT, eventType, eventType, params).sendToTarget();
    }

    @Override
    public void onInit(Bundle params) {
        Message.obtain(this.listenerHandler, MSG_ON_INIT, params).sendToTarget();
    }

    @Override
    public void onLexiconUpdated(String lexiconName, int event) {
        // The event value fills both arg1 and arg2, and the lexicon name is carried in obj.
        Message.obtain(this.listenerHandler, MSG_ON_LEXICON_UPDATE, event, event, lexiconName).sendToTarget();
    }

    @Override
    public void onPartialResults(Bundle results) {
        Message.obtain(this.listenerHandler, MSG_ON_PARTIAL_RESULTS, results).sendToTarget();
    }

    @Override
    public void onRecordEnd() {
        Message.obtain(this.listenerHandler, MSG_ON_RECORD_END).sendToTarget();
    }

    @Override
    public void onRecordStart() {
        Message.obtain(this.listenerHandler, MSG_ON_RECORD_START).sendToTarget();
    }

    @Override
    public void onResults(Bundle results) {
        Message.obtain(this.listenerHandler, MSG_ON_RESULTS, results).sendToTarget();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The level is boxed as a Float in obj because Message has no float argument field.
        Message.obtain(this.listenerHandler, MSG_ON_RMS_CHANGED, Float.valueOf(rmsdB)).sendToTarget();
    }

    /**
     * Replaces the target for all later callbacks; messages already posted stay with the previous
     * Handler.
     */
    public void setListenerHandler(Handler listenerHandler) {
        this.listenerHandler = listenerHandler;
    }
}
