/*
 * Passes each event straight to the system proxy from SystemProxyFactory, keeping the category, id
 * and contents but not the monitor flag; there is no null, consent or offline check here.
 */
package com.huawei.hiassistant.platform.base.report;

import androidx.annotation.Nullable;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;

import java.util.Map;

public class HiViewOperationReport implements ReportInterface {
    public static HiViewOperationReport getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void reportEvent(int logcategory, boolean isMonitor, int event_id, @Nullable Map<String, ?> contents) {
        SystemProxyFactory.getProxy().reportEvent(logcategory, event_id, contents);
    }

    private static class SingletonHolder {
        private static final HiViewOperationReport INSTANCE = new HiViewOperationReport();
    }
}
