package com.huawei.draleria.voicemodule.ui.chips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.draleria.R;
import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageHandlerInterface;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.display6.CarDisplayUtils;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The car's voice window: woken by a tap on the dock's voice ball, it shows its voice chips; a tapped chip is sent to the
 * assistant platform as the text to recognise (the platform's commander, which the build lacks, is
 * played by a recorder of the requests it is sent).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AlmeDexChipsTest {
    @Test
    @Config(shadows = VoiceKitSdkBootstrapTest.BehindCredentialCheck.class)
    public void tappedChipIsSentAsTheQuery() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        VoiceKitSdkBootstrapTest.installTtsEngine(app);
        new DisclaimerOobePage().setAgreeByUser(true);
        VoiceKitSdkBootstrapTest.connectCarAndBindCarService();
        // The car's launcher has loaded its apps before the voice may be woken.
        runUntil(() -> VoiceClientProxy.getInstance().isVoiceClientReady()
                && VoiceMaskManager.getInstance().getRootView() != null && CommonUtil.isPhoneLauncherTop());
        List<String> queries = recordRecognizeRequests();

        // The user taps the voice ball of the car's dock.
        assertTrue(carView(R.id.dock_item_voice).performClick());
        ViewGroup chips = VoiceMaskManager.getInstance().getRootView().findViewById(R.id.car_voice_chips);
        runUntil(() -> chips.getChildCount() > 0 && chips.isShown());
        TextView chip = (TextView) chips.getChildAt(0);
        String query = chip.getText().toString();

        assertTrue(chip.performClick());
        runUntil(() -> queries.contains(query));
        assertEquals(List.of(query), queries);
    }

    private static View carView(int id) {
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        throw new AssertionError("not on the car's screen: " + id);
    }

    /**
     * The texts of the recognize requests that reach the platform's commander.
     */
    public static List<String> recordRecognizeRequests() {
        List<String> texts = new CopyOnWriteArrayList<>();
        Object commander = Proxy.newProxyInstance(AlmeDexChipsTest.class.getClassLoader(),
                new Class<?>[] {MessageHandlerInterface.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("sendMsg") && ((AssistantMessage<?>) args[0]).getBody()
                            instanceof Intent) {
                        String text = ((Intent) ((AssistantMessage<?>) args[0]).getBody()).getStringExtra("text");
                        if (text != null) {
                            texts.add(text);
                        }
                    }
                    return null;
                });
        FrameworkBus.msg().registerHandler(PlatformModule.ASSISTANT_COMMANDER, (MessageHandlerInterface) commander);
        return texts;
    }

    /**
     * Runs the app's threads and clock on until the condition holds.
     */
    public static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive() && looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
