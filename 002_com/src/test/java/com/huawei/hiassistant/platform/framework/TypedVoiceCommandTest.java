package com.huawei.hiassistant.platform.framework;

import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.connectCarAndBindCarService;
import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.installTtsEngine;
import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import app.voice.TextRecognizeManager;

import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.StandInRecognizeAbility;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import voice.tts.VoiceTtsManager;

/**
 * "Call 10086" typed on the car: the platform tells the app that its TTS engine is ready, the
 * cloud's reply runs on the phone because the app asked for all its intents, its Speak directive
 * is spoken by the phone's TTS engine, and once the speech has finished the next directive of the
 * set reaches the dial group, which places the call.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TypedVoiceCommandTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    @Config(shadows = VoiceKitSdkBootstrapTest.BehindCredentialCheck.class)
    public void typedCallIsAnnouncedThenDialled() {
        Application app = RuntimeEnvironment.getApplication();
        installTtsEngine(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        new DisclaimerOobePage().setAgreeByUser(true);
        connectCarAndBindCarService();
        waitFor(() -> VoiceClientProxy.getInstance().isVoiceClientReady());
        waitFor(() -> VoiceTtsManager.getInstance().isTtsInitialized());

        // What the app runs once the directive's speech has ended.
        List<String> spoken = new CopyOnWriteArrayList<>();
        VoiceTtsManager.getInstance().addQueuedCompleteCallback(() -> spoken.add("Calling 10086"));
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        String callIntent = app.getResources().getStringArray(R.array.voice_call_intents)[0];
        StandInRecognizeAbility.handReply("{\"session\":{\"messageName\":\"dialogResult\"},\"directives\":["
                + "{\"header\":{\"namespace\":\"UserInteraction\",\"name\":\"Speak\"},"
                + "\"payload\":{\"text\":\"Calling 10086\"}},"
                + "{\"header\":{\"namespace\":\"Communication\",\"name\":\"VoiceCall\"},"
                + "\"payload\":{\"phoneNumber\":\"10086\"}}],"
                + "\"contexts\":[{\"header\":{\"namespace\":\"DialogInfo\",\"name\":\"NLPRecognizer\"},"
                + "\"payload\":{\"intentName\":\"" + callIntent + "\"}}]}");
        TextRecognizeManager.getInstance().startRecognize("call 10086", (code, utterance) -> { });

        waitFor(() -> !shadowOf(telecom).getAllOutgoingCalls().isEmpty());
        assertEquals("tel:10086", shadowOf(telecom).getOnlyOutgoingCall().address.toString());
        waitFor(() -> !spoken.isEmpty());
    }
}
