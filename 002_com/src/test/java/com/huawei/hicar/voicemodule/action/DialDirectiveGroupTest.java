package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.huawei.hicar.voicemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "Call 10086": the recognized VoiceCall directive reaches the dial group, which places the call,
 * and the end of the business is reported to the assistant controller.
 */
@RunWith(RobolectricTestRunner.class)
public class DialDirectiveGroupTest {
    @Test
    public void voiceCallIsDialled() throws Exception {
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        shadowOf(voice.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS);
        shadowOf(voice.app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);

        voice.recognize(directive("Communication", "VoiceCall", "{\"phoneNumber\":\"10086\"}"),
                R.array.voice_call_intents);

        TelecomManager telecom = voice.app.getSystemService(TelecomManager.class);
        VoiceDirectiveHarness.waitFor(() -> !shadowOf(telecom).getAllOutgoingCalls().isEmpty());
        assertEquals("tel:10086", shadowOf(telecom).getOnlyOutgoingCall().address.toString());
        VoiceDirectiveHarness.waitFor(() -> voice.controller.contains(105001));
        assertTrue(voice.controller.contains(105001));
    }
}
