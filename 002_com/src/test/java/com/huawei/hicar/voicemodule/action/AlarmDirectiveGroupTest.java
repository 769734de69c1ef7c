package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.hiassistant.platform.base.multipintentions.MultiIntentionManager;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hivoice.ISettingsService;
import com.huawei.hivoice.ISettingsServiceCallback;

import app.util3.PackageNameUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "Stop the alarm": the recognized AlarmRingControl directive reaches the alarm group, which binds
 * the clock's voice service, asks it whether an alarm rings, disables the ring and has the answer
 * spoken. The test plays the clock app (an outside app) with its voice-assist service.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmDirectiveGroupTest {
    @Test
    public void ringingAlarmIsStopped() throws Exception {
        stopAlarm(0);
    }

    /**
     * The clock's connection comes only after the group's 2 s wait for it has run out: the ring is
     * still queried and disabled, not answered as "no alarm rings".
     */
    @Test
    public void ringingAlarmIsStoppedWhenTheClockConnectsLate() throws Exception {
        stopAlarm(2500);
    }

    private static void stopAlarm(long connectAfterMillis) throws Exception {
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        Clock clock = new Clock();
        Intent bind = new Intent("com.huawei.deskclock.VOICEASSIST").setPackage(PackageNameUtil.deskClockPackage);
        shadowOf(voice.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PackageNameUtil.deskClockPackage, "VoiceAssistService"), clock);

        voice.recognize(directive("Reminder", "AlarmRingControl", "{\"controlAction\":\"stop\"}"),
                R.array.voice_alarm_intents);
        Thread.sleep(connectAfterMillis);

        String answer = voice.app.getString(R.string.alarm_ring_disable_ok);
        // The group waits on the intention executor's thread for the clock's connection, which
        // comes on the main thread: the main thread runs free, the app's other threads run by themselves.
        for (int i = 0; i < 1000 && !voice.controller.contains(105018); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of("ring.query", "ring.disable"), clock.commands);
        assertEquals(answer, MultiIntentionManager.getLastSpeakText());
        assertTrue(voice.controller.contains(105018));
    }

    /**
     * The clock's voice-assist service: one alarm rings until it is disabled.
     */
    private static final class Clock extends ISettingsService.Stub {
        final List<String> commands = new CopyOnWriteArrayList<>();

        private ISettingsServiceCallback callback;

        @Override
        public void handleEvent(Intent intent) throws RemoteException {
            try {
                String command = new JSONObject(intent.getStringExtra("recognition_result")).getString("command");
                commands.add(command);
                String items = commands.contains("ring.disable") ? "[]" : "[{\"id\":1}]";
                Bundle result = new Bundle();
                result.putString("alarm_result",
                        "{\"command\":\"" + command + "\",\"resultCode\":0,\"alarmItems\":" + items + "}");
                callback.onResult(result);
            } catch (JSONException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void registerCallback(ISettingsServiceCallback serviceCallback) {
            callback = serviceCallback;
        }

        @Override
        public void unregisterCallback(ISettingsServiceCallback serviceCallback) {
            callback = null;
        }
    }
}
