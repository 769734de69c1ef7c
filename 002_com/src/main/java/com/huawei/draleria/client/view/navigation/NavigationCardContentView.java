/*
 * Drives a navigation card for a phone navigation app. Inflation wires the home, company and
 * search rows and the card body to one click handler, seeds the current package from the stored
 * default navigation package, and on first entry fills a two-slot map app list. Each slot shows
 * either an installed, permitted app's label and icon with an enable button, or a bundled name and
 * icon with an install button. A navigation controller arrives through onControllerInit; attaching
 * registers this view and initializes it, and detaching unregisters and destroys it.
 * currentPackageName is the shared state that updateContentView sets and that clicks and the title
 * read.
 */
package com.huawei.draleria.client.view.navigation;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.TriggerMode;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.hicar.client.control.navigation.INavigationClientChangeListener;
import com.huawei.hicar.client.control.navigation.INavigationController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import mobile.app.MobileAppUtils;
import mode.ModeSwitchContext;
import app.navigation.NavigationUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

public class NavigationCardContentView extends FixedAspectRatioCardContentView implements
        View.OnClickListener, INavigationClientChangeListener {
    private static final String TAG = "NavigationCardContentView ";

    private LinearLayout homeLayout;

    private LinearLayout companyLayout;

    private LinearLayout searchLayout;

    /**
     * Starts empty and is replaced only by updateContentView; clicks, the title icon package and
     * the controller all work from this value.
     */
    private String currentPackageName = "";

    private LinearLayout appListLayout;

    /**
     * Set only through onControllerInit, so it stays null until then and every use checks for null
     * first.
     */
    private INavigationController navigationController;

    public NavigationCardContentView(@NonNull Context context) {
        super(context);
    }

    public NavigationCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationCardContentView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scans in order and returns the first non-null entry whose activity package equals
     * packageName and has the card access permission, else -1. For example, with [null, A, B]
     * where B matches, the result is 2; null entries are skipped rather than throwing.
     */
    private int findPackageIndex(List<ResolveInfo> appList, String packageName) {
        for (int i = 0; i < appList.size(); i++) {
            ResolveInfo info = appList.get(i);
            if (info == null) {
                continue;
            }
            if (MobileAppUtils.hasThirdPermission(info.activityInfo.packageName, ThirdPermissionEnum.CARD_ACCESS_PERMISSION)
                    && packageName.equals(info.activityInfo.packageName)) {
                return i;
            }
        }
        return -1;
    }

    private void initComponentView() {
        homeLayout = findViewById(R.id.homeLay);
        companyLayout = findViewById(R.id.companyLay);
        searchLayout = findViewById(R.id.searchLay);
        appListLayout = findViewById(R.id.navigation_app_list);

        // The corner radius comes from a theme dimension and is used to clip the app list to
        // rounded corners.
        int appListRadius = CommonUtil.getThemeDimensionPixelSize(getContext(), 33620211);
        CommonUtil.clipViewRadius(appListLayout, appListRadius);

        homeLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        // The card body shares this handler with the three rows; onClick tells them apart by
        // comparing the view with this.
        setOnClickListener(this);
        DraleRiaLog.info(TAG, "initComponentView done");
    }

    private void initViews() {
        initComponentView();
        // This may run before any controller is set, in which case updateContentView only stores
        // the package.
        updateContentView(NavigationUtils.getDefaultNavigationPackage());
        updateMobileNavigationAppList();
    }

    private void fillMapAppList() {
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(
                CarApplication.getInstance());
        List<ResolveInfo> appList = launcherAppsCompat.getCarMapActivityList();

        // A null result is treated as no installed apps, so every slot falls through to the
        // install branch below.
        if (appList == null) {
            appList = Collections.emptyList();
        }

        // These arrays are parallel: index i in each one belongs to the same slot as
        // appPackageName[i], so they must keep the same length and order.
        int[] hwButtonIds = {R.id.navigation_app_manage, R.id.navigation_app_manage_amap};
        int[] hwTextViewIds = {R.id.navigation_name_baidu, R.id.navigation_name_amap};
        int[] ivAppIcons = {R.id.iv_navigation_icon_baidu, R.id.iv_navigation_icon_amap};
        int[] defaultAppMap =
                {R.string.navigation_baidu_app_name, R.string.navigation_amap_app_name};
        int[] defaultIconMap = {R.mipmap.navi_icon_baidu_small, R.mipmap.navi_icon_amap_small};
        String[] appPackageName =
                {"com.baidu.BaiduMap", "com.autonavi.minimap"};

        for (int i = 0; i < appPackageName.length; i++) {
            // When found, the label and icon come from the launcher entry and the button reads
            // enable; otherwise bundled defaults are shown and the button reads install.
            int index = findPackageIndex(appList, appPackageName[i]);
            if (index != -1) {
                ResolveInfo info = appList.get(index);
                HwButton byApp = appListLayout.findViewById(hwButtonIds[i]);
                HwTextView textView = appListLayout.findViewById(hwTextViewIds[i]);
                ImageView imageView = appListLayout.findViewById(ivAppIcons[i]);
                textView.setText(launcherAppsCompat.getActivityLabel(info));
                imageView.setImageDrawable(launcherAppsCompat.getActivityIcon(info));
                byApp.setText(CarApplication.getInstance().getString(R.string.dialog_positive_enable));
                continue;
            }
            HwButton byApp = appListLayout.findViewById(hwButtonIds[i]);
            HwTextView textView = appListLayout.findViewById(hwTextViewIds[i]);
            ImageView imageView = appListLayout.findViewById(ivAppIcons[i]);
            byApp.setText(CarApplication.getInstance().getString(R.string.dialog_positive_install));
            textView.setText(CarApplication.getInstance().getString(defaultAppMap[i]));
            imageView.setImageDrawable(CarApplication.getInstance().getDrawable(defaultIconMap[i]));
        }
    }

    /**
     * Fills the map app list when DraleRia is entered for the first time.
     */
    public void updateMobileNavigationAppList() {
        // Defaults to true when the setting has never been stored, so the list is filled on first
        // entry; once it is false, the list is left as the layout inflated it.
        boolean isDisplayAppList = DraleRiaSettings.getInstance().getBoolean("is_first_enter_draleria", true);
        DraleRiaLog.info(TAG, "updateMobileNavigationAppList isFirstEnter:" + isDisplayAppList);
        if (isDisplayAppList) {
            fillMapAppList();
        }
    }

    @Override
    public List<SpinnerAdapterData> getTitleListContent() {
        // Returns a new empty list rather than null when no controller exists yet.
        if (navigationController == null) {
            return new ArrayList<>(0);
        }

        // Wraps the controller's result in a new ArrayList, so callers get their own list.
        return new ArrayList<>(navigationController.updateMobileNavigationAppList());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info(TAG, "onAttachedToWindow");
        // Registration only happens if the controller was already set when the view attaches;
        // onDetachedFromWindow undoes it in the same order.
        if (navigationController != null) {
            navigationController.registerClientListener(this);
            navigationController.initial();
        }
    }

    @Override
    public void onClick(View view) {
        DraleRiaLog.info(TAG, "onClick, view:" + view + ",mPackageName:" + currentPackageName);
        if (view == null) {
            return;
        }
        // In the CAR_ALONE and CAR_WITH_PHONE modes the card ignores every click, including taps
        // on the body.
        ModeName mode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (mode == ModeName.CAR_ALONE || mode == ModeName.CAR_WITH_PHONE) {
            return;
        }
        // A body tap reports, saves currentPackageName as the default and launches that app. It
        // then continues to the switch, where the default case normally clears isBdReporter, so no
        // second report is sent.
        if (view == this) {
            setCardClickOperationBdReporter(currentPackageName);
            NavigationUtils.setDefaultNavigationPackage(currentPackageName);
            MobileAppUtils.startThirdApp(currentPackageName);
        }
        // Without a controller, body taps still launch the app, but row taps do nothing.
        if (navigationController == null) {
            return;
        }
        // Only row taps that were passed on to the controller reach the report below.
        boolean isBdReporter = true;
        switch (view.getId()) {
            case R.id.companyLay:
                navigationController.goHomeOrCompany(
                        currentPackageName, "company", TriggerMode.CLICK_MODE);
                break;
            case R.id.homeLay:
                navigationController.goHomeOrCompany(
                        currentPackageName, "home", TriggerMode.CLICK_MODE);
                break;
            case R.id.searchLay:
                navigationController.goSearch(currentPackageName);
                break;
            default:
                isBdReporter = false;
                break;
        }
        if (isBdReporter) {
            DraleRiaLog.info(TAG, "onClick  isBdReporter:" + isBdReporter);
            setCardClickOperationBdReporter(currentPackageName);
        }
    }

    @Override
    public void onClickTitleIcon(SpinnerAdapterData item) {
        if (item == null) {
            return;
        }
        ModeName mode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (mode == ModeName.CAR_ALONE || mode == ModeName.CAR_WITH_PHONE) {
            return;
        }
        // The chosen entry's key becomes the default package and its app is launched;
        // currentPackageName is left unchanged here.
        NavigationUtils.setDefaultNavigationPackage(item.getKey());
        MobileAppUtils.startThirdApp(item.getKey());
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        // Controllers of any other type are ignored, and any navigation controller set earlier is
        // kept.
        if (!(controller instanceof INavigationController)) {
            return;
        }
        navigationController = (INavigationController) controller;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info(TAG, "onDetachedFromWindow");
        if (navigationController != null) {
            navigationController.unregisterClientListener();
            navigationController.destroy();
        }
    }

    @Override
    public void onDisableCard() {
        // Forwards to the provider inherited from the base class, and does nothing when none is
        // set.
        if (mCardContentViewProvider != null) {
            mCardContentViewProvider.onDisableCard();
        }
    }

    @Override
    public void onEnableCard() {
        if (mCardContentViewProvider != null) {
            mCardContentViewProvider.onEnableCard();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so initViews must run after
        // super.onFinishInflate.
        initViews();
    }

    @Override
    public void updateContentView(String packageName) {
        // The package is stored even without a controller, so later clicks and the title still use
        // it.
        currentPackageName = packageName;
        if (navigationController != null) {
            navigationController.updateNavigationClientController(packageName);
        }
    }

    @Override
    protected void init() {
        // Asks IBaseController to create the controller for the navigation card type with this
        // view as the client.
        IBaseController.create(this, ConstantUtils.CardType.NAVIGATION);
    }

    @Override
    protected void doShrinkAppIcon() {
        // Shrunk and unfolded states differ only in the app list background color.
        appListLayout.setBackgroundColor(getContext().getColor(R.color.draleria_other_app_area_bg_diff_device_card));
    }

    @Override
    protected void doUnfoldAppIcon() {
        appListLayout.setBackgroundColor(getContext().getColor(R.color.draleria_other_app_area_bg));
    }

    @Override
    public String getTitlePackageName() {
        return currentPackageName;
    }
}
