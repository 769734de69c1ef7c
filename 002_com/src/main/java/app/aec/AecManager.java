/*
 * Plays a PCM file through an AudioTrack while a sound recorder captures the microphone, keeps
 * both byte streams in memory, and then passes them to AecInterface.detectAecSupport. initEngine
 * must succeed first: it stores the listener, starts a handler thread and reads the file path,
 * content string and debug flag from the intent. startDetection starts the recorder and posts
 * playback onto that thread. When the file ends, playback and recording stop, and the recorder's
 * onRecordEnd callback posts runDetection to the same thread, which reports through the listener.
 * Atomic flags carry state between the caller's thread, the handler thread and the recorder
 * callbacks.
 */
package app.aec;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import audio.recorder.SoundRecorderImpl;

import util.FileUtil2;
import util.LogHelper;

import com.huawei.aecdetection.AecInterface;
import com.huawei.aecdetection.AecResult;
import com.huawei.aecdetection.IAECDetectionListener;
import com.huawei.deviceai.soundrecorder.ISoundRecorder;
import com.huawei.deviceai.soundrecorder.ISoundRecorderListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class AecManager {
    /**
     * Static, so recorder creation, start, stop and release are serialized across every AecManager
     * instance, not just this one.
     */
    private static final Object LOCK = new Object();

    private IAECDetectionListener listener;
    private Context context;

    private String debugDir;
    private String pcmPath;
    private String pcmContent;

    /**
     * Debug copy of the recorded audio, opened only when the intent's debug flag is set; written
     * from onBuffer and flushed in closeStreams.
     */
    private BufferedOutputStream debugStream;
    /**
     * Every chunk read from the PCM file, in order; this is the reference signal handed to
     * detection.
     */
    private ByteArrayOutputStream playStream;
    /**
     * Microphone data captured while playback is active; it and playStream are replaced by fresh
     * streams at each startDetection.
     */
    private ByteArrayOutputStream recordStream;

    private AudioTrack audioTrack;
    private ISoundRecorder recorder;

    private Handler handler;
    private HandlerThread recordThread;

    /**
     * True from a successful startDetection until runDetection reports, or until cancel or
     * recycle; a second startDetection is rejected while it is set.
     */
    private final AtomicBoolean detecting = new AtomicBoolean(false);
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean debugEnabled = new AtomicBoolean(false);
    /**
     * Set once playFile has handled its first chunk and cleared by stopPlayback; onBuffer drops
     * recorder data outside that window, so the recording lines up with playback.
     */
    private final AtomicBoolean playing = new AtomicBoolean(false);

    private ISoundRecorderListener recorderListener = new ISoundRecorderListener() {
        @Override
        public void onRecordSuccess() {
            // Once the recorder reports that it started, data delivery is switched on and, in
            // debug mode, a new timestamped file receives the raw recording.
            LogHelper.info("AecManager", "[onRecordSuccess]");
            if (AecManager.this.recorder != null) {
                AecManager.this.recorder.startReceiveAudioData(false);
            }
            if (AecManager.this.debugEnabled.get()) {
                AecManager.this.openDebugFile("_recordFile.pcm");
            }
        }

        @Override
        public void onBuffer(byte[] buffer, int length) {
            // Buffers arriving before the first playFile chunk are discarded, so sound captured
            // between startRecording and the start of playback never reaches recordStream.
            if (!AecManager.this.playing.get()) {
                LogHelper.warn("AecManager", "tts play not start ignore this buffer");
                return;
            }
            if (AecManager.this.recordStream != null) {
                try {
                    AecManager.this.recordStream.write(buffer);
                } catch (IOException ioException) {
                    LogHelper.error("AecManager", "mRecordStream IOException");
                }
            }
            if (AecManager.this.debugEnabled.get() && AecManager.this.debugStream != null) {
                try {
                    AecManager.this.debugStream.write(buffer);
                } catch (IOException ioException) {
                    LogHelper.error("AecManager", "write IOException");
                }
            }
        }

        @Override
        public void onRecordError(int error) {
            LogHelper.warn("AecManager", "[onRecordError] error= " + error);
            // Code 2222 only drops the recorder; 3333 builds a new recorder and starts it again;
            // any other code is only logged.
            if (error == 2222) {
                AecManager.this.releaseRecorder();
            } else if (error == 3333) {
                AecManager.this.initRecorder(AecManager.this.context);
                AecManager.this.startRecording();
            } else {
                LogHelper.error("AecManager", "[onRecordError] unknown error");
            }
        }

        @Override
        public void onRecordEnd() {
            LogHelper.info("AecManager", "onRecordEnd");
            // ByteArrayOutputStream.close has no effect, so runDetection can still read both
            // buffers after this call.
            AecManager.this.closeStreams();
            // Posted to the handler, detection runs on the same thread as playFile and so never
            // overlaps a playback loop.
            AecManager.this.handler.post(() -> AecManager.this.runDetection());
        }
    };

    public AecManager(Context context) {
        this.context = context;
    }

    /**
     * Runs on the handler thread. The file is read in bufferSize chunks: with a 1280-byte buffer,
     * a 4000-byte file gives reads of 1280, 1280, 1280 and 160 bytes, and only the count actually
     * read is copied and played.
     */
    private void playFile(String filePath, int bufferSize) {
        File file = new File(filePath);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            if (this.audioTrack != null) {
                this.audioTrack.play();
            }
            byte[] buffer = new byte[bufferSize];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                // The chunk is kept for detection even when the track is gone, so playStream ends
                // up holding every byte read from the file.
                if (this.playStream != null) {
                    this.playStream.write(buffer, 0, read);
                }
                // Locked on this, like stopPlayback and recycleEngine, so another thread cannot
                // release the track between the null check and the write.
                synchronized (this) {
                    if (this.audioTrack != null && this.audioTrack.getPlayState() != 1) {
                        this.audioTrack.write(buffer, 0, read);
                    }
                }
                this.playing.set(true);
            }
        } catch (IOException iOException) {
            LogHelper.error("AecManager", "startPlay IOException");
        } finally {
            // Playback stops before the recorder, which clears playing first so later microphone
            // buffers are ignored; both steps run even when reading failed.
            stopPlayback();
            stopRecording();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException iOException) {
                    LogHelper.error("AecManager", "close IOException");
                }
            }
        }
    }

    private void startRecording() {
        synchronized (LOCK) {
            if (this.recorder != null) {
                if (!this.recorder.isRecording()) {
                    this.recorder.start();
                }
            }
        }
    }

    private void stopRecording() {
        synchronized (LOCK) {
            if (this.recorder == null) {
                return;
            }
            // Stopping is followed by release, so any later detection must call initRecorder again
            // before startRecording.
            this.recorder.stop();
            releaseRecorder();
        }
    }

    private void closeStreams() {
        if (this.debugStream != null) {
            try {
                this.debugStream.flush();
                this.debugStream.close();
                this.debugStream = null;
            } catch (IOException iOException) {
                LogHelper.error("AecManager", "IOException");
            }
        }
        try {
            if (this.playStream != null) {
                this.playStream.close();
            }
            if (this.recordStream != null) {
                this.recordStream.close();
            }
        } catch (IOException ioException) {
            LogHelper.error("AecManager", "IOException");
        }
    }

    private void openDebugFile(String fileNameSuffix) {
        // Names the file "<current millis><suffix>" inside debugDir, so each detection gets its
        // own file; an existing file of that name is replaced.
        String fileName = System.currentTimeMillis() + fileNameSuffix;
        File file = new File(this.debugDir, fileName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            this.debugStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException iOException) {
            LogHelper.error("AecManager", "IoException");
        }
    }

    /**
     * Replaces any existing recorder rather than reusing it, and registers recorderListener so its
     * callbacks reach this manager.
     */
    private void initRecorder(Context context) {
        synchronized (LOCK) {
            if (this.recorder != null) {
                LogHelper.warn("AecManager", "something error sound record is not null");
                this.recorder.release();
                this.recorder = null;
            }
            this.recorder = new SoundRecorderImpl(context);
            LogHelper.debug("AecManager", "[initSoundRecorder]mSoundRecorder");
            this.recorder.init(this.recorderListener);
        }
    }

    /**
     * Both intent strings must be non-empty and the file at pcmPath must exist; after
     * recycleEngine both are empty, so this fails until initEngine reads a new intent.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(this.pcmContent) || TextUtils.isEmpty(this.pcmPath)) {
            LogHelper.warn("AecManager", "audio content or audioPath is empty");
            return false;
        } else if (new File(this.pcmPath).exists()) {
            return true;
        } else {
            LogHelper.warn("AecManager", "audio file not exit");
            return false;
        }
    }

    private void startPlayback(String filePath) throws UnsupportedOperationException {
        // The same sample rate, channel mask and encoding values are used here and in the track's
        // format below, so the minimum buffer size matches the track.
        int minBufferSize = AudioTrack.getMinBufferSize(16000, 4, 2);
        LogHelper.info("AecManager", "bufferSize is:" + minBufferSize);
        // AudioTrack.Builder.build throws UnsupportedOperationException for parameters the device
        // cannot use; the method declares it so startDetection can stop the recorder.
        this.audioTrack = new AudioTrack.Builder().setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(9).build()).setAudioFormat(new AudioFormat.Builder().setSampleRate(16000).setChannelMask(4).setEncoding(2).build()).setTransferMode(1).setBufferSizeInBytes(minBufferSize).build();
        if (this.audioTrack == null) {
            return;
        }
        if (this.handler == null) {
            return;
        }
        AecManager manager = this;
        // Posting lets startDetection return at once; the minimum buffer size also sets the chunk
        // size for reading the file.
        this.handler.post(() -> manager.playFileAsync(filePath, minBufferSize));
    }

    /**
     * Synchronized with playFile's write block; playing is cleared before release so onBuffer
     * stops storing data, and the track is nulled so repeated calls do nothing.
     */
    private synchronized void stopPlayback() {
        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.playing.set(false);
            this.audioTrack.release();
            this.audioTrack = null;
        }
    }

    private void releaseRecorder() {
        synchronized (LOCK) {
            if (this.recorder == null) {
                return;
            }
            this.recorder.release();
            this.recorder = null;
        }
    }

    /**
     * Reports only while detecting is still true; if the detection was cancelled first it just
     * logs. A missing or empty stream on either side gives onDetectionError(-5), and every
     * reporting path clears detecting so a new startDetection can run.
     */
    private void runDetection() {
        byte[] audioContent;
        byte[] recordContent;
        LogHelper.info("AecManager", "startAecDetect");
        if (this.detecting.get()) {
            if (this.recordStream != null) {
                if (this.playStream != null) {
                    if (this.recordStream.size() != 0) {
                        if (this.playStream.size() != 0) {
                            recordContent = this.recordStream.toByteArray();
                            audioContent = this.playStream.toByteArray();
                            AecResult result = AecInterface.detectAecSupport(audioContent, recordContent);
                            if (result == null) {
                                LogHelper.warn("AecManager", "error detect result is null");
                                // A null detector result is reported as unsupported rather than as
                                // an error.
                                this.listener.onDetectionEnd(false, 1.0d);
                                this.detecting.set(false);
                                return;
                            }
                            LogHelper.info("AecManager", "detect result is:" + result.toString());
                            // Environment noise overrides the detector's verdict and is reported
                            // as false; the second argument is 1.0 on every path.
                            if (result.isEnvironmentNoise()) {
                                this.listener.onDetectionEnd(false, 1.0d);
                            } else {
                                this.listener.onDetectionEnd(result.isSupportAec(), 1.0d);
                            }
                            this.detecting.set(false);
                            return;
                        }
                    }
                }
            }
            LogHelper.warn("AecManager", "record audio is null");
            this.listener.onDetectionError(-5, "audio record fail");
            this.detecting.set(false);
            return;
        }
        LogHelper.warn("AecManager", "aec is not start");
    }

    /**
     * Checks run in order: not initialized (-6), no listener (only logged), no context (-2),
     * already detecting (-3), bad input (-4); detecting is set only after all of them pass.
     */
    public void startDetection() {
        LogHelper.info("AecManager", "startAecDetection");
        if (!this.initialized.get()) {
            if (this.listener != null) {
                this.listener.onDetectionError(-6, "engine not init");
            }
            LogHelper.warn("AecManager", "detect engine not inited");
            return;
        }
        if (this.listener == null) {
            LogHelper.error("AecManager", "detection listener is null");
            return;
        }
        if (this.context != null) {
            if (this.detecting.get()) {
                this.listener.onDetectionError(-3, "aec detect already start");
                return;
            } else if (!checkInput()) {
                this.listener.onDetectionError(-4, "audio file not exit");
                return;
            } else {
                // Set before the recorder starts, so a second call made meanwhile is rejected with
                // -3.
                this.detecting.set(true);
                initRecorder(this.context);
                startRecording();
                // Fresh streams drop data from a previous run; creating them after startRecording
                // loses nothing, because onBuffer stores data only once playFile sets playing on
                // the handler thread.
                this.recordStream = new ByteArrayOutputStream();
                this.playStream = new ByteArrayOutputStream();
                try {
                    startPlayback(this.pcmPath);
                } catch (UnsupportedOperationException unsupportedOperationException) {
                    LogHelper.error("AecManager", "UnsupportedOperationException audio track");
                    // The recorder started above is stopped and released when no track can be
                    // built.
                    stopRecording();
                }
            }
        } else {
            this.listener.onDetectionError(-2, "context is null");
        }
    }

    /**
     * Stops playback and recording without touching detecting, so a posted runDetection can still
     * report.
     */
    public void stopDetection() {
        LogHelper.info("AecManager", "stopAecDetection");
        stopPlayback();
        stopRecording();
    }

    public void cancelDetection() {
        LogHelper.info("AecManager", "cancelAecDetection");
        // Clearing detecting before stopping means a runDetection posted afterwards only logs
        // instead of reporting a result.
        this.detecting.set(false);
        stopDetection();
    }

    /**
     * A second call while initialized reports -8 to the listener already stored, not to the one
     * passed in. A handler thread left from an earlier call is quit before a new one starts. With
     * a null listener the engine stays uninitialized; otherwise onInit or onInitError(-4) follows
     * checkInput.
     */
    public void initEngine(Intent intent, IAECDetectionListener iAECDetectionListener) {
        LogHelper.info("AecManager", "initEngine");
        if (this.initialized.get()) {
            this.listener.onInitError(-8, "engine have init already");
            LogHelper.warn("AecManager", "detect engine have init already");
            return;
        }
        this.listener = iAECDetectionListener;
        if (this.recordThread != null) {
            this.recordThread.quitSafely();
        }
        this.recordThread = new HandlerThread("AecManager");
        this.recordThread.start();
        this.handler = new Handler(this.recordThread.getLooper());
        if (intent != null) {
            this.debugEnabled.set(intent.getBooleanExtra("aec_is_debug", false));
            this.pcmPath = intent.getStringExtra("pcm_path");
            this.pcmContent = intent.getStringExtra("pcm_content");
        }
        if (this.debugEnabled.get()) {
            if (this.context != null) {
                // Debug files go to the record directory only when debug mode is on and a context
                // exists.
                this.debugDir = FileUtil2.getRecordDir(this.context);
            }
        }
        if (this.listener != null) {
            if (checkInput()) {
                this.initialized.set(true);
                this.listener.onInit();
                return;
            }
            this.listener.onInitError(-4, "audio file not exit");
        }
    }

    /**
     * Clears initialized so startDetection reports -6 until initEngine runs again; the handler
     * thread keeps running until the next initEngine quits it.
     */
    public synchronized void recycleEngine() {
        LogHelper.info("AecManager", "recycleAecEngine");
        this.initialized.set(false);
        stopPlayback();
        releaseRecorder();
        this.detecting.set(false);
        this.pcmPath = "";
        this.pcmContent = "";
    }

    private void playFileAsync(String filePath, int bufferSize) {
        playFile(filePath, bufferSize);
    }
}
