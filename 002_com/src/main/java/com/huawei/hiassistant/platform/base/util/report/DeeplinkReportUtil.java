package com.huawei.hiassistant.platform.base.util.report;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.report.ReportFactory;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.OperationReportConstants;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 深链跳转数据上报工具类
 */
public class DeeplinkReportUtil {
    private DeeplinkReportUtil() {
    }

    /**
     * Reports one deeplink jump as operation event DEEPLINK_JUMP_OPERATION_POINT, with the ids of
     * the session it belongs to ("" and 0 when there is none).
     *
     * @param session the current session, may be null
     * @param packageName target package
     * @param url link that was opened
     * @param moduleName HarmonyOS module, may be empty
     * @param abilityName HarmonyOS ability, may be empty
     * @param appType app type, "harmonyos" for an ability
     */
    public static void reportDeeplink(Session session, String packageName, String url, String moduleName,
            String abilityName, String appType) {
        Map<String, String> eventInfo = new LinkedHashMap<>(16);
        if (!DeviceUtil.isOversea()) {
            eventInfo.put("app", OperationReportUtils.getInstance().getAppId());
        }
        eventInfo.put("session", session == null ? "" : session.getSessionId());
        eventInfo.put("dialog", String.valueOf(session == null ? 0 : session.getDialogId()));
        eventInfo.put("interaction", String.valueOf(session == null ? 0 : session.getInteractionId()));
        eventInfo.put("packageName", packageName);
        eventInfo.put("url", url);
        eventInfo.put("moduleName", moduleName);
        eventInfo.put("abilityName", abilityName);
        eventInfo.put("appType", appType);
        ReportFactory.getReporter("operation").reportEvent(0, false,
                OperationReportConstants.DEEPLINK_JUMP_OPERATION_POINT, eventInfo);
    }
}
