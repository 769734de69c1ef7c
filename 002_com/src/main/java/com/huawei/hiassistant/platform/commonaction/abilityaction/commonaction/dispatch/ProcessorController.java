/*
 * Picks a response processor for a service reply bundle and runs it. The bundle's keys decide the
 * kind of reply, a new processor is built for that kind, initialised with the context type, dialog
 * result and callback, and then given the same bundle; its result code is returned unchanged.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch.common.CommonProcessor;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch.external.ExternalProcessor;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch.intelligent.IntelligentProcessor;
import com.huawei.hiassistant.platform.commonaction.util.IntelligentUtil;

public class ProcessorController {
    /**
     * dispatch the reply to right processor
     *
     * @param payload payload
     * @param commandContextType commandContextType
     * @param dmResult dmResult
     * @param actionCallback actionCallback
     * @return int
     */
    public static int dispatch(Bundle payload, CommandContextType commandContextType,
                               Object dmResult, IRespProcessor.ActionCallback actionCallback) {
        String businessType = resolveBusinessType(payload);
        // No recognisable reply: return 2 without building any processor or sending anything.
        if (TextUtils.equals(businessType, "invalid")) {
            return 2;
        }
        IRespProcessor respProcessor = createProcessor(businessType);
        respProcessor.init(commandContextType, actionCallback, dmResult);
        return respProcessor.processRspResult(payload);
    }

    /**
     * Any type other than intelligent or external, including common, gets a CommonProcessor.
     */
    private static IRespProcessor createProcessor(String businessType) {
        switch (businessType) {
            case "intelligent":
                return new IntelligentProcessor();
            case "external":
                return new ExternalProcessor();
            case "common":
            default:
                return new CommonProcessor();
        }
    }

    /**
     * Checks keys in a fixed order so the first match wins: a non-empty serviceReply means common
     * even if cardType or retCode are also present; otherwise an intelligent cardType, as judged
     * by IntelligentUtil, means intelligent; otherwise a non-empty retCode string means external;
     * otherwise invalid. For example, a bundle with only retCode "0" resolves to external.
     */
    private static String resolveBusinessType(Bundle payload) {
        String businessType;
        String replyString = SecureIntentUtil.getSecureBundleString(payload, "serviceReply", "");
        if (!TextUtils.isEmpty(replyString)) {
            businessType = "common";
        } else if (IntelligentUtil.isIntelligentIntent(SecureIntentUtil.getSecureBundleString(payload,
                "cardType", ""))) {
            businessType = "intelligent";
        } else if (!TextUtils.isEmpty(SecureIntentUtil.getSecureBundleString(payload, "retCode", ""))) {
            businessType = "external";
        } else {
            KitLog.error("ProcessorController", "error, replyString is empty");
            businessType = "invalid";
        }
        KitLog.info("ProcessorController", "business type: " + businessType);
        return businessType;
    }
}
