/*
 * Maps payment app package names to the ways of opening each app's scan-code and show-code
 * screens, and reports the outcome as a PaymentResult. A lazily built static table holds one entry
 * per supported package. Its contents, and the cached default package, depend on whether
 * split-screen is supported, and hasSupportStateChanged clears both caches when that state flips
 * between calls. Each entry pairs a package name, a priority and two support flags with factories
 * for launch methods. Scan and show look up the entry, build a method and launch an Intent through
 * MobileAppUtils, where a return of 0 counts as success.
 */
package com.huawei.draleria.common.util.pay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;

import app.util3.DraleRiaLog;
import mobile.app.MobileAppUtils;
import splitscreen.AutoSplitScreenModeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The util for payment.
 *
 */
public class PaymentUtil {
    private static final String TAG = "PaymentUtil ";
    private static Map<String, PaymentApp> sPaymentApps;
    private static String sDefaultPackage;
    /**
     * Read once at class load; a later call that sees a different split-screen state counts as a
     * change.
     */
    private static boolean sLastSupportState = AutoSplitScreenModeManager.getInstance().isSupportSplit();

    /**
     * Result of calling payment apps.
     */
    public enum PaymentResult {
        /**
     * Payment call success.
     */
        RESULT_SUCCESS,
        /**
     * Payment package invalid.
     */
        RESULT_PACKAGE_INVALID,
        /**
     * Payment call package not found.
     */
        RESULT_PACKAGE_NOT_FOUND,
        /**
     * Payment call package not supported.
     */
        RESULT_PACKAGE_NOT_SUPPORT,
        /**
     * Payment call exception.
     */
        RESULT_EXCEPTION
    }

    /**
     * Get scan-code priority by package name.
     *
     * @param packageName The payment app package name
     * @return Priority in int
     */
    public static int getPriority(String packageName) {
        // A null package and an unknown package both give -1.
        if (packageName == null) {
            return -1;
        }
        final PaymentApp paymentApp = getPaymentApps().get(packageName);
        return paymentApp != null ? paymentApp.getPriority() : -1;
    }

    /**
     * Get default payment app package name.
     *
     * @return Payment app package name
     */
    public static String getDefaultPackage() {
        if ( TextUtils.isEmpty(sDefaultPackage) || hasSupportStateChanged() ) {
            // With split-screen support the answer is fixed, and no launcher lookup is made.
            if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
                sDefaultPackage = "com.eg.android.AlipayGphone";
                return sDefaultPackage;
            }
            // Otherwise that same package is chosen only if the launcher finds an activity for it,
            // and the fallback package is used if not. The result is cached until the state flips.
            sDefaultPackage = LauncherAppsCompat.getInstance(CarApplication.getInstance()).
                getLauncherActivity("com.eg.android.AlipayGphone") == null
                ? "com.huawei.wallet" : "com.eg.android.AlipayGphone";
        }
        return sDefaultPackage;
    }

    /**
     * Whether any payment app installed.
     *
     * @return boolean the checking result
     */
    public static boolean isAnyPaymentAppInstalled() {
        // Checks each table key and returns on the first installed one; an empty table gives
        // false.
        for (String packageName : getPaymentPackages()) {
            if (MobileAppUtils.checkAppExist(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the payment app supports scan.
     *
     * @param packageName The payment app package name
     * @return boolean
     */
    public static boolean isSupportScan(String packageName) {
        if (packageName == null) {
            return false;
        }
        final PaymentApp paymentApp = getPaymentApps().get(packageName);
        return paymentApp != null && paymentApp.isSupportScan();
    }

    /**
     * Whether the payment app supports show-code.
     *
     * @param packageName The payment app package name
     * @return boolean
     */
    public static boolean isSupportShow(String packageName) {
        if (packageName == null) {
            return false;
        }
        final PaymentApp paymentApp = getPaymentApps().get(packageName);
        return paymentApp != null && paymentApp.isSupportShow();
    }

    /**
     * Call payment app to scan-code.
     *
     * @param packageName The payment app package name
     * @return The result {@link PaymentResult} of calling payment app
     */
    public static PaymentResult scan(String packageName) {
    // Null gives RESULT_PACKAGE_INVALID and an unknown package gives RESULT_PACKAGE_NOT_FOUND. A
    // known package returns its method's own result, for example RESULT_PACKAGE_NOT_SUPPORT from
    // the entry that has no scan method.
    if (packageName == null) {
        return PaymentResult.RESULT_PACKAGE_INVALID;
    }
    final PaymentApp paymentApp = getPaymentApps().get(packageName);
    if (paymentApp == null) {
        return PaymentResult.RESULT_PACKAGE_NOT_FOUND;
    }
    return paymentApp.scan();
    }

    /**
     * Call payment app to show-code.
     *
     * @param packageName The payment app package name
     * @return The result {@link PaymentResult} of calling payment app
     */
    public static PaymentResult show(String packageName) {
    if (packageName == null) {
        return PaymentResult.RESULT_PACKAGE_INVALID;
    }
    final PaymentApp paymentApp = getPaymentApps().get(packageName);
    if (paymentApp == null) {
        return PaymentResult.RESULT_PACKAGE_NOT_FOUND;
    }
    return paymentApp.show();
  }
    /**
     * Whether the package is supported by Car.
     *
     * @param packageName The payment app package name
     * @return boolean
     */
    public static boolean isSupported(String packageName) {
        // Tests membership in the current table, so the answer can change after a split-screen
        // state flip.
        return packageName != null && getPaymentApps().containsKey(packageName);
    }

    /**
     * Get payment apps package names.
     *
     * @return List of package names
     */
    public static List<String> getPaymentPackages() {
        // Returns a new list on each call, so callers can modify it without touching the table.
        // Its order follows HashMap iteration, not priority.
        return new ArrayList<>(getPaymentApps().keySet());
    }

    private static Map<String, PaymentApp> getPaymentApps() {
        // Each rebuild holds three entries. Without split support it has the priority-3 entry;
        // with split support it has the priority-2 entry instead. The priority-1 and priority-4
        // entries are always present, so split support gives packages with priorities 2, 1 and 4.
        if (sPaymentApps == null || hasSupportStateChanged()) {
            sPaymentApps = new HashMap<String, PaymentApp>(5) {
                {
                    if (!AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
                        addApp(new WalletApp());
                    } else {
                        addApp(new WeChatApp());
                    }
                    addApp(new AlipayApp());
                    addApp(new UnionPayApp());
                }

                // Keyed by package name, so a second app with the same package would replace the
                // first.
                void addApp(PaymentApp app) {
                    put(app.getPackageName(), app);
                }
            };
        }
        return sPaymentApps;
    }

    private static boolean hasSupportStateChanged() {
        // The stored state is updated on every call, so a flip is reported only to the first
        // caller that sees it. Clearing both caches makes the other getter rebuild as well.
        boolean isSupportStateChanged = (sLastSupportState != AutoSplitScreenModeManager.getInstance().isSupportSplit());
        sLastSupportState = AutoSplitScreenModeManager.getInstance().isSupportSplit();
        if (isSupportStateChanged) {
            // Both caches depend on the state, so drop both when it changes
            sPaymentApps = null;
            sDefaultPackage = null;
        }
        return isSupportStateChanged;
    }

    /**
     * Launch method that sends a custom action carrying one extra, either a string or a boolean.
     */
    private static class WeChatMethod implements PaymentMethod {
        private String action;

        private String extraName;

        private String extraValue;

        private boolean extraFlag;

        WeChatMethod(String action, String extraName) {
            this.action = action;
            this.extraName = extraName;
        }

        @Override
        public PaymentResult call(String packageName) {
            DraleRiaLog.debug(TAG, "WeiXinMethod call");
            Intent intent = new Intent();
            intent.setAction(action);
            // A non-empty string value wins; otherwise the boolean flag is sent, which is false
            // unless set. Scan sets only the flag, giving a boolean true, while show sets the
            // value, giving a string extra.
            if (TextUtils.isEmpty(extraValue)) {
                intent.putExtra(extraName, extraFlag);
            } else {
                intent.putExtra(extraName, extraValue);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return launchIntent(packageName, intent);
        }

        public void setExtraValue(String extraValue) {
            this.extraValue = extraValue;
        }

        public void setExtraFlag(boolean extraFlag) {
            this.extraFlag = extraFlag;
        }
    }

    private static class DeepLinkMethod implements PaymentMethod {
        private String uri;

        DeepLinkMethod(String uri) {
            this.uri = uri;
        }

        @Override
        public PaymentResult call(String packageName) {
            DraleRiaLog.debug(TAG, "DeepLinkMethod call");
            // Opens the app through a VIEW intent carrying the URI; the package name travels
            // separately to launchIntent.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            IntentExEx.addHwFlags(intent, 16);
            return launchIntent(packageName, intent);
        }
    }

    private interface PaymentMethod {
        PaymentResult call(String packageName);
    }

    /**
     * Returned for an operation an entry cannot perform, so nothing is launched.
     */
    private static class UnsupportedMethod implements PaymentMethod {
        @Override
        public PaymentResult call(String packageName) {
            return PaymentResult.RESULT_PACKAGE_NOT_SUPPORT;
        }
    }

    /**
     * The support flags and the method factories are separate, so each subclass keeps them
     * consistent. For example, the priority-3 entry sets scan to false and returns the unsupported
     * method.
     */
    private abstract static class PaymentApp {
        private int mPriority;

        private String mPackageName;

        private boolean mIsSupportScan;

        private boolean mIsSupportShow;

        /**
         * Defaults to supporting both scan and show.
         */
        PaymentApp(@NonNull String packageName, int priority) {
            this(packageName, priority, true, true);
        }

        PaymentApp(@NonNull String packageName, int priority, boolean isSupportScan, boolean isSupportShow) {
            this.mPriority = priority;
            this.mPackageName = packageName;
            this.mIsSupportScan = isSupportScan;
            this.mIsSupportShow = isSupportShow;
        }

        @NonNull
        public String getPackageName() {
            return mPackageName;
        }

        boolean isSupportScan() {
            return mIsSupportScan;
        }

        boolean isSupportShow() {
            return mIsSupportShow;
        }

        public int getPriority() {
            return mPriority;
        }

        /**
         * The subclass factory builds a new method object on each call.
         */
        PaymentResult scan() {
            return getScanMethod().call(mPackageName);
        }

        abstract PaymentMethod getScanMethod();

        PaymentResult show() {
            return getShowMethod().call(mPackageName);
        }

        abstract PaymentMethod getShowMethod();
    }

    private static class WeChatApp extends PaymentApp {
        /**
         * Priority 2 and supports both operations; it is in the table only when split-screen is
         * supported.
         */
        WeChatApp() {
            super("com.tencent.mm", 2);
        }

        @NonNull
        @Override
        PaymentMethod getScanMethod() {
            WeChatMethod method = new WeChatMethod("com.tencent.mm.action.BIZSHORTCUT", "LauncherUI.From.Scaner.Shortcut");
            method.setExtraFlag(true);
            return method;
        }

        @NonNull
        @Override
        PaymentMethod getShowMethod() {
            WeChatMethod method = new WeChatMethod("com.tencent.mm.action.BIZSHORTCUT", "LauncherUI.Shortcut.LaunchType");
            method.setExtraValue("launch_type_offline_wallet");
            return method;
        }
    }

    private static class AlipayApp extends PaymentApp {
        /**
         * Priority 1, always in the table; both operations open deep links.
         */
        AlipayApp() {
            super("com.eg.android.AlipayGphone", 1);
        }

        @NonNull
        @Override
        PaymentMethod getScanMethod() {
            return new DeepLinkMethod("alipays://platformapi/startapp?appId=10000007&chInfo=YOUR_PARTNER_ID"
                + "&sceneCode=KF_CHANGSHANG&shareUserId=YOUR_SHARE_USER_ID&partnerId=YOUR_PARTNER_ID"
                + "&pikshemo=YES");
        }

        @NonNull
        @Override
        PaymentMethod getShowMethod() {
            return new DeepLinkMethod("alipays://platformapi/startapp?appId=20000056&chInfo=YOUR_PARTNER_ID"
                + "&sceneCode=KF_CHANGSHANG&shareUserId=YOUR_SHARE_USER_ID&partnerId=YOUR_PARTNER_ID"
                + "&pikshemo=YES");
        }
    }

    private static class WalletApp extends PaymentApp {
        /**
         * Priority 3 and show-only; it is in the table only without split-screen support.
         */
        WalletApp() {
            super("com.huawei.wallet", 3, false, true);
        }

        @NonNull
        @Override
        PaymentMethod getScanMethod() {
            return new UnsupportedMethod();
        }

        @NonNull
        @Override
        PaymentMethod getShowMethod() {
            return new DeepLinkMethod(
                "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.intent.action.PAYMENTCODE&type=0");
        }
    }

    private static class UnionPayApp extends PaymentApp {
        /**
         * Priority 4, always in the table; both operations use deep links.
         */
        UnionPayApp() {
            super("com.unionpay", 4);
        }

        @NonNull
        @Override
        PaymentMethod getScanMethod() {
            return new DeepLinkMethod("upwallet://native/scanCode");
        }

        @NonNull
        @Override
        PaymentMethod getShowMethod() {
            return new DeepLinkMethod("upwallet://native/codepay");
        }
    }

    static PaymentResult launchIntent(String packageName, Intent intent) {
        return sendIntent(packageName, intent);
    }
    private static PaymentResult sendIntent(String packageName, Intent intent) {
        // Any non-zero return from the launcher is reported as RESULT_EXCEPTION.
        return MobileAppUtils.startThirdAppIntent(packageName, intent) == 0
            ? PaymentResult.RESULT_SUCCESS : PaymentResult.RESULT_EXCEPTION;
    }



}
