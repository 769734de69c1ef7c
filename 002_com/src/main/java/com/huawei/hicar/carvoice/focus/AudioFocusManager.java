/*
 * Manages audio for voice interaction as a single shared instance: it obtains the system
 * AudioManager, requests or releases transient audio focus, mutes and unmutes the music and ring
 * streams, and watches for call or camcorder recording. initFocus must run first; most other
 * methods return early while mAudioManager is still null. Media mute is tracked twice, in
 * mMediaMute and in the isSetMute flag kept in VoicePrefs, and initFocus uses the stored flag to
 * undo a mute left over from an earlier instance. registerReceivers and release are meant to be
 * called as a pair, since unregisterReceiver throws for a receiver that was never registered.
 */
package com.huawei.hicar.carvoice.focus;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.carvoice.HiVoiceEngine;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.hicar.carvoice.capability.CarVoiceCapability;
import com.huawei.hicar.carvoice.client.VoicePrefs;
import com.huawei.hicar.common.HandlerHolder;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;

/**
 * multi audio focus manager
 */
public class AudioFocusManager {
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static AudioFocusManager sInstance;

    private AudioManager mAudioManager;
    private AudioFocusRequest mAudioFocusRequest;
    /**
     * Set by muteMedia and cleared by unmuteMedia or cancelMuteForSound; it is volatile because
     * unmuteMedia reads it inside a runnable posted to a handler.
     */
    private volatile boolean mMediaMute = false;
    /**
     * True only while this class has muted the ring stream itself, so unmuteRinger undoes only a
     * mute it applied.
     */
    private volatile boolean mRingMute = false;
    /**
     * Keeps the recording callback from being registered twice, or unregistered when it was never
     * registered.
     */
    private boolean mRecordingCallbackRegistered = false;
    volatile boolean mVoipActive = false;
    /**
     * Result of the last requestFocus, including the branch where focus is only assumed;
     * abandonFocus clears it.
     */
    boolean mFocusHeld;
    volatile AudioRecordingListener mRecordingListener;

    /**
     * Each of these three listeners is built once with a reference to this manager, so the same
     * object that was registered is the one later unregistered.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new FocusChangeListener(this);

    private AudioManager.AudioRecordingCallback mAudioRecordingCallback = new RecordingStateCallback(this);

    private BroadcastReceiver mPhoneStateReceiver = new StreamMuteReceiver(this);

    private AudioFocusManager() {
        // private audio manager
    }

    /**
     * Reads mAudioManager without a null check, so initFocus must have set it. Nothing is muted
     * when the ring volume is 0 or the mode is silent; mRingMute then stays false and unmuteRinger
     * leaves the stream alone.
     */
    final void muteRingerIfNeeded() {
        int ringVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        DraleRiaLog.info("AudioFocusManager ", "ring volume = " + ringVolume);
        if (ringVolume != 0 && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            mRingMute = true;
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
        }
    }

    /**
     * If the ringer was switched to silent after the mute, the stream stays muted and mRingMute
     * stays true.
     */
    private void unmuteRinger() {
        int ringMode = mAudioManager.getRingerMode();
        DraleRiaLog.info("AudioFocusManager ", "isRingMute = " + mRingMute + " ringMode = " + ringMode);
        if (mAudioManager != null && mRingMute && ringMode != AudioManager.RINGER_MODE_SILENT) {
            mRingMute = false;
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
        }
    }

    /**
     * Only the stored isSetMute flag decides here, not mMediaMute, which is still false in a new
     * instance.
     */
    private void restoreMuteState() {
        // 如果之前设置过媒体静音，则解除静音
        boolean isSetMute = VoicePrefs.getInstance().getBoolean("isSetMute", false);
        DraleRiaLog.info("AudioFocusManager ", "is already mute : " + isSetMute + " AudioManager is null ?" + (mAudioManager == null));
        if (isSetMute && mAudioManager != null) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            VoicePrefs.getInstance().putBoolean("isSetMute", false);
        }
    }

    /**
     * The in-memory flag and the stored flag are set together; callers check mAudioManager before
     * calling.
     */
    private void muteMedia() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        mMediaMute = true;
        VoicePrefs.getInstance().putBoolean("isSetMute", true);
    }

    /**
     * 初始化焦点参数
     */
    public void initFocus() {
        // The string "audio" is the value of Context.AUDIO_SERVICE; if the result is not an
        // AudioManager, the field keeps its previous value.
        Object systemService = HiVoiceEngine.getInstance().getCurrentContext().getSystemService("audio");
        if (systemService instanceof AudioManager) {
            mAudioManager = (AudioManager) systemService;
        }
        // Because delayed gain is accepted, requestAudioFocus may return
        // AUDIOFOCUS_REQUEST_DELAYED, which requestFocus counts as not held.
        mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build();
        // Runs after the AudioManager lookup so a leftover music mute can be undone.
        restoreMuteState();
    }

    /**
     * 是否处于通信模式
     *
     * @return 结果
     */
    public boolean isInCommunicationMode() {
        if (mAudioManager != null) {
            int audioMode = mAudioManager.getMode();
            DraleRiaLog.info("AudioFocusManager ", "current audio mode-" + audioMode);
            return audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION;
        }
        return false;
    }

    /**
     * 返回静音状态
     *
     * @return 是否静音
     */
    public boolean isMediaMuted() {
        // Reads the system stream state, so it can be true even when this class did not set the
        // mute.
        return mAudioManager != null && mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }

    /**
     * 检查是否存在通信或摄像录音
     *
     * @return 是否正在录音
     */
    public boolean isRecording() {
        if (mAudioManager == null) {
            return false;
        }
        return hasActiveVoipRecording(mAudioManager.getActiveRecordingConfigurations());
    }

    /**
     * 语音交互时静音铃声
     */
    public void muteRingerForVoice() {
        // Skips when no AudioManager exists, when this class already muted the ring, or when
        // AssistantManger reports state 0. Only RINGER_MODE_NORMAL is muted; vibrate mode is left
        // unchanged.
        if (mAudioManager == null || mRingMute || AssistantManger.getInstance().getState() == 0) {
            return;
        }
        int currentRingMode = mAudioManager.getRingerMode();
        DraleRiaLog.info("AudioFocusManager ", "currentRingMode =" + currentRingMode);
        if (currentRingMode == AudioManager.RINGER_MODE_NORMAL) {
            mRingMute = true;
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
        }
    }

    /**
     * 注册录音回调
     */
    public void registerRecordingCallback() {
        if (!mRecordingCallbackRegistered && mAudioManager != null) {
            // A null handler means the callbacks run on the main looper.
            mAudioManager.registerAudioRecordingCallback(mAudioRecordingCallback, null);
            mRecordingCallbackRegistered = true;
        }
    }

    /**
     * 注册广播
     */
    public void registerReceivers() {
        registerRecordingCallback();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.STREAM_MUTE_CHANGED_ACTION");
        CarApplication.getAppContext().registerReceiver(mPhoneStateReceiver, intentFilter);
    }

    /**
     * 请求焦点
     *
     * @return 是否获取到焦点
     */
    public boolean requestFocus() {
        if (mAudioManager == null || mAudioFocusRequest == null) {
            DraleRiaLog.error("AudioFocusManager ", "requestAudioFocus mAudioManager or mAudioFocusRequest null");
            return false;
        }
        // Real focus is requested when focus-free voice is unsupported, when a call or
        // communication mode is active, or when ring mute is disabled. Example: supported, mode
        // normal and ring mute enabled gives no request, a muted ringer and mFocusHeld true.
        if (!CarVoiceCapability.supportsFocusFreeVoice() || isInCommunicationMode()
                || !CarVoiceCapability.isRingMuteEnabled()) {
            DraleRiaLog.info("AudioFocusManager ", "get media focus");
            // Only AUDIOFOCUS_REQUEST_GRANTED counts; a failed or delayed result gives false.
            mFocusHeld = mAudioManager.requestAudioFocus(mAudioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            muteRingerForVoice();
            DraleRiaLog.info("AudioFocusManager ", "no need request focus");
            mFocusHeld = true;
        }
        return mFocusHeld;
    }

    /**
     * 静音音乐
     */
    public void muteIfNeeded() {
        DraleRiaLog.info("AudioFocusManager ", "is mute ?" + mMediaMute);
        // Does nothing while mMediaMute is already true; muteDirectly below skips that check and
        // mutes again.
        if (!mMediaMute && mAudioManager != null && AssistantManger.getInstance().getState() != 0) {
            DraleRiaLog.info("AudioFocusManager ", "set mute");
            muteMedia();
        }
    }

    /**
     * 直接静音音乐
     */
    public void muteDirectly() {
        if (mAudioManager != null && AssistantManger.getInstance().getState() != 0) {
            DraleRiaLog.info("AudioFocusManager ", "set mute directly");
            muteMedia();
        }
    }

    /**
     * 解除媒体静音
     */
    public void unmuteMedia() {
        DraleRiaLog.info("AudioFocusManager ", "setUnMute is mute ? " + mMediaMute);
        // The state is checked when the posted runnable runs, not when it is posted. Unmuting
        // needs AssistantManger state 0, the opposite of the muting methods.
        HandlerHolder.getInstance().getHandler().post(() -> {
            if (mMediaMute && mAudioManager != null && AssistantManger.getInstance().getState()
                    == 0) {
                DraleRiaLog.info("AudioFocusManager ", "set unMute");
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                mMediaMute = false;
                VoicePrefs.getInstance().putBoolean("isSetMute", false);
            }
        });
    }

    /**
     * 播放提示音需要取消mute音频
     */
    public void cancelMuteForSound() {
        // Unmutes whatever the assistant state or mMediaMute, as long as an AudioManager exists.
        Optional.ofNullable(mAudioManager).ifPresent(audioManager -> {
            DraleRiaLog.info("AudioFocusManager ", "cancel mute for play sound");
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            mMediaMute = false;
            VoicePrefs.getInstance().putBoolean("isSetMute", false);
        });
    }

    /**
     * 注销录音回调和广播
     */
    public void release() {
        unregisterRecordingCallback();
        // Throws if registerReceivers was never called, so keep the two calls paired.
        CarApplication.getAppContext().unregisterReceiver(mPhoneStateReceiver);
    }

    /**
     * 注销录音回调
     */
    public void unregisterRecordingCallback() {
        if (mRecordingCallbackRegistered && mAudioManager != null) {
            mAudioManager.unregisterAudioRecordingCallback(mAudioRecordingCallback);
            mRecordingCallbackRegistered = false;
        }
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static synchronized AudioFocusManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioFocusManager();
        }
        return sInstance;
    }

    public Optional<AudioManager> getAudioManager() {
        // Gives the same result as Optional.ofNullable: empty until initFocus finds an
        // AudioManager.
        return mAudioManager == null ? Optional.empty() : Optional.of(mAudioManager);
    }

    /**
     * 释放音频焦点
     */
    public void abandonFocus() {
        if (mAudioManager == null || mAudioFocusRequest == null) {
            DraleRiaLog.error("AudioFocusManager ", "abandonAudioFocusRequest mAudioManager or mAudioFocusRequest null");
            return;
        }
        // The flag is cleared before the system call and stays cleared whatever result it returns.
        mFocusHeld = false;
        int result = mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
        DraleRiaLog.info("AudioFocusManager ", "abandonAudioFocus, result = " + result);
        // Matches requestFocus, which mutes the ringer only in the branch where ring mute is
        // enabled.
        if (CarVoiceCapability.isRingMuteEnabled()) {
            unmuteRinger();
        }
    }

    /**
     * 通信场景回调监听器
     *
     * @param recordingListener 监听器
     */
    public void setRecordingListener(AudioRecordingListener recordingListener) {
        // The field is volatile, so a listener set on one thread is seen on others.
        mRecordingListener = recordingListener;
    }

    private boolean hasActiveVoipRecording(List<AudioRecordingConfiguration> configurations) {
        // A null or empty list means no recording.
        if (configurations == null) {
            return false;
        }
        // Matches any non-null configuration whose client source is VOICE_COMMUNICATION or
        // CAMCORDER.
        return configurations.stream()
                .anyMatch(config -> config != null && (config.getClientAudioSource()
                        == MediaRecorder.AudioSource.VOICE_COMMUNICATION
                        || config.getClientAudioSource() == MediaRecorder.AudioSource.CAMCORDER));
    }

    /**
     * 设置voip状态
     *
     * @param isActive voip状态
     */
    public void setVoipActive(boolean isActive) {
        // Only stores the flag; nothing in this class acts on it directly.
        mVoipActive = isActive;
    }

    /**
     * 通信状态监听器
     */
    public interface AudioRecordingListener {
        /**
         * 通信录音状态通知
         */
        void onRecordingInVoip();
    }
}
