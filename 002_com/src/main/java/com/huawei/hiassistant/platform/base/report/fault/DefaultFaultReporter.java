/*
 * Singleton reporter with a plain record and the invalid event id: reportFault() sends nothing, so
 * reports need reportFault(int) with a real id.
 */
package com.huawei.hiassistant.platform.base.report.fault;

public class DefaultFaultReporter extends BaseFaultReporter {
    private static final String TAG = "DefaultFaultReporter";

    private DefaultFaultReporter() {
        super(EVENT_ID_INVALID, new BaseFaultRecord());
    }

    public static DefaultFaultReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final DefaultFaultReporter INSTANCE = new DefaultFaultReporter();
    }
}
