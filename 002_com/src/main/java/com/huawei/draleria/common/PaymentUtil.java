/*
 * Maps payment-app package names to entries that hold a priority, flags for whether scan-to-pay
 * and show-code are offered, and the way to launch each. The public static methods look the
 * package up in that map and answer with a flag, a priority or a PaymentResult. scanPayment and
 * showPayment then ask the entry for a PaymentMethod and call it with the entry's own package
 * name. A URI method builds an intent limited to that package, starts it from the application
 * context and reports success or an exception, while the unsupported method returns
 * RESULT_PACKAGE_NOT_SUPPORT without launching anything. The registry is filled once when the
 * class initialises and is only read afterwards.
 */
package com.huawei.draleria.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * 第三方支付工具
 */
public class PaymentUtil {
    /**
     * Filled in the anonymous subclass's initializer, keyed by each app's getPackageName; an app
     * added twice with the same package would replace the earlier entry.
     */
    private static final Map<String, PaymentApp> apps = new HashMap<String, PaymentApp>(5) {
        {
            addApp(new PaymentUtil.HuaweiWalletApp());
            addApp(new PaymentUtil.AlipayApp());
            addApp(new PaymentUtil.UnionPayApp());
        }

        void addApp(PaymentApp app) {
            put(app.getPackageName(), app);
        }
    };

    /**
     * Computed once when the class first loads, so it reflects whether the AlipayApp package had a
     * launcher activity at that moment; calling getDefaultPackage again gives a fresh answer.
     */
    private static String sDefaultPackage = getDefaultPackage();

    /**
     * getPriority
     *
     * @param packageName packageName
     * @return Priority
     */
    public static int getPriority2(String packageName) {
        // A null name and an unknown package both give -1, so callers cannot tell them apart; the
        // registered priorities are 1, 3 and 4.
        if (null == packageName) {
            return -1;
        }
        PaymentApp paymentApp = apps.get(packageName);
        return paymentApp != null ? paymentApp.getPriority() : -1;
    }

    /**
     * getDefaultPackage
     *
     * @return String
     */
    public static String getDefaultPackage() {
        // The AlipayApp package wins whenever it has a launcher activity; otherwise the
        // HuaweiWalletApp package is returned without any check that it is installed.
        if (LauncherAppsCompat.getInstance(CarApplication.getInstance())
            .getLauncherActivity("com.eg.android.AlipayGphone") == null) {
            return "com.huawei.wallet";
        } else {
            return "com.eg.android.AlipayGphone";
        }
    }

    /**
     * isScanPaySupported by packagename
     *
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isScanSupported(String packageName) {
        if (null == packageName) {
            return false;
        }
        PaymentApp paymentApp = apps.get(packageName);
        // Unknown packages return false, and so does the HuaweiWalletApp entry, because it was
        // built with its scan flag set to false.
        return paymentApp != null && paymentApp.isSupportScan();
    }

    /**
     * isShowPaySupported by packagename
     *
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isShowSupported(String packageName) {
        if (null == packageName) {
            return false;
        }
        PaymentApp paymentApp = apps.get(packageName);
        return paymentApp != null && paymentApp.isSupportShow();
    }

    /**
     * scanPay by packagename
     *
     * @param packageName packageName
     * @return PaymentResult
     */
    public static PaymentResult scanPayment(String packageName) {
        // A null argument and an unregistered package map to distinct results, so callers can tell
        // a missing argument from an unknown app.
        if (null == packageName) {
            return PaymentResult.RESULT_PACKAGE_INVALID;
        }
        PaymentApp paymentApp = apps.get(packageName);
        if (null == paymentApp) {
            return PaymentResult.RESULT_PACKAGE_NOT_FOUND;
        }
        // The result depends on the entry's scan method; for the HuaweiWalletApp entry it is
        // RESULT_PACKAGE_NOT_SUPPORT and no activity is started.
        return paymentApp.scan();
    }

    /**
     * showPay by packagename
     *
     * @param packageName packageName
     * @return PaymentResult
     */
    public static PaymentResult showPayment(String packageName) {
        if (null == packageName) {
            return PaymentResult.RESULT_PACKAGE_INVALID;
        }
        PaymentApp paymentApp = apps.get(packageName);
        if (null == paymentApp) {
            return PaymentResult.RESULT_PACKAGE_NOT_FOUND;
        }
        return paymentApp.show();
    }

    /**
     * isSupported by packagename
     *
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isSupported(String packageName) {
        if (null == packageName) {
            return false;
        }
        // Only membership in the registry is checked; whether the package is installed is not.
        return apps.containsKey(packageName);
    }

    /**
     * getPackageNames
     *
     * @return List<String>
     */
    public static List<String> getPackageNames() {
        // Returns a new list on each call, so callers may change it; the order follows the
        // HashMap, not priority.
        return new ArrayList<>(apps.keySet());
    }

    /**
     * 支付动作枚举
     *
     */
    public enum PaymentResult {
        /**
         * result success
         */
        RESULT_SUCCESS,
        /**
         * result invalid
         */
        RESULT_PACKAGE_INVALID,
        /**
         * result not found
         */
        RESULT_PACKAGE_NOT_FOUND,
        /**
         * result not support
         */
        RESULT_PACKAGE_NOT_SUPPORT,
        /**
         * result exception
         */
        RESULT_EXCEPTION
    }

    /**
     * Uses the two-argument constructor, which turns on both the scan and show flags.
     */
    private static class UnionPayApp extends PaymentUtil.PaymentApp {
        UnionPayApp() {
            super("com.unionpay", 4);
        }

        @NonNull
        PaymentUtil.PaymentMethod getScanMethod() {
            return new PaymentUtil.UriPaymentMethod("upwallet://native/scanCode");
        }

        @NonNull
        PaymentUtil.PaymentMethod getShowMethod() {
            return new PaymentUtil.UriPaymentMethod("upwallet://native/codepay");
        }
    }

    private static class AlipayApp extends PaymentUtil.PaymentApp {
        AlipayApp() {
            super("com.eg.android.AlipayGphone", 1);
        }

        @NonNull
        PaymentUtil.PaymentMethod getScanMethod() {
            return new PaymentUtil.UriPaymentMethod("alipays://platformapi/startapp?appId=10000007&chInfo=PARTNER_ID_PLACEHOLDER&sceneCode=KF_CHANGSHANG&shareUserId=SHARE_USER_ID_PLACEHOLDER&partnerId=PARTNER_ID_PLACEHOLDER&pikshemo=YES");
        }

        @NonNull
        PaymentUtil.PaymentMethod getShowMethod() {
            return new PaymentUtil.UriPaymentMethod("alipays://platformapi/startapp?appId=20000056&chInfo=PARTNER_ID_PLACEHOLDER&sceneCode=KF_CHANGSHANG&shareUserId=SHARE_USER_ID_PLACEHOLDER&partnerId=PARTNER_ID_PLACEHOLDER&pikshemo=YES");
        }
    }

    private static class HuaweiWalletApp extends PaymentUtil.PaymentApp {
        HuaweiWalletApp() {
            // Scan is flagged off here, and getScanMethod agrees by returning the unsupported
            // method, so isScanSupported and scanPayment both refuse scanning for this package.
            super("com.huawei.wallet", 3, false, true);
        }

        @NonNull
        PaymentUtil.PaymentMethod getScanMethod() {
            return new PaymentUtil.UnsupportedPaymentMethod();
        }

        @NonNull
        PaymentUtil.PaymentMethod getShowMethod() {
            return new PaymentUtil.UriPaymentMethod("wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.intent.action.PAYMENTCODE&type=0");
        }
    }

    /**
     * Holds the fixed capabilities of one payment app; subclasses choose only which PaymentMethod
     * backs scan and show.
     */
    private abstract static class PaymentApp {
        private String mPackageName;
        private int mPriority;
        private boolean mIsSupportScan;
        private boolean mIsSupportShow;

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
            return this.mPackageName;
        }

        public int getPriority() {
            return this.mPriority;
        }

        boolean isSupportScan() {
            return this.mIsSupportScan;
        }

        boolean isSupportShow() {
            return this.mIsSupportShow;
        }

        PaymentResult scan() {
            // A fresh PaymentMethod is built on each call and invoked with this entry's package
            // name, which confines the launch intent to that app.
            return this.getScanMethod().call(this.mPackageName);
        }

        PaymentResult show() {
            return this.getShowMethod().call(this.mPackageName);
        }

        abstract PaymentMethod getScanMethod();

        abstract PaymentMethod getShowMethod();
    }

    private interface PaymentMethod {
        PaymentResult call(String packageName);
    }

    private static class UriPaymentMethod implements PaymentMethod {
        private String uri;

        UriPaymentMethod(String uri) {
            this.uri = uri;
        }

        public PaymentResult call(String packageName) {
            Intent intent = new Intent();
            // Setting the package makes the intent explicit, so no other app that handles the same
            // URI scheme can be chosen.
            intent.setPackage(packageName);
            intent.setData(Uri.parse(this.uri));
            // Starting from the application context rather than an activity needs the new-task
            // flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentExEx.addHwFlags(intent, 16);

            try {
                CarApplication.getInstance().startActivity(intent);
                return PaymentResult.RESULT_SUCCESS;
            } catch (ActivityNotFoundException | SecurityException e) {
                return PaymentResult.RESULT_EXCEPTION;
            }
        }
    }

    private static class UnsupportedPaymentMethod implements PaymentMethod {
        public PaymentResult call(String packageName) {
            return PaymentResult.RESULT_PACKAGE_NOT_SUPPORT;
        }
    }
}
