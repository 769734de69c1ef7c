package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telecom.TelecomManager;

import com.huawei.hicar.voicemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.assistant.AssistantManager;

/**
 * A directive that no group registers is passed over and the business still ends; a result whose
 * intent the app does not handle is answered with the spoken "can't handle" tip, and none of its
 * directives runs.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceDirectiveManagerTest {
    @Test
    public void unknownDirectiveIsPassedOverAndAnIntentTheAppDoesNotHandleIsRefused() throws Exception {
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        voice.recognize(directive("Weather", "Forecast", "{}"), R.array.voice_open_app_intents);
        VoiceDirectiveHarness.waitFor(() -> voice.controller.contains(105001));
        assertTrue(voice.controller.contains(105001));

        voice.controller.clear();
        shadowOf(voice.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS);
        voice.recognize(directive("Communication", "VoiceCall", "{\"phoneNumber\":\"10086\"}"), "WEATHER_FORECAST");
        VoiceDirectiveHarness.waitFor(() -> AssistantManager.getInstance().getAssistantState() == 3);
        assertEquals(3, AssistantManager.getInstance().getAssistantState());
        VoiceDirectiveHarness.idle();
        assertTrue(shadowOf(voice.app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().isEmpty());
        assertFalse(voice.controller.contains(105001));
    }
}
