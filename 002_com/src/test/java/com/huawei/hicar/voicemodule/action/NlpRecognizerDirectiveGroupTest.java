package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;

import app.voicelist.FloatWindowManager;

import com.huawei.hiassistant.platform.base.multipintentions.MultiIntentionManager;
import com.huawei.hicar.voicemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * "Listen to Podcasts": the recognized Command.NLPRecognizer directive with a media intent
 * typed into the phone's voice window reaches the NLP recognizer group, which hands it to the media
 * centre; no app of that name is on the phone, and the media centre's answer is spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class NlpRecognizerDirectiveGroupTest {
    @Test
    public void mediaIntentIsAnsweredByTheMediaCentre() throws Exception {
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        // The user, who let the app draw over other apps, types the command into the phone's voice window.
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowManager.getInstance().sendTextMessage("listen to podcasts", true);

        voice.recognize(directive("Command", "NLPRecognizer", "{\"intentName\":\"LISTEN_VOICE\",\"slots\":[{\"name\":"
                + "\"appName\",\"value\":[{\"name\":\"Podcasts\",\"normalValue\":\"Podcasts\"}]}]}"), "LISTEN_VOICE");

        VoiceDirectiveHarness.waitFor(() -> voice.controller.contains(105018));
        assertEquals(voice.app.getString(R.string.voice_find_app_fail, "Podcasts"),
                MultiIntentionManager.getLastSpeakText());
    }
}
