/*
 * Default full-duplex state. init starts with a continue-speech time of 0, and build always loads
 * from the database map, whatever the profile.
 */
package app.fullduplex;

import com.huawei.draleria.base.voice.FullduplexState;

import app.util3.DraleRiaLog;

import java.util.Map;

/**
 * DefaultFullduplexState
 */
public class DefaultFullduplexState extends FullduplexState {

    @Override
    public void init() {
        DraleRiaLog.info("DefaultFullduplexState ", "init");
        mContinueSpeechTime = 0;
    }

    @Override
    public void build(String currentProfile, Map<String, String> hiSpeechFullDuplexMap) {
        this.loadDbConfig(hiSpeechFullDuplexMap);
    }
}
