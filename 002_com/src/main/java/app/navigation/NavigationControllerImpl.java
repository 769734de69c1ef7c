/*
 * Drives the navigation card from the phone side. It enables or disables the card according to the
 * current mode and forwards those changes to a single client listener. It sends home/company
 * navigation and keyword search to the navigation feature proxy, and builds the spinner list of
 * phone map apps. initial must run first: it registers with the mode-switch event center and
 * applies the current mode, and destroy drops that registration. Later mode switches arrive
 * through the controller's own switch callbacks, which post enable or disable to the main thread.
 */
package app.navigation;

import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.ProfileAddress;
import com.huawei.draleria.base.entity.TriggerMode;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.hicar.client.control.navigation.INavigationClientChangeListener;
import com.huawei.hicar.client.control.navigation.INavigationController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import client.control.CardController;

import mode.ModeSwitchContext;
import mode.ModeSwitchEventCenter;

import model.command.CommandInfo;
import model.command.Route;
import model.command.RouteStop;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import proxy.NavigationFeatureProxy;
import proxy.VoiceCapabilityProxy;

import mobile.app.MobileAppUtils;

/**
 * 导航卡片控制类
 */
public class NavigationControllerImpl extends CardController implements
        INavigationController,
        IModeSwitchListener,
        IModeSwitchCallbacks {
    private static final String TAG = "NavigationControllerImpl ";
    /**
     * Holds the only receiver of enable/disable notifications; while it is null, those
     * notifications are silently dropped.
     */
    private INavigationClientChangeListener clientListener;
    /**
     * Tracks the mode-switch registration; compareAndSet lets only one caller register and only
     * one unregister, so repeated initial or destroy calls do nothing extra.
     */
    private AtomicBoolean modeSwitchRegistered = new AtomicBoolean(false);

    public NavigationControllerImpl(IBaseControllerInitListener initListener, ConstantUtils.CardType cardType) {
        super(initListener, cardType);
    }

    /**
     * The car modes CAR_ALONE and CAR_WITH_PHONE disable the card; every other mode, including a
     * null current mode, enables it.
     */
    private void updateCardState() {
        ModeName currModeName = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currModeName == ModeName.CAR_ALONE || currModeName == ModeName.CAR_WITH_PHONE) {
            disableCard();
        } else {
            enableCard();
        }
    }

    private void disableCard() {
        // The field is read once, so the null check and the call use the same listener even if
        // unregisterClientListener clears the field in between.
        INavigationClientChangeListener listener = clientListener;
        if (listener != null) {
            listener.onDisableCard();
        }
    }

    private void enableCard() {
        INavigationClientChangeListener listener = clientListener;
        if (listener != null) {
            listener.onEnableCard();
        }
    }

    private void registerModeSwitchListener() {
        if (modeSwitchRegistered.compareAndSet(false, true)) {
            ModeSwitchEventCenter.register(this);
            DraleRiaLog.d(TAG, "registerModeSwitchListener done");
        }
    }

    private void unregisterModeSwitchListener() {
        if (modeSwitchRegistered.compareAndSet(true, false)) {
            ModeSwitchEventCenter.unregister(this);
            DraleRiaLog.d(TAG, "unRegisterModeSwitchListener done");
        }
    }

    @Override
    public void destroy() {
        // CardController has no destroy of its own, so this runs IBaseController's default destroy
        // before the mode-switch registration is dropped.
        super.destroy();
        unregisterModeSwitchListener();
        DraleRiaLog.d(TAG, "destroy");
    }

    /**
     * Always sends a PHONE_ALONE command to the navigation proxy. On older ROMs the route carries
     * only the home or company flag. Otherwise the stored address is looked up under homeAddress
     * or companyAddress. If none is stored, the no-memo-address handler runs and no command is
     * sent.
     */
    @Override
    public void goHomeOrCompany(String content, String action, TriggerMode type) {
        Route.RouteBuilder routeBuilder = new Route.RouteBuilder();
        String requestKey;
        // Any action other than "home", including null, is treated as company. As in the other route
        // builders, the home flag travels in avoidTolls, the company flag in avoidHighway.
        if ("home".equals(action)) {
            routeBuilder.setAvoidTolls(true);
            requestKey = "homeAddress";
        } else {
            routeBuilder.setAvoidHighway(true);
            requestKey = "companyAddress";
        }
        // The mode is fixed to PHONE_ALONE here regardless of the current mode in
        // ModeSwitchContext.
        ModeName modeName = ModeName.PHONE_ALONE;
        if (CommonWrapperUtil.isOlderRom()) {
            CommandInfo info =
                    new CommandInfo.CommandInfoBuilder().setSourceTag(content).setMode(modeName).setRoute(
                            routeBuilder.build()).build();
            NavigationFeatureProxy.getInstance().goHomeOrCompanyDefault(info);
            return;
        }
        Optional<ProfileAddress> requestOptional =
                VoiceCapabilityProxy.getInstance().getAddressHomeOrCompany(requestKey);
        // With no stored address there is nothing to build an origin from, so the user-facing
        // handling is left to the voice proxy.
        if (!requestOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "goPhoneHomeOrCompany Ids no address");
            VoiceCapabilityProxy.getInstance().handleNoMemoAddress(modeName, requestKey);
            return;
        }
        // The stop carries the latitude in its city and the longitude in its address field. The map executors
        // read the place to drive to from the route's origin.
        Route.RouteBuilder builder = routeBuilder.setOrigin(
                new RouteStop.RouteStopBuilder().setCity(requestOptional.get().getLatitude())
                        .setAddress(requestOptional.get().getLongitude())
                        .setName(requestOptional.get().getName())
                        .build());
        CommandInfo commandInfo = new CommandInfo.CommandInfoBuilder().setSourceTag(content)
                .setMode(modeName)
                .setRoute(builder.build())
                .build();
        NavigationFeatureProxy.getInstance().goHomeOrCompanyDefault(commandInfo);
    }

    @Override
    public void initial() {
        // Registration comes before the state is read, so a mode switch after this point still
        // reaches the card through the switch callbacks.
        registerModeSwitchListener();
        updateCardState();
        DraleRiaLog.d(TAG, "initial");
    }

    @Override
    public void onSwitchBackToPhone() {
        DraleRiaLog.d(TAG, "SwitchBackToPhone");
        // Enabling and disabling are posted to the main thread instead of running on the thread
        // that delivered the switch.
        TaskExecutor.runOnMainThread(this::enableCard);
    }

    @Override
    public void onSwitchToCar() {
        DraleRiaLog.d(TAG, "SwitchToCar");
        TaskExecutor.runOnMainThread(this::disableCard);
    }

    @Override
    public void registerClientListener(INavigationClientChangeListener listener) {
        DraleRiaLog.d(TAG, "registerClientListener:" + listener);
        // A null listener is ignored and the previous one is kept; a non-null one replaces any
        // earlier listener.
        if (listener != null) {
            clientListener = listener;
        }
    }

    @Override
    public void unregisterClientListener() {
        DraleRiaLog.d(TAG, "unregisterClientListener");
        clientListener = null;
    }

    /**
     * Collects the launcher's car-map activities whose package holds the card-access permission,
     * keeping one entry per package in the returned order. It always appends a final more-apps
     * entry. For example, activities from packages A, A and B, where B lacks the permission, give
     * the list A then more-apps.
     */
    @Override
    public List<SpinnerAdapterData> updateMobileNavigationAppList() {
        List<SpinnerAdapterData> dataList = new ArrayList<>(10);
        List<String> pkgNameList = new ArrayList<>(10);
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        List<ResolveInfo> resolveInfos = launcherAppsCompat.getCarMapActivityList();
        List<ResolveInfo> resolveInfoList;
        // A null activity list counts as empty, so the result then holds only the more-apps entry.
        if (resolveInfos == null) {
            resolveInfoList = Collections.emptyList();
        } else {
            resolveInfoList = resolveInfos;
        }
        for (ResolveInfo info : resolveInfoList) {
            // Null entries, packages without card-access permission and packages already listed
            // are skipped, so a package exposing several map activities appears once.
            if (info == null ||
                    !MobileAppUtils.hasThirdPermission(info.activityInfo.packageName,
                            ThirdPermissionEnum.CARD_ACCESS_PERMISSION)
                    || pkgNameList.contains(info.activityInfo.packageName)) {
                continue;
            }
            dataList.add(new SpinnerAdapterData(info.activityInfo.packageName,
                    launcherAppsCompat.getActivityLabel(info),
                    launcherAppsCompat.getActivityIcon(info)));
            // Records the package so later activities of the same package fail the contains check
            // above.
            pkgNameList.add(info.activityInfo.packageName);
        }
        // Added after the loop, so this entry is last even when no app qualified.
        dataList.add(new SpinnerAdapterData("com.mobile.more.app",
                CarApplication.getAppContext().getString(R.string.mobile_more_app),
                CarApplication.getAppContext().getDrawable(R.drawable.gearbox_default_item_icon)));
        return dataList;
    }

    /**
     * Matches the callback shape startSearch takes; only the error code is logged, while the
     * bundle and the TTS callback are not used.
     */
    private static void logErrorCode(int errorCode, Bundle bundle, DirectiveTtsCallback callback) {
        DraleRiaLog.d(TAG, "errorCode: " + errorCode);
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return this;
    }

    @Override
    public void updateNavigationClientController(String packageName) {
    }

    @Override
    public void goSearch(String searchKeyword) {
        // The keyword is passed unchanged, and the outcome code comes back through logErrorCode.
        NavigationFeatureProxy.getInstance().startSearch(searchKeyword,
                NavigationControllerImpl::logErrorCode);
    }
}
