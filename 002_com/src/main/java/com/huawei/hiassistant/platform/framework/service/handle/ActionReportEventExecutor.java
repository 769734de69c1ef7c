/*
 * Records an operation report for selected decision header names, then runs the common recognize
 * flow inherited from RecognizeEventExecutor.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.decision.DecisionIntentBuilder;

/**
 * 推荐结果上报
 */
public class ActionReportEventExecutor extends RecognizeEventExecutor {
    @Override
    boolean executeMsg(Intent intent) {
        // The header name is taken from the "message" extra. Headers not listed below fall to
        // default and are only forwarded, with no report.
        String header = DecisionIntentBuilder.getHeaderName(SecureIntentUtil.getSecureIntentString(intent, "message", ""));
        switch (header) {
            // Suggestion-style headers are reported as activeSuggest, while
            // commutingRoadConditions and napMode are reported as broadcast. Other headers the
            // factory routes here, such as actionChoice and navigationAddressSearch, are not
            // reported.
            case "actionConfirm":
            case "navigationAddressShare":
            case "navigationRouteShare":
            case "navigationVolumeDetection":
                OperationReportUtils.getInstance().reportActiveInteractionRequestRecord(header,"activeSuggest");
                break;
            case "commutingRoadConditions":
            case "napMode":
                OperationReportUtils.getInstance().reportActiveInteractionRequestRecord(header,"broadcast");
                break;
            default:
                break;
        }
        return super.executeMsg(intent);
    }
    /**
     * Always true, so the base flow checks platform state instead of returning early.
     */
    @Override
    boolean isConflict() {
        return true;
    }
}
