package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.hicar.services.StandInCarSession;
import com.huawei.hicar.voicemodule.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * "Turn on the air conditioner": the recognized VehicleControl ACSwitch directive reaches the car
 * control group, which sends the car the command to turn its air conditioner on.
 */
@RunWith(RobolectricTestRunner.class)
public class CarControlDirectiveGroupTest {
    private static final int CAR_CONTROL_CHANNEL = 500;

    @Test
    public void airConditionerIsTurnedOnInTheCar() throws Exception {
        StandInCarSession car = new StandInCarSession();
        car.connect();
        // The car tells the phone what it can control: an air conditioner, off.
        assertTrue(StandInCar.send(CAR_CONTROL_CHANNEL, ("{\"VehicleControlCapabilityResp\":{\"airConditioner\":"
                + "{\"support\":\"true\",\"status\":\"off\"}}}").getBytes(StandardCharsets.UTF_8)));
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        int before = StandInCar.received(CAR_CONTROL_CHANNEL).size();

        voice.recognize(directive("VehicleControl", "ACSwitch", "{\"action\":\"open\"}"),
                R.array.voice_common_intents);

        VoiceDirectiveHarness.waitFor(() -> StandInCar.received(CAR_CONTROL_CHANNEL).size() > before);
        List<byte[]> sent = StandInCar.received(CAR_CONTROL_CHANNEL);
        JSONObject command = new JSONObject(new String(sent.get(sent.size() - 1), StandardCharsets.UTF_8));
        assertEquals("turnon", command.getJSONObject("VehicleControl").getJSONObject("airConditioner")
                .getString("intent"));
        car.disconnect();
    }
}
