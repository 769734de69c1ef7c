/*
 * Keeps this package's idle road card in step with what the host allows. changeCreateCardState is
 * the driver: it refreshes the car card's visibility, re-posts the idle card's visibility, then
 * creates or removes the idle card according to canShowIdleCard. updateCard rebuilds the whole
 * card layout each time and is reused on creation, cruise changes and locale changes. Both stored
 * ids use -1 for no card, and onCreateCard and onRemoveCard, fed by card events, keep those ids
 * and the controller's navigation state current.
 */
package com.huawei.draleria.externalapps.nav.mapcardwindow;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.cruise.CruiseUtils;
import com.huawei.draleria.launcher.card.CardButtonStyleEnum;
import com.huawei.draleria.launcher.card.CarAndPhoneCardManager;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import bitmap.util.BitmapHelper;

import app.config.ConfigurationStatusManager;

import java.util.Optional;
import java.util.UUID;

import app.dpi.MoreAppManager;
import com.huawei.hicar.common.CommonUtil;

/**
 * This window is for apps whose card window version is below 200. It creates and removes its own
 * idle road card under the host package "com.huawei.draleria.nav" and tracks the id of the ongoing
 * navigation card. The configuration callback registered in the constructor is removed in
 * onDestroy.
 */
public class IdleMapCardWindow extends AbstractMapCardWindow implements ConfigurationCallbacks {

    /**
     * 卡片操作按钮类型-回家
     */
    private static final String ACTION_GO_HOME_VALUE = "goHome";

    /**
     * 卡片操作按钮类型-去单位
     */
    private static final String ACTION_GO_COMPANY_VALUE = "goCompany";

    /**
     * 卡片操作按钮类型-切换电子巡航
     */
    private static final String ACTION_CHANGE_ELEC_SWITCH_VALUE = "goElecSwitch";

    /**
     * 导航卡片标识
     */
    private int navigationCardId;
    /**
     * 闲时卡片标识
     */
    private int idleCardId;

    /**
     * 车机卡片是否显示
     */
    private boolean carCardVisible;

    /**
     * 电子巡航开启标志
     */
    private boolean cruiseOpened = false;

    /**
     * 导航应用支持的卡片窗口版本
     */
    private int mapAppVersion;

    public IdleMapCardWindow(String packageName) {
        super(packageName);
        // Both ids start at -1, the value that every check in this class treats as no card.
        navigationCardId = -1;
        idleCardId = -1;
        // Read once here; canShowCarCard compares it with 105.
        mapAppVersion = CommonUtil.getSupportCardWindowVersion(packageName);
        ConfigurationStatusManager.getInstance().registerCallback(this);
    }

    /**
     * 子类通过模板方法的封装，设置按钮图标，描述等信息
     *
     * @param btnDrawableId int 按钮drawable id信息，用于查找具体按钮信息
     * @param action Bundle 触发按钮后的跳转信息
     * @param index int 按钮在集合中的位置信息
     * @param contentDescription String 按钮的文字描述
     * @return Bundle 返回包含按钮所有信息的bundle
     */
    private Bundle createButton(int btnDrawableId, Bundle action, int index, String contentDescription) {
        Bundle button = new Bundle();
        button.putInt("style", CardButtonStyleEnum.IMAGE.getValue());
        // 将图标Drawable转换后放入
        button.putParcelable("icon",
            DrawableUtil.drawableToBitmap(CarApplication.getInstance().getDrawable(btnDrawableId)));
        // The caller's action bundle is changed in place by adding the package name, so each
        // button needs its own bundle, which updateCard provides by creating a new one per button.
        action.putString("packageName", getPackageName());
        button.putString("contentDescription", contentDescription);
        button.putString("iconText", contentDescription);
        button.putParcelable("action", action);
        // 显式指定按钮在buttons列表中的位置
        button.putInt("index", index);
        return button;
    }

    private synchronized void createIdleCard() {
        // When the card already exists or the window is destroyed, only the cruise flag is
        // rechecked, and the layout is resent if it changed; updateCard then returns early if no
        // card id is held.
        if (isDestroy() || idleCardId != -1) {
            DraleRiaLog.warn("MapCardWindowPrimordial: ",
                "card already exists or MapCardWindow is destroyed.CardId=" + idleCardId);
            boolean cruiseOpenedNew = CarMapController.getInstance().isCruising(getPackageName())
                && MapConstant.isAdaptedMapApp(getPackageName());
            if (cruiseOpenedNew != cruiseOpened) {
                cruiseOpened = cruiseOpenedNew;
                updateCard();
            }
            return;
        }
        // The id is generated locally from a random UUID and registered under the fixed host
        // package, with the app's own package passed as realPackageName in the extra.
        idleCardId = UUID.randomUUID().hashCode();
        Bundle extra = new Bundle();
        extra.putInt("cardType", CardTypeEnum.CARD_TYPE_MAP_IDLE_ROAD.getValue());
        extra.putInt("priority", 0);
        extra.putString("realPackageName", getPackageName());
        CardDataCenter.getInstance().postRegisterCard(idleCardId, "com.huawei.draleria.nav", extra);
        // The first layout is sent right after registration, under the same id and host package.
        updateCard();
    }

    private synchronized void removeIdleCard() {
        if (idleCardId == -1) {
            DraleRiaLog.warn("MapCardWindowPrimordial: ", "No idle card");
            return;
        }
        CardDataCenter.getInstance().removeCardByThirdApp(idleCardId, "com.huawei.draleria.nav");
        // Reset after removal so that a later createIdleCard makes a new card instead of taking
        // the existing-card branch.
        idleCardId = -1;
    }

    private void updateCard() {
        // Without an idle card there is nothing to update; this also covers cruise or locale
        // events that arrive before creation or after removal.
        if (idleCardId == -1) {
            DraleRiaLog.warn("MapCardWindowPrimordial: ", "updateCard:The card does not exist.");
            return;
        }
        DraleRiaLog.info("MapCardWindowPrimordial: ", "updateCard");
        Bundle bundle = new Bundle();

        // 回家按钮
        Bundle action = new Bundle();
        action.putString("action", ACTION_GO_HOME_VALUE);
        // Buttons get explicit indices 1 and 2, and the cruise button gets 3, matching their
        // positions in the array.
        Bundle homeButton = createButton(R.drawable.map_idle_card_icon_gohome, action, 1,
            CarApplication.getInstance().getString(R.string.go_home_desc));

        // 回单位按钮
        action = new Bundle();
        action.putString("action", ACTION_GO_COMPANY_VALUE);
        Bundle companyButton = createButton(R.drawable.map_idle_card_icon_gocompany, action, 2,
            CarApplication.getInstance().getString(R.string.go_company_desc));
        // 仅适配的导航应用显示电子巡航按钮
        Parcelable[] parcels;
        if (MapConstant.isAdaptedMapApp(getPackageName())) {
            Bundle elecButton = createElecButton();
            parcels = new Parcelable[]{homeButton, companyButton, elecButton};
        } else {
            parcels = new Parcelable[]{homeButton, companyButton};
        }
        bundle.putParcelableArray("buttons", parcels);
        bundle.putInt("mapState", 4);
        Optional<AppInfo> appInfoOptional = CarDefaultAppManager.getInstance().getAppByPackageName(getPackageName());
        // If the app is not found, the title, icon and pending intent are all left out, and the
        // card is sent with only its buttons and map state.
        if (appInfoOptional.isPresent()) {
            AppInfo appInfo = appInfoOptional.get();
            bundle.putString("cardTitle", appInfo.getmName());
            // The icon is added only when the drawable converts to a bitmap; a missing intent is
            // stored as null.
            BitmapHelper.drawableToBitmap(appInfo.getmIcon()).ifPresent(bitmap -> setCardIcon(bundle, bitmap));
            bundle.putParcelable("pendingIntent", appInfo.getIntent().orElse(null));
        }

        Bundle layout = new Bundle();
        // The layout is nested under cardLayout before it is sent to the host package's card.
        layout.putBundle("cardLayout", bundle);
        CardDataCenter.getInstance().updateCard(idleCardId, "com.huawei.draleria.nav", layout);
    }

    /**
     * 创建电子巡航开关按钮内容
     */
    private Bundle createElecButton() {
        // Apps without cruise capability have the flag re-read from the controller here; for
        // capable apps the cached value set by onCruiseStateChange or createIdleCard is used as it
        // is.
        if (!CruiseUtils.hasCruiseCapability(getPackageName(), true)) {
            DraleRiaLog.info("MapCardWindowPrimordial: ", "updateElecButton::not hasCruiseCapability pkgName: "
                + getPackageName());
            cruiseOpened = CarMapController.getInstance().isCruising(getPackageName())
                && MapConstant.isAdaptedMapApp(getPackageName());
        }
        Bundle action = new Bundle();
        action.putString("action", ACTION_CHANGE_ELEC_SWITCH_VALUE);
        action.putBoolean("isOpened", cruiseOpened);
        // An open cruise uses the tracking_off drawable and a closed one the tracking_on drawable,
        // and the action carries the current state as isOpened.
        Bundle elecButton = createButton(cruiseOpened
                ? R.drawable.map_idle_card_icon_tracking_off
                : R.drawable.map_idle_card_icon_tracking_on,
            action, 3,
            CarApplication.getInstance().getString(R.string.elec_cruise_desc));
        // This replaces the contentDescription set by createButton, while iconText keeps the
        // generic cruise text; in the closed state the light icon uses the tracking_on_2 drawable
        // instead of the dark icon's drawable.
        if (cruiseOpened) {
            elecButton.putString("contentDescription",
                CarApplication.getInstance().getString(R.string.tracking_on_desc));
            elecButton.putParcelable("iconDark", DrawableUtil.drawableToBitmap(
                CarApplication.getInstance().getDrawable(R.drawable.map_idle_card_icon_tracking_off)));
            elecButton.putParcelable("iconLight", DrawableUtil.drawableToBitmap(
                CarApplication.getInstance().getDrawable(R.drawable.map_idle_card_icon_tracking_off)));
        } else {
            elecButton.putString("contentDescription",
                CarApplication.getInstance().getString(R.string.tracking_off_desc));
            elecButton.putParcelable("iconDark", DrawableUtil.drawableToBitmap(
                CarApplication.getInstance().getDrawable(R.drawable.map_idle_card_icon_tracking_on)));
            elecButton.putParcelable("iconLight", DrawableUtil.drawableToBitmap(
                CarApplication.getInstance().getDrawable(R.drawable.map_idle_card_icon_tracking_on_2)));
        }
        return elecButton;
    }

    @Override
    public boolean canShowCarCard() {
        // Checks run in order: without floating support only the currently navigating package
        // qualifies; a package already navigating needs only an available map app, skipping the
        // more-app and version checks; a more-app package is refused; otherwise the version must
        // be exactly 105, with the map app available and navigation ready. For example, version
        // 104 and not navigating gives false.
        if (!MapFreeFormCardManager.getInstance().isFloatSupported()) {
            return TextUtils.equals(getPackageName(), CarMapController.getInstance().getNavPackageName());
        }
        if (CarMapController.getInstance().isNavigating(getPackageName())) {
            return CarMapController.getInstance().isMapAppAvailable(getPackageName());
        }
        if (MoreAppManager.getInstance().isMoreAppEnabledFor(getPackageName())) {
            return false;
        }
        return mapAppVersion == 105 && CarMapController.getInstance().isMapAppAvailable(getPackageName())
            && CarMapController.getInstance().isNavigationReady();
    }

    @Override
    public void changeCreateCardState() {
        String packageName = getPackageName();
        boolean canShowCar = canShowCarCard();
        DraleRiaLog.info("MapCardWindowPrimordial: ",
            "change card state" + packageName + " can show card " + canShowCar);
        // The data center is told only when car card visibility differs from the value cached by
        // the last call.
        if (canShowCar != carCardVisible) {
            changeCardVisible(CardDataCenter.DrasaFenClientType.NAVIGATION);
            carCardVisible = canShowCar;
        }
        // The idle card's visibility is re-posted on every call, not only on change, whenever a
        // client with the current idle id exists.
        Optional<AbstractDrasaFenDataClient> idleCardOptional = CardDataCenter.getInstance().getClientById(idleCardId);
        if (idleCardOptional.isPresent()) {
            CardDataCenter.getInstance().postCardVisible(idleCardOptional.get());
        }
        // createIdleCard refreshes the cruise button when the card already exists, so repeated
        // calls update the card rather than register it twice.
        if (canShowIdleCard()) {
            createIdleCard();
        } else {
            removeIdleCard();
        }
    }

    @Override
    public void onCreateCard(AbstractDrasaFenDataClient dataClient) {
        // Any card whose data type is ongoing navigation is handled, with no package check; null
        // clients, null data and other card types are ignored.
        if (dataClient == null) {
            return;
        }
        DrasaFenData drasaFenData = dataClient.getDrasaFenData();
        if (drasaFenData == null
            || drasaFenData.getCardType() != CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue()) {
            return;
        }
        // 创建导航卡片时移除闲时卡片
        removeIdleCard();
        navigationCardId = dataClient.getCardId();
        // Records the navigation card id so its later removal can be recognised, and reports this
        // package's navigation state as 1 to the controller.
        CarMapController.getInstance().changeNavState(getPackageName(), 1, false);
    }

    @Override
    public void onRemoveCard(int cardId) {
        // -1 is rejected first because both stored ids use it for no card, so it would otherwise
        // match a field that is unset.
        if (cardId == -1) {
            return;
        }
        // Removing the idle card only clears its id, while removing the navigation card also
        // reports state 0 to the controller.
        if (cardId == idleCardId) {
            idleCardId = -1;
            DraleRiaLog.warn("MapCardWindowPrimordial: ", "remove idle card");
        } else if (cardId == navigationCardId) {
            navigationCardId = -1;
            CarMapController.getInstance().changeNavState(getPackageName(), 0, false);
        }
    }

    @Override
    public void onCruiseStateChange(boolean isOpened) {
        // 仅在可显示闲时卡片时更新
        if (cruiseOpened != isOpened && !isDestroy() && canShowIdleCard()) {
            DraleRiaLog.info("MapCardWindowPrimordial: ", "onCruiseStateChange::isOpened: " + isOpened);
            cruiseOpened = isOpened;
            updateCard();
        }
    }

    @Override
    public void stopNavigating() {
        String packageName = getPackageName();
        DraleRiaLog.info("MapCardWindowPrimordial: ", "stop navigating." + packageName);
        // Acts only when the car-and-phone card manager's current package matches this one,
        // ignoring case; it then tells that package to remove its card id, with isOnlyNotify set.
        if (!CarAndPhoneCardManager.getInstance().getPackageName().equalsIgnoreCase(packageName)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("cardId", CarAndPhoneCardManager.getInstance().getCardId());
        bundle.putBoolean("isOnlyNotify", true);
        ThirdAppControllerUtil.callBack(CarAndPhoneCardManager.getInstance().getPackageName(), bundle,
            "DraleRiaRemoveCard");
    }

    private static void setCardIcon(Bundle bundle, Bitmap bitmap) {
        bundle.putParcelable("cardIcon", bitmap);
    }

    @Override
    protected void onDestroy() {
        // Runs inside the synchronized destroy, after the destroyed flag is set, so createIdleCard
        // can no longer make a new card once this removal is done.
        removeIdleCard();
        idleCardId = -1;
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void onLocalChanged() {
        // A locale change rebuilds the layout so that button descriptions are loaded again from
        // resources and the app info is read again; it is skipped when the window is destroyed or
        // no idle card is allowed.
        if (isDestroy() || !canShowIdleCard()) {
            return;
        }
        updateCard();
    }

}
