/*
 * Captures 16 kHz mono 16-bit PCM audio from the microphone and hands it to an
 * ISoundRecorderListener in fixed-size chunks. Each public control call only posts a message to
 * SoundRecorderHandler, so start, stop, pause, resume, restart and release run one at a time on a
 * dedicated HandlerThread. After a successful start, a ProducerThread reads chunks from
 * AudioRecord into a shared ConcurrentLinkedQueue. A ConsumerThread, launched separately by
 * startReceiveAudioData, drains that queue into onBuffer, and both loops end once mIsRecording
 * turns false. init must run before start, or start reports error 1. A delayed RESTART message
 * acts as a watchdog: it asks the listener to stop with NEED_STOP, and the next release then
 * reports NEED_START.
 */
package com.huawei.deviceai.soundrecorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.huawei.deviceai.util.LogUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;

import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundRecorder implements ISoundRecorder {
    /**
     * NEED_STOP
     */
    public static final int NEED_STOP = 2222;

    /**
     * NEED_START
     */
    public static final int NEED_START = 3333;

    private static final String TAG = "SoundRecorder";

    private static final int SAMPLE_RATE_16K = 16000;

    private static final short DEFAULT_BIT_SAMPLES = 16;

    /**
     * DEFAULT_CHANNELS
     */
    public static final short DEFAULT_CHANNELS = 1; // 默认为mono

    private static final short BITS_ONEBYTE = 8;

    private static final int MILLISECONDS_ONESEC = 1000;

    /**
     * The AudioRecord internal buffer is sized to hold this many read chunks.
     */
    private static final int RECORD_BUFFER_TIMES_FOR_FRAME = 10;

    /**
     * Milliseconds of audio per read chunk; at 16 kHz, 16-bit mono this is 640 bytes.
     */
    private static final int DEFAULT_TIMER_INTERVAL = 20;

    /**
     * startInner reports error 1 once this many consecutive start attempts have failed.
     */
    private static final int MAX_RECTRY_COUNT = 3;

    /**
     * Delay in milliseconds before the RESTART message after a failed start attempt.
     */
    private static final int RECTRY_DURING_TIME = 200;

    /**
     * Sleep in milliseconds between producer reads, between consumer drains and while paused.
     */
    private static final int GAP = 10;

    /**
     * Watchdog delay in milliseconds: RESTART fires if no non-empty read pushes it back within
     * this time.
     */
    private static final int START_TIMEOUT = 5000;

    private static final String ASR_SCENE_EQUAL = "ASR_SCENE=";

    private static final String ASR_VENDOR = "HUAWEI";

    private static final int EC_MODE_CLOSE = -1;

    private static final int EC_MODE_HUA_WEI_RECEIVE_HANGUP = 1;

    private static final int EC_MODE_HUA_WEI_RECEIVE_HICALL_HANGUP = 6;

    /**
     * Static, so it is shared by every instance; only a successful start resets it to 0.
     */
    private static int retryCount;

    private Context mContext;

    private Handler mHandler;

    private AudioManager mAudioManager;

    private AudioFocusChangeListener mAudioFocusListener;

    private AudioRecord mRecorder;

    /**
     * Loop condition for both worker threads; startInner sets it, while stopInner or a failed
     * producer check clears it.
     */
    private boolean mIsRecording;

    private ISoundRecorderListener mSoundRecorderListener;

    /**
     * Bytes requested per read, set in init; 1 * 16000 * 20 * 2 / 1000 = 640.
     */
    private int mDefaultBufferSize;

    /**
     * The producer offers to this queue and the consumer polls from it; it is cleared on stop and
     * when startReceiveAudioData(false) is called.
     */
    private ConcurrentLinkedQueue<BufferObject> mBufferObjects = new ConcurrentLinkedQueue<>();

    private volatile ConsumerThread mConsumerThread;

    private HandlerThread mHandlerThread;

    /**
     * While set, the consumer stops delivering, but the producer keeps reading and queuing.
     */
    private AtomicBoolean mIsPause = new AtomicBoolean(false);

    /**
     * Last ASR_AEC value pushed to the audio manager, used to skip a redundant OFF.
     */
    private boolean isAecOn = false;

    // 是否已通知上层停止录音并等待重新开启
    private boolean isWaitForRestart = false;

    /**
     * Starts the handler thread at once. If its looper is null, control messages run on the main
     * looper instead.
     */
    public SoundRecorder(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // 启线程
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
            LogUtils.e(TAG, "looper is null");
        }
        mHandler = new SoundRecorderHandler(looper);
        mAudioFocusListener = new AudioFocusChangeListener();
    }

    /**
     * Sizes the AudioRecord buffer to ten 20 ms frames: 1 * 16000 * 20 * 10 * 2 / 1000 = 6400
     * bytes. The recorder is created only when RECORD_AUDIO is granted; otherwise mRecorder stays
     * null and a later start fails with error 1.
     */
    @Override
    @TargetApi(23)
    public void init(ISoundRecorderListener recorderListener) {
        LogUtils.i(TAG, "[init] SoundRecorder init begin");
        mSoundRecorderListener = recorderListener;

        // 检查Android权限，允许时才创建录音对象
        // real buffer size
        int bufferSize = DEFAULT_CHANNELS * SAMPLE_RATE_16K * DEFAULT_TIMER_INTERVAL * RECORD_BUFFER_TIMES_FOR_FRAME
                * (DEFAULT_BIT_SAMPLES / BITS_ONEBYTE) / MILLISECONDS_ONESEC;

        int minInternalBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_16K,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // The platform minimum wins when it exceeds 6400 bytes, because AudioRecord rejects
        // smaller buffers.
        if (bufferSize < minInternalBufferSize) {
            bufferSize = minInternalBufferSize;
            LogUtils.w(TAG, "Increasing buffer size to " + Integer.toString(bufferSize));
        }

        if (mContext != null) {
            boolean shouldRecord = mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            if (shouldRecord) {
                LogUtils.i(TAG, "new audioRecord");
                mRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                        SAMPLE_RATE_16K,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);
            }
        }

        // Each read takes a single 20 ms frame, a tenth of the recorder buffer.
        mDefaultBufferSize = DEFAULT_CHANNELS * SAMPLE_RATE_16K * DEFAULT_TIMER_INTERVAL
                * (DEFAULT_BIT_SAMPLES / BITS_ONEBYTE) / MILLISECONDS_ONESEC;

        LogUtils.d(TAG, String.format(Locale.ROOT, "create AudioRecord ok buffer size= %d audioSource= %d sampleRate= %d",
                mDefaultBufferSize, MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE_16K));
        LogUtils.d(TAG, "[init] SoundRecorder init end");
    }

    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public void pause() {
        LogUtils.i(TAG, "pause");
        mHandler.sendEmptyMessage(SoundRecorderHandler.PAUSE);
    }

    @Override
    public void release() {
        LogUtils.i(TAG, "release");
        mHandler.sendEmptyMessage(SoundRecorderHandler.RELEASE);
    }

    @Override
    public void resume() {
        LogUtils.i(TAG, "resume");
        mHandler.sendEmptyMessage(SoundRecorderHandler.RESUME);
    }

    /**
     * Like pause, resume, stop and release, this only posts a message, so the change happens later
     * on the handler thread.
     */
    @Override
    public void start() {
        LogUtils.i(TAG, "start");
        mHandler.sendEmptyMessage(SoundRecorderHandler.START);
    }

    /**
     * Passing false drops already queued audio, so delivery starts from fresh data. The consumer
     * loop exits at once if mIsRecording is still false, so this is meant to follow a successful
     * start.
     */
    @Override
    public void startReceiveAudioData(boolean shouldSendData) {
        LogUtils.i(TAG, "startReceiveAudioData:" + shouldSendData);
        if (!shouldSendData) {
            mBufferObjects.clear();
        }
        // 线程运行，回调录音数据; only one consumer runs on the shared queue at a time
        if (mConsumerThread != null && mConsumerThread.isAlive()) {
            return;
        }
        mConsumerThread = new ConsumerThread();
        mConsumerThread.start();
    }

    /**
     * STOP is queued first. A pending RESTART, whether from the watchdog or a start retry, is
     * dropped unless restart already sent NEED_STOP; in that case the stop and release cycle must
     * continue.
     */
    @Override
    public void stop() {
        LogUtils.i(TAG, "stop");
        mHandler.sendEmptyMessage(SoundRecorderHandler.STOP);

        // 不在等待重新开启录音，并且还存在重启消息
        if (!isWaitForRestart && mHandler.hasMessages(SoundRecorderHandler.RESTART)) {
            LogUtils.i(TAG, "clear restart message");
            mHandler.removeMessages(SoundRecorderHandler.RESTART);
        }
    }

    /**
     * Runs when the watchdog or a retry timer fires. The flag makes releaseInner later report
     * NEED_START, and without a listener nothing happens.
     */
    private void restart() {
        LogUtils.i(TAG, "restart!!!");
        if (mSoundRecorderListener != null) {
            isWaitForRestart = true;
            mSoundRecorderListener.onRecordError(NEED_STOP);
        }
    }

    private void pauseInner() {
        mIsPause.set(true);
    }

    /**
     * Turns AEC on before clearing the pause flag, so the consumer resumes delivery with echo
     * cancellation active.
     */
    private void resumeInner() {
        requestAudioFocus();
        tryUpdateAecState(true);
        mIsPause.set(false);
    }

    /**
     * Stops and frees the recorder, then quits the handler thread. Messages posted after this are
     * not handled, so the instance cannot be started again.
     */
    private void releaseInner() {
        if (mRecorder != null) {
            stopInner();
            LogUtils.i(TAG, "[releaseInner] release begin");
            mRecorder.release();
            LogUtils.i(TAG, "[releaseInner] release ok");
            mRecorder = null;

            // Completes the restart cycle begun by restart(): the listener was told NEED_STOP and
            // is now told NEED_START.
            if (isWaitForRestart && mSoundRecorderListener != null) {
                // 资源释放了，需要重新开录音
                mSoundRecorderListener.onRecordError(NEED_START);
            }
            // 重置标记
            isWaitForRestart = false;
        }
        mHandlerThread.quitSafely();
    }

    /**
     * Runs on the handler thread. Repeated starts are ignored while recording, and a missing
     * recorder reports error 1.
     */
    private void startInner() {
        LogUtils.i(TAG, "[startInner] startRecording begin");
        if (mIsRecording) {
            LogUtils.w(TAG, "[startInner] already in recording");
            return;
        }

        if (mRecorder == null) {
            LogUtils.w(TAG, "[startInner] mRecorder is null, please call init() first.");
            if (mSoundRecorderListener != null) {
                mSoundRecorderListener.onRecordError(1);
            }
            return;
        }
        requestAudioFocus();
        tryUpdateAecState(true);
        boolean result = startRecording();
        LogUtils.i(TAG, "startRecording result: " + result + " ,retryCount: " + retryCount);
        // First failure: retryCount becomes 1, and RESTART is scheduled 200 ms later, which sends
        // NEED_STOP rather than retrying directly. The third consecutive failure reports error 1
        // instead.
        if (!result) {
            retryCount++;
            mIsRecording = false;
            if (retryCount >= MAX_RECTRY_COUNT) {
                LogUtils.e(TAG, "[startInner] startRecording failed");
                if (mSoundRecorderListener != null) {
                    mSoundRecorderListener.onRecordError(1);
                }
            } else {
                // Keeps a single pending RESTART, so timers do not stack.
                if (mHandler.hasMessages(SoundRecorderHandler.RESTART)) {
                    mHandler.removeMessages(SoundRecorderHandler.RESTART);
                }
                mHandler.sendEmptyMessageDelayed(SoundRecorderHandler.RESTART, RECTRY_DURING_TIME);
            }
            return;
        } else {
            retryCount = 0;
        }

        // Must be set before the producer starts, because its loop exits as soon as it reads
        // false.
        mIsRecording = true;
        mIsPause.set(false);

        startReadThread();

        LogUtils.i(TAG, "[startInner] startRecording end");
        if (mSoundRecorderListener != null) {
            mSoundRecorderListener.onRecordSuccess();
        }
    }

    private void requestAudioFocus() {
        long startTime = System.currentTimeMillis();
        LogUtils.i(TAG, "requestAudioFocus begin");
        LogUtils.i(TAG, "requestAudioFocus end, cost " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Also returns true for an empty array. It checks the whole array, including bytes past the
     * read size.
     */
    private boolean isZeroData(byte[] data) {
        for (byte datum : data) {
            if (datum != 0) {
                return false;
            }
        }
        return true;
    }

    private void startReadThread() {
        new ProducerThread().start();
    }

    /**
     * Returns false both when the state is not RECORDING after the call and when AudioRecord
     * throws IllegalStateException, for example if it was never initialized.
     */
    private boolean startRecording() {
        try {
            mRecorder.startRecording();
            if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                LogUtils.e(TAG, "[startRecording] record is not in recoding");
                return false;
            }
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, "[startRecording] IllegalStateException");
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless a recorder exists and is recording. Clearing mIsRecording ends both
     * worker loops.
     */
    private void stopInner() {
        LogUtils.i(TAG, "stopInner");
        if (mRecorder != null && mIsRecording) {
            tryUpdateAecState(false);
            mIsRecording = false;
            mIsPause.set(false);
            try {
                mRecorder.stop();
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "[stopInner] IllegalStateException");
            }
            // 为了解决有些机型回调缓存数据问题，需要清理掉
            LogUtils.i(TAG, "[stopInner] clear buffer queue");
            // Cleared after stop so that chunks left from this session are never delivered.
            mBufferObjects.clear();
            mSoundRecorderListener.onRecordEnd();
        }
    }

    /**
     * Returns early only when AEC is already off and OFF is requested. An ON request is always
     * pushed, even if AEC is already on, and OFF is pushed only when it is on. The parameter goes
     * through the audio manager of the assistant application context.
     */
    private void tryUpdateAecState(boolean aecState) {
        if (isAecOn == aecState && !isAecOn) {
            return;
        }

        AudioManager audioManager = (AudioManager) IAssistantConfig.getInstance().getAppContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            LogUtils.e(TAG, "tryUpdateAecState audioManager is null");
            return;
        }
        isAecOn = aecState;
        String state = isAecOn ? "ON" : "OFF";
        LogUtils.i(TAG, "[aec feature]updateAecState with parameter: " + aecState);
        audioManager.setParameters(String.format(Locale.ROOT, "%s=%s", "ASR_AEC", state));
        LogUtils.i(TAG, "[aec feature]after updateAecState, aec state: "
                + audioManager.getParameters("ASR_AEC"));
    }

    /**
     * Holds one read: buffers is always mDefaultBufferSize long, and size is the count returned by
     * AudioRecord.read.
     */
    private static class BufferObject {
        byte[] buffers;

        int size;

        BufferObject(byte[] buffers, int size) {
            this.buffers = buffers;
            this.size = size;
        }
    }

    private class ProducerThread extends Thread {
        private static final String TAG = "ProducerThread";

        private ProducerThread() {
            super("SoundRecorder.ProducerThread");
        }

        /**
         * Arms the watchdog for 5 s at start. Each non-empty read pushes it back, so it fires only
         * after 5 s without data.
         */
        @Override
        public void run() {
            LogUtils.i(TAG, "ProducerThread OK= " + getId());

            mHandler.sendEmptyMessageDelayed(SoundRecorderHandler.RESTART, START_TIMEOUT);
            while (mIsRecording) {
                // Reads the field once so that a concurrent release cannot null it between the
                // checks and the read.
                AudioRecord recorder = mRecorder;
                if (recorder == null) {
                    mIsRecording = false;
                    LogUtils.w(TAG, "readRecordData null");
                    break;
                }
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    mIsRecording = false;
                    LogUtils.w(TAG, "startReadThread END RECORDSTATE_STOPPED");
                    break;
                }

                // A new array per read is required, because queued objects keep their array until
                // the consumer delivers them.
                byte[] bytes = new byte[mDefaultBufferSize];
                int size = recorder.read(bytes, 0, mDefaultBufferSize);
                BufferObject bufferObject = new BufferObject(bytes, size);
                // A negative size is an AudioRecord error code: it is reported as error 2 and a
                // STOP is posted.
                if (size >= 0) {
                    if (size > 0) {
                        // The watchdog is re-armed only while still pending. Once RESTART has
                        // fired, it is not scheduled again.
                        if (mHandler.hasMessages(SoundRecorderHandler.RESTART)) {
                            mHandler.removeMessages(SoundRecorderHandler.RESTART);
                            mHandler.sendEmptyMessageDelayed(SoundRecorderHandler.RESTART, START_TIMEOUT);
                        }
                        // Chunks that are entirely zero are dropped, but they still count as data
                        // for the watchdog.
                        if (!isZeroData(bufferObject.buffers)) {
                            save(bufferObject);
                        }
                    } else {
                        LogUtils.w(TAG, "readRecordData read 0 count");
                    }
                    SystemClock.sleep(GAP);
                } else {
                    LogUtils.w(TAG, "readRecordData size < 0");
                    callError(2);
                    SoundRecorder.this.stop();
                    break;
                }
            }
            LogUtils.i(TAG, "ProducerThread finish= " + getId());
        }

        private void save(BufferObject bufferObject) {
            mBufferObjects.offer(bufferObject);
        }

        private void callError(int errorCode) {
            if (mSoundRecorderListener != null) {
                mSoundRecorderListener.onRecordError(errorCode);
            }
        }
    }

    /**
     * Only logs each focus change; it takes no recording action.
     */
    private class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtils.d(TAG, "onAudioFocusChange:{}" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.d(TAG, "Gain the audio focus.");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.d(TAG, "Lost the audio focus.");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.d(TAG, "Lost the audio focus temporary, stop playing the audio.");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.d(TAG, "Lost the audio focus temporary, audio is played in low volume.");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message codes handled serially on the handler thread, so the Inner methods never overlap
     * each other.
     */
    private class SoundRecorderHandler extends Handler {
        private static final int START = 1;

        private static final int STOP = 2;

        private static final int RELEASE = 3;

        private static final int RESTART = 4;

        private static final int PAUSE = 5;

        private static final int RESUME = 6;

        SoundRecorderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 这样上层所有录音动作都是异步实现
            super.handleMessage(msg);
            switch (msg.what) {
                case START:
                    startInner();
                    break;
                case STOP:
                    stopInner();
                    break;
                case RELEASE:
                    releaseInner();
                    break;
                case RESTART:
                    restart();
                    break;
                case PAUSE:
                    pauseInner();
                    break;
                case RESUME:
                    resumeInner();
                    break;
                default:
                    break;
            }
        }
    }

    private class ConsumerThread extends Thread {
        private BufferObject preBuffer = null;

        private static final String TAG = "ConsumerThread";

        /**
         * While paused, the thread sleeps instead of draining, and queued chunks wait. The loop
         * ends when recording stops.
         */
        @Override
        public void run() {
            LogUtils.i(TAG, "ConsumerThread start, thread id= " + getId());
            while (mIsRecording) {
                if (!mIsPause.get()) {
                    execute();
                } else {
                    preBuffer = null;
                    SystemClock.sleep(GAP);
                }
            }
            LogUtils.i(TAG, "ConsumerThread finish, thread id= " + getId());
        }

        /**
         * Drains every queued chunk, then sleeps 10 ms. poll can return null if stopInner clears
         * the queue between isEmpty and poll, so null is skipped.
         */
        private void execute() {
            while (!mBufferObjects.isEmpty()) {
                BufferObject buffer = mBufferObjects.poll();
                if (buffer == null) {
                    continue;
                }

                if (mSoundRecorderListener != null) {
                    mSoundRecorderListener.onBuffer(buffer.buffers, buffer.size);
                }
            }
            SystemClock.sleep(GAP);
        }
    }
}
