/*
 * Serves navigation apps whose card window version is 200 or higher by talking to them through
 * callback bundles, rather than managing an idle card itself. changeCreateCardState recomputes
 * car-card and idle-card visibility, asks the data center to refresh whichever one changed, and
 * sends the app a canCreateCard callback only when the combined answer flips. While a third-party
 * navigation task runs, a local broadcast receiver watches for this package's disconnect and
 * reports its navigation as stopped. thirdStartNavigationTask registers the receiver,
 * thirdStopNavigationTask or destroy unregisters it, and isReceiverRegistered guards both
 * directions.
 */
package com.huawei.draleria.externalapps.nav.mapcardwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import app.dpi.MoreAppManager;

public class BroadcastMapCardWindow extends AbstractMapCardWindow {

    /**
     * 是否注册广播
     */
    private boolean isReceiverRegistered;

    /**
     * 是否可以创建卡片的状态
     */
    private boolean canCreateCardState;

    /**
     * 车机卡片是否显示
     */
    private boolean carCardVisible;

    /**
     * 闲时卡片是否显示
     */
    private boolean idleCardVisible;

    /**
     * Ignores a null context, an intent without an action, and any disconnect broadcast whose
     * pkgName extra names another package; a match updates the controller's navigation state for
     * this package with 0 and true.
     */
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            String packageName = getPackageName();
            if ("com.huawei.draleria.launcher.ACTION_APP_DISCONNECT".equals(intent.getAction())) {
                // 判断是不是本应用的断开
                if (!TextUtils.equals(packageName, IntentWrapperUtils.getStringExtra(intent, "pkgName"))) {
                    return;
                }
                DraleRiaLog.info("MapCardWindowMould: ", "app disconnect.pkg=" + packageName);
                CarMapController.getInstance().changeNavState(packageName, 0, true);
            }
        }
    };

    public BroadcastMapCardWindow(String packageName) {
        super(packageName);
    }

    private synchronized void registerDisconnectReceiver() {
        // Repeated start calls register only once, and a destroyed window never registers; the
        // lock shared with destroy keeps a registration from slipping in after cleanup.
        if (isReceiverRegistered || isDestroy()) {
            return;
        }
        isReceiverRegistered = true;
        IntentFilter childFilter = new IntentFilter();
        childFilter.addAction("com.huawei.draleria.launcher.ACTION_APP_DISCONNECT");
        LocalBroadcastManager.getInstance(CarApplication.getInstance())
            .registerReceiver(disconnectReceiver, childFilter);
        // Besides the local receiver, an app connector is added for this package with the callback
        // event action.
        ThirdAppControllerUtil.addAppConnector(getPackageName(), "com.huawei.draleria.CALLBACK_EVENT");
    }

    private synchronized void unregisterDisconnectReceiver() {
        // Does nothing when not registered, so a stop after destroy, or a second stop, has no
        // effect.
        if (!isReceiverRegistered) {
            return;
        }
        LocalBroadcastManager.getInstance(CarApplication.getInstance()).unregisterReceiver(disconnectReceiver);
        isReceiverRegistered = false;
    }

    @Override
    public boolean canShowCarCard() {
        // Without floating card support only the currently navigating package gets a car card;
        // otherwise a package with the more-app feature enabled is refused, and any other package
        // needs an available map app while card mode is not working.
        if (!MapFreeFormCardManager.getInstance().isFloatSupported()) {
            return TextUtils.equals(getPackageName(), CarMapController.getInstance().getNavPackageName());
        }
        if (MoreAppManager.getInstance().isMoreAppEnabledFor(getPackageName())) {
            return false;
        }
        return CarMapController.getInstance().isMapAppAvailable(getPackageName())
            && !MapFreeFormCardManager.getInstance().isCardModeWorking();
    }

    @Override
    public void changeCreateCardState() {
        // Each visibility is compared with the value cached by the previous call, both starting
        // false, and the data center is told before the cache is updated.
        boolean canShowCar = canShowCarCard();
        // 车机卡状态修改时通知数据中心更新
        if (canShowCar != carCardVisible) {
            changeCardVisible(CardDataCenter.DrasaFenClientType.NAVIGATION);
            carCardVisible = canShowCar;
        }
        boolean canShowIdle = canShowIdleCard();
        // 闲时卡状态修改时通知数据中心更新
        if (canShowIdle != idleCardVisible) {
            changeCardVisible(CardDataCenter.DrasaFenClientType.MAP_IDLE_ROAD);
            idleCardVisible = canShowIdle;
        }
        // canCreateCard reuses the two checks above through the overridden canShowCarCard; for
        // example, car card false and idle card true gives true, and if the last state sent was
        // false the app receives canCreateCard=true once and nothing more until the result turns
        // false.
        boolean canCardState = canCreateCard();
        if (canCreateCardState == canCardState) {
            DraleRiaLog.info("MapCardWindowMould: ", "not change");
            return;
        }
        canCreateCardState = canCardState;
        Bundle extra = new Bundle();
        String packageName = getPackageName();
        DraleRiaLog.info("MapCardWindowMould: ", "change card state " + packageName + " can create card " + canCardState
            + " can show card " + canShowCar + " canShowIdleCard " + canShowIdle);
        extra.putString("action", "canCreateCard");
        extra.putBoolean("canCreateCard", canCardState);
        ThirdAppControllerUtil.callBack(packageName, extra, "DraleRiaCallBack");
    }

    @Override
    public void stopNavigating() {
        Bundle extra = new Bundle();
        extra.putString("action", "stopNavigation");
        ThirdAppControllerUtil.callBack(getPackageName(), extra, "DraleRiaCallBack");
    }

    @Override
    public void thirdStartNavigationTask() {
        super.thirdStartNavigationTask();
        registerDisconnectReceiver();
    }

    @Override
    public void thirdStopNavigationTask() {
        super.thirdStopNavigationTask();
        unregisterDisconnectReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterDisconnectReceiver();
    }
}
