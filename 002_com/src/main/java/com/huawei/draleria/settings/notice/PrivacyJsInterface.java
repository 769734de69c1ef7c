/*
 * Bridges a WebView page to the app through methods marked @JavascriptInterface. The page can ask
 * whether to show the "look more" entry, open the system data privacy center, and read the
 * lowercase device brand and a background mode string. showLookMore is set by the constructor or
 * setIsShowLookMore and gates only needDisplay. The stored context is used both to resolve and to
 * start the privacy center activity.
 */
package com.huawei.draleria.settings.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.core.content.PermissionChecker;


import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Locale;

import app.privacy.PrivacyUtils;
import com.huawei.hicar.common.CommonUtil;

public class PrivacyJsInterface {
    private Context context;
    private boolean showLookMore;

    /**
     * Returns true only when all three hold: the flag is set, the device is provisioned, and the
     * data privacy center activity resolves.
     */
    @JavascriptInterface
    public boolean needDisplay() {
        if (!this.showLookMore) {
            return false;
        }
        if (!PrivacyUtils.isDeviceProvisioned() || !isDataPrivacyCenterAvailable(this.context)) {
            return false;
        }
        return true;
    }

    public void setIsShowLookMore(boolean showLookMore) {
        this.showLookMore = showLookMore;
    }

    /**
     * A null context is logged and reported as unavailable. Otherwise availability means the
     * package manager resolves the explicit component with no flags.
     */
    private static boolean isDataPrivacyCenterAvailable(Context context) {
        if (context == null) {
            DraleRiaLog.warn("PrivacyJsInterface ", "open data center failed, context is null");
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.dataprivacycenter.MainActivity");
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    @JavascriptInterface
    public void agreementCheckMore() {
        Context currentContext = this.context;
        if (currentContext == null) {
            DraleRiaLog.error("PrivacyJsInterface ", "agreementCheckMore: context is null");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.dataprivacycenter.MainActivity");
        // PermissionChecker returns 0 when the permission is granted. The check uses the
        // application context, and only the failure branches below are logged.
        boolean hasPermission = PermissionChecker.checkSelfPermission(currentContext.getApplicationContext(), "com.huawei.dataprivacycenter.permission.LAUNCH_DATA_PRIVACY_CENTER") == 0;
        // Resolution is checked before the permission. A missing activity or a missing permission
        // is only logged, and nothing is returned to the page.
        if (intent.resolveActivity(this.context.getPackageManager()) == null) {
            DraleRiaLog.error("PrivacyJsInterface ", "data privacy center activity not found");
        } else if (hasPermission) {
            ComponentUtils2.startActivitySafely(this.context, intent);
        } else {
            DraleRiaLog.error("PrivacyJsInterface ", "open data privacy center activity has no permission");
        }
    }

    public PrivacyJsInterface(Context context, boolean show) {
        this.context = context;
        this.showLookMore = show;
    }

    @JavascriptInterface
    public String getClientType() {
        String clientType = Build.BRAND;
        DraleRiaLog.info("PrivacyJsInterface ", "getClientType : " + clientType);
        // Lowercasing with Locale.ENGLISH keeps locale-specific case rules out of the result. An
        // empty brand gives "", and "BRAND" gives "brand".
        String lowerClientType = TextUtils.isEmpty(clientType) ? "" : clientType.toLowerCase(Locale.ENGLISH);
        return lowerClientType;
    }

    @JavascriptInterface
    public String getBackgroundMode() {
        String mode = "black";
        // The mode is "white" only in the special UI mode and "black" otherwise. The chosen value
        // is logged before it is returned.
        if (CommonUtil.isSpecialUiMode()) {
            mode = "white";
        }
        DraleRiaLog.info("PrivacyJsInterface ", "getBackgroundMode: " + mode);
        return mode;
    }
}
