/*
 * Placeholder reporter that drops each event; ReportFactory returns it when no real reporter fits
 * the requested type.
 */
package com.huawei.hiassistant.platform.base.report;

import androidx.annotation.Nullable;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Map;

public class PseudoReport implements ReportInterface {
    private static final String TAG = "PseudoReport";

    public static PseudoReport getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void reportEvent(int logcategory, boolean isMonitor, int event_id, @Nullable Map<String, ?> contents) {
        // Nothing is sent or stored, and this error log is the only effect.
        KitLog.error(TAG, "reportEvent: unexpected method call");
    }

    private static class SingletonHolder {
        private static final PseudoReport INSTANCE = new PseudoReport();
    }
}
