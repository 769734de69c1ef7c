/*
 * Maps a text and its speech settings to a prebuilt audio asset. initPresetAudio parses a JSON
 * list from assets into a static list shared by every caller. checkPresetAudio finds the entry
 * whose text matches exactly, then the audio whose speaker, speed, volume and pitch all match, and
 * returns its name or an empty string. getPresetAudioFd opens an asset path as a descriptor.
 * initPresetAudio has to run first, or every lookup returns an empty string.
 */
package com.huawei.hiai.tts.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.tts.utils.FileUtil;
import com.huawei.hiai.tts.utils.GsonUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;

public class PresetAudio {
    private static final String TAG = "PresetAudio";

    /**
     * Replaced as a whole by each initPresetAudio call; null before the first call or when parsing
     * yields null.
     */
    private static List<PresetAudioBean> presetAudioBeanList;

    private PresetAudio() {
    }

    /**
     * init preset audio json.
     *
     * @param context      context
     * @param presetJsonFileName assets json file dir
     */
    public static void initPresetAudio(Context context, String presetJsonFileName) {
        String jsonData = FileUtil.readFileFromAssets(context, presetJsonFileName);
        Type typeToken = new TypeToken<List<PresetAudioBean>>() { }.getType();
        // A null result from GsonUtil leaves the list null, which makes checkPresetAudio return an
        // empty string.
        presetAudioBeanList = (List<PresetAudioBean>) GsonUtil.fromJson(jsonData, typeToken);

        if (presetAudioBeanList != null) {
            TLog.i(TAG, "initPresetAudio presetAudioBeanList size: " + presetAudioBeanList.size());
        }
    }

    /**
     * find preset audio
     *
     * @param text         text
     * @param speechParams speechParams
     * @return audioName
     */
    public static String checkPresetAudio(String text, Bundle speechParams) {
        String audioName = "";
        if (presetAudioBeanList == null || presetAudioBeanList.isEmpty()) {
            TLog.w(TAG, "checkPresetAudio not init preset audios.json, maybe not exist");
            return audioName;
        }
        PresetAudioBean textAudios = null;
        // The loop does not stop at a match, so when several entries share a text, the last one
        // wins.
        for (PresetAudioBean presetAudio: presetAudioBeanList) {
            if (presetAudio != null && TextUtils.equals(presetAudio.getText(), text)) {
                textAudios = presetAudio;
            }
        }
        if (textAudios == null) {
            TLog.w(TAG, "checkPresetAudio not find preset audio");
            return audioName;
        }
        // Missing keys fall back to speaker 0, speed 5, volume 11 and pitch 5, and these values
        // have to match an audio entry exactly.
        int speaker = speechParams.getInt("speaker", 0);
        int speed = speechParams.getInt("speed", 5);
        int volume = speechParams.getInt("volume", 11);
        int pitch = speechParams.getInt("pitch", 5);

        for (PresetAudioBean.AudioBean audioBean : textAudios.getAudios()) {
            if (audioBean == null) {
                continue;
            }
            if (speaker == audioBean.getSpeaker()
                    && volume == audioBean.getVolume()
                    && speed == audioBean.getSpeed()
                    && pitch == audioBean.getPitch()) {
                // Here the first matching audio wins; e.g. the defaults match only an audio with
                // speaker 0, volume 11, speed 5 and pitch 5.
                audioName = audioBean.getName();
                break;
            }
        }
        TLog.i(TAG, "checkPresetAudio audioName: " + audioName + " speaker: " + speaker
                + " volume: " + volume + " speed: " + speed + " pitch: " + pitch);
        return audioName;
    }

    /**
     * get preset audio
     *
     * @param context      context
     * @param filePath fileName
     * @return AssetFileDescriptor of preset audio
     */
    public static Optional<AssetFileDescriptor> getPresetAudioFd(Context context, String filePath) {
        Optional<AssetFileDescriptor> optionalAssetFileDescriptor = Optional.empty();
        if (context == null) {
            TLog.w(TAG, "getPresetAudio context is null");
            return optionalAssetFileDescriptor;
        }
        if (TextUtils.isEmpty(filePath)) {
            TLog.w(TAG, "getPresetAudio filePath is empty");
            return optionalAssetFileDescriptor;
        }
        try {
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(filePath);
            // Any IOException, such as a missing asset, is logged at debug level and leaves the
            // result empty. A returned descriptor is open, and closing it is up to the caller.
            optionalAssetFileDescriptor = Optional.ofNullable(assetFileDescriptor);
        } catch (IOException e) {
            TLog.d(TAG, "getPresetAudio assets openFd exception: " + e.getMessage());
        }
        return optionalAssetFileDescriptor;
    }
}
