/*
 * Chooses a reporter implementation from a type string, and falls back to a new BdOperationReport
 * when the type is empty or unrecognized.
 */
package com.huawei.hiassistant.platform.base.report;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.IALog;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;

/**
 * 统计上报工具工厂类
 *
 */
public class OperationReportFactory {
    private static final String TAG = "Kit_OperationReportFactory";
    private OperationReportFactory(){}

    public static final OperationReportInterface getReporter(String type) {
        // This default is a freshly constructed object, not the shared one returned on the
        // operation path, and it is what empty and unknown types receive.
        OperationReportInterface utils = new BdOperationReport();
        if(TextUtils.isEmpty(type)) {
            IALog.error(TAG, "getReporter type is null");
            return utils;
        }

            switch (type) {
            case "maintenance":
                utils = HiAnalyticsOperationReport.getInstance();
                break;
            case "operation":
                // When isGreaterThanEmuiEleven is true, the shared HiView reporter is chosen;
                // otherwise the shared Bd reporter is.
                if (PropertyUtil.isGreaterThanEmuiEleven()) {
                    utils = HiViewOperationReport.getInstance();
                } else {
                    utils = BdOperationReport.getInstance();
                }
                break;
            default :
                IALog.error(TAG, "ignore invalid type");
                break;
            }

        return utils;
    }
}
