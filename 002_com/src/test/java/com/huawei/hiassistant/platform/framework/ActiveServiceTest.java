package com.huawei.hiassistant.platform.framework;

import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.connectCarAndBindCarService;
import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.common.service.IDecision;
import com.huawei.common.service.SubscribeDecisionListener;
import com.huawei.decision.util.DataTransformationUtil;
import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.hiai.plugin.PluginService;
import com.huawei.hiassistant.platform.framework.service.ActiveService;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TTS broadcast of the phone's decision service, once a car has connected and the voice platform
 * runs: the decision service binds the app's ActiveService and notifies it; the text is spoken for
 * the app that the broadcast names on the phone's TTS engine, and the start and finish go back to
 * the decision service with the broadcast's session and interaction.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ActiveServiceTest {
    private static final String BROADCAST = "{\"session\":{\"messageName\":\"ttsBroadcast\",\"sessionId\":\"ds-1\"},"
            + "\"content\":{\"contentVersion\":\"1.0\",\"contentDatas\":[{\"header\":{\"namespace\":\"ActiveInteraction\","
            + "\"name\":\"ttsBroadcast\"},\"payload\":{\"text\":\"Time for a break\",\"packageName\":\"com.huawei.recsys\","
            + "\"taskName\":\"fatigueReminder\",\"sessionId\":\"ds-1\",\"interactionId\":\"7\"}}]}}";

    @Test
    @Config(shadows = VoiceKitSdkBootstrapTest.BehindCredentialCheck.class)
    public void broadcastIsSpokenForItsAppAndReported() throws Exception {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Context context = RuntimeEnvironment.getApplication();
        installTtsEngine(context);
        List<String> reported = installDecisionService();
        new DisclaimerOobePage().setAgreeByUser(true);
        connectCarAndBindCarService();
        waitFor(() -> VoiceClientProxy.getInstance().isVoiceClientReady());

        IBinder binder = Robolectric.setupService(ActiveService.class).onBind(new Intent());
        SubscribeDecisionListener.Stub.asInterface(binder).onNotify("ttsBroadcast", Map.of("response", BROADCAST));
        // Only the main thread is stepped: the TTS threads run on their own and wait there for the
        // decision service's connection.
        for (int i = 0; i < 500 && !reported.contains("ttsComplete ds-1 7"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20L);
        }
        assertEquals(List.of("ttsStart ds-1 7", "ttsComplete ds-1 7"), reported);
    }

    /**
     * The phone's AI engine host with its TTS plug-in.
     */
    private static void installTtsEngine(Context context) {
        PackageInfo engineHost = new PackageInfo();
        engineHost.packageName = "com.huawei.hiai";
        engineHost.applicationInfo = new ApplicationInfo();
        engineHost.applicationInfo.packageName = "com.huawei.hiai";
        engineHost.applicationInfo.splitNames = new String[] {"tts"};
        shadowOf(context.getPackageManager()).installPackage(engineHost);
        ComponentName service = new ComponentName("com.huawei.hiai", "com.huawei.hiai.plugin.PluginService");
        Intent bind = new Intent().setComponent(service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                service, Robolectric.setupService(PluginService.class).onBind(bind));
    }

    /**
     * The decision service that the app binds, as the test plays it: it keeps the TTS events that
     * it is notified of, as "action sessionId interactionId".
     */
    private static List<String> installDecisionService() {
        List<String> reported = new CopyOnWriteArrayList<>();
        IDecision.Stub decision = new IDecision.Stub() {
            @Override
            public void executeEvent(Map args, Object callback) {
                if ("huawei.intent.action.EventNotify".equals(args.get("category"))) {
                    reported.add(args.get("action") + " " + args.get("sessionId") + " " + args.get("interactionId"));
                }
            }

            @Override
            public int insertBusinessData(Map businessData) {
                return 0;
            }

            @Override
            public int removeBusinessData(String category, String id) {
                return 0;
            }
        };
        Intent bind = DataTransformationUtil.generateDecisionServiceAction();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), decision);
        return reported;
    }
}
