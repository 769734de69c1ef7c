/*
 * Owns one sound recorder shared by voice components and fans its events out to registered
 * VoiceRecorderListener objects. initSoundRecorder must run before startSoundRecorder. Creation,
 * start, stop and release all hold the same lock, and stop also releases, so each new recording
 * needs a new init. On record success the listeners are told first, then
 * startReceiveAudioData(false) is called on the recorder.
 */
package com.huawei.hicar.voicemodule.client;

import android.content.Context;

import app.util3.DraleRiaLog;

import com.huawei.draleria.base.AppContext;
import com.huawei.deviceai.soundrecorder.ISoundRecorder;
import com.huawei.deviceai.soundrecorder.ISoundRecorderListener;
import com.huawei.deviceai.soundrecorder.SoundRecorder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioRecorderManager {
    private static final String TAG = "AudioRecorderManager ";
    private static AudioRecorderManager instance;
    private ISoundRecorder soundRecorder;
    /**
     * Copy-on-write so callbacks can iterate while other threads add or remove listeners.
     */
    private List<VoiceRecorderListener> listeners = new CopyOnWriteArrayList<>();
    private ISoundRecorderListener recorderListener = new ISoundRecorderListener() {

        @Override // com.huawei.hicar.voicesdk.recorder.ISoundRecorderListener
        public void onBuffer(byte[] buffer, int buffLen) {
            for (VoiceRecorderListener voiceRecorderListener : AudioRecorderManager.this.listeners) {
                voiceRecorderListener.onBuffer(buffer);
            }
        }

        @Override // com.huawei.hicar.voicesdk.recorder.ISoundRecorderListener
        public void onRecordError(int error) {
            DraleRiaLog.warn(AudioRecorderManager.TAG, "[onRecordError] error= " + error);
            // Code 11 releases the recorder; code 12 builds a new one from the application context
            // and starts it; any other code reaches each listener as 0, or is only logged when
            // there are none.
            if (error == 11) {
                AudioRecorderManager.this.releaseSoundRecorder();
            } else if (error == 12) {
                AudioRecorderManager.this.initSoundRecorder(AppContext.getAppContext());
                AudioRecorderManager.this.startSoundRecorder();
            } else if (AudioRecorderManager.this.listeners.size() > 0) {
                for (VoiceRecorderListener voiceRecorderListener : AudioRecorderManager.this.listeners) {
                    voiceRecorderListener.onRecordError(0);
                }
            } else {
                DraleRiaLog.error(AudioRecorderManager.TAG, "[onRecordError] unknown error");
            }
        }

        @Override // com.huawei.hicar.voicesdk.recorder.ISoundRecorderListener
        public void onRecordEnd() {
            DraleRiaLog.info(AudioRecorderManager.TAG, "onRecordEnd");
            for (VoiceRecorderListener voiceRecorderListener : AudioRecorderManager.this.listeners) {
                voiceRecorderListener.onRecordEnd();
            }
        }

        @Override // com.huawei.hicar.voicesdk.recorder.ISoundRecorderListener
        public void onRecordSuccess() {
            DraleRiaLog.info(AudioRecorderManager.TAG, "[onRecordSuccess]");
            for (VoiceRecorderListener voiceRecorderListener : AudioRecorderManager.this.listeners) {
                voiceRecorderListener.onRecordSuccess();
            }
            // Skipped if the recorder was released while listeners were being notified.
            synchronized (AudioRecorderManager.this.lock) {
                if (AudioRecorderManager.this.soundRecorder != null) {
                    AudioRecorderManager.this.soundRecorder.startReceiveAudioData(false);
                }
            }
        }
    };
    /**
     * Guards soundRecorder; Java monitors are reentrant, so stopSoundRecorder can call
     * releaseSoundRecorder while holding it.
     */
    private final Object lock = new Object();

    public static synchronized AudioRecorderManager getInstance() {
        AudioRecorderManager audioRecorderManager;
        synchronized (AudioRecorderManager.class) {
            if (instance == null) {
                instance = new AudioRecorderManager();
            }
            audioRecorderManager = instance;
        }
        return audioRecorderManager;
    }

    private void releaseSoundRecorder() {
        DraleRiaLog.info(TAG, "releaseSoundRecorder");
        synchronized (this.lock) {
            if (this.soundRecorder != null) {
                this.soundRecorder.release();
                this.soundRecorder = null;
            }
        }
    }

    public void addListener(VoiceRecorderListener listener) {
        // Null and already registered listeners are ignored, so each listener gets each event
        // once.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void initSoundRecorder(Context cxt) {
        synchronized (this.lock) {
            // A second init releases the old recorder first, so at most one exists.
            if (this.soundRecorder != null) {
                DraleRiaLog.warn(TAG, "mSoundRecorder re-init");
                this.soundRecorder.release();
                this.soundRecorder = null;
            }
            this.soundRecorder = new SoundRecorder(cxt);
            DraleRiaLog.info(TAG, "initSoundRecorder");
            this.soundRecorder.init(this.recorderListener);
        }
    }

    public void startSoundRecorder() {
        DraleRiaLog.info(TAG, "startSoundRecorder");
        synchronized (this.lock) {
            // Does nothing without an initialized recorder or while it is already recording.
            if (this.soundRecorder != null && !this.soundRecorder.isRecording()) {
                this.soundRecorder.start();
                DraleRiaLog.info(TAG, "start");
            }
        }
    }

    public void stopSoundRecorder() {
        synchronized (this.lock) {
            if (this.soundRecorder != null) {
                this.soundRecorder.stop();
                releaseSoundRecorder();
            }
        }
    }

    public void release() {
        releaseSoundRecorder();
    }

    public void removeListener(VoiceRecorderListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Callbacks fanned out by this manager; onRecordError is only ever called with 0 here.
     */
    interface VoiceRecorderListener {
        void onBuffer(byte[] buffer);

        void onRecordEnd();

        void onRecordError(int error);

        void onRecordSuccess();
    }
}
