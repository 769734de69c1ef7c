/*
 * Wraps an Android AudioRecord that captures 16 kHz mono 16-bit PCM from the voice-recognition
 * source and takes audio focus around recording. The expected order is init to get the
 * AudioManager and focus listener, initAudioRecord to create the recorder, startRecord, repeated
 * read calls, then stopRecord, which also releases the recorder. Because stopRecord and
 * releaseRecord set the recorder to null, initAudioRecord must run again before the next
 * startRecord; otherwise startRecord returns false and read returns an error code.
 */
package com.huawei.hiassistant.voice.dataacquisition;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.voice.AudioFocusUtil;

/**
 * AudioRecordImpl
 */
public class AudioRecordImpl {
    private static final int SAMPLE_RATE_16K = 16000;
    private static final String LIB_NAME = "AudioRecordImpl";
    /**
     * Null before initAudioRecord and after releaseRecord; the start, stop, release and read
     * methods check it first.
     */
    private AudioRecord audioRecord;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Most bytes a single read call asks for; it is set only by initAudioRecord and is zero before
     * that.
     */
    private int bufferSize;

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    public void initAudioRecord() {
        // The internal buffer is 6400 bytes unless the platform minimum for this format is larger.
        // For example, a reported minimum of 8192 raises it to 8192, while 1280 leaves it at 6400;
        // a negative error code from getMinBufferSize also leaves 6400.
        int minInternalBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_16K,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int internalBufferSize = 6400;
        if (internalBufferSize < minInternalBufferSize) {
            internalBufferSize = minInternalBufferSize;
            KitLog.warn(LIB_NAME, "Increasing buffers size to " + internalBufferSize);
        }
        // audio input device
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE_16K,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, internalBufferSize);

        // Per-read size, much smaller than the internal buffer, so each read takes a short chunk
        // while more audio can queue inside the recorder.
        bufferSize = 640;
        KitLog.info(LIB_NAME, "initAudioRecord defaultBufferSize=" + bufferSize +
            " audioSource=" + MediaRecorder.AudioSource.VOICE_RECOGNITION + " SAMPLE_RATE_16K=" + SAMPLE_RATE_16K);
    }

    private void requestAudioFocus() {
        long begin = System.currentTimeMillis();
        KitLog.debug(LIB_NAME, "requestAudioFocus begin");
        // Without an AudioManager (init not called, or called with a null context), focus is not
        // requested but recording still proceeds.
        if (audioManager != null) {
            AudioFocusUtil.requestAudioFocus(audioManager, focusListener);
        }
        KitLog.info(LIB_NAME, "requestAudioFocus end, cost " + (System.currentTimeMillis() - begin));
    }

    /**
     * startRecord
     *
     * @return boolean value
     */
    public boolean startRecord() {
        // Focus is requested only after the null check, so it is not taken when there is no recorder.
        KitLog.info(LIB_NAME, "startRecord begin");
        if (audioRecord == null) {
            return false;
        }
        requestAudioFocus();
        try {
            // An uninitialized recorder makes startRecording throw IllegalStateException; it is
            // caught and reported as false.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            KitLog.error(LIB_NAME, "startRecord IllegalStateException: " + e.getMessage());
            return false;
        }
        // startRecording can return without the recorder entering the recording state, so the
        // state is checked explicitly.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            KitLog.error(LIB_NAME, "record is not in recoding");
            return false;
        }
        return true;
    }

    /**
     * stopRecord
     */
    public void stopRecord() {
        KitLog.info(LIB_NAME, "stopRecord begin");
        if (audioRecord != null) {
            try {
                // stop throws IllegalStateException on an uninitialized recorder; catching it lets
                // focus be abandoned and the recorder released anyway.
                audioRecord.stop();
            } catch (IllegalStateException e) {
                KitLog.error(LIB_NAME, "IllegalStateException");
            }
            KitLog.debug(LIB_NAME, "abandonAudioFocus");
            AudioFocusUtil.abandonAudioFocus(audioManager, focusListener);
            // After this the recorder is null, so the next recording needs a new initAudioRecord.
            releaseRecord();
        }
    }

    /**
     * releaseRecord
     */
    public void releaseRecord() {
        if (audioRecord != null) {
            KitLog.info(LIB_NAME, "release AudioRecorder");
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * init
     *
     * @param context context
     */
    public void init(Context context) {
        KitLog.info(LIB_NAME, "init");
        if (context != null) {
            // The AudioManager is left unset when context is null; the focus listener is created
            // either way.
            audioManager = context.getSystemService(AudioManager.class);
        }
        focusListener = new AudioFocusListener();
    }

    /**
     * read
     *
     * @param audioByteData audio byte data
     * @return int value
     */
    public int read(byte[] audioByteData) {
        if (audioRecord == null) {
            // With no recorder nothing is written into the array, so an error code is returned,
            // as AudioRecord.read does for an unusable recorder.
            return AudioRecord.ERROR_INVALID_OPERATION;
        }
        // Example: with bufferSize 640, a 1024-byte array receives at most 640 bytes per call. The
        // return value is whatever AudioRecord.read reports, which can be fewer bytes or a
        // negative error code.
        if (bufferSize <= audioByteData.length) {
            return audioRecord.read(audioByteData, 0, bufferSize);
        }
        // the buffer is smaller than the default size,
        // so read only as much as it can take
        return audioRecord.read(audioByteData, 0, audioByteData.length);
    }

    /**
     * AudioFocusListener
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int code) {
            KitLog.debug(LIB_NAME, "onAudioFocusChange:{}", code);
            switch (code) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    KitLog.debug(LIB_NAME, "Lost the audio focus.");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    KitLog.debug(LIB_NAME, "Lost the audio focus temporary, audio is played in low volume.");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    KitLog.debug(LIB_NAME, "Gain the audio focus.");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    KitLog.debug(LIB_NAME, "Lost the audio focus temporary, stop playing the audio.");
                    break;
                default:
                    break;
            }
        }
    }
}
