package com.huawei.hiassistant.platform.base.report.offlinemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Report events kept while offline report mode is on go into the kit_offline_report_info table and
 * come back whole; a record is deleted by its id alone. The repository is used off the main thread,
 * as OfflineReportManager uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfflineReportRepositoryTest {
    @Test
    public void keptEventsComeBackAndAreDeletedById() throws Exception {
        IAssistantConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<List<OfflineReportInfo>> kept = worker.submit(() -> {
                OfflineReportRepository repository = OfflineReportRepository.getInstance();
                repository.insertReportInfo(info(2, true, 2031, "{\"a\":\"1\"}"));
                repository.insertReportInfo(info(1, false, 517, null));
                return repository.getAllReportInfo();
            });
            List<OfflineReportInfo> infos = kept.get();
            assertEquals(2, infos.size());
            OfflineReportInfo first = infos.get(0);
            assertEquals(2, first.getReportToolType());
            assertTrue(first.isRealTime());
            assertEquals(2031, first.getEventId());
            assertEquals("{\"a\":\"1\"}", first.getContents());
            assertEquals(1234L, first.getPointTime());
            assertFalse(infos.get(1).isRealTime());
            assertNull(infos.get(1).getContents());
            assertTrue(first.getId() != infos.get(1).getId());

            OfflineReportInfo byId = new OfflineReportInfo();
            byId.setId(first.getId());
            List<OfflineReportInfo> left = worker.submit(() -> {
                OfflineReportRepository.getInstance().deleteReportInfo(byId);
                return OfflineReportRepository.getInstance().getAllReportInfo();
            }).get();
            assertEquals(1, left.size());
            assertEquals(517, left.get(0).getEventId());
        } finally {
            worker.shutdownNow();
        }
    }

    private static OfflineReportInfo info(int tool, boolean isRealTime, int eventId, String contents) {
        OfflineReportInfo info = new OfflineReportInfo();
        info.setReportToolType(tool);
        info.setType(0);
        info.setRealTime(isRealTime);
        info.setEventId(eventId);
        info.setContents(contents);
        info.setPointStatus(1);
        info.setPointTime(1234L);
        return info;
    }
}
