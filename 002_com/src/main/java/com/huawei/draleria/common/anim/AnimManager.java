/*
 * Coordinates remote app-transition animations for launching and quitting apps. Launch paths tag
 * intents with animation extras and record the launching package and mode. Quit paths find the
 * icon or card view through registered layout helpers and register a runner with the window
 * manager, falling back to a page-switch animation. Per-package callbacks get onAnimStart and
 * onAnimEnd around these transitions, with the end always coming from clearCache. Exit actions
 * requested while an app is on top are parked in pendingLaunchModes and run when that package's
 * cache is cleared, all state living in a lazily created singleton.
 */
package com.huawei.draleria.common.anim;

import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.huawei.hicar.common.AppControlUtil;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.anim.animinterface.IAnimLayoutHelper;
import com.huawei.draleria.common.anim.animinterface.LaunchMode;
import com.huawei.draleria.common.anim.leashanim.CardLeashAnimCreator;
import com.huawei.draleria.common.anim.leashanim.IconLeashAnimCreator;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory.AnimType;
import com.huawei.draleria.common.anim.leashanim.PageSwitchAnimCreator;
import com.huawei.draleria.common.anim.leashanim.ShortPageSwitchAnimCreator;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.excutor.DynamicCallback;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.util.LauncherStatusManager;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import app.anim.AnimCallback;
import app.anim2.DraleRiaRemoteAnimationRunner;
import app.dpi.MoreAppManager;
import app.display6.CarDisplayUtils;
import app.status.ScreenSwitchManager;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** AnimManager
 *
 */
public class AnimManager {
    /**
     * Helpers that locate a package's icon or card view for one LaunchMode; filled only when
     * hasAnimSupport is set (see addLayoutHelper).
     */
    private final List<IAnimLayoutHelper> animLayoutHelpers = new CopyOnWriteArrayList<>();

    // packages whose card-open intent takes the flags of their own launch intent
    private static final List<String> excludedPackages = new CopyOnWriteArrayList<>();
    static {
        excludedPackages.add("com.huawei.android.tips");
    }

    /**
     * Per-package listeners: startAnimCallbacks and clearCache match them by getAnimName, and
     * registerAnimCallback rejects a second listener with the same token.
     */
    private final List<AnimCallback> animCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Exit actions deferred by recordLaunchMode while the package is on top, keyed by package;
     * each is run and removed by dispatchPendingMode, or dropped when setCardLaunchMode records
     * the same package.
     */
    private final Map<String, LaunchMode> pendingLaunchModes = new ConcurrentHashMap<>(2);

    private static AnimManager instance;

    /**
     * Mode and package of the most recent launch recorded by setCardLaunchMode; clearCache resets
     * them only while the cache is unlocked, and getTopAppPkg may fill the package lazily.
     */
    private LaunchMode cardLaunchMode = LaunchMode.UNKNOWN;

    private String cardPkgName = "";

    /**
     * Card id sent with the last launch intent, -1 meaning none; handed to the layout helpers when
     * looking up the quit view.
     */
    private final AtomicInteger cardId = new AtomicInteger(-1);

    private boolean hasAnimSupport;

    private boolean hasAnimPermission;

    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Package whose quit runner was last registered; blocks a second registration for that package
     * and blocks startCloseAnim entirely until clearCache empties it.
     */
    private String quitPkg;

    /**
     * Set once startAnimCallbacks has run, so callbacks registered later get onAnimStart at once;
     * cleared at the end of clearCache.
     */
    private final AtomicBoolean delayStarted = new AtomicBoolean(false);

    /**
     * While set, clearCache keeps cardPkgName, cardLaunchMode and cardId; setCardLaunchMode sets
     * it and each quit path clears it before acting.
     */
    private final AtomicBoolean cacheLocked = new AtomicBoolean(false);

    private final List<DraleRiaRemoteAnimationRunner> pendingAnimTasks = new CopyOnWriteArrayList<>();

    private DynamicCallback<String> delayStartCallback;
    {
            // Main-thread task run 500 ms after postDelayedStart: it starts the package's
            // callbacks and then ends them through clearCache. The package travels as the task's
            // param, so this single instance serves every delayed start.
            delayStartCallback = new DynamicCallback<String>() {
            @Override
            public void run() {
                String pkg = getParam();
                if (TextUtils.isEmpty(pkg)) {
                    return;
                }
                DraleRiaLog.info("AnimMgr ", "delay start:" + pkg);
                startAnimCallbacks(pkg);
                clearCache(pkg);
            }
        };
    }

    private AnimManager() {
        init();
    }

    /** releaseInstance
     *
     */
    public static synchronized void releaseInstance() {
        // Clears the old instance's helpers, callbacks and queued task before dropping it; the
        // next getInstance builds and initialises a fresh one.
        if (instance != null) {
            instance.resetState();
        }
        instance = null;
    }

    /**
     * Only for packages in excludedPackages, replaces the card-open intent's flags with those of
     * the app's own launch intent; other packages, or an app or intent that cannot be found, leave
     * the intent unchanged.
     */
    private void applyCardIntentFlags(Intent intent, String pkg) {
        if (intent == null || TextUtils.isEmpty(pkg)) {
            DraleRiaLog.warn("AnimMgr ", "intent or animPkgName is null");
            return;
        }
        for (String excludedPkg : excludedPackages) {
            if (TextUtils.equals(excludedPkg, pkg)) {
                CarDefaultAppManager.getInstance()
                    .getAppByPackageName(pkg)
                    .flatMap(AppInfo::getIntent)
                    .ifPresent(srcIntent -> copyFlags(intent, srcIntent));
                return;
            }
        }
    }

    private static void copyFlags(Intent destIntent, Intent srcIntent) {
        destIntent.setFlags(srcIntent.getFlags());
    }

    private void postDelayedStart(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Removing the queued task first keeps at most one delayed start pending, with the latest
        // package winning: registering A and then B within 500 ms starts only B, 500 ms after B.
        if (TaskExecutor.getInstance()
            .getMainHandler()
            .hasCallbacks(delayStartCallback)) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(delayStartCallback);
        }
        delayStartCallback.setParam(pkg);
        TaskExecutor.getInstance()
            .getMainHandler()
            .postDelayed(delayStartCallback, 500L);
    }

    private void tryScheduleDelayedStart(String pkg) {
        // Only the default map app gets a delayed start, and only when floating map cards are
        // supported.
        if (TextUtils.isEmpty(pkg) || !MapFreeFormCardManager.getInstance().isFloatSupported()) {
            return;
        }
        AppInfo info = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (info == null || !TextUtils.equals(pkg, info.getPackageName())) {
            return;
        }
        postDelayedStart(pkg);
    }

    private void cancelPendingAnims() {
        if (!isAnimReady()) {
            return;
        }
        for (DraleRiaRemoteAnimationRunner task : pendingAnimTasks) {
            task.release();
        }
        pendingAnimTasks.clear();
    }

    private void resetState() {
        initialized.set(false);
        animLayoutHelpers.clear();
        animCallbacks.clear();
        // Also reports to the system side that new animations are off.
        AnimUtils.setNewAnimationSupport(false);
        TaskExecutor.getInstance()
            .getMainHandler()
            .removeCallbacks(delayStartCallback);
        // With the callback gone, startAnimFromIntent skips the delayed start on this released
        // instance.
        delayStartCallback = null;
    }

    private void doQuitAppAnim(LaunchMode mode, String pkgName, View view) {
        if (view == null) {
            DraleRiaLog.info("AnimMgr ", "originalView is null");
            // Without a view there is nothing to animate from; clearing the cache still ends the
            // package's callbacks and runs its pending action.
            clearCache(pkgName);
            return;
        }
        // This package already has a quit runner registered; quitPkg is reset only by clearCache.
        if (TextUtils.equals(pkgName, quitPkg)) {
            DraleRiaLog.info("AnimMgr ", "is same app");
            return;
        }
        quitPkg = pkgName;
        DraleRiaLog.info("AnimMgr ", "start doQuitAppAnim");
        DraleRiaRemoteAnimationRunner runner;
        // ICON and CARD have their own view-based creators; any other mode registers nothing.
        if (mode == LaunchMode.ICON) {
            runner = new DraleRiaRemoteAnimationRunner(
                new IconLeashAnimCreator(view, false, 1), pkgName);
        } else if (mode == LaunchMode.CARD) {
            runner = new DraleRiaRemoteAnimationRunner(new CardLeashAnimCreator(view, false),
                pkgName);
        } else {
            DraleRiaLog.warn("AnimMgr ", "unsurppot mode for doQuitAppAnim: " + mode.name());
            return;
        }
        overrideAppTransition(runner);
    }

    private LaunchMode getCurrentLaunchMode() {
        // Launcher page 0 holds the cards, so a quit from there animates back to a card; any other
        // page animates to the icon.
        return LauncherStatusManager.getInstance()
            .getCurrentViewPage() == 0
            ? LaunchMode.CARD
            : LaunchMode.ICON;
    }

    /**
     * Screen area not covered by the dock, which sits on the left edge in landscape and at the
     * bottom otherwise. For example a 1920x720 landscape screen with a 100 px dock gives (100, 0,
     * 1920, 720), and a 1080x1920 portrait one gives (0, 0, 1080, 1820).
     */
    private static RectF getScreenRect() {
        int screenWidth = CarDisplayUtils.getRawWidth();
        int screenHeight = CarDisplayUtils.getRawHeight();
        boolean isHorizontal = CarDisplayUtils.isLandscape();
        int dockSize = DockSizeManager.getInstance().getDockSize();
        float left = isHorizontal ? dockSize : 0;
        return new RectF(left, 0.0f, screenWidth, isHorizontal ? screenHeight : screenHeight - dockSize);
    }

    /** getInstance
     *
     * @return AnimManager
     */
    public static synchronized AnimManager getInstance() {
        // Lazy creation under the class lock; the constructor runs init.
        if (instance == null) {
            instance = new AnimManager();
        }
        return instance;
    }

    private void init() {
        if (initialized.get()) {
            return;
        }
        DraleRiaLog.info("AnimMgr ", "init");
        initialized.set(true);
        hasAnimSupport = AnimUtils.isNewAnimSupported();
        AnimUtils.setNewAnimationSupport(hasAnimSupport);
        hasAnimPermission = AnimUtils.hasAnimPermission();
    }

    /**
     * A view counts as on screen only if its whole bounds lie inside that area: with the landscape
     * example, a view whose left edge is at x=50 fails because it overlaps the dock.
     */
    private static boolean isViewOnScreen(View view) {
        if (view == null) {
            return false;
        }
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        RectF viewRect = new RectF(locations[0], locations[1],
            locations[0] + view.getWidth(), locations[1] + view.getHeight());
        return getScreenRect().contains(viewRect);
    }

    /**
     * Clears the launch record first, then performs the deferred exit action for the package;
     * UNKNOWN and modes without an action do nothing.
     */
    private void dispatchExitMode(LaunchMode mode, String pkgName) {
        cardPkgName = null;
        cardLaunchMode = LaunchMode.UNKNOWN;
        switch (mode) {
            case LONG_CLICK_EXIT:
                MoreAppManager.getInstance().exitApp(false, pkgName);
                break;
            case CHANGE_SCREEN:
                ScreenSwitchManager.getInstance().changeScreen(pkgName);
                break;
            case VOICE_CLOSE_APP:
                AppControlUtil.closeApp(pkgName);
                break;
            case UNKNOWN:
            default:
                break;
        }
    }

    public void dispatchPendingMode(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (!pendingLaunchModes.containsKey(pkgName)) {
            return;
        }
        // Removing the entry before acting means each recorded action runs at most once.
        LaunchMode mode = pendingLaunchModes.remove(pkgName);
        if (mode == null) {
            return;
        }
        dispatchExitMode(mode, pkgName);
    }

    /** clearCache
     *
     * @param pkg String
     */
    public void clearCache(String pkg) {
        // quitPkg is always reset so the next quit animation can register; the card record
        // survives while the cache is locked.
        quitPkg = "";
        if (!cacheLocked.get()) {
            DraleRiaLog.info("AnimMgr ", "clear cache data");
            cardPkgName = "";
            cardLaunchMode = LaunchMode.UNKNOWN;
            cardId.set(-1);
        }
        String appName;
        // For callback matching, an empty pkg falls back to the current top app.
        if (TextUtils.isEmpty(pkg)) {
            appName = getTopAppPkg();
        } else {
            appName = pkg;
        }
        dispatchPendingMode(pkg);
        if (TextUtils.isEmpty(appName)) {
            return;
        }
        // Every callback named for the package gets onAnimEnd and stays registered.
        synchronized (animCallbacks) {
            for (AnimCallback callback : animCallbacks) {
                String cbPkg = callback.getAnimName();
                if (TextUtils.equals(cbPkg, appName)) {
                    callback.onAnimEnd(appName);
                }
            }
        }
        // Reached only when a package was resolved, so a clear that resolves none leaves
        // delayStarted set.
        delayStarted.set(false);
    }

    /** startAnimCallbacks
     *
     * @param pkg String
     */
    public void startAnimCallbacks(String pkg) {
        // Set before the package is resolved, so later registrations start at once even when no
        // package is found here.
        delayStarted.set(true);
        String app = TextUtils.isEmpty(pkg) ? getTopAppPkg() : pkg;
        if (TextUtils.isEmpty(app)) {
            return;
        }
        synchronized (animCallbacks) {
            for (AnimCallback callback : animCallbacks) {
                String cbPkg = callback.getAnimName();
                // Callbacks named "com.huawei.draleria" start together with the target app's
                // callbacks.
                if (TextUtils.equals(cbPkg, "com.huawei.draleria")
                        || TextUtils.equals(cbPkg, app)) {
                    callback.onAnimStart(cbPkg);
                }
            }
        }
    }

    /** notifyAppQuit
     *
     */
    public void notifyAppQuit() {
        if (!isAnimSupported()) {
            return;
        }
        String topPkg = getTopAppPkg();
        // The top app's quit runner is already registered.
        if (TextUtils.equals(topPkg, quitPkg)) {
            DraleRiaLog.warn("AnimMgr ", " notifyQuit, is same app");
            return;
        }
        // After a screen-change launch the page-switch quit runs instead of returning to an icon
        // or card.
        if (cardLaunchMode == LaunchMode.CHANGE_SCREEN) {
            doPageQuitAnim2(topPkg);
        } else {
            startQuitAnimByMode(getCurrentLaunchMode(), topPkg);
        }
    }

    /**
     * putAnimExtrasWithCardId
     *
     * @param intent Intent
     * @param animType AnimType
     * @param animName String
     * @param cardId int
     */
    public void putAnimExtrasWithCardId(Intent intent, AnimType animType,
        String animName, int cardId) {
        if (!isAnimSupported()) {
            return;
        }
        // Any real animation type records NOT_CARE, which lets registerAnimCallback accept
        // callbacks; UNKNOWN and DEFAULT record UNKNOWN, which makes it refuse them. A null
        // animType also yields NOT_CARE before the null check below returns.
        LaunchMode mode = (animType != AnimType.UNKNOWN && animType != AnimType.DEFAULT)
            ? LaunchMode.NOT_CARE : LaunchMode.UNKNOWN;
        setCardLaunchMode(animName, mode);
        if (intent == null || animType == null) {
            DraleRiaLog.warn("AnimMgr ", "intent or animType is null");
            return;
        }
        if (animType == AnimType.CARD_OPEN) {
            applyCardIntentFlags(intent, animName);
        }

        // Stored as the enum's ordinal, so its meaning depends on AnimType's declaration order.
        intent.putExtra("animType", animType.ordinal());
        if (!TextUtils.isEmpty(animName)) {
            intent.putExtra("animPkgName", animName);
        }
        // A real id is also kept in the cardId field for the quit-view lookup.
        if (cardId != -1) {
            intent.putExtra("animCardId", cardId);
            this.cardId.getAndSet(cardId);
        }
    }

    /**
     * putAnimExtras
     *
     * @param intent Intent
     * @param animType AnimType
     * @param animName String
     */
    public void putAnimExtras(Intent intent, AnimType animType, String animName) {
        putAnimExtrasWithCardId(intent, animType, animName, -1);
    }

    /**
     * putDefaultAnimExtras
     *
     * @param intent Intent
     * @param animType AnimType
     * @param animName String
     */
    public void putDefaultAnimExtras(Intent intent, AnimType animType, String animName) {
        // A null real package means DraleRia itself is on top; otherwise DEFAULT replaces the
        // requested type.
        boolean isDraleRiaTop = ThirdPartyAppStatusManager.getInstance().getRealPackage() == null;
        putAnimExtras(intent, isDraleRiaTop ? animType : AnimType.DEFAULT, animName);
    }

    /**
     * putDockAnimExtras
     *
     * @param intent Intent
     * @param dockIndex int
     * @param animName String
     */
    public void putDockAnimExtras(Intent intent, int dockIndex, String animName) {
        if (!isAnimSupported()) {
            return;
        }
        if (intent == null) {
            DraleRiaLog.warn("AnimMgr ", "intent is null");
            return;
        }
        // Dock slot index is sent alongside the DOCK_OPEN extras.
        intent.putExtra("dockApp", dockIndex);
        putAnimExtras(intent, AnimType.DOCK_OPEN, animName);
    }

    /**
     * putPageSwitchExtras
     *
     * @param intent Intent
     * @param animName String
     */
    public void putPageSwitchExtras(Intent intent, String animName) {
        // A third-party package on top means the switch goes between two app pages.
        boolean isTwoPageSwitch = ThirdPartyAppStatusManager.getInstance()
                .getRealPackage() != null;
        AnimType type = isTwoPageSwitch ? AnimType.TWO_PAGE_SWITCH :
            AnimType.PAGE_SWITCH_OPEN;
        putAnimExtras(intent, type, animName);
    }

    /**
     * startAnimFromIntent
     *
     * @param intent Intent
     */
    public void startAnimFromIntent(Intent intent) {
        if (!isAnimSupported()) {
            return;
        }
        // A runner built from the intent's extras is registered now; otherwise the intent's
        // package gets a delayed callback start, unless resetState has nulled the callback.
        Optional<DraleRiaRemoteAnimationRunner> runnerOptional = LeashAnimFactory.createAnim(intent);
        if (runnerOptional.isPresent()) {
            overrideAppTransition(runnerOptional.get());
        } else if (delayStartCallback != null) {
            postDelayedStart(CarDisplayUtils.getPackageNameFromIntent(intent));
        } else {
            DraleRiaLog.info("AnimMgr ", "register no anim ");
        }
    }

    /** startScreenChangeAnim
     *
     * @param enterScreen boolean
     */
    public void startScreenChangeAnim(boolean enterScreen) {
        if (!isAnimReady()) {
            return;
        }
        overrideAppTransition(new DraleRiaRemoteAnimationRunner(
            new ShortPageSwitchAnimCreator(enterScreen), null));
    }

    /**
     * startCloseAnim
     *
     * @param pkg String
     * @param type AnimType
     */
    public void startCloseAnim(String pkg, AnimType type) {
        if (!isAnimReady() || TextUtils.isEmpty(pkg) || !TextUtils.isEmpty(quitPkg)) {
            return;
        }
        // With two or more tasks, or for PAGE_SWITCH_CLOSE, the page-switch quit runs; with a
        // single task only ICON_CLOSE animates back to the icon or card, and other types do
        // nothing.
        boolean mult = ThirdPartyAppStatusManager.getInstance().getTaskPackageMap().size() >= 2;
        if (!mult && type != AnimType.PAGE_SWITCH_CLOSE) {
            if (type == AnimType.ICON_CLOSE) {
                startQuitAnimByMode(getCurrentLaunchMode(), pkg);
            }
        } else {
            doPageQuitAnim2(pkg);
        }
    }

    public void overrideAppTransition(RemoteAnimationRunnerCompat runner) {
        if (!isAnimSupported()) {
            DraleRiaLog.warn("AnimMgr ", "registerRemoteAnimationRunner, no Support!");
            return;
        }
        DraleRiaLog.info("AnimMgr ", "register remote animation");
        // Both adapter timings are 0; the runner is registered for the next app transition on the
        // casting display.
        WindowManagerWrapper.getInstance().overridePendingAppTransitionRemote(
            new RemoteAnimationAdapterCompat(runner, 0L, 0L), CarDisplayUtils.getCastingDisplayId());
    }

    /**
     * setCardLaunchMode
     *
     * @param cardPkgName String
     * @param launchMode LaunchMode
     */
    public void setCardLaunchMode(String cardPkgName, LaunchMode launchMode) {
        if (!isAnimSupported()) {
            return;
        }
        if (launchMode == null || TextUtils.isEmpty(cardPkgName)) {
            DraleRiaLog.warn("AnimMgr ", "cardPkgName is empty. mode = " + launchMode);
            return;
        }
        // Locking keeps this record through any clearCache before the quit, and removing the
        // pending entry drops any deferred exit action for the package.
        setCacheLocked(true);
        this.cardPkgName = cardPkgName;
        this.cardLaunchMode = launchMode;
        pendingLaunchModes.remove(cardPkgName);
    }

    /** addRemoteAnimTask
     *
     * @param runner DraleRiaRemoteAnimationRunner
     */
    public void addRemoteAnimTask(DraleRiaRemoteAnimationRunner runner) {
        if (!isAnimReady()) {
            return;
        }
        // Releases and drops earlier runners first, so after the call only this runner is held.
        cancelPendingAnims();
        if (runner != null) {
            pendingAnimTasks.add(runner);
        }
    }

    /**
     * registerAnimCallback
     *
     * @param callback AnimCallback
     * @return boolean
     */
    public boolean registerAnimCallback(AnimCallback callback) {
        if (!isAnimReady()) {
            return false;
        }
        // getTopAppPkg may fill cardPkgName from the task list as a side effect of this check.
        if (callback == null || TextUtils.isEmpty(getTopAppPkg())) {
            DraleRiaLog.warn("AnimMgr ", "callback or top app is null");
            return false;
        }
        // Accepted only after a launch has recorded a mode.
        if (cardLaunchMode == LaunchMode.UNKNOWN) {
            return false;
        }
        synchronized (animCallbacks) {
            for (AnimCallback callback1 : animCallbacks) {
                // A token match means the listener is already registered: only its name is updated
                // and false is returned.
                if (callback1.getToken() == callback.getToken()) {
                    if (!TextUtils.equals(callback1.getAnimName(), callback.getAnimName())) {
                        callback1.setAnimName(callback.getAnimName());
                    }
                    return false;
                }
            }
            // Callbacks were already started, so this late one starts at once.
            if (delayStarted.get()) {
                callback.onAnimStart(callback.getAnimName());
            }
            tryScheduleDelayedStart(callback.getAnimName());
            // True only for a newly added listener.
            return animCallbacks.add(callback);
        }
    }

    /**
     * addLayoutHelper
     *
     * @param helper IAnimLayoutHelper
     */
    public void addLayoutHelper(IAnimLayoutHelper helper) {
        // Without animation support helpers are ignored, and the same helper is added only once.
        if (!hasAnimSupport || helper == null || animLayoutHelpers.contains(helper)) {
            return;
        }
        animLayoutHelpers.add(helper);
    }

    /**
     * isAnimReady
     *
     * @return boolean
     */
    public boolean isAnimReady() {
        if (!initialized.get()) {
            init();
        }
        return isAnimSupported() && hasAnimPermission;
    }

    /**
     * Unlike resetState, keeps helpers, the queued task and the card record.
     */
    public void clearCallbacksAndModes() {
        animCallbacks.clear();
        pendingLaunchModes.clear();
    }

    /** doPageQuitAnim2
     *
     * @param pkg String
     */
    public void doPageQuitAnim2(String pkg) {
        // Unlocking lets the clearCache in this path, or a later one, reset the card record.
        setCacheLocked(false);
        // Package not on top: no animation, only the cache cleanup with its onAnimEnd calls and
        // pending action.
        if (!isAnimSupported() || !isTopApp(pkg)) {
            clearCache(pkg);
            return;
        }
        if (TextUtils.equals(pkg, quitPkg)) {
            DraleRiaLog.warn("AnimMgr ", " current app has register remote animation runner");
            return;
        }
        quitPkg = pkg;
        DraleRiaLog.info("AnimMgr ", "doPageQuitAnim() execute : " + pkg);
        overrideAppTransition(new DraleRiaRemoteAnimationRunner(
            new PageSwitchAnimCreator(false), pkg));
    }

    /** recordLaunchMode
     *
     * @param mode LaunchMode
     * @param pkgName String
     */
    public void recordLaunchMode(LaunchMode mode, String pkgName) {
        if (!isAnimReady()) {
            return;
        }
        if (mode == null || TextUtils.isEmpty(pkgName)) {
            return;
        }
        // An app not on top can act at once; for the top app the action waits for clearCache on
        // that package while all apps are hidden.
        if (!isTopApp(pkgName)) {
            dispatchExitMode(mode, pkgName);
        } else {
            // setCardLaunchMode runs before put because it removes any pending entry for the
            // package; the reverse order would lose the new mode.
            if (mode == LaunchMode.CHANGE_SCREEN) {
                setCardLaunchMode(pkgName, LaunchMode.CHANGE_SCREEN);
            }
            pendingLaunchModes.put(pkgName, mode);
            ThirdPartyAppStatusManager.getInstance().hideAllApps();
        }
    }

    /** startQuitAnimByMode
     *
     * @param mode LaunchMode
     * @param pkg String
     */
    public void startQuitAnimByMode(LaunchMode mode, String pkg) {
        setCacheLocked(false);
        if (!isAnimSupported() || !isTopApp(pkg)) {
            DraleRiaLog.warn("AnimMgr ", "is not top app : " + pkg);
            return;
        }
        // Uses the first helper of this mode that finds a view, letting the next helper try when
        // one returns empty. A found view that is off screen, or no view at all, falls back to the
        // page-switch quit.
        for (IAnimLayoutHelper helper : animLayoutHelpers) {
            if (helper.getMode() != mode) {
                continue;
            }
            Optional<View> array = helper.getAnimViewByPkgName(pkg, cardId.get());
            if (array.isPresent()) {
                View view = array.get();
                if (isViewOnScreen(view)) {
                    doQuitAppAnim(mode, pkg, view);
                    return;
                } else {
                    DraleRiaLog.warn("AnimMgr ", "view is not in screen, do page quit anim");
                    doPageQuitAnim2(pkg);
                    return;
                }
            }
        }
        DraleRiaLog.info("AnimMgr ", "app icon or card not found, execute page quit anim : " + pkg);
        doPageQuitAnim2(pkg);
    }

    /** unregisterAnimCallback
     *
     * @param callback AnimCallback
     */
    public void unregisterAnimCallback(AnimCallback callback) {
        if (callback == null) {
            return;
        }
        animCallbacks.remove(callback);
    }

    /** removeLayoutHelper
     *
     * @param helper IAnimLayoutHelper
     */
    public void removeLayoutHelper(IAnimLayoutHelper helper) {
        if (helper == null) {
            return;
        }
        animLayoutHelpers.remove(helper);
    }

    /** getAnimView
     *
     * @param mode LaunchMode
     * @param pkg String
     * @return Optional<View>
     */
    public Optional<View> getAnimView(LaunchMode mode, String pkg) {
        // Unlike startQuitAnimByMode, returns the first matching helper's answer even when it is
        // empty.
        if (mode == null || TextUtils.isEmpty(pkg)) {
            return Optional.empty();
        }
        if (CommonUtil.isCollectionEmpty(animLayoutHelpers)) {
            DraleRiaLog.warn("AnimMgr ", "mAnimLayoutHelpers is null, when getAnimView");
            return Optional.empty();
        }
        for (IAnimLayoutHelper helper : animLayoutHelpers) {
            if (helper.getMode() != mode) {
                continue;
            }
            return helper.getAnimViewByPkgName(pkg, cardId.get());
        }
        DraleRiaLog.warn("AnimMgr ", "no Launch Mode: " + mode.name());
        return Optional.empty();
    }

    /** getTopAppPkg
     *
     * @return String
     */
    public String getTopAppPkg() {
        String topPkg = ThirdPartyAppStatusManager.getInstance().getRealPackage();
        // When DraleRia itself is on top, the card app launched from it counts as top. If none is
        // recorded, it is read from the task list and cached into cardPkgName.
        if (TextUtils.equals("com.huawei.draleria", topPkg)) {
            if (TextUtils.isEmpty(cardPkgName)) {
                int topId = ThirdPartyAppStatusManager.getInstance().getCurrentTaskId();
                Map<Integer, String> pkgList = ThirdPartyAppStatusManager.getInstance().getTaskPackageMap();
                cardPkgName = pkgList.get(topId);
            }
            topPkg = cardPkgName;
        }
        return topPkg;
    }

    /** hasPendingMode
     *
     * @param pkgName String
     * @return boolean
     */
    public boolean hasPendingMode(String pkgName) {
        // False whenever animations are not ready, whatever the map holds.
        return isAnimReady() && !TextUtils.isEmpty(pkgName)
            && pendingLaunchModes.containsKey(pkgName);
    }

    /** isChangeScreenMode
     *
     * @param pkg String
     * @return boolean
     */
    public boolean isChangeScreenMode(String pkg) {
        if (!isAnimReady()) {
            return false;
        }
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        // The current launch record decides for its own package; other packages are checked
        // against deferred modes.
        if (TextUtils.equals(cardPkgName, pkg)) {
            return cardLaunchMode == LaunchMode.CHANGE_SCREEN;
        }
        LaunchMode launchMode = pendingLaunchModes.get(pkg);
        return launchMode == LaunchMode.CHANGE_SCREEN;
    }

    public boolean isAnimSupported() {
        if (!initialized.get()) {
            init();
        }
        return hasAnimSupport;
    }

    private boolean isTopApp(String pkg) {
        // An empty name is never top, even when the resolved top package is also empty.
        return !TextUtils.isEmpty(pkg) && TextUtils.equals(pkg, getTopAppPkg());
    }

    /**
     * Drops a runner without releasing it.
     */
    public void removeRemoteAnimTask(DraleRiaRemoteAnimationRunner runner) {
        if (runner != null) {
            pendingAnimTasks.remove(runner);
        }
    }

    public void setCacheLocked(boolean locked) {
        cacheLocked.set(locked);
    }
}
