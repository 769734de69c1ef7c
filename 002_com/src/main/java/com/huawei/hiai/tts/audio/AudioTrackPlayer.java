/*
 * Plays 16-bit PCM through a streaming-mode AudioTrack and reports speech start, progress, finish
 * and errors to an AudioTrackCallback. rebuild compares the requested sample rate, stream type,
 * channel count and device category with the current ones. It recreates the track through init
 * only when one of them differs or no track exists. play resets the byte and progress counters
 * that later write calls add to, and each write pushes one byte or short chunk; a chunk with the
 * end flag raises the finish callback instead of being written. release drops the track and
 * restores the default format, so the next rebuild always builds a new track.
 */
package com.huawei.hiai.tts.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.text.TextUtils;

import com.huawei.hiai.tts.CostTime;
import com.huawei.hiai.tts.utils.AppUtil;
import com.huawei.hiai.tts.utils.MathUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.util.Optional;

public class AudioTrackPlayer {
    private static final String TAG = "AudioTrackPlayer";

    private static final float AUDIO_TRACK_DEFAULT_VOLUME = 1.0f;

    /**
     * Multiplier applied to the system minimum buffer size when the device category is "hd".
     */
    private static final int EXPEND_BUFF_FOUR_TIMES = 4;

    private static final int EXPEND_BUFF_EIGHT_TIMES = 8;

    private static final String DEVICE_CATEGORY_HD = "hd";

    private static final String DEVICE_CATEGORY_PHONE = "phone";

    private final AudioTrackCallback mAudioTrackCallback;

    private final Context mContext;

    private AudioTrack mAudioTrack;

    /**
     * Counts progress callbacks since the last play; while it is 0, the next chunk also triggers
     * onSpeechStart. It only advances while a callback is set.
     */
    private int mSpeakProgress = 0;

    /**
     * Format values read by init; rebuild overwrites them and release restores these defaults.
     */
    private int mSampleRate = 16000;

    private int mStreamType = 3;

    private int mChannelCount = 1;

    /**
     * Timer started on the first chunk after play, while mPcmSize is still 0, and read by the
     * smoothness check in writeStream.
     */
    private CostTime mCostTime;

    /**
     * Bytes handed to write since the last play; a short[] chunk counts two bytes per element.
     */
    private long mPcmSize;

    private String mDeviceCategory = AudioTrackPlayer.DEVICE_CATEGORY_PHONE;

    /**
     * Only used to tag log lines with the caller.
     */
    private String fromClassName;

    public AudioTrackPlayer(Context context, AudioTrackCallback audioTrackCallback, String fromClassName) {
        mContext = context;
        mAudioTrackCallback = audioTrackCallback;
        this.fromClassName = fromClassName;
    }

    /**
     * init AudioTrack
     *
     * @param deviceCategory deviceCategory
     */
    public void init(final String deviceCategory) {
        mDeviceCategory = deviceCategory;
        // Exactly 1 channel selects mono; any other count, including 0, selects stereo.
        final int channelMask = mChannelCount == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // 系统根据采样率、声道数、encoding计算最小播放缓冲区
        int buffSize = AudioTrack.getMinBufferSize(mSampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // The "hd" category gets four times the system minimum, e.g. a 1,000-byte minimum becomes
        // 4,000 bytes; "phone" and every other category keep the minimum.
        if (AudioTrackPlayer.DEVICE_CATEGORY_HD.equals(deviceCategory)) {
            TLog.i(TAG, "recalculation buff size to " + EXPEND_BUFF_FOUR_TIMES + " times");
            buffSize *= EXPEND_BUFF_FOUR_TIMES;
        }

        // The previous track is released first, so at most one track is held. If the build below
        // throws, mAudioTrack stays null, which later makes play report an error and write report
        // finish.
        releaseAudioTrack();
        try {
            TLog.i(TAG, "initAudioTrack mChannelCount = " + mChannelCount + " sampleRate = " + mSampleRate + " streamType = "
                    + mStreamType + " deviceCategory = " + mDeviceCategory + " buffSize = " + buffSize);
            mAudioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setLegacyStreamType(mStreamType)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(mSampleRate)
                            .setChannelMask(channelMask)
                            .build())
                    .setBufferSizeInBytes(buffSize)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();

            TLog.i(TAG, "init AudioTrack success, form class: " + fromClassName);
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            sendSpeechErrorCallback("create AudioTrack Exception: " + e.getMessage());
        }
    }

    /**
     * When isNeedRebuild says nothing changed, the existing track is kept. Otherwise the new
     * values are stored and init builds a fresh track, and the time the build takes is logged.
     */
    public void rebuild(int sampleRate, int streamType, int channelCount, final String deviceCategory) {
        if (!isNeedRebuild(sampleRate, streamType, channelCount, deviceCategory)) {
            TLog.i(TAG, "AudioTrack has created, no need rebuild");
            return;
        }

        TLog.i(TAG, "rebuild mAudioTrack, sampleRate|streamType|channelCount|deviceType| has changed");
        CostTime costTime = new CostTime();
        // The fields must be set before init, because init reads them rather than taking
        // parameters.
        mSampleRate = sampleRate;
        mStreamType = streamType;
        mChannelCount = channelCount;
        init(deviceCategory);
        TLog.i(TAG, "create AudioTrack cost time: " + costTime.costMillisTime());
    }

    /**
     * To determine whether  AudioTrack needs to be reconstructed.
     *
     * @param sampleRate     sampleRate
     * @param streamType     streamType
     * @param channelCount   channelCount
     * @param deviceCategory deviceCategory
     * @return Boolean
     */
    private boolean isNeedRebuild(int sampleRate, int streamType, int channelCount, final String deviceCategory) {
        // Without a track, any request rebuilds, even one carrying zeros or an empty category.
        if (mAudioTrack == null) {
            return true;
        }
        // With a track present, a zero sample rate, a zero channel count or an empty category
        // means "keep the current track", not a change.
        if (sampleRate == 0 || channelCount == 0 || TextUtils.isEmpty(deviceCategory)) {
            return false;
        }

        // Any single difference forces a rebuild; e.g. a 16000 Hz mono "phone" track asked for
        // 24000 Hz mono "phone" returns true. The category comparison is case-sensitive.
        return !(sampleRate == mSampleRate && streamType == mStreamType && channelCount == mChannelCount
                && TextUtils.equals(mDeviceCategory, deviceCategory));
    }

    /**
     * write byte[] or short[] to  AudioTrack
     *
     * @param data byte[],short []
     * @param isEnd last pcm
     */
    private <T> void writeStream(T data, boolean isEnd) {
        // A missing track ends the utterance with onSpeechFinish, not onSpeechError.
        if (mAudioTrack == null) {
            sendSpeechFinishCallback();
            TLog.e(TAG, "AudioTrack write mAudioTrack is null");
            return;
        }
        // The end flag wins over data: a chunk passed with isEnd true is never written, and only
        // onSpeechFinish is sent.
        if (isEnd) {
            TLog.i(TAG, "AudioTrack onSpeechFinish play pcmSize: " + mPcmSize);
            sendSpeechFinishCallback();
            return;
        }

        // A null chunk without the end flag is dropped with no callback.
        if (data == null) {
            TLog.e(TAG, "AudioTrack write audioData is null or empty");
            return;
        }

        try {
            // Progress is reported before the empty-array checks, so an empty chunk still advances
            // the progress count.
            sendSpeechProgressCallback();
            int writeResult = -1;
            // mPcmSize is 0 only before the first chunk after play, so the timer measures from the
            // first write of each utterance.
            if (mPcmSize == 0) {
                mCostTime = new CostTime();
            }
            if (data instanceof byte[]) {
                byte[] byteAudioData = (byte[]) data;
                if (byteAudioData.length == 0) {
                    TLog.e(TAG, "AudioTrack write audioData byte[] is empty");
                    return;
                }
                // The byte count grows by the length submitted, not by the value write returns,
                // which is only logged.
                mPcmSize = mPcmSize + byteAudioData.length;
                writeResult = mAudioTrack.write(byteAudioData, 0, byteAudioData.length);
            } else if (data instanceof short[]) {
                short[] shortAudioData = (short[]) data;
                if (shortAudioData.length == 0) {
                    TLog.e(TAG, "AudioTrack write audioData short[] is empty");
                    return;
                }
                // Each 16-bit sample is two bytes, e.g. 320 shorts add 640 to mPcmSize.
                mPcmSize = mPcmSize + (shortAudioData.length * 2);
                writeResult = mAudioTrack.write(shortAudioData, 0, shortAudioData.length);
            } else {
                TLog.e(TAG, "AudioTrack write unSupport audioData type");
                return;
            }
            TLog.sd(TAG, "AudioTrack write audioData result: " + writeResult);
            // Compares the bytes written so far with the time since the first chunk; a slow result
            // is only logged and does not change playback.
            if (null != mCostTime && !MathUtil
                    .isPlaySmoothly(mPcmSize, mSampleRate, mCostTime.costNanoTime())) {
                TLog.i(TAG, "write pcm is slow, maybe play discontinuous. sampleRate: "
                        + mSampleRate + " length: " + mPcmSize + " costTime: " + mCostTime.costMillisTime());
            }
        } catch (IllegalStateException e) {
            sendSpeechErrorCallback("AudioTrack write steam IllegalStateException: " + e.getMessage());
        }
    }

    /**
     * start playing
     *
     * @param audioDeviceType audioDeviceType
     */
    public void play(int audioDeviceType) {
        // Counters are reset before the null check, so even a failed play starts a new utterance:
        // the next write restarts the timer and sends onSpeechStart again.
        mPcmSize = 0;
        mSpeakProgress = 0;
        try {
            if (mAudioTrack == null) {
                sendSpeechErrorCallback("AudioTrack play mAudioTrack is null");
                return;
            }
            // The preferred output device is applied only when the caller passes device type 18;
            // other values keep the default routing.
            if (audioDeviceType == 18) {
                setPreferredDevice();
            }
            // Volume is set to full gain (1.0) on every play.
            mAudioTrack.setVolume(AUDIO_TRACK_DEFAULT_VOLUME);
            mAudioTrack.play();
            TLog.i(TAG, "AudioTrack play success volume : " + AUDIO_TRACK_DEFAULT_VOLUME + ", audioDeviceType: "
                    + audioDeviceType + " , form class: " + fromClassName);
        } catch (IllegalStateException e) {
            sendSpeechErrorCallback("AudioTrack play IllegalStateException: " + e.getMessage());
        }
    }

    /**
     * Passes 0, so no preferred device is set.
     */
    public void play() {
        play(0);
    }

    /**
     * stop play
     */
    public void stop() {
        try {
            if (mAudioTrack != null) {
                // The track is kept after stop, so play can restart it without a rebuild.
                mAudioTrack.stop();
                TLog.i(TAG, "stop AudioTrack success, from class: " + fromClassName);
            }
        } catch (IllegalStateException e) {
            sendSpeechErrorCallback("AudioTrack stop IllegalStateException: " + e.getMessage());
        }

    }

    /**
     * release audioTrack
     */
    public void release() {
        releaseAudioTrack();
        // After the track is gone, a later rebuild always builds, and init alone would use these
        // 16000 Hz mono defaults. mDeviceCategory is left unchanged.
        mSampleRate = 16000;
        mStreamType = 3;
        mChannelCount = 1;
    }

    /**
     * Release audioTrack resources
     */
    private void releaseAudioTrack() {
        if (mAudioTrack != null) {
            // Clearing the reference makes repeated calls no-ops and makes isNeedRebuild return
            // true.
            mAudioTrack.release();
            mAudioTrack = null;
            TLog.i(TAG, "release AudioTrack success, from class: " + fromClassName);
        }
    }

    public void write(byte[] data, boolean isEnd) {
        writeStream(data, isEnd);
    }

    public void write(short[] data, boolean isEnd) {
        writeStream(data, isEnd);
    }

    private void sendSpeechProgressCallback() {
        if (mAudioTrackCallback != null) {
            // The first progress event after play is preceded by onSpeechStart, so the listener
            // sees start, then progress 1, 2, 3 and so on.
            if (mSpeakProgress == 0) {
                mAudioTrackCallback.onSpeechStart();
            }
            ++mSpeakProgress;
            mAudioTrackCallback.onSpeechProgress(mSpeakProgress);
        }
    }

    private void sendSpeechFinishCallback() {
        if (mAudioTrackCallback != null) {
            mAudioTrackCallback.onSpeechFinish();
        }
    }

    private void sendSpeechErrorCallback(String errorMessage) {
        TLog.e(TAG, "sendSpeechErrorCallback errorMessage: " + errorMessage);
        if (mAudioTrackCallback != null) {
            mAudioTrackCallback.onSpeechError(errorMessage);
        }
    }

    private void setPreferredDevice() {
        TLog.i(TAG, "setPreferredDevice");
        // Without MODIFY_PHONE_STATE the device is left unchanged and only an error is logged;
        // play still goes ahead.
        if (!AppUtil.checkSelfPermission(mContext, "android.permission.MODIFY_PHONE_STATE")) {
            TLog.e(TAG, mContext.getPackageName() + " call setPreferredDevice has no system permission, android.permission.MODIFY_PHONE_STATE");
            return;
        }
        // AppUtil chooses the device; when it returns none, routing stays at the default.
        final Optional<AudioDeviceInfo> audioDeviceInfoOptional = AppUtil.getAudioDeviceInfo(mContext);
        if (!audioDeviceInfoOptional.isPresent()) {
            TLog.e(TAG, "setPreferredDevice getAudioDeviceInfo is null");
            return;
        }
        if (mAudioTrack != null) {
            final AudioDeviceInfo audioDeviceInfo = audioDeviceInfoOptional.get();
            // The boolean result is only logged; a refused preference does not stop playback.
            boolean result = mAudioTrack.setPreferredDevice(audioDeviceInfo);
            TLog.i(TAG, "setPreferredDevice result = " + result + ", audioDeviceInfo = " + audioDeviceInfo);
        } else {
            TLog.e(TAG, "setPreferredDevice mAudioTrack is null");
        }
    }

    /**
     * Listener for playback events, called synchronously from within init, play, stop and write.
     */
    public interface AudioTrackCallback {
        /**
         * On speech start.
         */
        void onSpeechStart();

        /**
         * On speech finish.
         */
        void onSpeechFinish();

        /**
         * On speech progress changed.
         *
         * @param currentProgress the current progress
         */
        void onSpeechProgress(int currentProgress);

        /**
         * On speech error
         *
         * @param errorMessage the error message
         */
        void onSpeechError(String errorMessage);
    }

}
