/*
 * Singleton that admits action requests, runs them one at a time through an ActivationEngine and
 * relays the engine's replies to a BusinessListener. While idle, distribute matches a request into
 * requestQueue. While a request runs, distribute only queues follow-ups from the same source into
 * responseQueue. DispatchLoop drains both queues on a one-thread executor, sets running and arms a
 * 15 s timeout. sendResponse and sendOutcome call dispatchNext, which clears running when nothing
 * is queued. start must precede distribute because it creates the engine, queues, handler and
 * executor.
 */
package com.huawei.perception.reasoning;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.perception.sdk.IPerceptionCallBack;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 分发入口，用于设置分发监听。
 *
 */
public class BusinessAgent {
    // 超时相关的配置
    private static final int MSG_TIMEOUT = 1000;

    /**
     * 15 * 1000 = 15000 ms per engine run; the timer is re-armed for each follow-up.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    /**
     * Held in distribute so the running check and the enqueue happen as one step.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "BusinessAgent";

    private ActivationEngine engine;

    private HandlerThread thread;

    private Handler handler;

    private ThreadPoolExecutor executor;

    /**
     * Request being served: its source type decides whether a new request counts as a follow-up
     * and tags every listener call; a poll that times out stores null here.
     */
    private NluResult2 currentRequest;

    private DispatchLoop dispatchLoop;

    private BlockingDeque<NluResult2> requestQueue;

    private BlockingDeque<ActionRequest> responseQueue;

    private volatile AtomicBoolean running = new AtomicBoolean(false);

    private BusinessListener listener;

    /**
     * Copied into every NluResult2 as onceAndForAll.
     */
    private boolean wakeup;

    private BusinessAgent() {
    }

    public static BusinessAgent getInstance() {
        return AgentHolder.INSTANCE;
    }

    public AgentCallback getCallback() {
        return callback;
    }

    /**
     * Sets the loop's quit flag and drops it; with dispatchLoop null, same-source follow-ups are
     * queued but no loop is scheduled until start builds a new one.
     */
    public void release() {
        if (dispatchLoop != null) {
            dispatchLoop.cancel();
            dispatchLoop = null;
        }
        stopEngine();
    }

    public void stopEngine() {
        if (engine != null) {
            engine.stop();
        }
    }

    public boolean isRunning() {
        return running.get();
    }

    public void startEngine() {
        // Only acts while a request is running; the timeout handler relies on this.
        if (engine != null && isRunning()) {
            engine.start();
        } else {
            PerceptionLog.error(TAG, "no running Business");
        }
    }

    public boolean isEngineBusy() {
        return engine != null && engine.isBusy();
    }

    /**
     * Clears both queues and any pending timeout and marks the agent idle so the next distribute
     * takes the matching path.
     */
    public void reset() {
        if (engine != null) {
            engine.reset();
            engine.start();
            engine.release();
        }
        if (responseQueue != null) {
            responseQueue.clear();
        }
        if (requestQueue != null) {
            requestQueue.clear();
        }
        if (handler != null) {
            handler.removeMessages(MSG_TIMEOUT);
        }
        running.set(false);
    }

    /**
     * Replaces the engine, thread, handler, queues and executor; an existing dispatchLoop is kept
     * and reused.
     */
    public void start(boolean wakeup) {
        this.wakeup = wakeup;
        currentRequest = null;
        engine = new ActivationEngine();
        engine.init();

        if (thread != null) {
            // quitSafely lets messages already due finish but drops delayed ones, such as a
            // pending timeout.
            thread.quitSafely();
        }
        if (executor != null) {
            executor.shutdown();
        }
        thread = new HandlerThread("BusinessAgent");
        thread.start();
        handler = new Handler(thread.getLooper(), this::handleMessage);

        requestQueue = new LinkedBlockingDeque<>();
        responseQueue = new LinkedBlockingDeque<>();
        running.set(false);
        if (dispatchLoop == null) {
            dispatchLoop = new DispatchLoop();
        }
        // One worker thread and a queue of two: with one run active and two waiting, a further
        // execute call is rejected by the default policy with RejectedExecutionException.
        executor = new ThreadPoolExecutor(1,
                1, 0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(2));
    }

    private boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_TIMEOUT:
                // Timeout path: the engine is restarted, then onTimeout is posted so it runs after
                // this message is handled.
                PerceptionLog.infof(TAG, "full recognize time out: on fail", new Object[0]);
                startEngine();
                handler.post(this::onTimeout);
                break;
            default:
        }
        return false;
    }

    private void onTimeout() {
        // sendResponse also calls dispatchNext, so a timed-out request frees the agent for the
        // next queued one.
        sendResponse("好像出了点问题，再试一次吧", false, null);
    }

    public void setListener(BusinessListener listener) {
        this.listener = listener;
    }

    public boolean distribute(ActionRequest request) {
        PerceptionLog.infof(TAG, "distribute", new Object[0]);
        if (request == null) {
            return false;
        }
        synchronized (LOCK) {
            // Example: with current source A, a request from A goes to responseQueue and returns
            // true, while one from B returns false.
            if (running.get()) {
                if (currentRequest != null
                        && currentRequest.getSourceType().equals(request.getSourceType())) {
                    PerceptionLog.info(TAG, "same source, added for user response");
                    responseQueue.offer(request);
                    if (dispatchLoop != null) {
                        executor.execute(dispatchLoop);
                    }
                    return true;
                } else {
                    PerceptionLog.info(TAG, "different source run, rejected! You can try it again later");
                    return false;
                }
            } else {
                NluResult2 nluResult = new NluResult2();
                // engine.match fills nluResult; the request's source, map type and the wakeup flag
                // are copied in only after a match.
                boolean matched = engine.match(request, nluResult);
                if (matched) {
                    nluResult.setSourceType(request.getSourceType());
                    nluResult.setSearchMapType(request.getSearchMapType());
                    nluResult.setOnceAndForAll(wakeup);
                    requestQueue.add(nluResult);
                    dispatchNext();
                    return true;
                } else {
                    PerceptionLog.info(TAG, "not activation perception, usersay:" + request.getText());
                    return false;
                }
            }
        }
    }

    /**
     * Called from distribute under LOCK and from the handler thread without it.
     */
    private void dispatchNext() {
        if (requestQueue.isEmpty()) {
            running.set(false);
        } else {
            executor.execute(dispatchLoop);
        }
    }

    static class AgentHolder {
        private static final BusinessAgent INSTANCE = new BusinessAgent();

        private AgentHolder() {
        }
    }

    /**
     * A single Runnable reused for every execute call; each run consumes at most one item,
     * choosing the queue by the running flag.
     */
    class DispatchLoop implements Runnable {
        private static final long POLL_TIMEOUT_MS = 10 * 1000L;
        private volatile AtomicBoolean quit = new AtomicBoolean(false);

        private DispatchLoop() {
        }

        @Override
        public void run() {
            // running is checked again after isEngineBusy; if the engine is busy or a request
            // already runs, this run returns without polling.
            if (!running.get()) {
                if (!isEngineBusy()) {
                    if (!running.get()) {
                        // 取出队首
                        try {
                            // Blocks up to 10 s; on timeout or interrupt currentRequest becomes
                            // null and the run ends without setting running.
                            currentRequest = requestQueue.pollFirst(POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            PerceptionLog.error(TAG, "InterruptedException");
                        }
                        // 是否退出
                        if (quit.get()) {
                            PerceptionLog.info(TAG, "isQuit break loop");
                            return;
                        }
                        if (currentRequest == null) {
                            return;
                        }
                        // running is set before the engine starts so that distribute treats later
                        // requests from this source as follow-ups.
                        running.set(true);
                        // 每次引擎运行都需要进行超时保护
                        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
                        engine.process(currentRequest);
                    }
                }
            } else {
                // 取出队首
                ActionRequest actionRequest = null;
                try {
                    // Waits up to 10 s for a follow-up from the running source.
                    actionRequest = responseQueue.pollFirst(POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    PerceptionLog.error(TAG, "InterruptedException");
                }
                // 是否退出
                if (quit.get()) {
                    PerceptionLog.info(TAG, "isQuit break loop");
                    return;
                }
                if (actionRequest == null) {
                    return;
                }
                // 移除定时任务
                cancelTimeout();
                // Each follow-up gets a full 15 s from the moment it is taken.
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
                // The follow-up carries text, source and map type but no intent; the engine gets
                // it as a plain NluResult2.
                NluResult2 followUpResult = new NluResult2();
                followUpResult.setAsrText(actionRequest.getText());
                followUpResult.setSourceType(actionRequest.getSourceType());
                followUpResult.setSearchMapType(actionRequest.getSearchMapType());
                followUpResult.setOnceAndForAll(wakeup);
                engine.process(followUpResult);
            }
        }

        /**
         * The flag is read only after a poll returns, so a run blocked in pollFirst exits up to 10
         * s later.
         */
        public void cancel() {
            quit.set(true);
        }
    }

    private void cancelTimeout() {
        if (handler.hasMessages(MSG_TIMEOUT)) {
            PerceptionLog.infof(TAG, "remove time out msg", new Object[0]);
            handler.removeMessages(MSG_TIMEOUT);
        }
    }

    /**
     * Given to stories through getCallback. Every method except onResult and onBundle cancels the
     * pending timeout first. All methods then post to the agent's handler, so listener calls run
     * on one thread in call order.
     */
    private AgentCallback callback = new AgentCallback() {
        @Override
        public void sendResponse(String responseText, boolean isAddStop,
                IPerceptionCallBack.TtsCompleteCallback2 callback) {
            cancelTimeout();
            handler.post(
                    () -> forwardSendResponse(responseText, isAddStop, callback));
        }

        private void forwardSendResponse(String responseText, boolean isAddStop,
                IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
            BusinessAgent.this.sendResponse(responseText, isAddStop, ttsCallback);
        }

        @Override
        public void sendOutcome(String responseText, boolean isAddStop,
                IPerceptionCallBack.TtsCompleteCallback2 callback) {
            cancelTimeout();
            handler.post(() -> forwardSendOutcome(responseText, isAddStop, callback));
        }

        private void forwardSendOutcome(String responseText, boolean isAddStop,
                IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
            BusinessAgent.this.sendOutcome(responseText, isAddStop, ttsCallback);
        }

        @Override
        public void sendTts(String ttsText, boolean isAddStop, IPerceptionCallBack.TtsCompleteCallback2 callback) {
            cancelTimeout();
            handler.post(() -> forwardSendTts(ttsText, isAddStop, callback));
        }

        private void forwardSendTts(String ttsText, boolean isAddStop,
                IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
            BusinessAgent.this.sendTts(ttsText, isAddStop, ttsCallback);
        }

        @Override
        public void onResult(int searchMapType, List<ReasoningResult> reasoningResults, String outcome) {
            handler.post(() -> forwardResult(searchMapType, reasoningResults, outcome));
        }

        private void forwardResult(int searchMapType, List<ReasoningResult> reasoningResults, String outcome) {
            BusinessAgent.this.notifyResult(searchMapType, reasoningResults, outcome);
        }

        @Override
        public void speakTts(String tts, IPerceptionCallBack.TtsCompleteCallback2 callback) {
            PerceptionLog.info(TAG, "onTts:" + tts);
            cancelTimeout();
            handler.post(() -> forwardTts(tts, callback));
        }

        private void forwardTts(String tts, IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
            BusinessAgent.this.speakTts(tts, ttsCallback);
        }

        @Override
        public void onBundle(Bundle bundle) {
            handler.post(() -> forwardBundle(bundle));
        }

        private void forwardBundle(Bundle bundle) {
            BusinessAgent.this.notifyBundle(bundle);
        }

        @Override
        public void notifyEnd() {
            cancelTimeout();
            handler.post(this::forwardEnd);
        }

        private void forwardEnd() {
            BusinessAgent.this.notifySourceDone();
        }
    };

    /**
     * Reports onStart for the current source; nothing is sent when no request is current.
     */
    private void notifySourceDone() {
        if (currentRequest == null) {
            return;
        }
        listener.onStart(currentRequest.getSourceType());
    }

    /**
     * The TTS callback is wrapped so a null one is tolerated when speech completes.
     */
    private void speakTts(String tts, IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
        if (currentRequest == null) {
            return;
        }
        listener.onTts(currentRequest.getSourceType(), tts, () -> completeTts(ttsCallback));
    }

    private static void completeTts(IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
        if (ttsCallback != null) {
            ttsCallback.onTtsComplete();
        }
    }

    /**
     * The listener hears onFinish only when a request is current, but dispatchNext runs either way
     * and may start the next request.
     */
    private void sendResponse(String responseText, boolean isAddStop, IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
        if (currentRequest != null) {
            listener.onFinish(currentRequest.getSourceType(), responseText, isAddStop,
                    () -> completeFinishTts(ttsCallback));
        }

        dispatchNext();
    }

    private static void completeFinishTts(IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
        if (ttsCallback != null) {
            ttsCallback.onTtsComplete();
        }
    }

    /**
     * Routed to listener.onCancel; unlike sendResponse and sendOutcome it does not call
     * dispatchNext, so running stays set.
     */
    private void sendTts(String ttsText, boolean isAddStop, IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
        if (currentRequest == null) {
            return;
        }
        listener.onCancel(currentRequest.getSourceType(), ttsText, isAddStop, () -> completeCancelTts(ttsCallback));
    }

    private static void completeCancelTts(IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
        if (ttsCallback != null) {
            ttsCallback.onTtsComplete();
        }
    }

    /**
     * onResponse for the current source, then dispatchNext, which either clears running or
     * schedules the next queued request.
     */
    private void sendOutcome(String outcome, boolean isAddStop, IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
        if (currentRequest != null) {
            listener.onResponse(currentRequest.getSourceType(), outcome, isAddStop,
                    () -> completeResponseTts(ttsCallback));
        }

        dispatchNext();
    }

    private static void completeResponseTts(IPerceptionCallBack.TtsCompleteCallback2 ttsCallback) {
        if (ttsCallback != null) {
            ttsCallback.onTtsComplete();
        }
    }

    /**
     * Passes both the map type reported by reasoning and the one the request arrived with.
     */
    private void notifyResult(int searchMapType, List<ReasoningResult> reasoningResults, String outcome) {
        if (currentRequest != null) {
            listener.onResult(currentRequest.getSourceType(), searchMapType, reasoningResults, outcome,
                    currentRequest.getSearchMapType());
        }
    }

    private void notifyBundle(Bundle bundle) {
        if (currentRequest != null) {
            listener.onBundle(currentRequest.getSourceType(), bundle);
        }
    }
}
