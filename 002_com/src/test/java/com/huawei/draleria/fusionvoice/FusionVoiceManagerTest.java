package com.huawei.draleria.fusionvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.mdmp.ConnectionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The car's own voice assistant hands a recognised directive to the phone on the fusion voice channel: the app asks
 * for the ability once the car requests its apps, the car answers, then a media directive goes through its directive
 * group to the media center, and the result goes back to the car. An ability reply without a version leaves the
 * directives refused; music asked of an app the phone lacks is answered with a spoken text naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class FusionVoiceManagerTest {
    private static final int APP_CHANNEL = 528;
    private static final int FUSION_CHANNEL = 534;

    @Test
    public void carDirectiveReachesMediaCenterAndIsAnswered() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("stand-in-car");
        device.setStatus(1);
        assertTrue(manager.startConnect(device));
        idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idleLoopers();
        StandInCar.connect("stand-in-car", 8);
        idleLoopers();

        // The car asks for the phone's apps: the app opens its service channels and asks for the fusion voice ability.
        assertTrue(StandInCar.send(APP_CHANNEL, bytes("{\"RequestData\":\"AppList\",\"RequestCaller\":\"car\"}")));
        idleLoopers();
        List<byte[]> sent = StandInCar.received(FUSION_CHANNEL);
        assertEquals(1, sent.size());
        assertTrue(new JSONObject(text(sent.get(0))).has("FusionVoiceAbility"));

        // Until the car confirms the ability, a directive is refused as not supported.
        String directive = "{\"FusionVoiceDirective\":{\"sessionId\":\"s-1\",\"speakText\":\"pause\",\"request\":["
                + "{\"header\":{\"domain\":\"Media\",\"intent\":\"MediaControl\"},\"payload\":{\"action\":\"Pause\"}}]}}";
        assertTrue(StandInCar.send(FUSION_CHANNEL, bytes(directive)));
        idleLoopers();
        sent = StandInCar.received(FUSION_CHANNEL);
        assertEquals(2, sent.size());
        assertEquals(2, new JSONObject(text(sent.get(1))).getJSONObject("FusionVoiceResponse").getInt("retCode"));

        // An ability reply without a version does not turn the ability on.
        assertTrue(StandInCar.send(FUSION_CHANNEL, bytes("{\"FusionVoiceAbilityResp\":{}}")));
        idleLoopers();
        assertTrue(StandInCar.send(FUSION_CHANNEL, bytes(directive)));
        idleLoopers();
        sent = StandInCar.received(FUSION_CHANNEL);
        assertEquals(3, sent.size());
        assertEquals(2, new JSONObject(text(sent.get(2))).getJSONObject("FusionVoiceResponse").getInt("retCode"));

        assertTrue(StandInCar.send(FUSION_CHANNEL, bytes("{\"FusionVoiceAbilityResp\":{\"version\":\"1.0\"}}")));
        idleLoopers();
        assertTrue(StandInCar.send(FUSION_CHANNEL, bytes(directive)));
        idleLoopers();

        // No media app plays, so the media center answers that it found no app to pause.
        sent = StandInCar.received(FUSION_CHANNEL);
        assertEquals(4, sent.size());
        JSONObject answer = new JSONObject(text(sent.get(3)));
        assertEquals("s-1", answer.getString("sessionId"));
        JSONObject response = answer.getJSONObject("FusionVoiceResponse");
        assertEquals("Media", response.getString("domain"));
        assertEquals(3, response.getInt("retCode"));

        // Music asked of an app the phone lacks: the car is answered 3, with a spoken text naming the app.
        assertTrue(StandInCar.send(FUSION_CHANNEL, bytes("{\"FusionVoiceDirective\":{\"sessionId\":\"s-2\","
                + "\"speakText\":\"play jazz on NoSuchApp\",\"request\":[{\"header\":{\"domain\":\"Media\","
                + "\"intent\":\"PlayMusic\"},\"payload\":{\"appName\":\"NoSuchApp\"}}]}}")));
        idleLoopers();
        sent = StandInCar.received(FUSION_CHANNEL);
        assertEquals(5, sent.size());
        answer = new JSONObject(text(sent.get(4)));
        assertEquals("s-2", answer.getString("sessionId"));
        response = answer.getJSONObject("FusionVoiceResponse");
        assertEquals(3, response.getInt("retCode"));
        assertTrue(response.getString("speakText").contains("NoSuchApp"));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
