/*
 * Keeps one launcher card for navigation on the car display and decides what it shows from
 * familiar-state messages, app install and remove events, and card data center events. Most card
 * changes pass through showCard: it turns two flags into a NaviMode, creates the card when no id
 * is held or updates it after comparing package and mode priority, then records the package and
 * mode. Card data center listeners set mIsNaviOngoing when a known map app's navigation client
 * posts its own card, which makes showCard refuse until that card is removed or the app
 * disconnects; a default card is then shown again. init must succeed on the car display before any
 * of this is registered, and release undoes it. Card content is built as nested Bundles, and the
 * speed limit, electronic eye and traffic views are drawn into bitmaps.
 */
package com.huawei.draleria.externalapps.nav.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bitmap.util.BitmapHelper;

import carconfig.SpeedLimit;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.NavigationType;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.common.view.CircleImageView;
import com.huawei.draleria.common.view.ElecEyeTextView;
import com.huawei.draleria.common.view.NavTrafficView;
import com.huawei.draleria.externalapps.nav.bean.ElecInfo;
import com.huawei.draleria.externalapps.nav.cruise.CarFamiliarManager;
import com.huawei.draleria.externalapps.nav.cruise.CruiseUtils;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.card.CardButtonStyleEnum;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import app.config.ConfigurationStatusManager;

import app.constants.AppConstants;

import app.display6.CarDisplayUtils;

import app.display.DisplayInfo;

import app.util3.BundleUtils2;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;

/**
 * Singleton that owns this module's navigation card, published under "com.huawei.draleria.nav". It
 * tracks which map package and NaviMode the card shows. It stays out of the way while a
 * third-party navigation client has its own card (mIsNaviOngoing).
 */
public class NavClientCardMgr
        implements LauncherModel.Callbacks, CarFamiliarManager.FamiliarStateListener, ConfigurationCallbacks,
        CarMapController.NavStateChangeListener {
    private static final String TAG = ":NavCM ";

    /**
     * Passed as the naviMode string to notifyNavStateToCar; because it never equals the
     * FAMILIAR_MODE name, it always leads to reportNavStopIfIdle.
     */
    private static final String DRALERIA_STOP = "DRALERIA_STOP";

    /**
     * Created lazily under the class lock by getInstance and dropped by destroy, so a later
     * getInstance builds a fresh, uninitialised manager.
     */
    private static NavClientCardMgr sInstance;

    /**
     * Set only in init and nulled in release; stopFamiliar and sendFamiliarToOngoing silently do
     * nothing while it is null.
     */
    private CarFamiliarManager mCarFamiliarManager;

    // current package name of ongoing card
    private String mPackageName = "";

    /**
     * Built from the car display's real metrics in initCardLayout; it stays null when no display
     * is present and after release, and updateNavTraffic then skips the traffic image.
     */
    private DefaultCardLayoutAttr mCardLayoutAttr;

    /**
     * -1 means no card is registered. createCard sets a random id, and reset and markNavigating
     * put it back to -1 without removing anything from the card data center.
     */
    private int mCardId = -1;

    /**
     * True while an external navigation client shows its own card; canShowCard refuses every
     * showCard call while it is set.
     */
    private AtomicBoolean mIsNaviOngoing = new AtomicBoolean(false);

    /**
     * Chooses the lookup used by fillAppInfo; init sets it false and loadAllAppFinish sets it
     * true.
     */
    private AtomicBoolean mHasLoadedAllApps = new AtomicBoolean(false);

    /**
     * Mode of this module's own card; INVALID_MODE after reset means no card content is tracked.
     */
    private NaviMode mNaviMode = NaviMode.INVALID_MODE;

    /**
     * Package shown by this module's own card, set through setNaviState. mPackageName instead
     * holds the package of the external navigation client's card.
     */
    private String mPackageNameForOngoing = "";

    /**
     * A single listener object, so release removes the same instance that init added.
     */
    private DrasaFenListener mDrasaFenListener = new NavCardListener();

    /**
     * Keeps init from registering twice and keeps release from unregistering before init has run.
     */
    private boolean mInitDone = false;

    public static synchronized NavClientCardMgr getInstance() {
        if (sInstance == null) {
            sInstance = new NavClientCardMgr();
        }
        return sInstance;
    }

    /**
     * Returns the package recorded by the card data center listener for an external navigation
     * card, or "" when none is recorded.
     */
    public String getNavPackageName() {
        return mPackageName;
    }

    /**
     * register listeners and init card layout
     */
    public void init() {
        // Without a car display context init returns before mInitDone is set, so a later call can
        // try again.
        if (!CarDisplayUtils.getCarDisplayContext().isPresent()) {
            return;
        }
        if (mInitDone) {
            return;
        }
        mCarFamiliarManager = CarFamiliarManager.getInstance();
        mCarFamiliarManager.registerFamiliarCallback();
        mCarFamiliarManager.setStateListener(this);
        CardDataCenter.getInstance().addCardListener(mDrasaFenListener);
        CarMapController.getInstance().addNavStateListener(this);
        ThirdAppConnectorStore.addConnector(new NavCardConnector());
        // Cleared before the launcher callbacks are added, so only a loadAllAppFinish delivered
        // after this registration marks the apps as loaded.
        mHasLoadedAllApps.set(false);
        LauncherAppState.getInstance().addCallbacks(this);
        ConfigurationStatusManager.getInstance().registerCallback(this);
        // initCardLayout may leave mCardLayoutAttr null when no display is found, yet init is
        // still marked done.
        initCardLayout();
        mInitDone = true;
    }

    public boolean isInitialized() {
        return mInitDone;
    }

    public void onCardCreated(String pkgName, Bundle third) {
        // Reacts only to ongoing-navigation cards whose package NavigationType recognises; any
        // other bundle is ignored and leaves the flag unchanged.
        if (BundleUtils2.getInt(third, "cardType")
                == CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue() && NavigationType.fromText(pkgName) != null) {
            DraleRiaLog.info(TAG, "NavigationCard is created, the pkgName is: " + pkgName);
            mIsNaviOngoing.set(true);
            ReportHelperForApps.reportPendingAppClick(pkgName, 0);
        }
    }

    /**
     * reset card info
     */
    public void markNavigating() {
        // Only the local id is cleared and nothing is sent to the card data center; with the
        // ongoing flag set, showCard returns early until a listener clears it.
        resetCardId();
        mIsNaviOngoing.set(true);
    }

    /**
     * exit familiar
     */
    public void stopFamiliar(String pkgName) {
        // Does nothing before init or after release.
        if (mCarFamiliarManager == null) {
            return;
        }
        mCarFamiliarManager.sendCloseFamiliar(pkgName);
    }

    /**
     * switch familiar to ongoing
     */
    public void sendFamiliarToOngoing(String pkgName) {
        if (mCarFamiliarManager == null) {
            return;
        }
        mCarFamiliarManager.sendFromFamiliarToOngoing(pkgName);
    }

    /**
     * show card
     * return when empty pkgName
     * in navigation,return
     *
     * @param pkgName nav package name
     * @param bundle  nav info bundle
     */
    public void showCard(String pkgName, Bundle bundle, boolean isRUM, boolean isFull) {
        // Example: a familiar update (isRUM true, isFull false) for the same package while the
        // card is in DEFAULT_MODE becomes FAMILIAR_MODE, updates with renew true, reports familiar
        // focus and records the new mode.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (!canShowCard()) {
            return;
        }
        // Maps isRUM and isFull through resolveNaviMode; for example, false and false gives
        // INVALID_MODE and the call stops here with a warning.
        boolean isElectronic = isRUM;
        boolean isCruiseType = isFull;
        NaviMode currentNaviMode = resolveNaviMode(isElectronic, isCruiseType);
        if (currentNaviMode == NaviMode.INVALID_MODE) {
            DraleRiaLog.warn(TAG, "showElecCard: naviMode is invalid. pkgName: " + pkgName
                    + ", isOpened: " + isElectronic + ", isElecType: " + isCruiseType);
            return;
        }
        // First-card path: createCard stores the id before updateCard runs, so the update reaches
        // the new card straight away, always with renew false.
        if (getCardId() == -1) {
            // 没有卡片
            createCard(pkgName);
            updateCard(pkgName, bundle, isElectronic, isCruiseType, false);
            // needsCarNotify is true only for FAMILIAR_MODE here, because INVALID_MODE has already
            // returned.
            if (needsCarNotify(currentNaviMode)) {
                notifyNavStateToCar(pkgName, currentNaviMode.name());
            }
            setNaviState(pkgName, currentNaviMode);
            return;
        }
        // Another package is shown: the new one replaces it only when its mode priority is not
        // lower.
        String ongoingPkg = getOngoingPackage();
        NaviMode ongoingMode = getNaviMode();
        if (!pkgName.equals(ongoingPkg)) {
            // 导航卡切换
            if (currentNaviMode.getPriority() < ongoingMode.getPriority()) {
                DraleRiaLog.info(TAG, "showElecCard: new naviMode priorty is less than old. oldPkgName: "
                        + ongoingPkg + ", newPkgName: " + pkgName);
                return;
            }
            boolean renew = false;
            // renew is true when the mode changes. With the same mode, it is true only if the new
            // package has cruise capability and the old one lacks it.
            if (currentNaviMode != ongoingMode) {
                renew = true;
            } else if (CruiseUtils.hasCruiseCapability(ongoingPkg, true)
                    || !CruiseUtils.hasCruiseCapability(pkgName, true)) {
                renew = false;
            } else {
                renew = true;
            }
            updateCard(pkgName, bundle, isElectronic, isCruiseType, renew);
            // Within this branch the car is told only on a mode change, and needsCarNotify then
            // limits that to FAMILIAR_MODE.
            if (currentNaviMode != ongoingMode && needsCarNotify(currentNaviMode)) {
                notifyNavStateToCar(pkgName, currentNaviMode.name());
            }
            setNaviState(pkgName, currentNaviMode);
            return;
        }
        // 同一个导航卡
        if (ongoingMode == NaviMode.DEFAULT_MODE && currentNaviMode == NaviMode.DEFAULT_MODE) {
            return;
        }
        // Same package: renew is set only when the mode differs from the stored one.
        updateCard(pkgName, bundle, isElectronic, isCruiseType, ongoingMode != currentNaviMode);
        if (currentNaviMode != ongoingMode && needsCarNotify(currentNaviMode)) {
            notifyNavStateToCar(pkgName, currentNaviMode.name());
        }
        setNaviState(pkgName, currentNaviMode);
    }

    /**
     * appUnInstall
     *
     * @param appInfoList uninstalled packageNames
     */
    @Override
    public void bindAppInfosRemoved(List<AppInfo> appInfoList) {
        // Only the first removed app is checked. If it is a known map app, its cruise state is
        // updated with true, while the install path passes false; the card itself is not touched.
        if (appInfoList != null && appInfoList.size() != 0) {
            Optional<AppInfo> appInfo =
                    CarDefaultAppManager.getInstance().getMapAppByPackageName(appInfoList.get(0).getPackageName());
            if (!appInfo.isPresent()) {
                return;
            }
            String pkg = appInfo.get().getPackageName();
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            CarMapController.getInstance().updateCruiseStateForApp(pkg, true);
        }
    }

    /**
     * appInstall
     * if no ongoing card ,but has installed target nav app,
     * eg:baidu map
     * we will create a default card for it
     *
     * @param appInfoList installed packageNames
     */
    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> appInfoList) {
        // Like removal, only the first app in the list is examined.
        if (appInfoList != null && appInfoList.size() != 0) {
            Optional<AppInfo> appInfo =
                    CarDefaultAppManager.getInstance().getMapAppByPackageName(appInfoList.get(0).getPackageName());
            if (!appInfo.isPresent()) {
                return;
            }
            String pkg = appInfo.get().getPackageName();
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            CarMapController.getInstance().updateCruiseStateForApp(pkg, false);
            // A default card is shown only when no external navigation card is active and this
            // module holds no card; showCard with false, true resolves to DEFAULT_MODE.
            if (!mIsNaviOngoing.get() && (getCardId() == -1)) {
                DraleRiaLog.info(TAG, "appInstall: " + pkg + " create default card");
                showCard(pkg, null, false, true);
            }
        }
    }

    /**
     * mHasLoadedAllApps = true
     * if no ongoing card ,but has installed target nav app,
     * eg:baidu map
     * we will create a default card for it
     */
    @Override
    public void loadAllAppFinish() {
        // The flag is set before showCard runs, so fillAppInfo below uses the map-app lookup.
        DraleRiaLog.info(TAG, "loadAllAppFinish");
        String pkgName = CarMapController.getInstance().getNavPackageName();
        mHasLoadedAllApps.set(true);
        if (!TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.info(TAG, "already has the ongoing nav card: " + pkgName);
            // If the controller already reports a package other than this module's own card
            // package, that package is treated as external navigation and showCard stays blocked.
            // If it is the own package, nothing new is shown.
            if (!"com.huawei.draleria.nav".equals(pkgName)) {
                mIsNaviOngoing.set(true);
            }
            return;
        }
        // When no navigation package is reported, the default map app is shown in DEFAULT_MODE.
        AppInfo app = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (app == null) {
            DraleRiaLog.warn(TAG, "loadAllAppFinish, default car map app info is null");
            return;
        }
        showCard(app.getPackageName(), null, false, true);
    }

    /**
     * in navigation and familiar==true
     * pre send CLOSE_FAMILIAR
     */
    @Override
    public void onChangeNavState(boolean isNavigating, String pkgName) {
        // When navigation starts while the own card is in FAMILIAR_MODE, only a close-familiar
        // request goes to the card's package; the card's recorded state is not changed here.
        if (isNavigating && getNaviMode() == NaviMode.FAMILIAR_MODE) {
            String closeNavPkg = getOngoingPackage();
            DraleRiaLog.info(TAG, "send closing familiar msg to : " + closeNavPkg);
            stopFamiliar(closeNavPkg);
        }
    }

    /**
     * PhoneThemeChanged
     * update card
     */
    @Override
    public void onPhoneThemeChanged() {
        String workingCardPkgName = getOngoingPackage();
        // Only the own card's icon is redrawn; the redraw is skipped while an external navigation
        // card is active or when no own card package is recorded.
        if (mIsNaviOngoing.get() || TextUtils.isEmpty(workingCardPkgName)) {
            DraleRiaLog.warn(TAG, "is show on going card ,not need update");
            return;
        }
        refreshCardIcon(workingCardPkgName);
    }

    /**
     * familiar receive message
     */
    @Override
    public void onReceiveCloseFamiliarSuccess(String pkg) {
        // This callback and the other close and switch result callbacks below only log; card state
        // is not changed by them.
        DraleRiaLog.info(TAG, "onReceiveCloseFamiliarSuccess: pkgName: " + pkg);
    }

    /**
     * familiar receive message
     */
    @Override
    public void onReceiveCloseFamiliarFailed(String pkg) {
        DraleRiaLog.info(TAG, "onReceiveCloseFamiliarFailed: pkgName: " + pkg);
    }

    /**
     * familiar receive message
     * NAVI_DATA
     */
    @Override
    public void onReceiveFamiliarData(String pkg, Bundle bundle) {
        // Familiar data resolves to FAMILIAR_MODE and carries the bundle that fillCardLayout reads
        // for electronic eye, speed limit and traffic content.
        showCard(pkg, bundle, true, false);
    }

    /**
     * familiar receive message
     */
    @Override
    public void onReceiveFromFamiliarToOngoingSuccess(String pkg) {
        DraleRiaLog.info(TAG, "onReceiveFromFamiliarToOngoingSuccess: pkgName: " + pkg);
    }

    /**
     * familiar receive message
     */
    @Override
    public void onReceiveFromFamiliarToOngoingFailed(String pkg) {
        DraleRiaLog.info(TAG, "onReceiveFromFamiliarToOngoingFailed: pkgName: " + pkg);
    }

    /**
     * familiar receive message
     * ON_FAMILIAR
     * show elec card
     */
    @Override
    public void onReceiveOnFamiliarMessage(String pkg) {
        DraleRiaLog.info(TAG, "onReceiveOnFamiliarMessage: pkgName: " + pkg);
        // Without a data bundle, FAMILIAR_MODE content falls through to the fallback branch of
        // fillCardLayout.
        showCard(pkg, null, true, false);
    }

    /**
     * familiar receive message
     * OFF_FAMILIAR
     * show card
     */
    @Override
    public void onReceiveOffFamiliarMessage(String pkg) {
        DraleRiaLog.info(TAG, "onReceiveOffFamiliarMessage: pkgName: " + pkg);
        // Resolves to DEFAULT_MODE; needsCarNotify is false for it, so no stop is reported to the
        // car from here.
        showCard(pkg, null, false, true);
    }

    @Override
    public Optional<String> getFilterCarType() {
        // Delegates entirely to CommonUtil.
        return CommonUtil.getOptionalStr();
    }

    /**
     * reset client info
     */
    public void handleRemoveCard(Bundle bundle) {
        int cardId = getCardId();
        // Removal is accepted only when the bundle's cardId equals the held id; reset then clears
        // local state without calling removeCard.
        if (bundle == null || BundleUtils2.getInt(bundle, "cardId") != cardId) {
            DraleRiaLog.warn(TAG, "doRemoveCard: params's cardId is not equal to recorded cardId: "
                    + cardId);
            return;
        }
        reset();
    }

    /**
     * Both helpers write the same "cardIcon" key. refreshCardIcon sends it in a layout that holds
     * nothing else, and fillAppInfo sends it as part of a full layout.
     */
    private static void putCardIcon(Bundle cardData, Bitmap icon) {
        cardData.putParcelable("cardIcon", icon);
    }

    private static void putCardIconAlt(Bundle cardData, Bitmap icon) {
        cardData.putParcelable("cardIcon", icon);
    }

    private boolean canShowCard() {
        // Two gates: a car display context must exist, and no external navigation card may be
        // active.
        if (!CarDisplayUtils.getCarDisplayContext().isPresent()) {
            return false;
        }
        if (mIsNaviOngoing.get()) {
            DraleRiaLog.info(TAG, mPackageName + " navigation is ongoing.");
            return false;
        }
        return true;
    }

    private void killUncustomizedMaps() {
        // Each non-empty package in AppConstants.MAP_PACKAGE_NAMES that has a launcher activity is
        // killed. The listener calls this when an external map navigation card is created.
        for (String pkgName : AppConstants.MAP_PACKAGE_NAMES) {
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            // app is installed
            if (LauncherAppsCompat.getInstance(CarApplication.getAppContext())
                    .getLauncherActivity(pkgName) != null) {
                CommonUtil.killApp(pkgName);
            }
        }
        DraleRiaLog.info(TAG, "kill maps not customised");
    }

    /**
     * Only the FAMILIAR_MODE name reports nav focus for the package. Any other string, including
     * DRALERIA_STOP, goes to reportNavStopIfIdle.
     */
    private void notifyNavStateToCar(String pkgName, String naviMode) {
        DraleRiaLog.info(TAG, "notifyNavStateToCar: pkgName: " + pkgName + ", naviMode: " + naviMode);
        if (TextUtils.equals(naviMode, NaviMode.FAMILIAR_MODE.name())) {
            CarMapController.getInstance().reportDraleRiaCyvoLix(pkgName);
        } else {
            CarMapController.getInstance().reportNavStopIfIdle();
        }
    }

    /**
     * release returns early without a display context or before init, but the instance is still
     * dropped, so the next getInstance starts fresh.
     */
    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
        }
    }

    private void removeCard() {
        // Asks the card data center to remove the card under this module's package; the local id
        // is left as it is.
        int cardId = getCardId();
        if (cardId == -1) {
            DraleRiaLog.warn(TAG, "removeCard, invalid Id");
            return;
        }
        DraleRiaLog.info(TAG, "removeCard: cardId: " + cardId);
        CardDataCenter.getInstance().removeCardByThirdApp(cardId, "com.huawei.draleria.nav");
    }

    /**
     * Local only: clears the id, package and mode, and tells the card data center nothing.
     */
    private void reset() {
        DraleRiaLog.info(TAG, "reset");
        resetCardId();
        setNaviState("", NaviMode.INVALID_MODE);
    }

    /**
     * update the ongoing navi card
     *
     * @param pkgName  navi package name, maybe null
     * @param sndCard  nav info bundle
     * @param isOpened is familiar?
     */
    private void updateCard(String pkgName, Bundle sndCard, boolean isOpened, boolean isOnly, boolean renew) {
        // renew is only logged here; it is passed through in the layout bundle for the card data
        // center.
        if (renew) {
            DraleRiaLog.info(TAG, "updateCard: pkgName: " + pkgName + ", isRenew: " + renew);
        }
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        int cardId = getCardId();
        // Needs the id from createCard; with -1 nothing is sent.
        if (cardId == -1) {
            DraleRiaLog.warn(TAG, "updateCard, invalid Id");
            return;
        }
        Bundle data = new Bundle();
        // Each update sends a full layout rebuilt from the current bundle, plus the
        // ongoing-navigation type, the renew flag and cardClickAction true.
        Bundle cardLayout = buildCardLayout(pkgName, sndCard, isOpened, isOnly);
        cardLayout.putInt("cardType", CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue());
        cardLayout.putBoolean("renew", renew);
        cardLayout.putBoolean("cardClickAction", true);
        data.putBundle("cardLayout", cardLayout);
        CardDataCenter.getInstance().updateCard(cardId, "com.huawei.draleria.nav", data);
    }

    private void refreshCardIcon(String pkgName) {
        LauncherAppsCompat launcherAppsCompat =
                LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // The icon is taken from the car map activity that LauncherAppsCompat resolves; if none
        // resolves, the card keeps its old icon.
        ResolveInfo resolveInfo = launcherAppsCompat.getCarMapActivity(pkgName);
        if (resolveInfo == null) {
            return;
        }
        // The AppInfo is rebuilt from the resolved activity's label, icon and version name, with 2
        // passed as it stands.
        Optional<AppInfo> appInfo = Optional.of(new AppInfo(resolveInfo,
                launcherAppsCompat.getActivityLabel(resolveInfo),
                launcherAppsCompat.getActivityIcon(resolveInfo), 2,
                launcherAppsCompat.getVersionName(pkgName)));

        if (!appInfo.isPresent()) {
            return;
        }
        Bundle cardIcon = new Bundle();
        BitmapHelper.drawableToBitmap(appInfo.get().getmIcon())
                .ifPresent(icon -> putCardIcon(cardIcon, icon));

        // The update's layout bundle holds only the icon; if the drawable cannot be turned into a
        // bitmap, an empty layout is sent.
        Bundle data = new Bundle();
        data.putBundle("cardLayout", cardIcon);
        CardDataCenter.getInstance().updateCard(getCardId(), "com.huawei.draleria.nav", data);
    }

    /**
     * Home (index 1) and work (index 2) buttons are always added. A third, switch button (index 3)
     * is added only when the package has cruise capability, and isOpend picks its icon, its label
     * and the "isOpened" value in its action.
     */
    private void addFamiliarButtons(Bundle cardLayout, boolean isOpend, String pkgName) {
        Context context = CarApplication.getAppContext();
        Bundle attrBtnHome = new Bundle();
        attrBtnHome.putString("action", "goHome");
        Bundle homeButton =
                createImageButton(R.drawable.nav_client_card_mgr_home_button, attrBtnHome, 1, pkgName,
                        context.getString(R.string.nav_client_card_mgr_string_8));
        Bundle attrBtnWork = new Bundle();
        attrBtnWork.putString("action", "goCompany");
        Bundle workButton =
                createImageButton(R.drawable.nav_client_card_mgr_work_button, attrBtnWork, 2, pkgName,
                        context.getString(R.string.nav_client_card_mgr_string_9));
        if (!CruiseUtils.hasCruiseCapability(pkgName, true)) {
            cardLayout.putParcelableArray("buttons", new Parcelable[]{homeButton, workButton});
            return;
        }
        Bundle attrBtnNavi = new Bundle();
        attrBtnNavi.putString("action", "goElecSwitch");
        attrBtnNavi.putBoolean("isOpened", isOpend);
        Bundle naviButton = createImageButton(isOpend ? R.drawable.nav_client_card_mgr_navi_button_2
                        : R.drawable.nav_client_card_mgr_navi_button, attrBtnNavi, 3, pkgName,
                isOpend ? context.getString(R.string.nav_client_card_mgr_string_4)
                        : context.getString(R.string.nav_client_card_mgr_string_7));
        cardLayout.putParcelableArray("buttons", new Parcelable[]{homeButton, workButton, naviButton});
    }

    /**
     * isOnlyElecM carries showCard's isFull and isOpened carries isRUM. Example: DEFAULT_MODE
     * (false, true) and CRUISE_MODE (true, true) get familiar buttons, with the switch shown off
     * or on, while FAMILIAR_MODE (true, false) gets quit and nav buttons plus traffic.
     */
    private void fillCardLayout(Bundle cardLayout, Bundle naviInfo, String pkgName,
                                boolean isOpened, boolean isOnlyElecM) {
        // Content is picked in order: a non-empty electronic eye list, then a "rate" bundle, then
        // fallback text. With a null naviInfo, rate is null.
        List<?> elecList = BundleUtils2.getParcelableArrayList(naviInfo, "electronicEyeInfoList");
        Bundle rate = naviInfo == null ? null : naviInfo.getBundle("rate");
        if (elecList != null && elecList.size() != 0) {
            ElecInfo elecInfo = new ElecInfo.Builder().parseBundle(naviInfo).build();
            cardLayout.putParcelable("backgroundLight", new Bundle());
            cardLayout.putParcelable("backgroundDark", new Bundle());
            cardLayout.putBoolean("noBackgroundImage", true);
            // Distance and unit are joined with no separator, e.g. 200 and "m" give "200m".
            cardLayout.putString("mainText", elecInfo.getDistance() + elecInfo.getUnit());
            cardLayout.putString("subText", elecInfo.getDetails());
            // When createElecIcon returns empty, infoImage is stored as null.
            cardLayout.putParcelable("infoImage", createElecIcon(elecInfo).orElse(null));
        } else if (rate != null) {
            // The SpeedLimit is built from the whole naviInfo bundle, not only from its "rate"
            // entry.
            SpeedLimit speedLimit = new SpeedLimit.Builder().fromBundle(naviInfo).build();
            cardLayout.putParcelable("backgroundLight", new Bundle());
            cardLayout.putParcelable("backgroundDark", new Bundle());
            cardLayout.putBoolean("noBackgroundImage", true);
            cardLayout.putInt("infoImageStyle", 0);
            cardLayout.putString("mainText", CarApplication.getAppContext().getString(R.string.nav_client_card_mgr_string));
            cardLayout.putString("subText", "");
            cardLayout.putParcelable("infoImage", createRateIcon(speedLimit));
        } else {
            // Unlike the other two branches, the fallback does not write the backgroundLight and
            // backgroundDark keys.
            cardLayout.putBoolean("noBackgroundImage", true);
            cardLayout.putInt("infoImageStyle", 0);
            cardLayout.putString("mainText", CarApplication.getAppContext().getString(R.string.nav_client_card_mgr_string_10));
            cardLayout.putString("subText", CarApplication.getAppContext().getString(R.string.nav_client_card_mgr_string_6));
            cardLayout.putParcelable("infoImage", defaultElecIcon().orElse(null));
            DraleRiaLog.info(TAG, "no elec message");
        }
        if (isOnlyElecM) {
            addFamiliarButtons(cardLayout, isOpened, pkgName);
        } else {
            addNavButtons(cardLayout, pkgName);
            // Traffic is drawn only for FAMILIAR_MODE layouts, and it replaces any subText set
            // above.
            updateNavTraffic(naviInfo, cardLayout);
        }
    }

    private Bitmap createRateIcon(SpeedLimit speedLimit) {
        // The car display context is used, when present, so that layouts and dimensions resolve
        // for that display.
        Context context = CarDisplayUtils.getCarDisplayContext().orElse(CarApplication.getAppContext());
        View rateView =
                LayoutInflater.from(context).inflate(R.layout.nav_client_card_mgr_layout_2, null, false);
        TextView textView = rateView.findViewById(R.id.speedLimitTv);
        // A negative current rate is shown as "--". Example: 120 has three characters, so the
        // smaller size is used, with top padding equal to the size difference, which pushes the
        // text down.
        String speed = speedLimit.getCurrentRate() < 0 ? "--" : String.valueOf(speedLimit.getCurrentRate());
        textView.setText(speed);
        Resources resource = textView.getContext().getResources();
        int firstSize = resource.getDimensionPixelSize(R.dimen.nav_client_card_mgr_first_size);
        int secondsSize = resource.getDimensionPixelSize(R.dimen.nav_client_card_mgr_seconds_size);
        if (speed.length() >= 3) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondsSize);
            textView.setPadding(0, firstSize - secondsSize, 0, 0);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, firstSize);
            textView.setPadding(0, 0, 0, 0);
        }
        TextView unit = rateView.findViewById(R.id.rate_unit);
        unit.setText(speedLimit.getUnit());
        int iconSide = context.getResources().getDimensionPixelSize(R.dimen.nav_client_card_mgr_icon_side);
        // The speed limit view is drawn as a square of the icon side dimension.
        return viewToBitmap(rateView, iconSide, iconSide);
    }

    private Optional<Bitmap> defaultElecIcon() {
        return BitmapHelper.drawableToBitmap(CarApplication.getAppContext().getDrawable(R.mipmap.nav_client_card_elec_eye_icon));
    }

    private Optional<Bitmap> createElecIcon(ElecInfo elecInfo) {
        Context context = CarDisplayUtils.getCarDisplayContext().orElse(CarApplication.getAppContext());
        View elecView =
                LayoutInflater.from(context).inflate(R.layout.nav_client_card_mgr_layout, null, false);
        return createElecEyeIcon(elecView, elecInfo, context);
    }

    /**
     * Each electronic eye type selects either an image or text. Example: a limit of 100 has three
     * digits and gets text size 46, while 80 gets 53. A negative limit or an unhandled type
     * returns empty.
     */
    private Optional<Bitmap> createElecEyeIcon(View view, ElecInfo elecInfo, Context context) {
        boolean isShowIconView = true;
        CircleImageView iconView = view.findViewById(R.id.icon_view);
        ElecEyeTextView textView = view.findViewById(R.id.text_view);
        switch (elecInfo.getType()) {
            case VELOCITY_MEASURE:
                int limitSpeed = elecInfo.getLimitSpeed();
                if (limitSpeed < 0) {
                    return Optional.empty();
                }
                String speed = String.valueOf(limitSpeed);
                textView.setTextSizeWithUnit(1, speed.length() >= 3 ? 46.0f : 53.0f);
                textView.setTextWithType(speed, 0);
                isShowIconView = false;
                break;
            case RUN_A_RED_LIGHT:
                iconView.setImageResource(R.drawable.nav_client_card_mgr_image_resource_4);
                break;
            case BUS_LANE:
                iconView.setImageResource(R.drawable.nav_client_card_mgr_image_resource_2);
                break;
            case BICYCLE_LANE:
                iconView.setImageResource(R.drawable.nav_client_card_mgr_image_resource);
                break;
            case EMERGENCY_LANE:
                textView.setTextWithType(CarApplication.getAppContext().getString(R.string.nav_client_card_mgr_string_2), 1);
                textView.setTextSizeWithUnit(1, 34.0f);
                isShowIconView = false;
                break;
            case BREAK_RULES:
            case SUPERVISORY_CONTROL:
                iconView.setImageResource(R.drawable.nav_client_card_mgr_image_resource_3);
                break;
            default:
                return Optional.empty();
        }
        // Only one child is visible, and only that child, not the inflated root, is drawn into the
        // square bitmap.
        iconView.setVisibility(isShowIconView ? View.VISIBLE : View.GONE);
        textView.setVisibility(isShowIconView ? View.GONE : View.VISIBLE);
        int side = context.getResources().getDimensionPixelSize(R.dimen.nav_client_card_mgr_icon_side);
        return Optional.of(viewToBitmap(selectView(isShowIconView, iconView, textView), side, side));
    }

    private View selectView(boolean isShowIcon, CircleImageView iconView, ElecEyeTextView textView) {
        return isShowIcon ? iconView : textView;
    }

    /**
     * The quit button takes index 1, which createThemeButton always assigns, and the nav button
     * takes index 2.
     */
    private void addNavButtons(Bundle cardLayout, String pkgName) {
        Context context = CarApplication.getAppContext();
        Bundle attrBtnQuit = new Bundle();
        attrBtnQuit.putString("action", "goQuit");
        Bundle quitBtn = createThemeButton(R.drawable.nav_client_card_mgr_quit_btn_2, R.drawable.nav_client_card_mgr_quit_btn,
                attrBtnQuit, pkgName, context.getString(R.string.nav_client_card_mgr_string_5));
        Bundle attrBtnNavi = new Bundle();
        attrBtnNavi.putString("action", "goNav");
        Bundle naviBtn =
                createImageButton(R.drawable.nav_client_card_mgr_navi_btn, attrBtnNavi, 2, pkgName,
                        context.getString(R.string.nav_client_card_mgr_string_3));
        cardLayout.putParcelableArray("buttons", new Parcelable[]{quitBtn, naviBtn});
    }

    private void updateNavTraffic(Bundle rendData, Bundle cardLayout) {
        // Stops without traffic content when the layout attributes are missing, the bundle has no
        // "traffic" entry, or no car display context exists.
        if (mCardLayoutAttr == null) {
            DraleRiaLog.warn(TAG, "updateNavTraffic, mCardLayoutAttr is null");
            return;
        }
        Bundle traffic = rendData == null ? null : rendData.getBundle("traffic");
        if (traffic == null) {
            DraleRiaLog.warn(TAG, "no traffic info");
            return;
        }
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            DraleRiaLog.warn(TAG, "updateNavTraffic, context is null");
            return;
        }
        Context content = context.get();
        int navTrafficInnerHorizontalMargin =
                content.getResources().getDimensionPixelSize(R.dimen.nav_client_card_mgr_dimen);
        // The width is the items area width minus the margin on both sides; e.g. 600 minus 20 and
        // 20 gives 560 pixels.
        int trafficWidth =
                mCardLayoutAttr.getItemsAreaWidth() - navTrafficInnerHorizontalMargin - navTrafficInnerHorizontalMargin;

        View trafficView =
                LayoutInflater.from(content).inflate(R.layout.nav_client_card_mgr_layout_3, null, false);
        NavTrafficView viewTrafficView = trafficView.findViewById(R.id.nav_traffic_view);
        viewTrafficView.setTrafficMessage(traffic);
        int trafficHeight = content.getResources().getDimensionPixelSize(R.dimen.nav_client_card_mgr_traffic_height);
        // subText is cleared so the traffic bitmap in subImage stands in for any electronic eye
        // details.
        cardLayout.putString("subText", "");
        Bitmap bitmap = viewToBitmap(trafficView, trafficWidth, trafficHeight);
        cardLayout.putParcelable("subImage", bitmap);
    }

    /**
     * Package and mode are always written together, so reset and each showCard path leave them
     * consistent.
     */
    private void setNaviState(String pkgName, NaviMode naviMode) {
        setOngoingPackage(pkgName);
        setNaviMode(naviMode);
    }

    /**
     * fill appInfo to card
     *
     * @param cardLayout bundle card info
     * @param pkgName    nav package
     */
    private void fillAppInfo(Bundle cardLayout, String pkgName) {
        Optional<AppInfo> appInfo;
        // Before all apps are loaded, a package that MapConstant.isCustMapApp accepts is found
        // with the general app lookup; otherwise the map-app lookup is used. With no match, the
        // card gets no icon, title or intent.
        if (mHasLoadedAllApps.get() || !MapConstant.isCustMapApp(pkgName)) {
            appInfo = CarDefaultAppManager.getInstance().getMapAppByPackageName(pkgName);
        } else {
            appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName);
        }

        if (appInfo.isPresent()) {
            AppInfo info = appInfo.get();
            // The app becomes the default only when MapFreeFormCardManager reports that floating
            // is not supported.
            if (!MapFreeFormCardManager.getInstance().isFloatSupported()) {
                CarDefaultAppManager.getInstance().setDefaultApp(info);
            }
            BitmapHelper.drawableToBitmap(info.getmIcon()).ifPresent(icon ->
                    putCardIconAlt(cardLayout, icon));
            cardLayout.putString("cardTitle", info.getmName());
            cardLayout.putParcelable("pendingIntent", info.getIntent().orElse(null));
        }
    }

    /**
     * Truth table, as (isOpened, isOnly): (false, true) gives DEFAULT, (true, true) gives CRUISE,
     * (true, false) gives FAMILIAR, and (false, false) gives INVALID.
     */
    private NaviMode resolveNaviMode(boolean isOpened, boolean isOnly) {
        if (!isOpened && isOnly) {
            return NaviMode.DEFAULT_MODE;
        } else if (isOpened && isOnly) {
            return NaviMode.CRUISE_MODE;
        } else if (isOpened && !isOnly) {
            return NaviMode.FAMILIAR_MODE;
        } else {
            return NaviMode.INVALID_MODE;
        }
    }

    /**
     * FAMILIAR_MODE and any other mode not listed, INVALID_MODE included, return true; DEFAULT and
     * CRUISE return false.
     */
    private boolean needsCarNotify(NaviMode mode) {
        switch (mode) {
            case DEFAULT_MODE:
            case CRUISE_MODE:
                return false;
            case FAMILIAR_MODE:
            default:
                return true;
        }
    }

    /**
     * Measures the view at the exact size, lays it out at the origin and draws it into an
     * ARGB_8888 bitmap; Bitmap.createBitmap throws IllegalArgumentException when the width or
     * height is zero.
     */
    private Bitmap viewToBitmap(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The passed action bundle gains a packageName entry. Both the resource id and a rendered
     * bitmap are stored, so the receiver can use either.
     */
    private Bundle createImageButton(int iconResId, Bundle action, int index, String pkgName,
                                     String description) {
        Bundle button = new Bundle();
        button.putInt("style", CardButtonStyleEnum.IMAGE.getValue());
        button.putInt("iconId", iconResId);
        button.putParcelable("icon", DrawableUtil.drawableToBitmap(CarApplication.getAppContext().getDrawable(iconResId)));
        button.putString("contentDescription", description);
        action.putString("packageName", pkgName);
        button.putParcelable("action", action);
        button.putInt("index", index);
        return button;
    }

    /**
     * Stores dark and light variants, each as an id and a bitmap; the index is always 1.
     */
    private Bundle createThemeButton(int iconDarkResId, int iconLightResId, Bundle action,
                                     String pkgName, String description) {
        Bundle button = new Bundle();
        button.putInt("style", CardButtonStyleEnum.IMAGE.getValue());
        button.putInt("iconDarkId", iconDarkResId);
        button.putParcelable("iconDark",
                DrawableUtil.drawableToBitmap(CarApplication.getAppContext().getDrawable(iconDarkResId)));
        button.putInt("iconLightId", iconLightResId);
        button.putParcelable("iconLight",
                DrawableUtil.drawableToBitmap(CarApplication.getAppContext().getDrawable(iconLightResId)));
        button.putString("contentDescription", description);
        action.putString("packageName", pkgName);
        button.putParcelable("action", action);
        button.putInt("index", 1);
        return button;
    }

    private void resetCardId() {
        setCardId(-1);
    }

    private void clearLayoutAttr() {
        mCardLayoutAttr = null;
    }

    private void setCardId(int mCardId) {
        this.mCardId = mCardId;
    }

    private void createCard(String pkgName) {
        // Only one card is held at a time, so an existing id blocks a new registration.
        if (getCardId() != -1) {
            DraleRiaLog.warn(TAG, "navi card has already existed!");
            return;
        }

        // The id comes from a random UUID's hash and is stored before the registration is posted,
        // so the updateCard that follows in showCard can use it.
        int cardId = UUID.randomUUID().hashCode();
        setCardId(cardId);
        DraleRiaLog.info(TAG, "createCard:" + pkgName);
        Bundle data = new Bundle();
        data.putInt("cardType", CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue());
        data.putInt("priority", 0);
        CardDataCenter.getInstance().postRegisterCard(cardId, "com.huawei.draleria.nav", data);
    }

    private void setNaviMode(NaviMode naviMode) {
        mNaviMode = naviMode;
    }

    private NaviMode getNaviMode() {
        return mNaviMode;
    }

    private void setOngoingPackage(String pkgName) {
        this.mPackageNameForOngoing = pkgName;
    }

    private String getOngoingPackage() {
        return mPackageNameForOngoing;
    }

    /**
     * Real metrics give the full display size; with no car display, mCardLayoutAttr keeps its
     * previous value.
     */
    private void initCardLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        Optional<Display> display = CarDisplayUtils.getCarDisplay();
        if (!display.isPresent()) {
            return;
        }
        display.get().getRealMetrics(metrics);
        DisplayInfo displayInfo = new DisplayInfo(metrics.widthPixels, metrics.heightPixels, metrics.density);
        mCardLayoutAttr =
                new DefaultCardLayoutAttr(new CarLayoutBaseAttrImpl(displayInfo));
        mCardLayoutAttr.init();
    }

    /**
     * App info goes in first, then content and buttons, in one new bundle for each update.
     */
    private Bundle buildCardLayout(String pkgName, Bundle naviInfo, boolean isOpened, boolean isOnlyElecM) {
        Bundle cardLayout = new Bundle();
        fillAppInfo(cardLayout, pkgName);
        fillCardLayout(cardLayout, naviInfo, pkgName, isOpened, isOnlyElecM);
        return cardLayout;
    }

    /**
     * Opens the map app of the card on the car screen.
     *
     * @param pkgName map package name
     */
    public void startNavigation(String pkgName) {
        // The app is found with the general app lookup and a copy of its intent is started on the
        // car display context, which may be null.
        Intent intent = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName)
                .flatMap(AppInfo::getIntent).orElse(null);
        if (intent == null) {
            DraleRiaLog.warn(TAG, "startNavigation: no intent for " + pkgName);
            return;
        }
        CarDisplayUtils.startActivitySafely(CarDisplayUtils.getCarDisplayContext().orElse(null), new Intent(intent));
    }

    public int getCardId() {
        return mCardId;
    }

    private void release() {
        // Mirrors init. It does nothing without a display context or before init, and otherwise
        // unregisters everything init added and clears all flags.
        if (!CarDisplayUtils.getCarDisplayContext().isPresent()) {
            return;
        }
        if (!mInitDone) {
            return;
        }
        mCarFamiliarManager.unregisterFamiliarCallback();
        mCarFamiliarManager.setStateListener(null);
        mCarFamiliarManager = null;
        CardDataCenter.getInstance().removeCardListener(mDrasaFenListener);
        CarMapController.getInstance().removeNavStateListener(this);
        LauncherAppState.getInstance().removeCallbacks(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        reset();
        clearLayoutAttr();
        mHasLoadedAllApps.set(false);
        mIsNaviOngoing.set(false);
        mInitDone = false;
    }

    /**
     * INVALID and DEFAULT share priority 0, and CRUISE and FAMILIAR share priority 1. showCard
     * compares them only with <, so equal priorities may replace each other.
     */
    private enum NaviMode {
        INVALID_MODE(0), DEFAULT_MODE(0), CRUISE_MODE(1), FAMILIAR_MODE(1);

        int priority;

        NaviMode(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Each callback acts only on NAVIGATION-type clients whose package is a known map app, and it
     * tracks the external navigation card in mPackageName and mIsNaviOngoing.
     */
    private class NavCardListener implements DrasaFenListener {
        @Override
        public void onCreateCard(int cardId, String pkgName, AbstractDrasaFenDataClient client) {
            DraleRiaLog.info(TAG, "onCreateCard, cardId: " + cardId + " pkgName: " + pkgName);
            if (client == null || client.getClientType() != CardDataCenter.DrasaFenClientType.NAVIGATION) {
                return;
            }
            if (!CarDefaultAppManager.getInstance().getMapAppByPackageName(pkgName).isPresent()) {
                return;
            }
            // An external navigation card blocks this module's card and kills the installed map
            // packages from the constant list.
            mIsNaviOngoing.set(true);
            mPackageName = pkgName;
            killUncustomizedMaps();
        }

        @Override
        public void onUpdateCard(int cardId, AbstractDrasaFenDataClient client) {
            if (client == null || client.getClientType() != CardDataCenter.DrasaFenClientType.NAVIGATION) {
                return;
            }
            // Same as creation, but the package comes from the client and no apps are killed.
            String pkgName = client.getPackageName();
            if (!CarDefaultAppManager.getInstance().getMapAppByPackageName(pkgName).isPresent()) {
                return;
            }
            mIsNaviOngoing.set(true);
            mPackageName = pkgName;
        }

        @Override
        public void onRemoveCard(int cardId, String pkgName) {
            DraleRiaLog.info(TAG, "onRemoveCard: pkgName: " + pkgName + ", cardId: " + cardId);
            // The client is looked up by id to check its type.
            Optional<AbstractDrasaFenDataClient> clientOptional =
                    CardDataCenter.getInstance().getClientById(cardId);
            if (!clientOptional.isPresent()) {
                return;
            }
            if (clientOptional.get().getClientType() != CardDataCenter.DrasaFenClientType.NAVIGATION) {
                return;
            }
            if (!CarDefaultAppManager.getInstance().getMapAppByPackageName(pkgName).isPresent()) {
                return;
            }
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            // Acts only when the removed card belongs to the recorded external package while it is
            // ongoing. The flag is cleared before showCard, so canShowCard lets the default card
            // through.
            if (!pkgName.equals(getNavPackageName())
                    || !mIsNaviOngoing.get()) {
                // 目前只针对导航卡的移除进行处理,需考虑后续的扩展
                return;
            }
            DraleRiaLog.info(TAG, "onRemoveCard, id: " + cardId + " " + pkgName + " create default card");
            mIsNaviOngoing.set(false);
            mPackageName = "";
            showCard(pkgName, null, false, true);
            // The car then gets the stop report through reportNavStopIfIdle.
            notifyNavStateToCar(pkgName, DRALERIA_STOP);
        }

        @Override
        public void appUninstall(String pkgName) {
            DraleRiaLog.info(TAG, "appUninstall, pkgName: " + pkgName + ", mPackageName: "
                    + getOngoingPackage());
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            // Compares with the own card's package, not the external one. On a match, the own card
            // is removed remotely and stop is reported, while the local id stays set.
            if (!pkgName.equals(getOngoingPackage())) {
                return;
            }
            mIsNaviOngoing.set(false);
            mPackageName = "";
            removeCard();
            notifyNavStateToCar(pkgName, DRALERIA_STOP);
        }

        @Override
        public boolean isNeedCardData() {
            // Always asks the card data center for card data.
            return true;
        }

        @Override
        public void appDisconnect(String pkgName, int[] ints) {
            DraleRiaLog.info(TAG, "appDisconnect, pkgName: " + pkgName);
            // Like onRemoveCard, but the ongoing flag is not required and mPackageName is kept;
            // the flag is cleared first so the default card can be shown.
            if (!CarDefaultAppManager.getInstance().getMapAppByPackageName(pkgName).isPresent()) {
                return;
            }
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            if (!pkgName.equals(getNavPackageName())) {
                // 目前只针对导航卡的移除进行处理,需考虑后续的扩展
                return;
            }
            mIsNaviOngoing.set(false);
            showCard(pkgName, null, false, true);
            notifyNavStateToCar(pkgName, DRALERIA_STOP);
        }
    }
}
