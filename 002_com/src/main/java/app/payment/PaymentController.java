package app.payment;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.payment.IPaymentClientChangeListener;
import com.huawei.draleria.client.control.payment.IPaymentController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.common.util.pay.PaymentUtil;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import client.control.CardController;

import mobile.app.MobileAppUtils;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 * 付款码控制器
 */
public class PaymentController extends CardController implements IPaymentController {
    private static final String TAG = "c4.d";

    private Context context = CarApplication.getAppContext();

    /**
     * Spinner entries in display order; addPaymentApp keeps supported apps sorted by priority. 10
     * is only the initial capacity.
     */
    private List<SpinnerAdapterData> paymentApps = new ArrayList<>(10);

    private LauncherAppsCompat launcherApps;

    private IPaymentClientChangeListener clientChangeListener;

    private String selectedPaymentApp;

    private AppsChangedCallback appsChangedCallback;

    private DraleRiaSettings preferenceStore;

    /**
     * Keeps the list in step with installs, removals and updates once registered by initial().
     */
    private class AppsChangedCallback implements LauncherAppsCompat.OnAppsChangedCallbackCompat {
        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            addPaymentApp(packageName);
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            removePaymentApp(packageName);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            updatePaymentApp(packageName);
        }
    }

    public PaymentController(IBaseControllerInitListener iPageControllerChangeListener,
            ConstantUtils.CardType cardType) {
        super(iPageControllerChangeListener, cardType);
        launcherApps = LauncherAppsCompat.getInstance(context);
        // Starting value, used only as the fallback when no preference is stored.
        selectedPaymentApp = PaymentUtil.getDefaultPackage();
        appsChangedCallback = new AppsChangedCallback();
        preferenceStore = DraleRiaSettings.getInstance();
        // The "more app" entry goes in first, if its icon loads, so later inserts are ordered
        // relative to it.
        addMoreAppEntry();
        PaymentUtil.getPaymentPackages().forEach(this::addPaymentApp);
        selectedPaymentApp = preferenceStore.getString("LastUsedPaymentApp",
                selectedPaymentApp);
        // A saved app that is uninstalled or no longer a payment package is replaced by the first
        // list entry, possibly the "more app" entry, or "" if the list is empty.
        if (!MobileAppUtils.checkAppExist(selectedPaymentApp)
                || !PaymentUtil.getPaymentPackages().contains(selectedPaymentApp)) {
            selectedPaymentApp = getDefaultPaymentApp();
        }
    }

    private void addMoreAppEntry() {
        Drawable drawable = CarApplication.getNightModeContext().getDrawable(R.drawable.icon_payment_code_more_app);
        if (drawable != null) {
            paymentApps.add(new SpinnerAdapterData("com.mobile.more.app",
                    CarApplication.getAppContext().getString(R.string.more_app_str), drawable));
        }
    }

    private void updatePaymentApp(String packageName) {
        if (!PaymentUtil.isSupported(packageName)) {
            return;
        }
        // MIN_VALUE marks "not found"; an untracked package is ignored here, not added.
        int index = Integer.MIN_VALUE;
        for (int i = 0; i < paymentApps.size(); i++) {
            if (paymentApps.get(i).getKey().equals(packageName)) {
                index = i;
                break;
            }
        }
        if (index < 0 || index >= paymentApps.size()) {
            return;
        }
        ResolveInfo resolveInfo = launcherApps.getLauncherActivity(packageName);
        if (resolveInfo == null) {
            return;
        }
        String label = launcherApps.getActivityLabel(resolveInfo);
        Drawable icon = launcherApps.getActivityIcon(resolveInfo);
        SpinnerAdapterData adapterData = new SpinnerAdapterData(packageName, label, icon);
        // Replacing at the same index keeps the list order.
        paymentApps.remove(index);
        paymentApps.add(index, adapterData);
        notifyAppsChanged(IAppsChangedController.ChangeEventType.CHANGE, packageName);
    }

    private String getDefaultPaymentApp() {
        // An empty list or a null first entry yields "".
        if (!CommonUtil.isCollectionEmpty(paymentApps)) {
            SpinnerAdapterData appData = paymentApps.get(0);
            if (appData != null) {
                return appData.getKey();
            }
        }
        return "";
    }

    /**
     * loginModel is 1 for scan and 2 for show; only a successful show adjusts the floating ball.
     * Only exception and unsupported results show a toast.
     */
    private void handlePaymentResult(PaymentUtil.PaymentResult result, int loginModel) {
        switch (result) {
            case RESULT_SUCCESS:
                DraleRiaLog.info(TAG, "call payment method success");
                if (loginModel == 2) {
                    FloatingBoxManager.getInstance().setAdjustLocation(true,
                            FloatingBoxManager.FloatingBallAdjustFlag.FLAG_PAYMENT);
                }
                break;

            case RESULT_EXCEPTION:
                DraleRiaLog.info(TAG, "call payment method failed: method exception");
                showToast(R.string.payment_call_not_installed);
                break;

            case RESULT_PACKAGE_NOT_SUPPORT:
                DraleRiaLog.info(TAG, "call payment method failed: packageName not support");
                showToast(R.string.payment_no_not_support);
                break;

            case RESULT_PACKAGE_INVALID:
                DraleRiaLog.info(TAG, "call payment method failed: packageName is null");
                break;

            case RESULT_PACKAGE_NOT_FOUND:
                DraleRiaLog.info(TAG, "call payment method failed: packageName not found");
                break;

            default:
                DraleRiaLog.info(TAG, "call payment method failed: unknown error");
                break;
        }
    }

    /**
     * 按优先级插入支付应用，不支持或无启动入口则不添加
     */
    private void addPaymentApp(String packageName) {
        // A negative priority rejects the package.
        int newPriority = PaymentUtil.getPriority(packageName);
        if (newPriority < 0) {
            return;
        }
        ResolveInfo resolveInfo = launcherApps.getLauncherActivity(packageName);
        if (resolveInfo == null) {
            return;
        }
        String label = launcherApps.getActivityLabel(resolveInfo);
        Drawable icon = launcherApps.getActivityIcon(resolveInfo);
        // Inserts before the first entry with negative priority or a larger value, so smaller
        // values come first and ties keep arrival order. E.g. [1, 3] plus 2 gives [1, 2, 3]. No
        // duplicate check is made.
        for (int i = 0; i < paymentApps.size(); i++) {
            int priority = PaymentUtil.getPriority(paymentApps.get(i).getKey());
            if (priority < 0 || newPriority < priority) {
                paymentApps.add(i, new SpinnerAdapterData(packageName, label, icon));
                notifyAppsChanged(IAppsChangedController.ChangeEventType.ADD, packageName);
                return;
            }
        }
        paymentApps.add(new SpinnerAdapterData(packageName, label, icon));
        notifyAppsChanged(IAppsChangedController.ChangeEventType.ADD, packageName);
    }

    private void notifyAppsChanged(IAppsChangedController.ChangeEventType eventType, String packageName) {
        // Changes before registration or after unregister go unreported.
        if (clientChangeListener != null) {
            clientChangeListener.onAppsChanged(eventType, packageName);
        }
    }

    private void removePaymentApp(String packageName) {
        if (!PaymentUtil.isSupported(packageName)) {
            return;
        }
        DraleRiaLog.info(TAG, "payment app uninstalled");
        // Only the first matching entry is removed; REMOVE is sent even when none matched.
        for (int i = 0; i < paymentApps.size(); i++) {
            if (paymentApps.get(i).getKey().equals(packageName)) {
                paymentApps.remove(i);
                break;
            }
        }
        notifyAppsChanged(IAppsChangedController.ChangeEventType.REMOVE, packageName);
    }

    private void showToast(int resId) {
        String hint = context.getResources().getString(resId);
        Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
    }

    private void refreshPaymentApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // A listed package without a launcher activity is dropped; an unlisted one goes through
        // addPaymentApp, which has its own checks.
        for (SpinnerAdapterData spinnerAdapterData : paymentApps) {
            if (packageName.equals(spinnerAdapterData.getKey())) {
                if (launcherApps.getLauncherActivity(packageName) == null) {
                    removePaymentApp(packageName);
                }
                return;
            }
        }
        addPaymentApp(packageName);
    }

    @Override
    public void refreshAppListData() {
        // An empty selection is reset to the default package and the list is not refreshed on this
        // call.
        if (TextUtils.isEmpty(selectedPaymentApp)) {
            selectedPaymentApp = PaymentUtil.getDefaultPackage();
            return;
        }
        PaymentUtil.getPaymentPackages().forEach(this::refreshPaymentApp);
    }

    @Override
    public void registerClientListener(IPaymentClientChangeListener listener) {
        DraleRiaLog.info(TAG, "registerClientListener");
        // null is ignored, keeping any earlier listener.
        if (listener != null) {
            clientChangeListener = listener;
        }
    }

    @Override
    public void scanPaymentCode() {
        DraleRiaLog.info(TAG, "mSelectedPaymentApp: " + selectedPaymentApp);
        PaymentUtil.PaymentResult result = PaymentUtil.scan(selectedPaymentApp);
        handlePaymentResult(result, 1);
    }

    @Override
    public void showPaymentCode() {
        PaymentUtil.PaymentResult result = PaymentUtil.show(selectedPaymentApp);
        handlePaymentResult(result, 2);
    }

    @Override
    public void unregisterClientListener() {
        DraleRiaLog.info(TAG, "unregisterClientListener");
        clientChangeListener = null;
    }

    @Override
    public void updateSelectedPaymentApp(String selectPackage) {
        this.selectedPaymentApp = selectPackage;
        // Stored under the key the constructor reads back.
        preferenceStore.putString("LastUsedPaymentApp", selectPackage);
    }

    @Override
    public void destroy() {
        // Undoes the registration made in initial().
        launcherApps.removeOnAppsChangedCallback(appsChangedCallback);
    }

    @Override
    public String getPrimaryPaymentApp() {
        return getDefaultPaymentApp();
    }

    @Override
    public String getSelectedPaymentApp() {
        return selectedPaymentApp;
    }

    @Override
    public void initial() {
        launcherApps.addOnAppsChangedCallback(appsChangedCallback, null);
    }

    @Override
    public boolean isSupportScan() {
        return PaymentUtil.isSupportScan(selectedPaymentApp);
    }

    @Override
    public boolean isSupportShow() {
        return PaymentUtil.isSupportShow(selectedPaymentApp);
    }

    @Override
    public List<SpinnerAdapterData> updatePaymentAppList() {
        // Returns the live list, so callers see later changes and their own edits reach this
        // controller.
        return paymentApps;
    }
}
