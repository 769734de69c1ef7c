/*
 * Shows a car-service card body: a grid of service entries for the selected provider package and,
 * below it, a notification list. Both are filled from an ICarServiceController received in
 * onControllerInit. updateContentView stores the package, tells the controller, then rebuilds the
 * entries and the notifications, and posts their visibility and list changes to the main handler.
 * The isExistsData flag separates real entries from the placeholder grid built by
 * showDownloadView, and it decides where a click goes. Margin resets set a flag that makes
 * onLayout spread the card's spare height over the service container's margins and row spacing.
 */
package com.huawei.draleria.client.view.carservice;

import app.navigation.NavigationUtils;
import app.thread.TaskExecutor;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.carservice.ICarServiceController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.view.CardGridRecyclerView;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;
import com.huawei.draleria.client.view.adapter.CarServiceNotificationAdapter;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import mobile.app.MobileAppUtils;

import notification.data.BitmapItemData;
import notification.data.NotificationItemData;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 * Listens for notification button, clear, refresh and expand actions from
 * ServiceNotificationLayout, and for app add, remove and load events that the controller delivers
 * after registerAppChangeListener.
 */
public class CarServiceCardContentView extends FixedAspectRatioCardContentView
        implements ServiceNotificationLayout.ICarServiceListener, IAppsChangedController.IAppsListener {
    protected CardGridRecyclerView cardRecyclerView;

    /**
     * Read pairwise by index with titleResIds in showDownloadView to build placeholder entries;
     * they are not assigned in this class, and no placeholders are built while either array is
     * null.
     */
    protected int[] iconResIds;

    protected int[] titleResIds;

    /**
     * Indexed by the clicked position only while isExistsData is false; a position at or past its
     * length opens the market instead.
     */
    protected String[] detailTargets;

    private LinearLayout serviceContainer;

    private HwRecyclerView notificationRecyclerView;

    private ServiceNotificationLayout notificationLayout;

    private ICarServiceController carServiceController;

    /**
     * Current grid entries. updateServiceEntranceView replaces it with the controller's list,
     * clearServices and showDownloadView clear it in place, and its size picks one-row or
     * multi-row spacing in onLayout.
     */
    private List<BitmapItemData> serviceList = new ArrayList<>(10);

    /**
     * Last notification list returned by the controller, read later on the main thread by
     * updateNotificationList.
     */
    private List<NotificationItemData> notificationList = new ArrayList<>(10);

    /**
     * Stays empty until updateContentView accepts a non-empty name; clear and refresh actions do
     * nothing while it is empty.
     */
    private String selectedPackageName = "";

    /**
     * Its padding and background switch between the shrunk and unfolded looks.
     */
    private LinearLayout iconContainer;

    // 标识卡片内容服务是否存在
    private boolean isExistsData = true;

    public CarServiceCardContentView(@NonNull Context context) {
        super(context);
    }

    public CarServiceCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CarServiceCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pushes cached data into the views after setup. Entries are set only when the list is
     * non-empty, so an empty list leaves the grid as updateServiceEntranceView left it. The
     * controller is asked to update notifications for the selected package, and the cached
     * notificationList goes to the layout only when it has items.
     */
    private void refreshData() {
        if (serviceList != null && !serviceList.isEmpty()) {
            DraleRiaLog.info("CarServiceCardContentView ", " recycleview set data ");
            // 检查数据是否存在，默认为存在
            isExistsData = true;
            resetMargins(true);
            cardRecyclerView.setData(serviceList);
        }
        if (carServiceController != null) {
            carServiceController.updateCarServiceNotificationList(selectedPackageName);
        }
        if (notificationList != null && !notificationList.isEmpty()) {
            notificationLayout.updateNotifications(notificationList);
        }
    }

    /**
     * Routes grid clicks and notification-row clicks to the handlers below; row clicks are wired
     * only when the adapter is a CarServiceNotificationAdapter.
     */
    private void bindListeners() {
        // 添加card的点击监听器
        cardRecyclerView.setOnRecyclerViewItemClickListener(this::onServiceItemClick);
        RecyclerView.Adapter adapter = notificationRecyclerView.getAdapter();
        if (adapter instanceof CarServiceNotificationAdapter) {
            CarServiceNotificationAdapter carServiceNotificationAdapter = (CarServiceNotificationAdapter) adapter;
            carServiceNotificationAdapter.setOnItemClickListener(this::onNotificationItemClick);
        }
        notificationLayout.setCarServiceListener(this);
    }

    /**
     * Must run before any method that touches these views; the icon container is clipped to the
     * dialog corner radius.
     */
    private void initViews() {
        iconContainer = findViewById(R.id.car_service_card_content_view_icon_container);
        CommonUtil.clipViewRadius(
                iconContainer, getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_dialog));
        notificationRecyclerView = findViewById(R.id.layout_notification);
        cardRecyclerView = findViewById(R.id.recycler_card);
        notificationLayout = findViewById(R.id.more_info_notification);
        serviceContainer = findViewById(R.id.card_container);
    }

    /**
     * Order matters: views are found before listeners bind to them, and updateContentView runs
     * before refreshData so the latter pushes the lists just loaded for the selected app. With no
     * controller yet, only cached lists are shown.
     */
    private void setupViews() {
        // 初始化view，bind监听器，更改默认图标的缩放比例，使用cr中的当前应用和服务设置内容视图
        initViews();
        bindListeners();
        doShrinkAppIcon();
        if (carServiceController != null) {
            DraleRiaLog.info("CarServiceCardContentView ",
                    "current app: " + carServiceController.getSelectedCarServiceApp());
            updateContentView(carServiceController.getSelectedCarServiceApp());
        }
        refreshData();
    }

    /**
     * With real entries, the controller gets the selected package and position. With placeholder
     * entries, the card type is reported when its reporter value is non-negative, then the item
     * opens its detail target; e.g. with two targets, index 1 opens detailTargets[1] and index 2
     * opens the market. Returns false in every case.
     */
    private boolean onServiceItemClick(int index) {
        DraleRiaLog.info("CarServiceCardContentView ", " mIsExistsData value is :" + isExistsData);
        if (isExistsData) {
            if (carServiceController != null) {
                setCardClickOperationBdReporter();
                carServiceController.onClickService(selectedPackageName, index);
            }
        } else {
            setCardClickOperationBdReporter(selectedPackageName);
            if (null != mCardView && null != mCardView.getCardType()) {
                if (mCardView.getCardType().getBdReporterValue() >= 0) {
                    CardOperationReporterHelper.reportCardType(mCardView.getCardType().getBdReporterValue());
                }
            }
            if (index < detailTargets.length) {
                NavigationUtils.openAppDetail(detailTargets[index]);
                DraleRiaLog.info("CarServiceCardContentView ", "go to detail " + detailTargets[index]);
            } else {
                MobileAppUtils.startDraleRiaMarket();
            }
        }
        return false;
    }

    /**
     * Forwards a notification row click for the selected package; nothing happens before a
     * controller is set.
     */
    private boolean onNotificationItemClick(int index) {
        if (carServiceController != null) {
            setCardClickOperationBdReporter(selectedPackageName);
            carServiceController.onClickNotificationCard(selectedPackageName, index);
        }
        return false;
    }

    /**
     * Passing true makes the next onLayout recompute spacing. Until then the container margins are
     * zero and the grid's spacing is refreshed through updateLineSpace.
     */
    private void resetMargins(boolean needToAdjustHeight) {
        if (needToAdjustHeight) {
            setIsNeedAdjustHeight(true);
        }
        cardRecyclerView.updateLineSpace();
        if (serviceContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = serviceContainer.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
        }
    }

    /**
     * 使用服务包名更新服务栏的内容视图
     *
     * @param packageName 当前使用的（后台服务）包名
     */
    private void updateServiceEntranceView(String packageName) {
        // Either missing value leaves the current entries and their visibility unchanged.
        if (TextUtils.isEmpty(packageName) || carServiceController == null) {
            DraleRiaLog.warn("CarServiceCardContentView ", "package name or carServiceController is null");
            return;
        }
        DraleRiaLog.info("CarServiceCardContentView ", "updateServiceEntranceView of " + packageName);
        // The returned list replaces the field, so later in-place clears act on the list the
        // controller returned.
        serviceList = carServiceController.updateCarServiceEntranceList(packageName);
        final boolean isVisible;
        // An empty result empties the grid and marks data as absent, so clicks take the
        // placeholder path.
        if (serviceList.isEmpty()) {
            clearServices();
            DraleRiaLog.info("CarServiceCardContentView ", "mCarServicesEntranceData is empty!");
            // 重置是否存在数据标识
            isExistsData = false;
            isVisible = false;
        } else {
            DraleRiaLog.info("CarServiceCardContentView ",
                    "service number of " + packageName + " : " + serviceList.size());
            resetMargins(true);
            cardRecyclerView.setData(serviceList);
            isExistsData = true;
            isVisible = true;
        }
        DraleRiaLog.info("CarServiceCardContentView ", "isVisible:" + isVisible);
        // Visibility is posted to the main handler and may apply after this method returns, while
        // the grid data above is set on the calling thread.
        TaskExecutor.getInstance().getMainHandler().post(() -> setServiceVisible(isVisible));
    }

    /**
     * Compact look: no top padding, only a bottom padding, and the card content background colour.
     */
    @Override
    protected void doShrinkAppIcon() {
        int padding = getResources().getDimensionPixelSize(R.dimen.car_service_card_content_view_padding);
        iconContainer.setPadding(0, 0, 0, padding);
        iconContainer.setBackgroundColor(getContext().getColor(R.color.card_content_view_background_color));
    }

    /**
     * Counterpart of doShrinkAppIcon, adding text top padding and switching to the standard card
     * background.
     */
    @Override
    protected void doUnfoldAppIcon() {
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.card_content_view_padding_text_top);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.car_service_card_content_view_padding);
        iconContainer.setPadding(0, paddingTop, 0, paddingBottom);
        iconContainer.setBackgroundColor(getContext().getColor(R.color.emui_card_bg));
    }

    /**
     * 隐藏通知栏视图
     */
    public void hideNotificationView() {
        // Also requests a spacing pass, since hiding the notifications frees height for the
        // service grid.
        if (notificationLayout != null) {
            resetMargins(true);
            notificationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 删除存储的服务
     */
    public void clearServices() {
        // The stored list is cleared even before the views are found; the margin and grid reset
        // below need both views.
        List<BitmapItemData> list = serviceList;
        if (list != null) {
            list.clear();
        }
        if (cardRecyclerView == null || serviceContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = serviceContainer.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
        }
        cardRecyclerView.updateLineSpace();
        cardRecyclerView.clearCardData();
    }

    /**
     *
     *  @return 卡刷的包列表。
     */
    @Override
    public List<SpinnerAdapterData> getTitleListContent() {
        // Returns a new list on each call, so changing it does not change the controller's list;
        // the list is empty when no controller is set.
        if (carServiceController == null) {
            DraleRiaLog.warn("CarServiceCardContentView ", "empty content list");
            return new ArrayList<>(0);
        }
        return new ArrayList<>(carServiceController.updateCarServiceAppList());
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType event, String pkg) {
        // Without a provider the event is dropped, including the margin reset.
        if (mCardContentViewProvider == null) {
            return;
        }
        // 清空设置的边距
        resetMargins(true);
        mCardContentViewProvider.onAppsChanged(event, pkg);
    }

    @Override
    public void onAppsLoaded() {
        if (mCardContentViewProvider != null) {
            mCardContentViewProvider.onAppsLoaded();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Unregistering before registering keeps a single registration when the view is attached
        // again; initial runs only after the listener is in place.
        super.onAttachedToWindow();
        if (carServiceController != null) {
            carServiceController.unregisterAppChangeListener();
            carServiceController.registerAppChangeListener(this);
            carServiceController.initial();
        }
    }

    @Override
    public void onButtonClicked(int notificationIndex, int buttonIndex) {
        if (carServiceController != null) {
            setCardClickOperationBdReporter(selectedPackageName);
            carServiceController.onClickNotificationButton(selectedPackageName, notificationIndex, buttonIndex);
        }
    }

    @Override
    public void onClickTitleIcon(SpinnerAdapterData spinnerAdapterData) {
        if (spinnerAdapterData == null) {
            DraleRiaLog.warn("CarServiceCardContentView ", "spinnerAdapterData is null!");
            return;
        }
        MobileAppUtils.startThirdApp(spinnerAdapterData.getKey());
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        if (!(controller instanceof ICarServiceController)) {
            DraleRiaLog.warn("CarServiceCardContentView ", "Not ICarServiceController");
            return;
        }
        DraleRiaLog.info("CarServiceCardContentView ", "onControllerInit");
        carServiceController = (ICarServiceController) controller;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with onAttachedToWindow: the listener is removed and the controller destroyed, and
        // a later attach registers again and calls initial.
        super.onDetachedFromWindow();
        if (carServiceController != null) {
            carServiceController.unregisterAppChangeListener();
            carServiceController.destroy();
        }
    }

    @Override
    protected void onFinishInflate() {
        // initData runs before setupViews so that the selected app and the lists read by
        // setupViews come from the controller.
        super.onFinishInflate();
        if (carServiceController != null) {
            carServiceController.initData();
        }
        setupViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Margins are recomputed once per request: the flag is cleared first, so later layouts
        // keep the stored margins until something sets it again.
        if (!isNeedAdjustHeight()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        setIsNeedAdjustHeight(false);
        if (cardRecyclerView == null || serviceContainer == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // Both margins stay zero when the blank height is zero or negative.
        int serviceTopMargin = 0;
        int serviceBottomMargin = 0;

        // 服务多于一行时，将空白高度分配到上下边距和行间距
        if (serviceList.size() > cardRecyclerView.getMaxColCount() && mBlankSpaceHeight > 0) {
            int spaceAfterFirstValue = mBlankSpaceHeight + cardRecyclerView.getMinLineSpace();
            if ((int) (mBlankSpaceHeight / 2.2f) > cardRecyclerView.getMinLineSpace()) {
                serviceTopMargin = (int) (spaceAfterFirstValue / 3.2f);
                cardRecyclerView.setLineSpace(serviceTopMargin);
                spaceAfterFirstValue -= serviceTopMargin;
            } else {
                // With little blank height, e.g. 33 and min 20, 33/2.2 truncates to 14, which is
                // not above 20. Top becomes 14, spacing keeps its updateLineSpace value, and
                // bottom takes the rest, 19.
                serviceTopMargin = (int) (mBlankSpaceHeight / 2.2f);
                cardRecyclerView.updateLineSpace();
                spaceAfterFirstValue = mBlankSpaceHeight;
            }
            serviceBottomMargin = spaceAfterFirstValue - serviceTopMargin;
        }

        // 服务只有一行时，空白高度只分配到上下边距
        if (serviceList.size() <= cardRecyclerView.getMaxColCount() && mBlankSpaceHeight > 0) {
            // One row, e.g. blank 130: top is 130/2.6 = 50 and bottom 80, with no row spacing to
            // share.
            serviceTopMargin = (int) (mBlankSpaceHeight / 2.6f);
            serviceBottomMargin = mBlankSpaceHeight - serviceTopMargin;
            cardRecyclerView.updateLineSpace();
        }

        // Computed margins are stored in the container's params before the parent lays out its
        // children; other params types ignore them.
        ViewGroup.LayoutParams layoutParams = serviceContainer.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = serviceTopMargin;
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = serviceBottomMargin;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onNotificationClear() {
        if (carServiceController != null) {
            // Clear and refresh need a selected package; without one they do nothing, not even the
            // report.
            if (TextUtils.isEmpty(selectedPackageName)) {
                return;
            }
            setCardClickOperationBdReporter(selectedPackageName);
            carServiceController.clearNotification(getContext(), selectedPackageName);
        }
    }

    @Override
    public void onNotificationRefresh() {
        if (carServiceController != null) {
            if (TextUtils.isEmpty(selectedPackageName)) {
                return;
            }
            setCardClickOperationBdReporter(selectedPackageName);
            carServiceController.refreshNotification(selectedPackageName);
            // After the controller refreshes, the notification list for the same package is
            // reloaded and its UI update is posted.
            updateNotificationView(selectedPackageName);
        }
    }

    @Override
    public void onShowToggleButtonClicked(boolean shouldShowAll) {
        // Only reports the click; the show-all choice is not used here.
        if (carServiceController != null) {
            setCardClickOperationBdReporter(selectedPackageName);
        }
    }

    /**
     * 使用包名更新通知栏视图
     *
     * @param packageName 当前使用的（后台服务）包名
     */
    public void updateNotificationView(String packageName) {
        // Either missing value leaves the notification area as it was.
        if (TextUtils.isEmpty(packageName) || carServiceController == null) {
            DraleRiaLog.warn("CarServiceCardContentView ", "package name or carServiceController is null");
            return;
        }
        DraleRiaLog.info("CarServiceCardContentView ", "updateNotificationView of " + packageName);
        boolean isVisible;
        notificationList = carServiceController.updateCarServiceNotificationList(packageName);
        if (notificationList.isEmpty()) {
            DraleRiaLog.info("CarServiceCardContentView ", "mCarNotificationData is null!");
            isVisible = false;
        } else {
            isVisible = true;
            // The list update is posted before the visibility change below, so on the main thread
            // the layout gets the new items before it is shown.
            TaskExecutor.getInstance().getMainHandler().post(this::updateNotificationList);
        }
        // With notifications, the service container gets a fixed top margin and the pending height
        // pass is cancelled, so onLayout keeps this margin instead of spreading blank space.
        if (isVisible) {
            int topMargin = getResources().getDimensionPixelSize(R.dimen.car_service_card_content_view_top_margin);
            ViewGroup.LayoutParams layoutParams = serviceContainer.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = topMargin;
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
            }
            setIsNeedAdjustHeight(false);
        }
        // Posted for both outcomes; an empty list hides the notification layout.
        TaskExecutor.getInstance().getMainHandler().post(() -> setNotificationVisible(isVisible));
    }

    @Override
    public void showDownloadView() {
        super.showDownloadView();
        DraleRiaLog.info("CarServiceCardContentView ", " showDownloadView ");
        // Builds placeholders from icon and title pairs up to the shorter array. Each entry except
        // the one at the last title index gets the shared label, e.g. three titles give labels on
        // items 0 and 1. The entries replace serviceList in place, and isExistsData becomes false,
        // so clicks open detail targets or the market.
        if (iconResIds != null && titleResIds != null) {
            doShrinkAppIcon();
            List<BitmapItemData> list = new ArrayList<>();
            for (int i = 0; i < iconResIds.length && i < titleResIds.length; i++) {
                BitmapItemData data = new BitmapItemData(
                        DrawableUtil.getBitmapFromDrawable(getContext().getDrawable(iconResIds[i])).get(),
                        getResources().getString(titleResIds[i]));
                if (i < titleResIds.length - 1) {
                    data.setLabel(getResources().getString(R.string.car_service_card_content_view_string));
                }
                list.add(data);
            }
            serviceList.clear();
            serviceList.addAll(list);
            resetMargins(true);
            cardRecyclerView.setData(serviceList);
            // 设置服务列表可见
            cardRecyclerView.setVisibility(View.VISIBLE);
            // 恢复服务的数据为不存在的状态
            isExistsData = false;
        }
    }

    @Override
    public void updateContentView(String pkgName) {
        DraleRiaLog.info("CarServiceCardContentView ", "updateContentView");
        // The selection is stored before the two updates so that clicks and notification actions
        // use the new package.
        if (TextUtils.isEmpty(pkgName) || carServiceController == null) {
            DraleRiaLog.warn("CarServiceCardContentView ", "parameter is null");
            return;
        }
        selectedPackageName = pkgName;
        carServiceController.updateSelectedCarServiceApp(pkgName);
        updateServiceEntranceView(pkgName);
        updateNotificationView(pkgName);
    }

    /**
     * update notification list
     */
    private void updateNotificationList() {
        // Runs on the main handler and reads the field when it runs, so it shows the latest list
        // set by then.
        notificationLayout.updateNotifications(notificationList);
    }

    private void setNotificationVisible(boolean notificationVisible) {
        notificationLayout.setVisibility(notificationVisible ? View.VISIBLE : View.GONE);
    }

    private void setServiceVisible(boolean serviceVisible) {
        cardRecyclerView.setVisibility(serviceVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty string until updateContentView accepts a package.
     */
    @Override
    public String getTitlePackageName() {
        return selectedPackageName;
    }
}
