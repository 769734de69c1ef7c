/*
 * Sends an event to one of two places: when offline report mode is on, it is stored through
 * OfflineReportManager under tag 2, and otherwise it goes at once to Reporter as a JSON object
 * built from the contents map. A single shared instance is built lazily by the holder class.
 */
package com.huawei.hiassistant.platform.base.report;

import androidx.annotation.Nullable;

import com.huawei.bd.Reporter;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.policy.OfflineReportManager;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BdOperationReport implements ReportInterface {
    private static final String TAG = "BdOperationReport";

    @Override
    public void reportEvent(int logcategory, boolean isMonitor, int event_id, @Nullable Map<String, ?> contents) {
        // Null or empty contents are dropped with an error log before the offline check, so an
        // empty event is never stored or sent.
        if (contents == null || contents.isEmpty()) {
            KitLog.error(TAG, "contents empty");
            return;
        }

        if (OfflineReportManager.getInstance().isOfflineReportMode()) {
            OfflineReportManager.getInstance().saveToDatabase(2, logcategory, isMonitor, event_id, contents);
            return;
        }
        Reporter.j(IAssistantConfig.getInstance().getAppContext(), event_id, new JSONObject(contents));
        KitLog.debug(TAG, String.format(Locale.ROOT, "eventId=%s, contents=%s", event_id, GsonUtils.toJson(contents)));
    }

    public static BdOperationReport getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final BdOperationReport INSTANCE = new BdOperationReport();
    }
}
