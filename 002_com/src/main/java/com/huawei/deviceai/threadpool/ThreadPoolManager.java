/*
 * Runs three single-thread message loops (business, invoke and listener) that callers post work
 * to, plus a separate timeout loop that reports recognition timeouts to a listener. The invoke
 * loop also handles a delayed start-recognize message, which builds a full-duplex Session and
 * passes it to VoiceKitProxy. initThread must run before any posting. Before it, and after
 * releaseThreadPool, the post methods do nothing because the handlers are null. The timeout
 * handler is created on demand by createTimeOutHandler and guarded by one static lock. Its pause,
 * stop and delay state lives in the TimeOutHandler instance, and releaseThreadPool also tears it
 * down.
 */
package com.huawei.deviceai.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.huawei.deviceai.Session;
import com.huawei.deviceai.nlu.cloudintent.VoiceKitProxy;
import com.huawei.deviceai.util.LogUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 *线程管理，与VoiceKitProxy，VoiceKit交互
 *
 */
public class ThreadPoolManager {

    private static final String TAG = "ThreadPoolManager";

    /**
     * This message code lets the start-recognize request be queried and removed on its own, apart
     * from plain runnables posted to the same queue, which carry code 0.
     */
    private static final int MSG_START_NEXT_RECOGNIZE = 0x00000010;

    private Handler mInvokeHandler;

    private Handler mListenerHandler;

    private Handler mBusinessHandler;

    private HandlerThread mBusinessHandlerThread;

    private HandlerThread mInvokeHandlerThread;

    private HandlerThread mListenerThread;

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialization makes that
     * creation thread-safe without explicit locking.
     */
    private static class InstanceHolder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ThreadPoolManager() {
    }

    /**
     * 判断mInvokeHandler是否有录音消息
     */
    public boolean isHaveRecognizeMsg() {
        // Returns true only while a start-recognize message is queued and not yet handled. It
        // returns false before initThread and after releaseThreadPool.
        return (mInvokeHandler != null && mInvokeHandler.hasMessages(MSG_START_NEXT_RECOGNIZE));
    }

    private void handleStartNextRecognize(boolean continueSpeech) {
        LogUtils.i(TAG, "handleStartNextRecognize");
        // Each started recognition gets a new random session id.
        String sessionId = UUID.randomUUID().toString();
        Session request = new Session();
        request.setSessionId(sessionId);
        request.setFullduplex(true);
        request.setContinueSpeech(continueSpeech);
        VoiceKitProxy.getInstance().startRecognizeForFullDuplex(request);
    }

    public void clearAllInvokes() {
        if (mInvokeHandler != null) {
            // A null token removes every pending runnable and message on the invoke queue,
            // including a queued start-recognize message.
            mInvokeHandler.removeCallbacksAndMessages(null);
        }
    }

    public void initThread() {
        LogUtils.i(TAG, "initThread start");
        mBusinessHandlerThread = new HandlerThread("business_thread");
        mBusinessHandlerThread.start();
        // getLooper is called only after start(), because a HandlerThread that is not alive yields
        // no looper. Once started, getLooper blocks until the looper exists.
        mBusinessHandler = new Handler(mBusinessHandlerThread.getLooper());
        mInvokeHandlerThread = new HandlerThread("invoke_thread");
        mInvokeHandlerThread.start();
        mInvokeHandler = new Handler(mInvokeHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // The instanceof check keeps the unboxing cast from failing, so a message with
                // this code but without a Boolean payload is ignored.
                if (msg.what == MSG_START_NEXT_RECOGNIZE && msg.obj instanceof Boolean) {
                    boolean continueSpeech = (boolean) msg.obj;
                    handleStartNextRecognize(continueSpeech);
                }
            }
        };
        mListenerThread = new HandlerThread("listener_thread");
        mListenerThread.start();
        mListenerHandler = new Handler(mListenerThread.getLooper());
        LogUtils.i(TAG, "initThread end");
    }

    /**
     * The post methods silently drop the task while the matching handler is null.
     */
    public void postBusiness(Runnable task) {
        if (mBusinessHandler != null) {
            mBusinessHandler.post(task);
        }
    }

    public void postInvoke(Runnable task) {
        if (mInvokeHandler != null) {
            mInvokeHandler.post(task);
        }
    }

    /**
     * The delay is in milliseconds. The task can still be cancelled by clearAllInvokes before it
     * runs.
     */
    public void postInvokeDelay(Runnable task, long delay) {
        if (mInvokeHandler != null) {
            mInvokeHandler.postDelayed(task, delay);
        }
    }

    public void postListener(Runnable task) {
        if (mListenerHandler != null) {
            mListenerHandler.post(task);
        }
    }

    public void postStartRecognizeMsgDelay(boolean continueSpeech, long time) {
        if (mInvokeHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_START_NEXT_RECOGNIZE;
            // The primitive is autoboxed to Boolean, which handleMessage requires before it acts.
            msg.obj = continueSpeech;
            // For example, time 300 runs handleStartNextRecognize on the invoke thread about 300
            // ms later, unless removeStartRecognizeMsg or clearAllInvokes removes it first.
            mInvokeHandler.sendMessageDelayed(msg, time);
        }
    }

    public void releaseThreadPool() {
        if (mBusinessHandler != null) {
            // Each queue is emptied before its thread quits. quitSafely then has only the task
            // already running left to finish. Nulling the fields turns later post calls into
            // no-ops.
            mBusinessHandler.removeCallbacksAndMessages(null);
            mBusinessHandler = null;
        }
        if (mBusinessHandlerThread != null) {
            mBusinessHandlerThread.quitSafely();
            mBusinessHandlerThread = null;
        }
        if (mInvokeHandler != null) {
            mInvokeHandler.removeCallbacksAndMessages(null);
            mInvokeHandler = null;
        }
        if (mInvokeHandlerThread != null) {
            mInvokeHandlerThread.quitSafely();
            mInvokeHandlerThread = null;
        }
        if (mListenerHandler != null) {
            mListenerHandler.removeCallbacksAndMessages(null);
            mListenerHandler = null;
        }
        if (mListenerThread != null) {
            mListenerThread.quitSafely();
            mListenerThread = null;
        }
        releaseTimeoutHandler();
    }

    public void removeStartRecognizeMsg() {
        if (mInvokeHandler != null) {
            mInvokeHandler.removeMessages(MSG_START_NEXT_RECOGNIZE);
        }
    }

    /**
     * One lock serializes creating, using and releasing the timeout handler across caller threads.
     */
    private static final Object mTimeOutLock = new Object();

    private TimeOutHandler mTimeOutHandler;

    private HandlerThread mTimeOutHandlerThread;

    /**
     * Posts a delayed timeout message to itself and reports it through the listener. A pause
     * defers the report, and a stop lets the timeout be restarted later.
     */
    private static class TimeOutHandler extends Handler{

        private static final int MSG_RECOGNIZE_TIME_OUT = 0x00000099;

        private static final long DEFAULT_TIME_OUT_MS = 5000;

        private static final long LONG_TIME_OUT_MS = 15000;

        private RecognizeTimeOutListener mListener;

        /**
         * Base delay in milliseconds. It defaults to 5000 until setTimeOutTime replaces it.
         */
        private long mTimeOutTime;

        //是否主动暂停计时
        private AtomicBoolean isPaused = new AtomicBoolean(false);
        //暂停过程中，主动暂停录音是否触发超时
        private AtomicBoolean isTimeOut = new AtomicBoolean(false);
        //用于超时暂停时间后重置时间使用
        private AtomicLong mCurrentTime = new AtomicLong(0L);
        //是否被主动停止，被主动停止后重置超时计时
        private AtomicBoolean isStop = new AtomicBoolean(false);


        TimeOutHandler(Looper looper, RecognizeTimeOutListener listener) {
            super(looper);
            this.mListener = listener;
            this.mTimeOutTime = DEFAULT_TIME_OUT_MS;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_RECOGNIZE_TIME_OUT) {
                handleRecognizeTimeOut();
            }
        }

        /**
         * 计时超时时，判断是否主动暂停，暂停中延迟回调，
         * 不暂停直接调用
         */
        private void handleRecognizeTimeOut() {
            LogUtils.i(TAG, "handleRecognizeTimeOut");
            // A timeout that fires while paused is not reported. It is recorded instead, so
            // resumeRecognizeTimeOut can deliver it.
            if (isPaused.get()) {
                LogUtils.i(TAG, "isPaused wait");
                isTimeOut.set(true);
            } else {
                mListener.onRecognizeTimeOut();
            }
        }

        public void refreshLongTimeOutMsg() {
            LogUtils.i(TAG, "refreshLongTimeOutMessage");
            if (hasMessages(MSG_RECOGNIZE_TIME_OUT)) {
                LogUtils.i(TAG, "refreshTimeOutMessage");
                mCurrentTime.set(0L);
                // The null token clears the whole timeout queue, not only the timeout message.
                removeCallbacksAndMessages(null);
            }
            // Uses the longer of the two delays. A base of 5000 gives 15000, and a base of 20000
            // gives 20000.
            long time = Math.max(mTimeOutTime, LONG_TIME_OUT_MS);
            LogUtils.i(TAG, "time:" + time);
            mCurrentTime.set(time);
            sendEmptyMessageDelayed(MSG_RECOGNIZE_TIME_OUT, time);
        }

        /**
         * Acts only if stopTimeOutMsg earlier cancelled a pending timeout. It restarts with the
         * full delay last recorded in mCurrentTime, not the time left. For example, after a 15000
         * long refresh is stopped 10 s in, the restart waits 15000 again.
         */
        public void refreshTimeOutMessageIfStoped() {
            if (isStop.get()) {
                LogUtils.i(TAG, "do refreshTimeOutMessageIfStoped");
                //重置状态
                resetState();

                removeCallbacksAndMessages(null);

                long time = mTimeOutTime;
                // mCurrentTime is zero only if no delay was recorded, so the base delay is used
                // then.
                if(mCurrentTime.get() != 0){
                    time = mCurrentTime.get();
                    LogUtils.i(TAG, "timeOut Time:" + time);
                }

                sendEmptyMessageDelayed(MSG_RECOGNIZE_TIME_OUT, time);
            }
        }


        public void refreshTimeOutMsg() {
            LogUtils.i(TAG, "refreshTimeOutMessage");
            if (hasMessages(MSG_RECOGNIZE_TIME_OUT)) {
                LogUtils.i(TAG, "refreshTimeOutMessage");
                mCurrentTime.set(0L);
                removeCallbacksAndMessages(null);
            }
            // Records the delay so refreshTimeOutMessageIfStoped can restart with the same length.
            mCurrentTime.set(mTimeOutTime);
            sendEmptyMessageDelayed(MSG_RECOGNIZE_TIME_OUT, mTimeOutTime);
        }

        /**
         * Clears the three flags but leaves mCurrentTime unchanged.
         */
        public void resetState() {
            isPaused.set(false);
            isTimeOut.set(false);
            isStop.set(false);
        }

        public void resumeRecognizeTimeOut() {
            LogUtils.i(TAG, "resumeRecognizeTimeOut");
            // If the timeout already fired during the pause, the listener is called now on the
            // resuming caller's thread, and isPaused stays set until resetState. Otherwise the
            // pause simply ends.
            if (isTimeOut.get()) {
                LogUtils.i(TAG, "isTimeOut");
                isTimeOut.set(false);
                mListener.onRecognizeTimeOut();
            } else {
                isPaused.set(false);
            }
        }


        /**
         * Unlike refreshTimeOutMsg, this neither checks for nor clears an already queued timeout.
         */
        public void sendTimeOutMsg() {
            mCurrentTime.set(mTimeOutTime);
            sendEmptyMessageDelayed(MSG_RECOGNIZE_TIME_OUT, mTimeOutTime);
        }

        public void stopTimeOutMsg() {
            // isStop is set only when a timeout was actually pending, so a later
            // refreshTimeOutMessageIfStoped restarts only in that case.
            if (hasMessages(MSG_RECOGNIZE_TIME_OUT)) {
                LogUtils.i(TAG, "do StopTimeOutMsg");
                isStop.set(true);
                removeCallbacksAndMessages(null);
            }
        }

        public void pauseRecognizeTimeOut() {
            isPaused.set(true);
        }

        public void setTimeOutTime(long timeOutTime) {
            this.mTimeOutTime = timeOutTime;
        }
    }

    public interface RecognizeTimeOutListener{
        void onRecognizeTimeOut();
    }

    /**
     * The thread and handler are built once. Later calls update only the delay and keep the first
     * listener. The new delay takes effect on the next refresh, not on a timeout already queued.
     */
    public void createTimeOutHandler(RecognizeTimeOutListener listener, long timeOutTime){
        synchronized (mTimeOutLock){
            if(mTimeOutHandler == null) {
                mTimeOutHandlerThread = new HandlerThread("DeviceAiKit_TimeOutHandlerThread",
                        10);
                mTimeOutHandlerThread.start();
                mTimeOutHandler = new TimeOutHandler(mTimeOutHandlerThread.getLooper(),
                        listener);
                mTimeOutHandler.setTimeOutTime(timeOutTime);
            }else{
                mTimeOutHandler.setTimeOutTime(timeOutTime);
            }
        }
    }

    public void refreshLongTimeOutMessage(){
        synchronized (mTimeOutLock){
            if(mTimeOutHandler == null){
                LogUtils.e(TAG, "mTimeOutHandler is null");
                return;
            }
            // Clearing the flags first drops any timeout deferred by an earlier pause, so only the
            // freshly scheduled long timeout can fire.
            mTimeOutHandler.resetState();
            mTimeOutHandler.refreshLongTimeOutMsg();
        }
    }

    public void refreshTimeOutMessage(){
        synchronized (mTimeOutLock){
            if(mTimeOutHandler == null){
                LogUtils.e(TAG, "mTimeOutHandler is null");
                return;
            }
            // The same reset happens before the normal-length refresh.
            mTimeOutHandler.resetState();
            mTimeOutHandler.refreshTimeOutMsg();
        }
    }

    public void refreshTimeOutMessageIfStoped(){
        LogUtils.i(TAG, "refreshTimeOutMessageIfStoped");
        synchronized (mTimeOutLock){
            if(mTimeOutHandler != null){
                mTimeOutHandler.refreshTimeOutMessageIfStoped();
            }
        }
    }

    public void stopTimeOutMessage(){
        LogUtils.i(TAG, "stopTimeOutMessage");
        synchronized (mTimeOutLock){
            if(mTimeOutHandler != null){
                mTimeOutHandler.stopTimeOutMsg();
            }
        }
    }

    public void pauseTimeOutMessage(){
        LogUtils.i(TAG, "pauseTimeOutMessage");
        synchronized (mTimeOutLock){
            if(mTimeOutHandler != null){
                mTimeOutHandler.pauseRecognizeTimeOut();
            }
        }
    }

    public void resumeTimeOutMessage(){
        LogUtils.i(TAG, "resumeTimeOutMessage");
        synchronized (mTimeOutLock){
            if(mTimeOutHandler != null){
                mTimeOutHandler.resumeRecognizeTimeOut();
            }
        }
    }

    public void removeTimeOutMessage(){
        LogUtils.i(TAG, "removeTimeOutMessage");
        synchronized (mTimeOutLock){
            if(mTimeOutHandler != null){
                // Removing the timeout here does not set isStop, so refreshTimeOutMessageIfStoped
                // will not restart it.
                mTimeOutHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * After this runs, the timeout calls log an error or do nothing until createTimeOutHandler is
     * called again.
     */
    public void releaseTimeoutHandler(){
        synchronized (mTimeOutLock){
            if(mTimeOutHandler != null){
                mTimeOutHandler.removeCallbacksAndMessages(null);
                mTimeOutHandler.resetState();
                mTimeOutHandler = null;
            }
            if(mTimeOutHandlerThread != null){
                mTimeOutHandlerThread.quitSafely();
                mTimeOutHandlerThread = null;
            }
        }
    }
}
