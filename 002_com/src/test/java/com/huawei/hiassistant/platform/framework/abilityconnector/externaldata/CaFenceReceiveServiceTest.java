package com.huawei.hiassistant.platform.framework.abilityconnector.externaldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.policy.OfflineReportManager;
import com.huawei.hiassistant.platform.base.report.offlinemode.OfflineReportInfo;
import com.huawei.hiassistant.platform.base.report.offlinemode.OfflineReportRepository;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.msg.PseudoMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * When the offline-report time fence fires, the service leaves offline report mode, sends the
 * stored reports to the cloud (each is deleted once sent) and tells the north interface. Another fence leaves the
 * mode on and tells nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CaFenceReceiveServiceTest {
    @Test
    public void offlineReportFenceSendsStoredReports() throws Exception {
        IAssistantConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        OfflineReportInfo info = new OfflineReportInfo();
        info.setEventId(517);
        info.setContents("{\"a\":\"1\"}");
        ModuleInstanceFactory.Tools.THREAD_POOL.submit(() -> {
            OfflineReportRepository.getInstance().insertReportInfo(info);
            return null;
        }).get();
        OfflineReportManager.getInstance().setOfflineReportMode(true);
        List<AssistantMessage<?>> toNorth = new ArrayList<>();
        FrameworkBus.msg().registerHandler(PlatformModule.NORTH_INTERFACE, new PseudoMessageHandler() {
            @Override
            public void sendMsg(AssistantMessage<?> message) {
                toNorth.add(message);
            }
        });
        try {
            CaFenceReceiveService service = Robolectric.buildService(CaFenceReceiveService.class).create().get();
            service.onHandleIntent(new Intent().putExtra("identifier", "otherFence"));
            assertTrue(OfflineReportManager.getInstance().isOfflineReportMode());
            assertEquals(0, toNorth.size());

            service.onHandleIntent(new Intent().putExtra("identifier", "offlineReportTimeFence"));

            assertFalse(OfflineReportManager.getInstance().isOfflineReportMode());
            assertEquals(1, toNorth.size());
            assertEquals(107019, toNorth.get(0).getType());
            VoiceKitMessage ui = (VoiceKitMessage) toNorth.get(0).getBody();
            assertEquals("onCaReceive", ui.getDirectives().get(0).getHeader().getName());
            int left = 1;
            for (int i = 0; i < 50 && left > 0; i++) {
                Thread.sleep(100);
                left = ModuleInstanceFactory.Tools.THREAD_POOL.submit(
                        () -> OfflineReportRepository.getInstance().getAllReportInfo().size()).get();
            }
            assertEquals(0, left);
        } finally {
            FrameworkBus.msg().removeMessageHandlerByModule(PlatformModule.NORTH_INTERFACE);
        }
    }
}
