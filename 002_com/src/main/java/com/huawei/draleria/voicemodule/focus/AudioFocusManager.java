/*
 * Keeps the voice assistant's audio in line with the platform AudioManager as a single shared
 * instance. It takes and gives up transient media focus, mutes or lowers music and the phone
 * ringer while an assistant session runs, and reports call, VoIP and recording state. init must
 * run first, because it stores the AudioManager and builds the focus request; until then many
 * public methods do nothing or return a default. Volume changes are posted to the shared callback
 * handler, not applied on the caller's thread. The music mute is tracked in isMuted and also saved
 * under "isSetMute", so a later init can undo a mute that was left in place.
 */
package com.huawei.draleria.voicemodule.focus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import app.assistant.AssistantManager;

import com.huawei.android.media.AudioManagerEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.draleria.voicemodule.client.VoiceContactsManager;

import app.util3.CommonWrapperUtil;
import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import voice.assistant.VoiceThreadPoolManager;

import app.voice2.DialUtils;

/**
 * 音频焦点管理
 *
 */
public class AudioFocusManager {
    private static final String LOG_TAG = "AudioFocusManager ";

    /**
     * Created on first use by the synchronized getInstance and never reset.
     */
    private static AudioFocusManager instance;

    /**
     * Assigned only by init, and only when the system service really is an AudioManager; until
     * then it stays null.
     */
    private AudioManager audioManager;

    /**
     * Built once in init; requestAudioFocus and abandonAudioFocus refuse to run while it is null.
     */
    private AudioFocusRequest audioFocusRequest;

    /**
     * Written by requestAudioFocus, abandonAudioFocus and the focus listener, so a focus change
     * can overwrite the value a request returned.
     */
    private boolean hasAudioFocus;

    /**
     * 主动MUTE
     */
    private volatile boolean isMuted = false;

    /**
     * 主动MUTE, Phone Ring
     */
    private volatile boolean isPhoneRingMuted = false;

    /**
     * Volatile because the recording callback reads it on another thread; it may stay null, and
     * then VoIP recordings are only logged.
     */
    private volatile AudioRecordingListener recordingListener;

    /**
     * Stops the recording callback from being registered twice or unregistered when it was never
     * registered.
     */
    private boolean isRecordingCallbackRegistered = false;

    /**
     * While true, every path that mutes or lowers music does nothing: lowerMusicStream,
     * muteIfNotMuted, muteMusicStreamDirectly and the broadcast-driven re-mute.
     */
    private AtomicBoolean muteSuppressed = new AtomicBoolean(false);

    /**
     * Only blocks the re-mute that the stream-mute broadcast triggers; the other mute paths ignore
     * it.
     */
    private volatile boolean isPlayingSound = false;

    private volatile boolean isReceiverRegistered = false;

    /**
     * True only after a successful request with isRequest true; disableConcurrentRecord clears it
     * again.
     */
    private volatile boolean isConcurrentRecordSupported = false;

    /**
     * 保存的音量
     */
    private AtomicInteger savedVolume = new AtomicInteger();

    /**
     * Mirrors focus changes into hasAudioFocus; a duckable loss is only logged, so the flag stays
     * true in that case.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    DraleRiaLog.info(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    DraleRiaLog.info(LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    hasAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    DraleRiaLog.info(LOG_TAG, "AUDIOFOCUS_LOSS");
                    hasAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    hasAudioFocus = true;
                    DraleRiaLog.info(LOG_TAG, "AUDIOFOCUS_GAIN");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On each change in recording setup, tells the listener when a recording uses source 7 or 5,
     * unless the call state is 2.
     */
    private AudioManager.AudioRecordingCallback recordingCallback = new AudioManager.AudioRecordingCallback() {
        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            boolean isRecordingInVoip = isVoipRecording(configs);
            int callState = DialUtils.getCallState2();
            DraleRiaLog.info(LOG_TAG, "recordingInVoipInner =" + isRecordingInVoip + "current callState=" + callState);
            // 2: call off-hook
            if (isRecordingInVoip && recordingListener != null && callState != 2) {
                recordingListener.onRecordingInVoip();
            }
        }
    };

    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing extra gives -1, which never equals the music stream, so such broadcasts
            // never re-mute.
            int streamType = IntentWrapperUtils.getIntExtra(intent, "android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            boolean isMuted = IntentWrapperUtils.getBooleanExtra(intent, "android.media.EXTRA_STREAM_VOLUME_MUTED", false);
            DraleRiaLog.info(LOG_TAG, "stream Type is " + streamType + " isMuted = " + isMuted + " isPlayingSound = "
                + isPlayingSound);
            // For example, if the user unmutes music during a session, the broadcast carries
            // muted=false, the check passes and music is muted again.
            if (shouldMuteOnVolumeChange(streamType, isMuted)) {
                muteMusicStreamDirectly();
            }
            // While the phone rings with voice calling enabled, the ringer is pushed back to mute
            // each time a mute-state broadcast arrives.
            if (AssistantManager.getInstance().getAssistantState() != 0 && DialUtils.isRinging()
                && DialUtils.isVoiceCallEnabled()) {
                muteRingerIfNeeded();
            }
        }
    };

    private AudioFocusManager() {

    }

    /**
     * Gives false for a null or empty list and true as soon as one entry has a matching source.
     */
    private boolean isVoipRecording(List<AudioRecordingConfiguration> list) {
        if (list == null) {
            return false;
        }
        return list.stream().anyMatch(AudioFocusManager::isVoiceRecordingSource);
    }

    /**
     * Passes no flags, so the change is applied without any extra behaviour; it does nothing
     * before init.
     */
    private void adjustVolume(int stream, int direction) {
        if (audioManager == null) {
            return;
        }
        audioManager.adjustStreamVolume(stream, direction, 0);
    }

    /**
     * Only sources 7 and 5 count here; noActiveVoiceRecording checks source 1 instead.
     */
    private static boolean isVoiceRecordingSource(AudioRecordingConfiguration config) {
        return config != null && (config.getClientAudioSource() == 7 || config.getClientAudioSource() == 5);
    }

    /**
     * Runs on the callback handler and does no null check, so it depends on
     * requestAudioFocusForTts having checked the manager. It asks on the music stream when music
     * is playing, else on the system stream.
     */
    private void requestFocusForTts(int usage) {
        if (audioManager.isMusicActive()) {
            int result = audioManager.requestAudioFocus(
                    audioFocusListener, AudioManager.STREAM_MUSIC, usage);
            DraleRiaLog.info(LOG_TAG, "requestAudioFocus stream music: " + result);
            return;
        }
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_SYSTEM, usage);
        DraleRiaLog.info(LOG_TAG, "requestAudioFocus stream system: " + result);
    }

    /**
     * Unlike mutePhoneRing, it ignores isPhoneRingMuted and mutes whenever ring volume is non-zero
     * and ringer mode is not 0, so repeated broadcasts mute again.
     */
    private void muteRingerIfNeeded() {
        int currRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        if (currRingVolume == 0) {
            DraleRiaLog.info(LOG_TAG, "no need mute phone ring: ring volume = 0");
            return;
        }
        int ringMode = audioManager.getRingerMode();
        DraleRiaLog.info(LOG_TAG, "ringMode = " + ringMode);
        if (ringMode != 0) {
            isPhoneRingMuted = true;
            adjustVolumeAsync(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE);
            DraleRiaLog.info(LOG_TAG, "mutePhoneRing again");
        }
    }

    /**
     * Unmutes only a ringer this class muted, and only when ringer mode is 2; in any other mode
     * the flag stays set so a later abandon can try again.
     */
    private void restorePhoneRing() {
        if (!isPhoneRingMuted) {
            DraleRiaLog.info(LOG_TAG, "not restorePhoneRing");
            return;
        }
        int currentRingMode = audioManager.getRingerMode();
        DraleRiaLog.info(LOG_TAG, "currentRingMode = " + currentRingMode);
        if (currentRingMode == 2) {
            isPhoneRingMuted = false;
            adjustVolumeAsync(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE);
            DraleRiaLog.info(LOG_TAG, "restorePhoneRing");
        }
    }

    /**
     * Reads the saved flag left by setMusicStreamMute, possibly from an earlier run, and undoes
     * the mute. isMuted is not touched here.
     */
    private void restoreMuteState() {
        boolean isMuted = VoiceContactsManager.getInstance().getBoolean("isSetMute", false);
        DraleRiaLog.info(LOG_TAG, "is already mute : " + isMuted + " AudioManager is null ?" + (audioManager == null));

        if (isMuted && audioManager != null) {
            adjustVolumeAsync(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE);
            VoiceContactsManager.getInstance().putBoolean("isSetMute", false);
        }
    }

    /**
     * Skipped silently when the platform reports no parameter support or before init.
     */
    private void setAudioParameters(String params) {
        if (CommonWrapperUtil.isAudioParameterSupported() && this.audioManager != null) {
            this.audioManager.setParameters(params);
            DraleRiaLog.info(LOG_TAG, "setParameters:" + params);
        }
    }

    /**
     * The unmute is posted but the flags clear at once, so for a short time isMuted is false while
     * the stream may still be muted.
     */
    private void unmuteMusicStream() {
        DraleRiaLog.info(LOG_TAG, "setMusicStreamUnmute");
        adjustVolumeAsync(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE);
        isMuted = false;
        VoiceContactsManager.getInstance().putBoolean("isSetMute", false);
    }

    /**
     * Clears the flag before the call, so the flag ends up false even where the platform method is
     * missing.
     */
    private void disableConcurrentRecord() {
        isConcurrentRecordSupported = false;
        try {
            AudioManagerEx.requestConcurrentAudioRecord(0);
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error(LOG_TAG, "not support ConcurrentRecord");
        }
    }

    public static synchronized AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager();
        }
        return instance;
    }

    /**
     * Needs all of these: the music stream, a non-zero assistant state, a broadcast saying "not
     * muted", no sound playing and no suppression.
     */
    private boolean shouldMuteOnVolumeChange(int streamType, boolean isMuted) {
        boolean isMusicStream = streamType == AudioManager.STREAM_MUSIC;
        boolean isAssistantActive = AssistantManager.getInstance().getAssistantState() != 0;
        boolean isNotMuted = !isMuted && !isPlayingSound && !muteSuppressed.get();
        return isMusicStream && isAssistantActive && isNotMuted;
    }

    public interface AudioRecordingListener {
        /**
         * onRecordingInVoip
         */
        void onRecordingInVoip();
    }
    /**
     * Audio mode 1 counts as ringtone mode; with no manager the answer is false.
     */
    public boolean isInRingtoneMode() {
        if (this.audioManager != null) {
            int audioMode = audioManager.getMode();
            DraleRiaLog.info(LOG_TAG, "current audio mode-" + audioMode);
            return audioMode == 1;
        }
        return false;
    }

    /**
     * Gives false before init, so a volume that can't be read is never treated as zero.
     */
    public boolean isVolumeZero() {
        if (audioManager == null) {
            return false;
        }
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        DraleRiaLog.info(LOG_TAG, "isVolumeZero currentVolume: " + currentVolume);
        return currentVolume <= 0;
    }

    /**
     * Runs only once per mute cycle, because isPhoneRingMuted blocks repeats until
     * restorePhoneRing clears it; it needs ringer mode 2 and a non-zero assistant state.
     */
    public void mutePhoneRing() {
        if (audioManager == null || isPhoneRingMuted || AssistantManager.getInstance().getAssistantState() == 0) {
            return;
        }
        int ringMode = audioManager.getRingerMode();
        DraleRiaLog.info(LOG_TAG, "currentRingMode =" + ringMode);
        if (ringMode == 2) {
            isPhoneRingMuted = true;
            adjustVolumeAsync(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE);
            DraleRiaLog.info(LOG_TAG, "mutePhoneRing");
        }
    }

    public void registerRecordingCallback() {
        if (isRecordingCallbackRegistered || audioManager == null) {
            return;
        }
        audioManager.registerAudioRecordingCallback(recordingCallback, null);
        isRecordingCallbackRegistered = true;
    }

    /**
     * The recording callback is registered on every call, guarded by its own flag, and the
     * receiver only once until stopListening.
     */
    public void startListening() {
        registerRecordingCallback();
        if (isReceiverRegistered) {
            return;
        }
        isReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter("android.media.STREAM_MUTE_CHANGED_ACTION");
        AppContext.getAppContext().registerReceiver(volumeReceiver, intentFilter);
    }

    /**
     * Clears the car parameter that init set, then gives up media focus, which may also restore
     * the ringer.
     */
    public void releaseCarMode() {
        setAudioParameters("car_version=null");
        abandonAudioFocus();
    }

    /**
     * Tells the audio platform whether the car screen is in use, as init and releaseCarMode do.
     *
     * @param isActive true in car mode
     */
    public void setCarModeActive(boolean isActive) {
        setAudioParameters(isActive ? "car_version=old" : "car_version=null");
    }

    /**
     * Lowers the music one step during an assistant session, unless this class muted it or muting
     * is suppressed.
     */
    public void lowerMusicStream() {
        // Each call lowers music by one step, and only by posting it to the callback handler.
        if (!isMuted && audioManager != null && AssistantManager.getInstance().getAssistantState() != 0
            && !muteSuppressed.get()) {
            adjustVolumeAsync(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER);
        }
    }

    /**
     * 请求音频焦点
     *
     * @return 是否获得焦点
     */
    public boolean requestAudioFocus() {
        if (audioManager == null || audioFocusRequest == null) {
            DraleRiaLog.warn(LOG_TAG, "requestAudioFocus mAudioManager or mAudioFocusRequest null");
            return false;
        }
        // When a ring is under way outside call mode, focus is not requested at all; the ringer is
        // muted and focus is reported as held.
        if (DialUtils.isRinging() && !isInCallMode() && DialUtils.isVoiceCallEnabled()) {
            // 电话响铃,非通话模式
            mutePhoneRing(); // 禁止铃声
            DraleRiaLog.info(LOG_TAG, "no need request focus");
            hasAudioFocus = true;
        } else {
            DraleRiaLog.info(LOG_TAG, "get media focus");
            // The request accepts delayed gain, so a delayed result counts as false here; the
            // listener sets the flag to true if GAIN arrives later.
            hasAudioFocus = (audioManager.requestAudioFocus(audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        return hasAudioFocus;
    }

    public void requestAudioFocusForTts(int usage) {
        DraleRiaLog.info(LOG_TAG, "requestAudioFocusForTts");
        if (audioManager == null) {
            return;
        }
        // Posted, so the caller can't learn the result, which is only logged.
        VoiceThreadPoolManager.getInstance().getCallbackHandler().post(() -> requestFocusForTts(usage));
    }

    /**
     * 并发录音请求
     * @param isRequest isRequest
     */
    public void requestConcurrentRecord(boolean isRequest) {
        int ROMVersionCode = CommonWrapperUtil.getRomVersionCode();
        DraleRiaLog.info(LOG_TAG, "ROMVersionCode= " + ROMVersionCode + ";RequestStatus= " + isRequest);
        // A version code of -1 stops the request before any state changes.
        if (ROMVersionCode == -1) {
            DraleRiaLog.warn(LOG_TAG, "invalid version");
            return;
        }
        // Once enabled, a request with true does nothing more, and a request with false turns the
        // feature off.
        if (isConcurrentRecordSupported) {
            DraleRiaLog.info(LOG_TAG, "already supported");
            if (!isRequest) {
                disableConcurrentRecord();
            }
            return;
        }
        // The platform call is only tried outside PHONE_ALONE mode; otherwise the flag stays as it
        // was.
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            try {
                boolean isSetSuccess;
                if (isRequest) {
                    isSetSuccess = AudioManagerEx.requestConcurrentAudioRecord(1);
                } else {
                    isSetSuccess = AudioManagerEx.requestConcurrentAudioRecord(0);
                }
                DraleRiaLog.info(LOG_TAG, "isSetSuccess:" + isSetSuccess);
                // A successful request with false still leaves the flag false, so the flag only
                // records an enabled state.
                isConcurrentRecordSupported = isSetSuccess && isRequest;
            } catch (NoSuchMethodError e) {
                DraleRiaLog.error(LOG_TAG, "not support ConcurrentRecord");
            }
        } else {
            DraleRiaLog.warn(LOG_TAG, "Not supported in smart mobility scenarios");
        }
    }

    public void saveCurrentVolume() {
        // Saves the volume only while the assistant state is 0, so the stored value is never one
        // taken during a non-zero state.
        if (audioManager != null && AssistantManager.getInstance().getAssistantState() == 0) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            DraleRiaLog.info(LOG_TAG, "currentVolume: " + currentVolume);
            savedVolume.set(currentVolume);
        }
    }

    /**
     * 主动设置MUTE
     */
    public void setMusicStreamMute() {
        // Marks the stream muted and saves that at once, even though the mute itself runs later on
        // the handler.
        DraleRiaLog.info(LOG_TAG, "setMusicStreamMute");
        adjustVolumeAsync(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE);
        isMuted = true;
        VoiceContactsManager.getInstance().putBoolean("isSetMute", true);
    }

    /**
     * muteIfNotMuted
     */
    public void muteIfNotMuted() {
        // Unlike muteMusicStreamDirectly, this returns early when this class already muted music,
        // which avoids posting a second mute.
        DraleRiaLog.info(LOG_TAG, "is mute ?" + isMuted);
        if (!isMuted && audioManager != null
            && AssistantManager.getInstance().getAssistantState() != 0
            && !muteSuppressed.get()) {
            setMusicStreamMute();
        }
    }

    public void muteMusicStreamDirectly() {
        // Ignores isMuted, so the broadcast receiver can mute again after the user unmuted by
        // hand.
        DraleRiaLog.info(LOG_TAG, "set mute directly");
        if (audioManager != null && AssistantManager.getInstance().getAssistantState() != 0
            && !muteSuppressed.get()) {
            setMusicStreamMute();
        }
    }

    /**
     * 主动设置UNMUTE
     */
    public void setUnMute() {
        DraleRiaLog.info(LOG_TAG, "setUnMute is mute ? " + isMuted);
        // Unmutes only when the assistant state is 0, so a call made during a session leaves music
        // muted.
        if (isMuted && audioManager != null && AssistantManager.getInstance().getAssistantState() == 0) {
            unmuteMusicStream();
        }
    }

    /**
     * 取消播放时的MUTE
     */
    public void cancelMuteForSound() {
        DraleRiaLog.info(LOG_TAG, "cancel mute for play sound");
        // Unmutes without any check, even when this class never muted or no manager exists.
        unmuteMusicStream();
    }

    /**
     * 断开时的UNMUTE
     */
    public void unmuteAfterDisconnection() {
        // Checks only isMuted, not the assistant state or the manager, so a disconnect always
        // undoes this class's mute.
        if (!isMuted) {
            DraleRiaLog.info(LOG_TAG, "setUnMuteDuringDisconnection: already unmute");
            return;
        }
        unmuteMusicStream();
    }

    /**
     * 停止监听
     */
    public void stopListening() {
        // The recording callback is unregistered even if the receiver was never registered.
        unregisterRecordingCallback();
        if (!this.isReceiverRegistered) {
            return;
        }
        this.isReceiverRegistered = false;
        AppContext.getAppContext().unregisterReceiver(this.volumeReceiver);
    }

    public void abandonAudioFocusForTts() {
        DraleRiaLog.info(LOG_TAG, "abandonAudioFocusForTts");
        if (audioManager == null) {
            return;
        }
        // Uses the same handler as requestAudioFocusForTts, so an abandon runs after any earlier
        // request that is still queued.
        VoiceThreadPoolManager.getInstance().getCallbackHandler().post(this::abandonFocusInternal);
    }

    public void unregisterRecordingCallback() {
        if (!isRecordingCallbackRegistered || audioManager == null) {
            return;
        }
        audioManager.unregisterAudioRecordingCallback(recordingCallback);
        isRecordingCallbackRegistered = false;
    }

    /**
     * 取消焦点
     */
    public void abandonAudioFocus() {
        // Clears hasAudioFocus before the platform call, whatever result comes back.
        if (audioManager == null || audioFocusRequest == null) {
            DraleRiaLog.warn(LOG_TAG, "abandonAudioFocusRequest mAudioManager or mAudioFocusRequest null");
            return;
        }
        hasAudioFocus = false;
        int result = audioManager.abandonAudioFocusRequest(audioFocusRequest);
        DraleRiaLog.info(LOG_TAG, "abandonAudioFocus, result = " + result);
        // Restores the ringer only when voice calling is enabled, which matches the condition
        // mutePhoneRing was reached under.
        if (DialUtils.isVoiceCallEnabled()) {
            restorePhoneRing();
        }
    }

    public void init() {
        // If the context returns no AudioManager, the field stays null, the focus request is still
        // built, and requests fail at the manager check.
        Object audioService = VoiceEngine.getInstance().getCurrentContext().getSystemService("audio");
        if (audioService instanceof AudioManager) {
            audioManager = (AudioManager) audioService;
        }

        // Asks for transient focus for speech over media usage, and accepts a delayed grant that
        // the shared listener reports.
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(
                new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusListener).build();

        // Undoes any saved mute before telling the platform that car mode is on.
        restoreMuteState();
        setAudioParameters("car_version=old");
    }

    public boolean isInCallMode() {
        if (audioManager == null) {
            return false;
        }
        int audioMode = audioManager.getMode();
        DraleRiaLog.info(LOG_TAG, "current audio mode-" + audioMode);
        // Audio modes 2 and 3 both count as being in a call.
        return audioMode == 2 || audioMode == 3;
    }

    /**
     * Gives true when there is no manager; otherwise false as soon as any active recording uses
     * source 1.
     */
    public boolean noActiveVoiceRecording() {
        if (audioManager == null) {
            return true;
        }
        List<AudioRecordingConfiguration> recordingConfigurations = audioManager.getActiveRecordingConfigurations();
        for (AudioRecordingConfiguration config : recordingConfigurations) {
            if (config != null && config.getClientAudioSource() == 1) {
                return false;
            }
        }
        return true;
    }

    public boolean isMusicActive() {
        return audioManager != null && audioManager.isMusicActive();
    }

    /**
     * Like the recording callback, but asks the platform for the current list instead of waiting
     * for a change.
     */
    public boolean isRecordingInVoip() {
        if (audioManager == null) {
            return false;
        }
        List<AudioRecordingConfiguration> recordingConfigurations = audioManager.getActiveRecordingConfigurations();
        return isVoipRecording(recordingConfigurations);
    }

    private void abandonFocusInternal() {
        // Gives up the focus held through the stream-based request; it does no null check, because
        // the only caller that posts it checks first.
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private void adjustVolumeAsync(int stream, int direction) {
        // All volume changes go through one handler, so they take effect in the order they were
        // posted.
        VoiceThreadPoolManager.getInstance().getCallbackHandler().post(() -> adjustVolume(stream, direction));
    }

    public void setRecordingListener(AudioRecordingListener listener) {
        this.recordingListener = listener;
    }

    public void setMuteSuppressed(boolean isRunning) {
        // Set while something must keep the music audible; the name of the parameter is not used
        // anywhere else.
        muteSuppressed.set(isRunning);
    }

    public void setPlayingSound(boolean isPlayingSound) {
        this.isPlayingSound = isPlayingSound;
    }

    public Optional<AudioManager> getAudioManager() {
        // Wraps the possibly missing manager so callers must deal with the case before init.
        return audioManager == null ? Optional.empty() : Optional.of(audioManager);
    }

    public int getSavedVolume() {
        // Returns 0 until saveCurrentVolume has stored a value.
        return savedVolume.get();
    }

    public boolean isConcurrentRecordSupported() {
        return isConcurrentRecordSupported;
    }

    public boolean isAudioBusy() {
       // Counts audio as busy during call mode or while a VoIP-source recording is active.
       return AudioFocusManager.getInstance().isInCallMode()
               || AudioFocusManager.getInstance().isRecordingInVoip();
    }

    public boolean isMusicStreamMuted() {
        // Asks the platform for the real mute state, which may differ from this class's isMuted
        // flag.
        return audioManager != null && audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }
}
