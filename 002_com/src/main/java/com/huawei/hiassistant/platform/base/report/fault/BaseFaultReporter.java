/*
 * Shared base of the fault reporters. Each subclass passes an event id and its record type to the
 * constructor, which stamps the app package name and version onto the record. reportFault builds
 * an ordered map of common fields and lets the subclass append its keys through fillSpecificData.
 * It then sends the map through the fault reporter from ReportFactory and resets the record for
 * the next fault.
 */
package com.huawei.hiassistant.platform.base.report.fault;

import android.content.Context;

import com.huawei.hiassistant.platform.base.report.ReportFactory;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PackageUtil;

import java.util.LinkedHashMap;

abstract class BaseFaultReporter {
    protected static final String AND = "&";

    protected static final int EVENT_ID_INVALID = -1;

    private static final String TAG = "AbstractFaultReporter";

    protected int eventId = EVENT_ID_INVALID;

    protected BaseFaultRecord faultRecord;

    protected BaseFaultReporter(int eventIdParam, BaseFaultRecord faultRecordParam) {
        // Keeping the default when -1 is passed makes the no-argument reportFault skip the report,
        // which is the case for DefaultFaultReporter.
        if (eventIdParam != EVENT_ID_INVALID) {
            eventId = eventIdParam;
        }

        final Context appContext = IAssistantConfig.getInstance().getAppContext();
        // faultRecord is assigned only when the app context exists; otherwise it stays null until
        // a subclass getFaultRecord replaces it.
        if (appContext != null) {
            faultRecord = faultRecordParam != null ? faultRecordParam : new BaseFaultRecord();
            faultRecord.setAppVersion(PackageUtil.getAppVersionByCache(appContext));
            faultRecord.setAppPkgName(appContext.getPackageName());
        }
    }

    /**
     * For interaction id 3 and session id s1 the result reads as the getDevF value followed by
     * &s1&3.
     */
    protected String getTranslocationId() {
        final String sessionId = BusinessFlowId.getInstance().getSessionId();
        final short interactionId = BusinessFlowId.getInstance().getInteractionId();

        // device id, session id and interaction id joined by "&"
        return new StringBuilder().append(DeviceUtil.getDevF(IAssistantConfig.getInstance().getAppContext())).append(AND)
            .append(sessionId).append(AND).append((int) interactionId).toString();
    }

    public void reportFault() {
        reportFault(eventId);
    }

    public void reportFault(int eventIdParam) {
        if (eventIdParam == EVENT_ID_INVALID) {
            KitLog.warn(TAG, "invalid event id, ignore report");
            return;
        }

        final LinkedHashMap<String, Object> eventDetail = new LinkedHashMap<>();
        eventDetail.put("errorCode", faultRecord.getErrorCode());
        eventDetail.put("description", faultRecord.getDescription());
        eventDetail.put("kitSdkVersion", faultRecord.getKitVersion());
        eventDetail.put("appPkgName", faultRecord.getAppPkgName());
        eventDetail.put("appVersion", faultRecord.getAppVersion());
        // The sessionId key carries the joined device, session and interaction value, not the bare
        // session id.
        eventDetail.put("sessionId", getTranslocationId());
        eventDetail.put("interactionId", BusinessFlowId.getInstance().getInteractionId());
        eventDetail.put("dialogId", BusinessFlowId.getInstance().getDialogId());
        // This runs after the common keys, so subclass keys come later in map order, and a
        // subclass key with the same name would overwrite the common value.
        fillSpecificData(eventDetail);

        ReportFactory.getReporter("fault").reportEvent(2, false,
                eventIdParam, eventDetail);

        // Reset comes after sending, so the event carries the values set before this call.
        faultRecord.reset();
    }

    /**
     * Adds the reporter-specific fields to the event detail.
     *
     * @param eventDetail event detail to fill
     */
    protected void fillSpecificData(LinkedHashMap<String, Object> eventDetail) {}

    public BaseFaultRecord getFaultRecord() {
        return faultRecord;
    }

    protected void setFaultRecord(BaseFaultRecord faultRecordParam) {
        faultRecord = faultRecordParam;
    }
}
