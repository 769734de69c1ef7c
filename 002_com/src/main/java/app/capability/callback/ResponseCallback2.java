/*
 * Delivers a capability's result to the calling app and reports the call's outcome and how long it
 * took. onResponse turns a response into a Bundle, fills in the success code when none is set,
 * adds the serialized id and passes the Bundle to accept. accept forwards it to
 * ThirdAppControllerUtil.onResult and then reports it. Reporting needs setApiName to have been
 * called first; without an api name, report only logs and returns.
 */
package app.capability.callback;

import android.os.Bundle;
import android.text.TextUtils;

import app.report.ApiReportContent;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import java.util.function.Consumer;

/**
 * 处理应答通知
 *
 */
public class ResponseCallback2<T extends CapabilityResponse> implements Consumer<Bundle> {
    private static final String TAG = "ResponseCallback ";

    private String packageName;
    private String serializedId;
    private long startTime;
    private String apiName;
    private String callerId;

    public ResponseCallback2(String packageName, String serializedId, String callerId) {
        this.packageName = packageName;
        this.serializedId = serializedId;
        // The clock starts at construction, so the reported duration runs from here until accept
        // is called.
        this.startTime = System.currentTimeMillis();
        this.callerId = callerId;
    }

    private void report(int errorCode) {
        if (TextUtils.isEmpty(apiName)) {
            DraleRiaLog.debug(TAG, "no api name,dont report!");
            return;
        }
        ApiReportContent reportContent = new ApiReportContent(packageName, "DraleRiaCapability",
                apiName, errorCode, System.currentTimeMillis() - startTime);
        reportContent.setVersion(callerId);
        BdReporter.reportUseCarKit(reportContent.toJsonObject());
    }

    @Override
    public void accept(Bundle bundle) {
        // A bundle with no error code is reported as 501, the same code REQUEST_FAILED uses.
        int errorCode = BundleUtils2.getInt(bundle, "errorCode", 501);
        ThirdAppControllerUtil.onResult(packageName, bundle);
        report(errorCode);
    }

    public void onResponse(T capabilityResponse) {
        if (capabilityResponse == null) {
            DraleRiaLog.warn(TAG, "response is null");
            return;
        }
        Bundle resultBundle = capabilityResponse.toBundle();
        // Only a missing code is filled in; an error code the response already set is kept as it
        // is.
        if (!resultBundle.containsKey("errorCode")) {
            resultBundle.putAll(CapabilityResults.SUCCESS.toBundle());
        }
        resultBundle.putString("serializedId", serializedId);
        accept(resultBundle);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }
}
