/*
 * Reports whether the microphone appears busy, either because the audio mode is a call or because
 * an active recording uses a voice-communication or camcorder source. A lazily created singleton
 * holds the AudioManager taken from the app context. If that context was null at first creation,
 * the manager stays null for the life of the instance and every check returns false.
 */
package com.huawei.perception.reasoning;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;

import java.util.List;

/**
 * 检查手机麦克风是否被占用
 *
 */
public class AudioActivityDetector {
    private static AudioActivityDetector instance;
    private AudioManager audioManager;

    private AudioActivityDetector() {
        Context context = ConfigManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        // 获取音频管理器
        Object service = context.getSystemService(Context.AUDIO_SERVICE);
        if (service instanceof AudioManager) {
            audioManager = (AudioManager) service;
        }
    }

    /**
     * 获取实例
     *
     * @return instance
     */
    public static synchronized AudioActivityDetector getInstance() {
        // Synchronized so that concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new AudioActivityDetector();
        }
        return instance;
    }

    /**
     * 判定是否在通话状态
     *
     * @return 如果在通话状态返回true，否则返回false
     */
    public boolean isInCall() {
        if (audioManager != null) {
            int mode = audioManager.getMode();
            // Both the telephony call mode and the VoIP-style communication mode count as being in
            // a call.
            return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
        }
        return false;
    }

    /**
     * 判定是否在录音
     *
     * @return 如果在录音状态返回true，否则返回false
     */
    private boolean isRecording() {
        if (audioManager == null) {
            return false;
        }

        // getActiveRecordingConfigurations returns only recordings that are currently active, so a
        // stopped recorder does not count.
        List<AudioRecordingConfiguration> configurations = audioManager.getActiveRecordingConfigurations();
        return hasRecordingSource(configurations);
    }

    /**
     * 判定麦克风是否被占用
     *
     * @return 如果麦克风被占用返回true，否则返回false
     */
    public boolean isAudioActive() {
        return isInCall() || isRecording();
    }

    /**
     * 判定是否存在录音源
     *
     * @param configurations 音频录制配置列表
     * @return 如果存在录制源返回true，否则返回false
     */
    private boolean hasRecordingSource(List<AudioRecordingConfiguration> configurations) {
        if (configurations == null) {
            return false;
        }
        // An empty list yields false; a single matching configuration is enough for true.
        return configurations.stream().anyMatch(AudioActivityDetector::isMicSource);
    }

    /**
     * 判定是否为语音通话或摄像录音源
     *
     * @param c 录音源对象
     * @return 如果为语音通话或摄像录音源返回true，否则返回false
     */
    private static boolean isMicSource(AudioRecordingConfiguration c) {
        // Null entries are skipped, and other sources such as plain MIC do not count.
        return c != null && (c.getClientAudioSource() == MediaRecorder.AudioSource.VOICE_COMMUNICATION
                || c.getClientAudioSource() == MediaRecorder.AudioSource.CAMCORDER);
    }
}
