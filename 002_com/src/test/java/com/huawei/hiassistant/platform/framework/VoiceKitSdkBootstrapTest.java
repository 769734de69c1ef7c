package com.huawei.hiassistant.platform.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.voice.TextRecognizeManager;
import app.voice.id.VoiceAuthHelper;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.hiai.plugin.PluginService;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.flow.BusinessFlowState;
import com.huawei.hiassistant.platform.base.northinterface.SdkConfig;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdk;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdkListener;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.StandInRecognizeAbility;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.services.CarService;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.hicar.voicesdk.client.VoiceTtsListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import voice.tts.VoiceTtsManager;

/**
 * The voice assistant platform, from behind the credential check: when a car connects, the app's
 * voice client is created, the platform starts and hands it the SDK, and a text command typed
 * through the app's own text path is shown as the recognised text on the car's voice window, and
 * a text spoken through the app's TTS manager reaches the phone's TTS engine, whose start and finish
 * come back to the app. A create without the cloud's keys is refused as before.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VoiceKitSdkBootstrapTest {
    /**
     * Tests begin behind the credential check: create hands on to the platform's bootstrap, as it
     * does once the keys have been checked.
     */
    @Implements(VoiceKitSdk.class)
    public static class BehindCredentialCheck {
        @Implementation
        protected static void create(Context context, Intent intent, VoiceKitSdkListener listener,
                SdkConfig sdkConfig) {
            new VoiceKitSdkBootstrap().initSdk(context, intent, listener, sdkConfig);
        }
    }

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    @Config(shadows = BehindCredentialCheck.class)
    public void platformStartsShowsTheTypedCommandAsRecognisedAndSpeaks() {
        Context context = RuntimeEnvironment.getApplication();
        installTtsEngine(context);
        new DisclaimerOobePage().setAgreeByUser(true);
        connectCarAndBindCarService();
        waitFor(() -> VoiceClientProxy.getInstance().isVoiceClientReady()
                && VoiceMaskManager.getInstance().getRootView() != null);

        List<String> shown = voiceWindowChipTexts();
        StandInRecognizeAbility.handReply("{\"directives\":[{\"header\":{\"namespace\":\"UserInteraction\","
                + "\"name\":\"Speak\"},\"payload\":{\"text\":\"It is sunny\"}}]}");
        TextRecognizeManager.getInstance().startRecognize("what is the weather", (code, utterance) -> { });
        // The chips show the recognised text until the reply comes, whose check clears them; the
        // business ends once the app has answered the reply.
        waitFor(() -> shown.stream().anyMatch(text -> text.contains("what is the weather")) && isBusinessOver());

        List<String> events = new CopyOnWriteArrayList<>();
        VoiceClientProxy.getInstance().registerTtsListener(new VoiceTtsListener() {
            @Override
            public void onTtsInit() {
                VoiceTtsManager.getInstance().onTtsInit();
            }

            @Override
            public void onTtsStart() {
                events.add("start");
                VoiceTtsManager.getInstance().onTtsStart();
            }

            @Override
            public void onTtsComplete() {
                events.add("finish");
                VoiceTtsManager.getInstance().onTtsComplete();
            }

            @Override
            public void onTtsError(int errorCode, String errorMessage) {
                events.add("error " + errorCode + " " + errorMessage);
                VoiceTtsManager.getInstance().onTtsError(errorCode, errorMessage);
            }
        });
        VoiceTtsManager.getInstance().speakWithCallback("Turn left in two hundred metres", () -> events.add("done"));
        waitFor(() -> events.contains("done"));
        assertEquals(List.of("start", "finish", "done"), events);
    }

    @Test
    public void createWithoutKeysIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> errors = new ArrayList<>();
        VoiceKitSdk.create(context, VoiceAuthHelper.putAuthExtras(context, new Intent()), new VoiceKitSdkListener() {
            @Override
            public void onInit(VoiceKitSdk sdk) {
                errors.add("created");
            }

            @Override
            public void onError(int code, String message) {
                errors.add(code + " " + message);
            }
        });
        assertEquals(List.of("3 empty ak sk"), errors);
        assertFalse(VoiceClientProxy.getInstance().isVoiceClientReady());
    }

    /**
     * The phone's AI engine host with its TTS plug-in, as the maker's phones have it.
     */
    public static void installTtsEngine(Context context) {
        PackageInfo engineHost = new PackageInfo();
        engineHost.packageName = "com.huawei.hiai";
        engineHost.applicationInfo = new ApplicationInfo();
        engineHost.applicationInfo.packageName = "com.huawei.hiai";
        engineHost.applicationInfo.splitNames = new String[] {"tts"};
        shadowOf(context.getPackageManager()).installPackage(engineHost);
        ComponentName service = new ComponentName("com.huawei.hiai", "com.huawei.hiai.plugin.PluginService");
        Intent bind = new Intent().setComponent(service);
        IBinder binder = Robolectric.setupService(PluginService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                service, binder);
    }

    public static void connectCarAndBindCarService() {
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("stand-in-car");
        device.setAddress("Stand-in car");
        device.setStatus(1);
        assertTrue(manager.startConnect(device));
        idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idleLoopers();
        StandInCar.connect("stand-in-car", 8);
        idleLoopers();
        int carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));
        Robolectric.buildService(CarService.class).create().bind();
        idleLoopers();
    }

    /**
     * The texts that the chips of the car's voice window show from now on.
     */
    private static List<String> voiceWindowChipTexts() {
        List<String> texts = new CopyOnWriteArrayList<>();
        ViewGroup chips = VoiceMaskManager.getInstance().getRootView().findViewById(R.id.car_voice_chips);
        chips.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                collectTexts(child, texts);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return texts;
    }

    /**
     * The platform's business of the last interaction is over.
     */
    public static boolean isBusinessOver() {
        BusinessFlowId flow = BusinessFlowId.getInstance();
        return flow.getInteractionId() > 0 && FrameworkBus.flowState().getCurrentState(InteractionIdInfo.build(
                flow.getSessionId(), flow.getInteractionId())) == BusinessFlowState.READYING;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleLoopers();
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive() && looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
