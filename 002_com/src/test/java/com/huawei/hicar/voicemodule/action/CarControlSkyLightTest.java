package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.hiassistant.platform.base.multipintentions.MultiIntentionManager;
import com.huawei.hicar.services.StandInCarSession;
import com.huawei.hicar.voicemodule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * "Open the sky light": the recognized VehicleControl SkyLightSwitch directive reaches the car control group, the
 * car opens its sky light and says so, and the sky light's own answer is spoken. A class of its own: once the voice
 * chain has put the phone in its driving scene, the stand-in car does not connect a second time in one process.
 */
@RunWith(RobolectricTestRunner.class)
public class CarControlSkyLightTest {
    private static final int CAR_CONTROL_CHANNEL = 500;

    private final StandInCarSession car = new StandInCarSession();

    @After
    public void tearDown() {
        car.disconnect();
    }

    @Test
    public void skyLightOpenedByTheCarIsConfirmed() throws Exception {
        car.connect();
        // The car tells the phone what it can control: a sky light, closed.
        assertTrue(StandInCar.send(CAR_CONTROL_CHANNEL, ("{\"VehicleControlCapabilityResp\":{\"skyLight\":"
                + "{\"support\":\"true\",\"status\":\"close\"}}}").getBytes(StandardCharsets.UTF_8)));
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        int before = StandInCar.received(CAR_CONTROL_CHANNEL).size();

        voice.recognize(directive("VehicleControl", "SkyLightSwitch", "{\"action\":\"open\"}"),
                R.array.voice_common_intents);
        VoiceDirectiveHarness.waitFor(() -> StandInCar.received(CAR_CONTROL_CHANNEL).size() > before);
        assertTrue(StandInCar.send(CAR_CONTROL_CHANNEL, ("{\"VehicleControlResp\":{\"respCode\":\"success\","
                + "\"skyLight\":{\"status\":\"open\"}}}").getBytes(StandardCharsets.UTF_8)));

        VoiceDirectiveHarness.waitFor(() -> voice.controller.contains(105018));
        assertEquals(voice.app.getString(R.string.voice_sky_light_opening), MultiIntentionManager.getLastSpeakText());
    }
}
