package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import com.huawei.hicar.voicemodule.R;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import voice.tts.VoiceTtsManager;

/**
 * "Volume up by 2": the recognized Settings Action directive reaches the volume group; the change
 * is announced through the platform's speech, and the phone's music volume goes up once the
 * announcement has been spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeControlDirectiveGroupTest {
    @Test
    public void volumeGoesUpOnceItIsAnnounced() throws Exception {
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        AudioManager audio = voice.app.getSystemService(AudioManager.class);

        voice.recognize(directive("Settings", "Action", "{\"intentName\":\"Volume.up\",\"type\":\"Media\","
                + "\"slots\":[{\"name\":\"number\",\"value\":[{\"normalValue\":\"2\"}]}]}"),
                R.array.voice_common_intents);

        VoiceDirectiveHarness.waitFor(() -> voice.controller.contains(105018));
        assertTrue(voice.controller.contains(105018));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The speech engine reports the announcement spoken, as the platform tells the app.
        HeaderPayload spoken = new HeaderPayload();
        spoken.getPayload().getJsonObject().addProperty("utteranceId", "0");
        VoiceTtsManager.getInstance().handleSdkCallback("onTtsComplete", spoken);
        VoiceDirectiveHarness.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
