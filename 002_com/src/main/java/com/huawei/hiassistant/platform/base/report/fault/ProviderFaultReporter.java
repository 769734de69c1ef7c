/*
 * Sends provider faults as a one-off event, without a shared record or the BaseFaultReporter flow.
 * processProviderFault filters by detail code and builds an ordered map. The map holds the app
 * package and version, the session, interaction and dialog ids, a coarse error code, the detail
 * code and the source code. It then hands the map to the fault reporter from ReportFactory.
 */
package com.huawei.hiassistant.platform.base.report.fault;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.report.ReportFactory;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PackageUtil;

import java.util.LinkedHashMap;

public class ProviderFaultReporter {
    private static final int RESULT_CODE_ERROR_INTENT = 2;

    private static final int RESULT_CODE_FAILED = 1;

    private static final String RET_CODE_FAILED = "1";

    private static final String RET_CODE_IDENTIFY_INTENT_NAME = "11";

    private static final String RET_CODE_IDENTIFY_DOMAIN = "10";

    private static final String APP_PACKAGE_KEY = "voicePkg";

    private static final String SESSION_ID_KEY = "sessionId";
    private static final String INTERACTION_ID_KEY = "interactionId";
    private static final String DIALOG_ID_KEY = "dialogId";

    private static final String APP_VERSION_KEY = "voiceVersion";

    private static final String ERROR_CODE_KEY = "errorCode";

    private static final String DETAIL_ERROR_CODE = "detailErrorCode";

    private static final String SOURCE_CODE = "sourceCode";

    private static final String TAG = "ProviderFaultReporter";

    /**
     * Private constructor, since the class is used only through its static method.
     */
    private ProviderFaultReporter() {}

    /**
     * Reports a provider fault; only the failed and identify-domain/intent codes are reported.
     *
     * @param decision     session of the interaction, may be null
     * @param detailCode   detailed error code
     * @param interactCode source code of the fault
     */
    public static void processProviderFault(Session decision, String detailCode,
                                            String interactCode) {
        // TextUtils.equals accepts null, so a null detailCode matches none of the three codes and
        // is ignored.
        if (!TextUtils.equals(detailCode, RET_CODE_FAILED) && !TextUtils
            .equals(detailCode, RET_CODE_IDENTIFY_INTENT_NAME) && !TextUtils
            .equals(detailCode, RET_CODE_IDENTIFY_DOMAIN)) {
            KitLog.debug(TAG, "ignore this fault");
            return;
        }
        LinkedHashMap<String, Object> extraMap = new LinkedHashMap<>();

        Context appContext = IAssistantConfig.getInstance().getAppContext();
        // Without an app context the package and version keys are left out rather than set to
        // null.
        if (appContext != null) {
            extraMap.put(APP_PACKAGE_KEY, appContext.getPackageName());
            extraMap.put(APP_VERSION_KEY, PackageUtil.getAppVersionByCache(appContext));
        }
        // A null session falls back to the ids held by BusinessFlowId; otherwise all three ids
        // come from the session.
        extraMap.put(SESSION_ID_KEY,
            decision == null ? BusinessFlowId.getInstance().getSessionId() :
                decision.getSessionId());
        extraMap.put(INTERACTION_ID_KEY,
            decision == null ? BusinessFlowId.getInstance().getInteractionId() :
                decision.getInteractionId());
        extraMap.put(DIALOG_ID_KEY,
            decision == null ? BusinessFlowId.getInstance().getDialogId() : decision.getDialogId());
        // Detail code 1 maps to error code 1, and detail codes 10 and 11 both map to error code 2.
        extraMap.put(ERROR_CODE_KEY, TextUtils.equals(detailCode,
            RET_CODE_FAILED) ? RESULT_CODE_FAILED : RESULT_CODE_ERROR_INTENT);
        // The raw detail code string is kept next to the coarse code so 10 and 11 can still be
        // told apart.
        extraMap.put(DETAIL_ERROR_CODE, detailCode);
        extraMap.put(SOURCE_CODE, interactCode);
        ReportFactory.getReporter("fault")
            .reportEvent(2, false,
                941001013, extraMap);
    }
}
