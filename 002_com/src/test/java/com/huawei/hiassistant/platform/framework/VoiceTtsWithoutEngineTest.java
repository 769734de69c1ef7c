package com.huawei.hiassistant.platform.framework;

import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.connectCarAndBindCarService;
import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.hicar.voicesdk.client.VoiceTtsListener;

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
 * Speaking on a phone without the local TTS engine: only the cloud TTS is left, and it does not
 * start without the cloud's keys, so a text comes back as an error and the app's completion
 * callback still runs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VoiceTtsWithoutEngineTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    @Config(shadows = VoiceKitSdkBootstrapTest.BehindCredentialCheck.class)
    public void cloudTtsWithoutKeysRefusesToSpeak() {
        RuntimeEnvironment.getApplication();
        new DisclaimerOobePage().setAgreeByUser(true);
        connectCarAndBindCarService();
        waitFor(() -> VoiceClientProxy.getInstance().isVoiceClientReady());

        List<String> events = new CopyOnWriteArrayList<>();
        VoiceClientProxy.getInstance().registerTtsListener(new VoiceTtsListener() {
            @Override
            public void onTtsInit() {
                VoiceTtsManager.getInstance().onTtsInit();
            }

            @Override
            public void onTtsStart() {
                events.add("start");
            }

            @Override
            public void onTtsComplete() {
                events.add("finish");
                VoiceTtsManager.getInstance().onTtsComplete();
            }

            @Override
            public void onTtsError(int errorCode, String errorMessage) {
                events.add("error " + errorCode);
                VoiceTtsManager.getInstance().onTtsError(errorCode, errorMessage);
            }
        });
        VoiceTtsManager.getInstance().speakWithCallback("Turn left in two hundred metres", () -> events.add("done"));
        waitFor(() -> events.contains("done"));
        assertEquals(List.of("error 2", "done"), events);
    }
}
