/*
 * Full-duplex state for the ddp scenario. init seeds a continue-speech time of 5. build applies a
 * value saved for the current profile if there is one, and otherwise falls back to the database
 * map.
 */
package app.fullduplex;

import com.huawei.draleria.base.voice.FullduplexState;

import app.mobile.SettingsHelper;

import app.util3.DraleRiaLog;

import java.util.Map;

/**
 * ddp场景全双工状态
 */
public class DdpFullduplexState extends FullduplexState {

    @Override
    public void init() {
        DraleRiaLog.info("DdpFullduplexState ", "init");
        mContinueSpeechTime = 5;
    }

    @Override
    public void build(String currentProfile, Map<String, String> hiSpeechFullDuplexMap) {
        String continueSpeechTimeKey = currentProfile + "_continue_speech_time";
        String continueSpeechTimeSave = currentProfile + "_continue_speech_setting";
        long continueSpeechTime = SettingsHelper.getLong(continueSpeechTimeKey, -1);
        // -1 is the default that getLong returns when nothing is stored, so it means no saved
        // value. A stored value of -1 would also fall back to the map.
        if (continueSpeechTime == -1) {
            this.loadDbConfig(hiSpeechFullDuplexMap);
        } else {
            DraleRiaLog.info("DdpFullduplexState ", "load from sp of " + continueSpeechTime);
            this.setContinueSpeechTime(continueSpeechTime);
            // Removing both profile keys after applying the value means the saved time is used
            // once, and the next build for this profile reads the map.
            SettingsHelper.remove(continueSpeechTimeSave);
            SettingsHelper.remove(continueSpeechTimeKey);
        }
    }
}
