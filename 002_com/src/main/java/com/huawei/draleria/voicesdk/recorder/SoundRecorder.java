/*
 * Captures microphone audio with the platform AudioRecord and hands it to an
 * ISoundRecorderListener in chunks. The public start, stop, pause, resume and release calls only
 * post message codes 1, 2, 5, 6 and 3 to a private HandlerThread, so the state changes they cause
 * run one at a time on that thread; code 4 is a restart notice posted after a failed start or by a
 * five-second no-data watchdog. init must run first to create the recorder. start then launches a
 * ProducerThread that reads fixed-size chunks into a shared queue, and startReceiveAudioData
 * launches a ConsumerThread that drains that queue to the listener. The atomic recording flag
 * drives both loops, so once stopInner clears it both threads finish.
 */
package com.huawei.draleria.voicesdk.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.huawei.deviceai.soundrecorder.ISoundRecorder;
import com.huawei.deviceai.soundrecorder.ISoundRecorderListener;
import com.huawei.draleria.base.CaasProviderHelper;
import app.util3.DraleRiaLog;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录音器的实现类
 *
 */

public class SoundRecorder implements ISoundRecorder {
    // 录音器SoundRecorder标签
    private static final String TAG = "SoundRecorder ";

    // 音频缓存
    private ConcurrentLinkedQueue<AudioBuffer> bufferQueue = new ConcurrentLinkedQueue<AudioBuffer>();

    // 录音器回调的监听器
    private ISoundRecorderListener listener;

    // 上下文
    private WeakReference<Context> contextRef;

    // 系统录音器 audio recorder
    private AudioRecord audioRecord;

    // 正在录音标记
    private AtomicBoolean recording = new AtomicBoolean(false);

    // 判断是否暂停
    private AtomicBoolean paused = new AtomicBoolean(false);

    // 每次读取的缓冲区大小
    private int bufferSize;

    // 消息处理 Handler
    private Handler handler;

    // 处理线程
    private HandlerThread handlerThread;

    // 回声消除标记
    private boolean aecEnabled = false;

    // 重试次数
    private int retryCount = 0;

    // 是否重新启动
    private boolean restarting = false;

    // The running producer, joined before the recorder is released
    private Thread producerThread;

    // The one consumer that delivers the queued audio
    private volatile ConsumerThread consumerThread;

    // 构造方法实现类的参数是上下文，即上下文类型为Context
    public SoundRecorder(Context context) {
        // Only a weak reference is kept; init reads it for the permission check, and if the
        // context has been collected by then no AudioRecord is created.
        contextRef = new WeakReference<>(context);
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // If the thread yields no looper, handler stays null and every public command below does
        // nothing.
        if (looper != null) {
            handler = new RecorderHandler(looper);
            return;
        }
        DraleRiaLog.warn(TAG, "looper is null");
    }

    // 录音暂停，由Handler调用
    private void pauseInner() {
        // Only the flag changes: the producer keeps reading and queuing, and the consumer just
        // sleeps, so audio captured during the pause is delivered after resume unless a stop or
        // startReceiveAudioData(false) clears the queue first.
        paused.set(true);
    }

    // 释放录音器，由Handler调用
    private void releaseInner() {
        AudioRecord audioRecord = this.audioRecord;
        if (audioRecord != null) {
            // stopInner clears recording, which ends the producer loop; joining the producer
            // before release means no read is still running on the AudioRecord when it is
            // released.
            stopInner();
            joinProducer();
            DraleRiaLog.info(TAG, "releaseInner release begin");
            audioRecord.release();
            DraleRiaLog.info(TAG, "releaseInner release ok");
            this.audioRecord = null;
            // restarting is set only by restart(), so a release that follows a restart notice
            // (error 11) reports error 12, then the flag is reset.
            if (restarting && listener != null) {
                listener.onRecordError(12);
            }
            restarting = false;
        }
        // The looper is quit even when there was no recorder, so commands sent after release are
        // not handled and this instance cannot be started again.
        handlerThread.quitSafely();
    }

    /**
     * Blocks the handler thread until the producer exits; if interrupted, it restores the
     * interrupt status and still drops the thread reference.
     */
    private void joinProducer() {
        if (producerThread == null) {
            return;
        }
        try {
            producerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        producerThread = null;
    }

    // 录音重新启动，由Handler调用
    private void restart() {
        // Runs as message 4, either 200 ms after a failed start or when the producer watchdog sees
        // no data for 5 s. It restarts nothing itself: it reports error 11 and marks restarting
        // for releaseInner, and without a listener the flag stays unset.
        DraleRiaLog.info(TAG, "restart!!!");
        if (listener != null) {
            restarting = true;
            listener.onRecordError(11);
        }
    }

    // 录音恢复，由Handler调用
    private void resumeInner() {
        // Switches echo cancellation on, then lets the consumer deliver queued audio again.
        updateAecState(true);
        paused.set(false);
    }

    // 录音启动，由Handler调用
    private void startInner() {
        DraleRiaLog.info(TAG, "[startInner] startRecording begin");
        // A repeated start while already recording is ignored.
        if (recording.get()) {
            DraleRiaLog.warn(TAG, "[startInner] already in recording");
            return;
        }
        // audioRecord is null when init was not called or the permission check failed, and error 1
        // is reported.
        if (audioRecord == null) {
            DraleRiaLog.warn(TAG, "[startInner] mRecorder is null, please call init() first.");
            if (listener != null) {
                listener.onRecordError(1);
                return;
            }
            return;
        }
        updateAecState(true);
        boolean isSuccess = startAudioRecord();
        DraleRiaLog.info(TAG, "startRecording result: " + isSuccess + " ,retryCount: " + retryCount);
        // retryCount counts failed starts and is reset only on success. Example: the first failure
        // makes it 1 and posts message 4 after 200 ms, the second makes it 2 and posts again, the
        // third reaches 3 and reports error 1 with no message. Any pending message 4 is removed
        // first so only one is queued.
        if (!isSuccess) {
            retryCount++;
            recording.set(false);
            if (retryCount >= 3) {
                DraleRiaLog.warn(TAG, "startInner: record failed");
                if (listener != null) {
                    listener.onRecordError(1);
                    return;
                }
                return;
            }
            if (handler.hasMessages(4)) {
                handler.removeMessages(4);
            }
            handler.sendEmptyMessageDelayed(4, 200);
            return;
        }
        retryCount = 0;
        // The flags are set before the producer starts, because its loop exits at once while
        // recording is false.
        recording.set(true);
        paused.set(false);
        startProducer();
        DraleRiaLog.info(TAG, "startInner: record end");
        if (listener != null) {
            listener.onRecordSuccess();
        }
    }

    /**
     * Each successful start creates a new thread; releaseInner joins the most recent one.
     */
    private void startProducer() {
        producerThread = new ProducerThread();
        producerThread.start();
    }

    // 录音启动
    private boolean startAudioRecord() {
        try {
            audioRecord.startRecording();
            // 3 is AudioRecord.RECORDSTATE_RECORDING; startRecording can return without an
            // exception yet leave another state, which counts as a failure.
            if (audioRecord.getRecordingState() == 3) {
                return true;
            }
            DraleRiaLog.error(TAG, "startRecording: not in recoding");
            return false;
        } catch (IllegalStateException e) {
            DraleRiaLog.error(TAG, "startRecording IllegalStateException");
            return false;
        }
    }

    // 录音结束
    private void stopInner() {
        DraleRiaLog.info(TAG, "stopInner");
        if (audioRecord == null) {
            return;
        }
        if (recording.get()) {
            // Echo cancellation is turned off and both flags are cleared before the stop, so the
            // producer and consumer loops end on their next check.
            updateAecState(false); // 关闭回声消除
            recording.set(false);
            paused.set(false);
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                DraleRiaLog.error(TAG, "stopInner IllegalStateException");
            }
            DraleRiaLog.info(TAG, "stopInner clear buffer queue");
            // Chunks not yet delivered are dropped, so a later start begins with an empty queue.
            bufferQueue.clear();
            listener.onRecordEnd(); // 录音结束
        }
    }

    private void updateAecState(boolean isTurnOn) {
        // Skips only a repeated OFF; an ON request always sets the parameter again. If
        // AudioManager is missing, aecEnabled is left as it was so a later call tries again.
        if (aecEnabled == isTurnOn && !isTurnOn) {
            return;
        }
        // The AudioManager comes from the CaasProviderHelper context, not from contextRef.
        AudioManager audioManager = CaasProviderHelper.getContext().getSystemService(AudioManager.class);
        if (audioManager == null) {
            DraleRiaLog.error(TAG, "tryUpdateAecState audioManager is null");
            return;
        }
        aecEnabled = isTurnOn;
        String onOffStatus = isTurnOn ? "ON" : "OFF";
        DraleRiaLog.info(TAG, "aec isTurnOn: " + isTurnOn);
        audioManager.setParameters(String.format(Locale.ROOT, "%s=%s", "ASR_AEC", onOffStatus));
    }

    // 录音启动准备
    @Override
    public void init(ISoundRecorderListener iSoundRecorderListener) {
        DraleRiaLog.info(TAG, "init SoundRecorder");
        int recordBufferSize;
        listener = iSoundRecorderListener;
        recording.set(false);
        int minBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
        // The AudioRecord buffer is the larger of 6400 bytes and the platform minimum; for example
        // a minimum of 1280 gives 6400 and one of 8000 gives 8000, and a negative error result
        // from getMinBufferSize also gives 6400.
        if (6400 >= minBufferSize) {
            recordBufferSize = 6400;
        } else {
            DraleRiaLog.warn(TAG, "Increasing buffer size to " + Integer.toString(minBufferSize));
            recordBufferSize = minBufferSize;
        }
        // 0 is PackageManager.PERMISSION_GRANTED; without the permission audioRecord stays null
        // and a later start reports error 1.
        if (contextRef != null
                && contextRef.get() != null
                && contextRef.get().checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
            DraleRiaLog.info(TAG, "new audioRecord");
            audioRecord = new AudioRecord(6, 16000, 16, 2, recordBufferSize);
        }
        // 每次读取的字节数
        this.bufferSize = 640;
        // The 640 bytes per read are separate from the AudioRecord buffer chosen above; a
        // 6400-byte buffer holds ten such reads.
        DraleRiaLog.debug(
                TAG,
                String.format(
                        Locale.ROOT,
                        "create AudioRecord ok buffer size= %d audioSource= %d sampleRate= %d",
                        Integer.valueOf(this.bufferSize),
                        6,
                        Integer.valueOf(16000)));
        DraleRiaLog.info(TAG, "init SoundRecorder end");
    }

    @Override
    public boolean isRecording() {
        return recording.get();
    }

    @Override
    public void pause() {
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void release() {
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void resume() {
        if (handler != null) {
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void start() {
        // Commands run later on the handler thread, so isRecording may not reflect them yet when
        // these methods return.
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void startReceiveAudioData(boolean isCached) {
        DraleRiaLog.info(TAG, "startReceiveAudioData:" + isCached);
        // isCached=false discards audio captured before this call; true delivers it first. Only
        // one ConsumerThread runs at a time, and it exits at once if not recording.
        if (!isCached) {
            bufferQueue.clear();
        }
        if (consumerThread != null && consumerThread.isAlive()) {
            return;
        }
        consumerThread = new ConsumerThread();
        consumerThread.start();
    }

    @Override
    public void stop() {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    private class RecorderHandler extends Handler {
        RecorderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            DraleRiaLog.info(TAG, "handleMessage " + message.what);
            // Codes match the public methods: 1 start, 2 stop, 3 release, 5 pause, 6 resume; 4
            // comes only from the start retry and the producer watchdog.
            switch (message.what) {
                case 1:
                    startInner();
                    return;
                case 2:
                    stopInner();
                    return;
                case 3:
                    releaseInner();
                    return;
                case 4:
                    restart();
                    return;
                case 5:
                    pauseInner();
                    return;
                case 6:
                    resumeInner();
                    return;
                default:
                    return;
            }
        }
    }

    private class ProducerThread extends Thread {
        private ProducerThread() {
            super.setName("ProducerThread ");
        }

        @Override
        public void run() {
            DraleRiaLog.info("ProducerThread ", "ProducerThread OK= " + getId());
            // Arms a 5 s watchdog: if no positive read re-arms it in time, message 4 runs
            // restart().
            handler.sendEmptyMessageDelayed(4, 5000);
            int readSize;
            while (recording.get()) {
                if (audioRecord == null) {
                    recording.set(false);
                    DraleRiaLog.warn("ProducerThread ", "readRecordData null");
                    return;
                } else if (audioRecord.getRecordingState() != 3) {
                    recording.set(false);
                    DraleRiaLog.warn("ProducerThread ", "startReadThread END RECORDSTATE_STOPPED");
                    return;
                } else {
                    // A fresh array is used for each read because the queued buffer keeps a
                    // reference to it until the consumer delivers it.
                    byte[] data = new byte[bufferSize];
                    readSize = audioRecord.read(data, 0, bufferSize);
                    AudioBuffer audioBuffer = new AudioBuffer(data, readSize);
                    if (readSize >= 0) {
                        if (readSize > 0) {
                            // The watchdog is re-armed only while it is still pending; once it has
                            // fired, this loop does not post it again.
                            if (handler.hasMessages(4)) {
                                handler.removeMessages(4);
                                handler.sendEmptyMessageDelayed(4, 5000);
                            }
                            enqueue(audioBuffer);
                        } else {
                            DraleRiaLog.warn("ProducerThread ", "readRecordData read 0 count");
                        }
                        // Sleeps 10 ms after every non-negative read, including empty ones.
                        SystemClock.sleep(10);
                    } else {
                        // A negative read is an AudioRecord error code: error 2 is reported and a
                        // stop message is posted, so stopInner runs on the handler thread like the
                        // other commands.
                        DraleRiaLog.warn("ProducerThread ", "readRecordData size < 0");
                        reportError(2);
                        SoundRecorder.this.stop();
                        return;
                    }
                }
            }
        }

        // 录音错误处理
        private void reportError(int errorCode) {
            if (listener != null) {
                listener.onRecordError(errorCode);
            }
        }

        // 录音队列添加数据
        private void enqueue(AudioBuffer audioBuffer) {
            bufferQueue.offer(audioBuffer);
        }
    }

    /**
     * Pairs a read array with the number of bytes actually read; only counts above zero are
     * queued, and none exceeds bufferSize.
     */
    private static class AudioBuffer {
        int length;
        byte[] mData;

        AudioBuffer(byte[] data, int len) {
            mData = data;
            length = len;
        }
    }

    private class ConsumerThread extends Thread {
        private ConsumerThread() {
            super.setName("ConsumerThread ");
        }

        // 消费录音数据
        @Override
        public void run() {
            DraleRiaLog.info("ConsumerThread ", "ConsumerThread start, thread id= " + getId());
            // Exits once recording is false; while paused it checks again every 10 ms without
            // taking anything from the queue.
            while (recording.get()) {
                if (!paused.get()) {
                    drainBuffers();
                } else {
                    SystemClock.sleep(10);
                }
            }
            DraleRiaLog.info("ConsumerThread ", "ConsumerThread finish, thread id= " + getId());
        }

        private void drainBuffers() {
            AudioBuffer audioBuffer;
            // Without a listener, buffers are taken and dropped.
            while (!bufferQueue.isEmpty()) {
                // poll can still return null if stopInner or startReceiveAudioData cleared the
                // queue after isEmpty was checked.
                audioBuffer = bufferQueue.poll();
                if (audioBuffer != null && listener != null) {
                    // length, not the array size, tells the listener how many bytes are valid.
                    listener.onBuffer(audioBuffer.mData, audioBuffer.length);
                }
            }
            // Sleeps 10 ms after each drain before checking recording again.
            SystemClock.sleep(10);
        }
    }
}
