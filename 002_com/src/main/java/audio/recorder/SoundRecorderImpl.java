/*
 * Captures 16 kHz mono 16-bit PCM audio and hands it to a listener in chunks. The start, stop,
 * pause, resume and release calls only post messages to a handler thread, which runs the matching
 * internal steps one at a time in posting order. After a successful start, a producer thread reads
 * 640-byte chunks into a shared concurrent queue. A consumer thread started by
 * startReceiveAudioData drains that queue into onBuffer, and both threads loop while the recording
 * flag holds. init must run before start, since start reports error 1 when no AudioRecord exists.
 */
package audio.recorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.huawei.deviceai.soundrecorder.ISoundRecorder;
import com.huawei.deviceai.soundrecorder.ISoundRecorderListener;

import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import util.LogHelper;

public class SoundRecorderImpl implements ISoundRecorder {

    private static final String TAG = "SoundRecorder";

    private static final int MSG_START_RECORDING = 1;
    private static final int MSG_STOP_RECORDING = 2;
    private static final int MSG_RELEASE = 3;
    private static final int MSG_RESTART = 4;
    private static final int MSG_PAUSE = 5;
    private static final int MSG_RESUME = 6;

    /**
     * Failed starts allowed before start gives up: the first and second failures schedule
     * MSG_RESTART 200 ms later, and the third reports error 1. A success resets the count to 0.
     */
    private static final int RETRY_MAX_COUNT = 3;

    /**
     * Watchdog delay in milliseconds: if no audio arrives for 5000 ms, MSG_RESTART fires and the
     * listener is told with error 2222.
     */
    private static final int RESTART_INTERVAL = 5 * 1000;
    private static final int START_RECORDING_RETRY_INTERVAL = 200;
    private static final int ASYNCHRONIZATION_INTERVAL = 10;

    /**
     * Bytes per read: 640 bytes are 320 16-bit samples, which is 20 ms at 16000 Hz mono (32000
     * bytes per second).
     */
    private static final int RECORD_BUFFER_SIZE = 640;

    private static final int SAMPLE_RATE = 16000;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_RECOGNITION;
    /**
     * Internal AudioRecord buffer of 200 ms (6400 / 32000 bytes per second). init raises it to the
     * platform minimum if that is larger.
     */
    private static final int DEFAULT_RECORD_BUFFER_SIZE = 6400;

    private HandlerThread handlerThread;

    private RecorderHandler handler;

    private ISoundRecorderListener listener;

    private AudioRecord audioRecord;

    /**
     * Set only on the handler thread. Both worker threads use it as their loop condition, so
     * clearing it ends both loops.
     */
    private boolean recording;

    /**
     * Set when the restart notification goes out. While set, release reports error 3333 and stop
     * keeps pending restart messages.
     */
    private boolean restarting;

    private int retryCount = 0;

    private Context context;

    private int bufferSize;

    /**
     * The producer offers chunks and the consumer polls them in FIFO order; stop discards whatever
     * is still queued.
     */
    private ConcurrentLinkedQueue<AudioChunk> bufferQueue = new ConcurrentLinkedQueue<>();

    private Thread producerThread;

    private volatile ConsumerThread consumerThread;

    /**
     * Written on the handler thread and read by the consumer thread, hence atomic.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);

    private AudioManager audioManager;

    public SoundRecorderImpl(Context context) {
        restarting = false;
        if(context == null) {
            LogHelper.warn(TAG, "null context");
            return;
        }
        this.context = context;
        this.audioManager = context.getSystemService(AudioManager.class);
        handlerThread = new HandlerThread("SoundRecorder");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // If the handler thread yields no looper, the handler falls back to the main thread.
        if(looper == null) {
            looper = Looper.getMainLooper();
            LogHelper.error(TAG, "looper is null");
        }
        handler = new RecorderHandler(looper);
    }

    /**
     * Runs every internal state change on one looper thread, so start, stop, restart and release
     * never overlap each other.
     */
    private class RecorderHandler extends Handler {

        RecorderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_RECORDING:
                    startRecordingInternal();
                    break;
                case MSG_STOP_RECORDING:
                    stopRecordingInternal();
                    break;
                case MSG_RELEASE:
                    releaseRecorder();
                    break;
                case MSG_RESTART:
                    restartRecorder();
                    break;
                case MSG_PAUSE:
                    pauseConsumer();
                    break;
                case MSG_RESUME:
                    resumeConsumer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops first and waits for the producer to leave its read loop, so read is never called on a
     * released recorder. The handler thread is quit even when no recorder exists, so messages
     * posted later are not handled.
     */
    private void releaseRecorder() {
        if(audioRecord != null) {
            stopRecordingInternal();
            joinProducerThread();
            LogHelper.info(TAG,"[releaseInner] release begin");
            audioRecord.release();
            LogHelper.info(TAG,"[releaseInner] release ok");
            audioRecord = null;
            // Release during a pending restart notification is reported to the listener as error
            // 3333.
            if(restarting) {
                if(listener != null) {
                    listener.onRecordError(3333);
                }
            }
            restarting = false;
        }
        handlerThread.quitSafely();
    }

    /**
     * Blocks until the producer sees recording cleared. On interrupt it restores the interrupt
     * flag and still drops the reference.
     */
    private void joinProducerThread() {
        if(producerThread == null) {
            return;
        }
        try {
            producerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        producerThread = null;
    }

    /**
     * Restarts nothing itself: it only flags the restart and tells the listener with error 2222,
     * and it does nothing at all without a listener.
     */
    private void restartRecorder() {
        LogHelper.info(TAG,"restart!!!");
        if(listener != null) {
            restarting = true;
            listener.onRecordError(2222);
        }
    }

    private void startRecordingInternal() {
        LogHelper.info(TAG,"[startInner] startRecording begin");
        if(recording) {
            LogHelper.warn(TAG, "[startInner] already in recording");
            return;
        }
        if(audioRecord == null) {
            LogHelper.warn(TAG, "[startInner] mRecorder is null, please call init() first.");
            if(listener != null) {
                listener.onRecordError(1);
            }
            return;
        }
        boolean result = tryStartRecording();
        LogHelper.info(TAG, "startRecording result: " + result + " ,retryCount: " + retryCount);
        if(!result) {
            ++retryCount;
            recording = false;
            if(retryCount >= RETRY_MAX_COUNT) {
                LogHelper.error(TAG, "[startInner] startRecording failed");
                if(listener != null) {
                    listener.onRecordError(1);
                }
            } else {
                // Keeps at most one pending restart, so a retry does not stack on the watchdog
                // message.
                if(handler.hasMessages(MSG_RESTART)) {
                    handler.removeMessages(MSG_RESTART);
                }
                handler.sendEmptyMessageDelayed(MSG_RESTART, START_RECORDING_RETRY_INTERVAL);
            }
            return;
        }
        // Order matters here: recording must be true before the producer starts, or its while loop
        // would exit at once.
        retryCount = 0;
        recording = true;
        paused.set(false);
        startProducerThread();
        LogHelper.info(TAG, "[startInner] startRecording end");
        if(listener != null) {
            listener.onRecordSuccess();
        }
    }

    /**
     * Returns false if startRecording throws because the recorder is not initialized, or if the
     * recorder does not actually enter the recording state.
     */
    private boolean tryStartRecording() {
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            LogHelper.error(TAG, "[startRecording] IllegalStateException");
            return false;
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            LogHelper.error(TAG, "[startRecording] record is not in recoding");
            return false;
        }
        return true;
    }

    private void stopRecordingInternal() {
        LogHelper.info(TAG,"stopInner");
        // A stop without a prior successful start is a no-op, which also makes repeated stop or
        // release calls harmless.
        if(audioRecord == null || !recording) {
            return;
        }
        // Clearing the flag ends both the producer and consumer loops after their current
        // iteration.
        recording = false;
        paused.set(false);
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            LogHelper.error(TAG, "[stopInner] IllegalStateException");
        }
        LogHelper.info(TAG, "[stopInner] clear buffer queue");
        bufferQueue.clear();
        listener.onRecordEnd();
    }

    private void enableAec() {
        if(audioManager == null) {
            LogHelper.error(TAG, "audio manager is null");
            return;
        }
        // Sends the key-value string "ASR_AEC=ON" to the audio system before the recorder is
        // created.
        audioManager.setParameters("ASR_AEC".concat("=").concat("ON"));
    }

    /**
     * Runs on the caller's thread, not the handler thread. Without RECORD_AUDIO permission,
     * audioRecord stays null and a later start reports error 1; the listener is stored either way.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void init(ISoundRecorderListener listener) {
        LogHelper.info(TAG, "[init] SoundRecorder init begin");
        enableAec();
        this.listener = listener;
        int actualSize = DEFAULT_RECORD_BUFFER_SIZE;
        int minRecordSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (actualSize < minRecordSize) {
            actualSize = minRecordSize;
            LogHelper.warn(TAG, "Increasing buffer size to " + Integer.toString(actualSize));
        }
        if(context != null && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            LogHelper.info(TAG, "new audioRecord");
            audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, actualSize);
        }
        // Size of each producer read, separate from the larger internal buffer passed to
        // AudioRecord.
        bufferSize = RECORD_BUFFER_SIZE;
        LogHelper.debug(TAG, String.format(Locale.ROOT,
                "create AudioRecord ok buffer size= %d audioSource= %d sampleRate= %d",
                RECORD_BUFFER_SIZE, AUDIO_SOURCE, SAMPLE_RATE));
        LogHelper.debug(TAG, "[init] SoundRecorder init end");
    }

    @Override
    public void pause() {
        LogHelper.info(TAG, "pause");
        handler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void release() {
        LogHelper.info(TAG, "release");
        handler.sendEmptyMessage(MSG_RELEASE);
    }

    @Override
    public void resume() {
        LogHelper.info(TAG, "resume");
        handler.sendEmptyMessage(MSG_RESUME);
    }

    @Override
    public void start() {
        LogHelper.info(TAG, "start");
        handler.sendEmptyMessage(MSG_START_RECORDING);
    }

    @Override
    public void startReceiveAudioData(boolean start) {
        LogHelper.info(TAG, "startReceiveAudioData:" + start);
        // false drops the audio queued before this call; either way delivery starts.
        if(!start) {
            bufferQueue.clear();
        }
        // Only one consumer runs on the shared queue at a time. A
        // consumer exits at once if recording is false.
        if(consumerThread != null && consumerThread.isAlive()) {
            return;
        }
        consumerThread = new ConsumerThread();
        consumerThread.start();
    }

    /**
     * A pending restart is removed only when no restart notification is in progress. Otherwise it
     * stays queued and still reaches the listener.
     */
    @Override
    public void stop() {
        LogHelper.info(TAG, "stop");
        handler.sendEmptyMessage(MSG_STOP_RECORDING);
        if(!restarting && handler.hasMessages(MSG_RESTART)) {
            LogHelper.info(TAG, "clear restart message");
            handler.removeMessages(MSG_RESTART);
        }
    }

    private void pauseConsumer() {
        paused.set(true);
    }

    private void resumeConsumer() {
        paused.set(false);
    }

    /**
     * Reads audio while recording holds and arms the watchdog; it is created only after a
     * successful start.
     */
    private class ProducerThread extends Thread {

        private ProducerThread() {
            super.setName("ProducerThread");
        }

        private void enqueue(AudioChunk chunk) {
            bufferQueue.offer(chunk);
        }

        private void reportError(int type) {
            if(listener != null) {
                listener.onRecordError(type);
            }
        }

        @Override
        public void run() {
            LogHelper.info("ProducerThread", "ProducerThread OK= " + this.getId());
            // Arms the watchdog once per start; it is only re-armed below if it is still pending.
            handler.sendEmptyMessageDelayed(MSG_RESTART, RESTART_INTERVAL);
            while(recording) {
                if(audioRecord == null) {
                    recording = false;
                    LogHelper.warn("ProducerThread", "readRecordData null");
                    break;
                }
                // Also ends the loop if the recorder was stopped underneath, for example by
                // stopRecordingInternal.
                if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    recording = false;
                    LogHelper.warn("ProducerThread", "startReadThread END RECORDSTATE_STOPPED");
                    break;
                }
                // A fresh array per read, because the queued chunk keeps referring to it until the
                // consumer delivers it.
                byte[] recordData = new byte[bufferSize];
                final int count = audioRecord.read(recordData, 0, bufferSize);
                AudioChunk chunk = new AudioChunk(recordData, count);
                // A negative count is an AudioRecord error code: report error 2 and post a stop,
                // which ends the consumer too.
                if(count < 0) {
                    LogHelper.warn("ProducerThread", "readRecordData size < 0");
                    reportError(2);
                    SoundRecorderImpl.this.stop();
                    break;
                }
                if(count > 0) {
                    // Data keeps arriving, so push the restart watchdog further out
                    if(handler.hasMessages(MSG_RESTART)) {
                        handler.removeMessages(MSG_RESTART);
                        handler.sendEmptyMessageDelayed(MSG_RESTART, RESTART_INTERVAL);
                    }
                    enqueue(chunk);
                } else {
                    LogHelper.warn("ProducerThread", "readRecordData read 0 count");
                }
                // Pauses 10 ms between reads; read blocks for about 20 ms per 640-byte chunk
                // anyway.
                SystemClock.sleep(ASYNCHRONIZATION_INTERVAL);
            }
            LogHelper.info("ProducerThread", "ProducerThread finish= " + this.getId());
        }
    }

    /**
     * Pairs the read buffer with the number of valid bytes, which may be smaller than the array.
     */
    public static class AudioChunk {
        private byte[] data;
        private int length;

        public AudioChunk(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }

        public byte[] getData() {
            return data;
        }

        public int getLength() {
            return length;
        }
    }

    /**
     * Exits as soon as recording is false. While paused, it idles in 10 ms steps and leaves queued
     * chunks in place.
     */
    private class ConsumerThread extends Thread {

        private ConsumerThread() {
            super.setName("ConsumerThread");
        }

        public void run() {
            LogHelper.info("ConsumerThread", "ConsumerThread start, thread id= " + this.getId());
            while(recording) {
                if(paused.get()) {
                    SystemClock.sleep(ASYNCHRONIZATION_INTERVAL);
                    continue;
                }
                drainBuffer();
            }
            LogHelper.info("ConsumerThread", "ConsumerThread finish, thread id= " + this.getId());
        }

        /**
         * Delivers every queued chunk on this thread, sleeping 10 ms after each one, so onBuffer
         * must not block for long. With no listener, chunks are polled and dropped.
         */
        private void drainBuffer() {
            while(!bufferQueue.isEmpty()) {
                AudioChunk chunk = bufferQueue.poll();
                if(chunk != null && listener != null) {
                    listener.onBuffer(chunk.getData(), chunk.getLength());
                }
                SystemClock.sleep(ASYNCHRONIZATION_INTERVAL);
            }
            SystemClock.sleep(ASYNCHRONIZATION_INTERVAL);
        }
    }

    /**
     * Replaces the reference, which joinProducerThread later uses to wait for this thread.
     */
    private void startProducerThread() {
        producerThread = new ProducerThread();
        producerThread.start();
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

}
