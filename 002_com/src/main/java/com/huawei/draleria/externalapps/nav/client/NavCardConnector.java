/*
 * Receives callbacks from the navigation card and turns them into navigation actions. callBackApp
 * routes "DraleRiaCallBack" to handleClickButton and "DraleRiaRemoveCard" to the card manager.
 * handleClickButton drops clicks that arrive within a second of the last accepted one, then
 * dispatches on the bundle's "action" string to exit, start, cruise or home and company
 * navigation. Other actions fall through to launchPendingIntent, which starts an activity from an
 * intent carried in the bundle after checking that it targets the card's package. The remaining
 * ICardConnector members report a fixed state: connected, no auto-removal and an empty tag.
 */
package com.huawei.draleria.externalapps.nav.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.ProfileAddress;
import com.huawei.draleria.base.entity.TriggerMode;
import com.huawei.draleria.base.listener.ICardConnector;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import model.command.CommandInfo;
import model.command.Route;
import model.command.RouteStop;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import proxy.NavigationFeatureProxy;
import proxy.VoiceCapabilityProxy;

import app.display6.CarDisplayUtils;
import app.util3.BundleUtils2;

public class NavCardConnector implements ICardConnector {

    /**
     * Time in ms of the last accepted click; it starts at 0, so the first click is accepted.
     */
    private AtomicLong lastClickTime = new AtomicLong();

    /**
     * Proceeds only when method is empty; any non-empty action name returns at once. The bundle's
     * "pendingIntent" is copied, so the flag and target changes below are made on the copy rather
     * than on the intent held by the bundle.
     */
    private void launchPendingIntent(Bundle bundle, String method) {
        if (!TextUtils.isEmpty(method)) {
            return;
        }

        Optional<Intent> intentOpt = BundleUtils2.getParcelable(bundle, "pendingIntent");
        if (intentOpt.isPresent()) {
            Intent intent = new Intent(intentOpt.get());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity is started on the car display context; without one nothing is launched.
            Context context = CarDisplayUtils.getCarDisplayContext().orElse(null);
            if (context == null) {
                return;
            }
            // The card id comes from NavClientCardMgr, and that card's client gives the package
            // the intent must stay inside.
            Optional<AbstractDrasaFenDataClient> optCardData =
                    CardDataCenter.getInstance().getClientById(NavClientCardMgr.getInstance().getCardId());
            if (!optCardData.isPresent()) {
                DraleRiaLog.warn(":NavCardConn ", "launchPendingIntent: card data not found");
                return;
            }
            String cardPackageName = optCardData.get().getPackageName();
            if (!isTargetInPackage(intent, cardPackageName)) {
                DraleRiaLog.warn(":NavCardConn ", "launchPendingIntent: intent target not in card package");
                return;
            }
            // Clearing the selector and pinning the package makes the intent resolve only within
            // the card's package, whatever the original selector pointed at.
            intent.setSelector(null);
            intent.setPackage(cardPackageName);
            // With these grant flags removed, the started activity receives no URI read, write,
            // persistable or prefix grant through this intent.
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            // The extras tie the launch to the CARD_OPEN animation for this card's package and id.
            AnimManager.getInstance().putAnimExtrasWithCardId(intent, LeashAnimFactory.AnimType.CARD_OPEN,
                    cardPackageName,
                    optCardData.get().getCardId());
            CarDisplayUtils.startActivitySafely(context, intent);
            VoiceCapabilityProxy.getInstance().stopSolleDor();
        }
    }

    /**
     * An intent that names neither a component nor a package passes; any component or package it
     * does name must be packageName. Example: a component in "a.b" with packageName "a.b" and no
     * package set returns true, while the same component with package "c.d" returns false.
     */
    private static boolean isTargetInPackage(Intent intent, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component != null && !packageName.equals(component.getPackageName())) {
            return false;
        }
        String targetPackage = intent.getPackage();
        return targetPackage == null || packageName.equals(targetPackage);
    }

    private void handleClickButton(Bundle bundle) {
        String actionName = BundleUtils2.getString(bundle, "action");
        String packageName = BundleUtils2.getString(bundle, "packageName");
        // The check runs before the switch, so a rejected click does nothing, including for
        // actions that would reach launchPendingIntent.
        if (isContinuousClick()) {
            DraleRiaLog.info(":NavCardConn ", "clickButtonCallback::invalid ContinuousClick");
            return;
        }
        DraleRiaLog.info(":NavCardConn ", "action: " + actionName + " pkgName: " + packageName);
        switch (actionName) {
            case "goQuit":
                CarMapController.getInstance().exitNavigation(packageName);
                break;
            case "goNav":
                NavClientCardMgr.getInstance().startNavigation(packageName);
                break;
            case "goElecSwitch":
                // "isOpened" defaults to false when absent.
                boolean isSwitchElec = BundleUtils2.getBoolean(bundle, "isOpened", false);
                CarMapController.getInstance().updateCruiseOption(packageName, isSwitchElec, false);
                break;
            case "goHome":
                navigateToHomeOrCompany(packageName, "home", TriggerMode.CLICK_MODE);
                break;
            case "goCompany":
                navigateToHomeOrCompany(packageName, "company", TriggerMode.CLICK_MODE);
                break;
            default:
                launchPendingIntent(bundle, actionName);
                break;
        }
    }

    /**
     * Home routes avoid tolls and read "homeAddress"; company routes avoid highways and read
     * "companyAddress". On older ROMs the command carries only these route options and the source
     * package. Otherwise a stored address is required, and when none exists handleNoMemoAddress is
     * called and no navigation command is sent.
     */
    private void navigateToHomeOrCompany(String packageName, String addressType, TriggerMode ignoredMode) {
        Route.RouteBuilder routeBuilder = new Route.RouteBuilder();
        String addressKey;
        if ("home".equals(addressType)) {
            routeBuilder.setAvoidTolls(true);
            addressKey = "homeAddress";
        } else {
            routeBuilder.setAvoidHighway(true);
            addressKey = "companyAddress";
        }

        ModeName mode = ModeName.CAR_WITH_PHONE;
        if (CommonWrapperUtil.isOlderRom()) {
            CommandInfo commandInfo = new CommandInfo.CommandInfoBuilder()
                    .setSourceTag(packageName)
                    .setMode(mode)
                    .setRoute(routeBuilder.build())
                    .build();
            NavigationFeatureProxy.getInstance().goHomeOrCompanyDefault(commandInfo);
        } else {
            Optional<ProfileAddress> addressOpt = VoiceCapabilityProxy.getInstance().getAddressHomeOrCompany(addressKey);
            if (!addressOpt.isPresent()) {
                DraleRiaLog.info(":NavCardConn ", "goCarHomeOrCompany Ids no address");
                VoiceCapabilityProxy.getInstance().handleNoMemoAddress(mode, addressKey);
                return;
            }
            RouteStop destination = new RouteStop.RouteStopBuilder()
                    .setCity(addressOpt.get().getLatitude())
                    .setAddress(addressOpt.get().getLongitude())
                    .setName(addressOpt.get().getName())
                    .build();
            Route route = routeBuilder.setOrigin(destination).build();
            CommandInfo commandInfo = new CommandInfo.CommandInfoBuilder()
                    .setSourceTag(packageName)
                    .setMode(mode)
                    .setRoute(route)
                    .build();
            NavigationFeatureProxy.getInstance().goHomeOrCompanyDefault(commandInfo);
        }
    }

    /**
     * Rejects any click within 1000 ms of the last accepted one, and rejected clicks do not move
     * the timestamp. Example: after a click accepted at 5000, a click at 5800 is rejected and one
     * at 6100 is accepted and becomes the new reference. Math.abs also rejects clicks when the
     * clock reads up to 1000 ms before the stored time.
     */
    private boolean isContinuousClick() {
        if (Math.abs(System.currentTimeMillis() - lastClickTime.get()) <= 1000) {
            return true;
        } else {
            lastClickTime.set(System.currentTimeMillis());
            return false;
        }
    }

    @Override
    public void setAutoRemove(boolean autoRemove) {

    }

    @Override
    public boolean isAutoRemove() {
        return false;
    }

    @Override
    public List<Integer> getAutoRemoveCardList() {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public void addAutoRemoveCardId(List<Integer> ids) {

    }

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public String getPackageName() {
        return "com.huawei.draleria.nav";
    }

    @Override
    public void disconnect() {
        DraleRiaLog.info(":NavCardConn ", "disconnect");
    }

    /**
     * Both method and bundle must be present; unknown methods are logged and otherwise ignored.
     */
    @Override
    public void callBackApp(String method, Bundle bundle) {
        if (TextUtils.isEmpty(method)) {
            DraleRiaLog.warn(":NavCardConn ", "method error!");
            return;
        }
        if (bundle == null) {
            DraleRiaLog.warn(":NavCardConn ", "params error!");
            return;
        }
        DraleRiaLog.info(":NavCardConn ", "callBackApp, method:" + method);
        switch (method) {
            case "DraleRiaCallBack":
                handleClickButton(bundle);
                break;
            case "DraleRiaRemoveCard":
                NavClientCardMgr.getInstance().handleRemoveCard(bundle);
                break;
            default:
                break;
        }
    }
}
