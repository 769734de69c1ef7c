/*
 * Drives the phone payment card, linking its views to a payment controller. The constructor asks
 * IBaseController.create for a controller, and it arrives through onControllerInit. initPresenter
 * then initialises it, registers this presenter as its client listener, refreshes the app list and
 * reads the selected package. Clicks send the controller a scan, show or launch request and report
 * the action against the selected package. The app list holds installed payment apps other than
 * the selected one. View and arrow updates are posted to the main thread for the base class's
 * ViewChangeListeners and this class's IPaymentChangeListeners.
 */
package card.payment;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.payment.IPaymentClientChangeListener;
import com.huawei.draleria.client.control.payment.IPaymentController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.common.util.pay.PaymentUtil;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;
import com.huawei.draleria.mobile.split.cardview.applist.AppMenuWindowManager;
import com.huawei.hicar.mobile.split.cardview.BaseCardPresenter;
import com.huawei.draleria.mobile.split.cardview.pay.IPaymentChangeListener;
import com.huawei.draleria.mobile.split.cardview.pay.IPaymentPresenter;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mobile.app.MobileAppUtils;
import com.huawei.hicar.common.CommonUtil;

/**
 * manage the ui View \ data Client of the payment card on the phone
 *
 */
public class PaymentPhoneCardPresenter extends BaseCardPresenter implements IPaymentClientChangeListener,
        IPaymentPresenter {
    private static final String TAG = "PaymentPhoneCardPresenter ";

    /**
     * Null until onControllerInit delivers a payment controller, so the public methods check it
     * and return early.
     */
    private IPaymentController paymentController;

    /**
     * Set by initPresenter and updateSelectedPackage; getAppList and onAppsChanged compare against
     * it.
     */
    private String selectedPackage;

    /**
     * use for communication between card and sub card of card
     */
    private List<IPaymentChangeListener> changeListeners;

    public PaymentPhoneCardPresenter() {
        cardType = 1;
        IBaseController.create(this, ConstantUtils.CardType.PAYMENT);
    }

    @Override
    public void clickEvent(String operation) {
        DraleRiaLog.info(TAG, "clickEvent: " + operation);
        if (paymentController == null) {
            DraleRiaLog.warn(TAG, "controller is null");
            return;
        }
        // Each known operation reports its action with the selected package before acting; an
        // unknown string does nothing.
        switch (operation) {
            case "scan":
                CardOperationReporterHelper.reportCardAction(1,
                        selectedPackage, 5);
                paymentController.scanPaymentCode();
                break;
            case "show":
                CardOperationReporterHelper.reportCardAction(1,
                        selectedPackage, 6);
                paymentController.showPaymentCode();
                break;
            case "mobile payment card detail layout":
                CardOperationReporterHelper.reportCardAction(1,
                        selectedPackage, 4);
                MobileAppUtils.launchPackage(selectedPackage);
                break;
            default:
                break;
        }
    }

    @Override
    public void clickMobileApp(View view) {
        if (view == null || paymentController == null) {
            DraleRiaLog.warn(TAG, "clickMobileApp::view or controller is null");
            return;
        }

        DraleRiaLog.info(TAG, "clickMobileApp");
        // The popup is anchored at the right edge of the clicked view; if no rect is found nothing
        // is shown, but the click is still reported.
        CommonWrapperUtil.getViewRect(view).ifPresent(
            (rectF) -> showAppListAt(rectF.right));

        CardOperationReporterHelper.reportCardAction(1,
                selectedPackage, 7);
    }

    @Override
    public void destoryPresenter() {
        DraleRiaLog.info(TAG, "destoryPresenter");

        if (paymentController == null) {
            DraleRiaLog.warn(TAG, "PaymentController null");
            return;
        }

        // The controller is destroyed first and its client listener unregistered afterwards.
        paymentController.destroy();
        paymentController.unregisterClientListener();
    }

    @Override
    public void destroy(ViewChangeListener listener, IPaymentChangeListener changeListener) {
        DraleRiaLog.info(TAG, "destroy");

        // The view listener goes to the base class, and the change listener is then removed from
        // this presenter's own list.
        super.destroy(listener);

        removeChangeListener(changeListener);
    }

    @Override
    public Optional<List<SpinnerAdapterData>> getAppList() {
        List<SpinnerAdapterData> adapterDataList = new ArrayList<>();
        // Each payment package passes three filters: it is not the selected one, it is installed,
        // and it has a launcher activity. With three packages, one selected and one not installed,
        // at most one entry is returned.
        for (String packageName : PaymentUtil.getPaymentPackages()) {
            // 不是当前选中的App
            if (selectedPackage.equals(packageName)) {
                continue;
            }
            // 没有安装的不返回
            if (!MobileAppUtils.checkAppExist(packageName)) {
                continue;
            }

            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
            ResolveInfo resolveInfo = launcherApps.getLauncherActivity(packageName);
            if (resolveInfo == null) {
                DraleRiaLog.warn(TAG, "getAppList::resolveInfo == null");
                continue;
            }

            String text = launcherApps.getActivityLabel(resolveInfo);
            Drawable icon = launcherApps.getActivityIcon(resolveInfo);
            adapterDataList.add(new SpinnerAdapterData(packageName, text, icon));
        }

        DraleRiaLog.info(TAG, "getAppList::adapterDataList size: " + adapterDataList.size());
        // The list is never null, so the Optional is always present, though the list may be empty.
        return Optional.ofNullable(adapterDataList);
    }

    @Override
    public void init(ViewChangeListener listener, IPaymentChangeListener changeListener) {
        DraleRiaLog.info(TAG, "init");
        super.init(listener);

        addChangeListener(changeListener);
    }

    @Override
    public void initPresenter() {
        if (paymentController == null) {
            DraleRiaLog.warn(TAG, "initPresenter::PaymentController is null");
            return;
        }

        DraleRiaLog.info(TAG, "initPresenter");
        // The selected package is read only after initial, registration and refresh have run on
        // the controller.
        paymentController.initial();
        paymentController.registerClientListener(this);
        paymentController.refreshAppListData();

        selectedPackage = paymentController.getSelectedPaymentApp();
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType eventType, String packageName) {
        DraleRiaLog.info(TAG, "onAppsChanged");

        // A change to another package only refreshes the arrow and the list. A change to the
        // selected package does nothing while it is still installed; once it is gone, the card
        // switches to the primary payment app.
        if (!packageName.equals(selectedPackage)) {
            updateArrow();
            refreshAppList();
            return;
        }

        if (MobileAppUtils.checkAppExist(selectedPackage)) {
            return;
        }

        if (paymentController != null) {
            String primaryApp = paymentController.getPrimaryPaymentApp();
            updateCard(primaryApp);
        }
        refreshAppList();
    }

    @Override
    public void onControllerInit(IBaseController baseController) {
        // Any other controller type is ignored, and paymentController stays as it was.
        if (!(baseController instanceof IPaymentController)) {
            DraleRiaLog.warn(TAG, "onControllerInit::Not IContactsController");
            return;
        }

        this.paymentController = (IPaymentController) baseController;
    }

    public void updateSelectedPackage(String selectedPackage) {
        DraleRiaLog.info(TAG, "updateContentView " + this.selectedPackage + " to " + selectedPackage);
        // A package that is not installed leaves the selection, the controller and the views
        // unchanged.
        if (!MobileAppUtils.checkAppExist(selectedPackage)) {
            DraleRiaLog.warn(TAG, "packageName is not exist");
            return;
        }

        if (paymentController == null) {
            DraleRiaLog.warn(TAG, "controller is null");
            return;
        }

        // The field is updated and the controller told before the view refresh is posted, so
        // listeners see the new selection.
        this.selectedPackage = selectedPackage;
        paymentController.updateSelectedPaymentApp(selectedPackage);
        postViewChanged();
    }

    private void addChangeListener(IPaymentChangeListener changeListener) {
        // The list is created lazily, and a listener that is already present is not added again.
        if (changeListeners == null) {
            changeListeners = new ArrayList<IPaymentChangeListener>();
        }

        if (!changeListeners.contains(changeListener)) {
            changeListeners.add(changeListener);
        }
    }

    private void showAppListAt(float itemX) {
        getAppList().ifPresent(
            (appList) -> showAppListPopup(itemX, appList));
    }

    private void notifyArrowListeners() {
        if (CommonUtil.isCollectionEmpty(changeListeners)) {
            return;
        }

        for (IPaymentChangeListener listener : changeListeners) {
            listener.updateAppArrow();
        }
    }

    private void notifyViewChanged() {
        // listeners belongs to the base class and is filled through super.init.
        if (CommonUtil.isCollectionEmpty(listeners)) {
            return;
        }

        for (ViewChangeListener listener : listeners) {
            listener.updateView();
        }
    }

    /**
     * refresh list
     */
    private void refreshAppList() {
        getAppList().ifPresent((appList) -> updateAppListView(appList));
    }

    /**
     * update app list.
     *
     * @param appList App list.
     */
    private static void updateAppListView(List<SpinnerAdapterData> appList) {
        AppMenuWindowManager.updateAppList(appList, 1);
    }

    /**
     * 从change集合中移除制定的change
     *
     * @param changeListener 移除的change
     */
    private void removeChangeListener(IPaymentChangeListener changeListener) {
        if (changeListeners == null) {
            DraleRiaLog.warn(TAG, "removeChangeListener::ViewChangeList null");
            return;
        }

        if (changeListeners.contains(changeListener)) {
            changeListeners.remove(changeListener);
            // An emptied list is set back to null; addChangeListener creates a new one when
            // needed.
            if (changeListeners.size() == 0) {
                changeListeners = null;
            }
        }
    }

    private void postViewChanged() {
        TaskExecutor.runOnMainThread(() -> notifyViewChanged());
    }

    @Override
    public String getPackageName() {
        return selectedPackage;
    }

    @Override
    public void updateArrow() {
        TaskExecutor.runOnMainThread(() -> notifyArrowListeners());
    }

    @Override
    public void updateCard(String packageName) {
        updateSelectedPackage(packageName);
    }

    private static void showAppListPopup(float itemX,
            List<SpinnerAdapterData> appList) {
        // An empty app list shows no popup.
        if (CommonUtil.isCollectionEmpty(appList)) {
            DraleRiaLog.warn(TAG, "not media list");
            return;
        }
        AppMenuWindowManager.getInstance().show(appList, itemX, 1);
    }
}
