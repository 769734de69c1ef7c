/*
 * Picks a reporter for a type string. For operation it gives HiAnalytics overseas, HiView when
 * isGreaterThanEmuiEleven holds, and the Reporter-based one otherwise. For maintenance it always
 * gives HiAnalytics, and for any other type it gives HiView only on a non-overseas device where
 * isGreaterThanEmuiEleven holds.
 */
package com.huawei.hiassistant.platform.base.report;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;

public class ReportFactory {
    private static final String TAG = "ReportFactory";

    public static final ReportInterface getReporter(String type) {
        // A null or empty type, and an unknown type on any other device, yield this fresh
        // PseudoReport, which drops every event.
        ReportInterface ri = new PseudoReport();
        if (TextUtils.isEmpty(type)) {
            KitLog.error(TAG, "getReporter type is null");
            return ri;
        }
        if (type.equals("operation")) {
            if (DeviceUtil.isOversea()) {
                ri = HiAnalyticsReport.getInstance();
            } else if (PropertyUtil.isGreaterThanEmuiEleven()) {
                ri = HiViewOperationReport.getInstance();
            } else {
                ri = BdOperationReport.getInstance();
            }
        } else if (type.equals("maintenance")) {
            ri = HiAnalyticsReport.getInstance();
        } else {
            if (PropertyUtil.isGreaterThanEmuiEleven() && !DeviceUtil.isOversea()) {
                ri = HiViewOperationReport.getInstance();
            }
        }
        return ri;
    }

    private ReportFactory(){

    }
}
