/*
 * Streams audio over the shared WebSocket. It asks the injected provider for a stream body, then
 * writes that body to HttpReqManager.getWebSocketManager() on AsyncTask.THREAD_POOL_EXECUTOR, so
 * doExecute returns before the write finishes. A null bundle, a set isCancel flag, a null provider
 * or an empty Optional all lead to no write, and every path returns true.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.AsyncTask;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.StreamRequestBodyProvider;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;

/**
 * The webSocket audio data task, writes the stream audio to the webSocket.
 *
 */
public class WssAudioDataTask extends AbsRequestTask {
    private static final String TAG = "WssAudioDataTask";

    private StreamRequestBodyProvider streamBodyProvider;

    public WssAudioDataTask(StreamRequestBodyProvider streamBodyProvider) {
        this.streamBodyProvider = streamBodyProvider;
    }

    @Override
    boolean doExecute(Bundle args, HttpReqManager manager, HttpRspCallback callBack) {
        if (args == null) {
            KitLog.error(TAG, "doExecute bundle is null");
            return true;
        }
        // Cancellation is checked only here, before the write is scheduled. A cancel after this
        // point does not stop a write already handed to the executor.
        if (isCancel) {
            KitLog.info(TAG, "doExecute task is canceled");
            return true;
        }
        KitLog.info(TAG, "doExecute ");
        if (streamBodyProvider != null) {
            KitLog.debug(TAG, "streamRequestBody start write to websocket");
            // Nothing is scheduled when the provider returns an empty Optional.
            streamBodyProvider.provide(args).ifPresent(body -> startWriteAsync(body));
        }
        return true;
    }

    /**
     * Posting the work to the shared thread pool keeps the potentially long socket write off the
     * calling thread.
     */
    private static void startWriteAsync(StreamRequestBody streamRequestBody) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> writeAudio(streamRequestBody));
    }

    private static void writeAudio(StreamRequestBody streamRequestBody) {
        streamRequestBody.writeToWebSocket(HttpReqManager.getWebSocketManager());
    }
}
