/*
 * Runs a single overlay window that shows the ongoing navigation card while the phone is in
 * split-screen. Card framework events (create, update, remove, app disconnect, uninstall) set or
 * clear the card on the view. Any show first passes a chain of gates: split supported, setting
 * enabled, PHONE_ALONE mode, a navigation card present, recent package type not 1, and drive state
 * APP_SPLIT_STATE or DOWNLOAD_APP_STATE. onCreate builds the window and registers the card
 * listener, the navigation listener and the local receiver on the main thread; onDestroy undoes
 * all of that and clears the singleton. The phone-state listener is added in showFloatView and
 * removed on hide, reset or destroy.
 */
package app.briveno.ongoing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.launcher.card.CarAndPhoneCardManager;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.mobile.split.floating.OnGoingFloatView;
import com.huawei.draleria.systemui.navigation.SystemNaviEventReceiver;

import app.mobile.SettingsHelper;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.vallavia.PhoneStateController;
import splitscreen.AutoSplitScreenModeManager;
import id.SplitStartHelper;
import drivemode2.DriveModeContext;
import mode.ModeSwitchContext;

/**
 * OnGoing floatView manager
 */
public class OnGoingFloatViewManager
        implements DrasaFenListener, OnPhoneStateChangedListener,
        SystemNaviEventReceiver.SystemNaviEventListener {
    /**
     * Volatile for the double-checked locking in getInstance; destroyFloatView sets it back to
     * null, so the next getInstance builds a manager with fresh state.
     */
    private static volatile OnGoingFloatViewManager instance;

    /**
     * Null when the window service lookup fails; the view is then still created but never added to
     * a window.
     */
    private final WindowManager windowManager;

    private OnGoingFloatView floatView;

    /**
     * Set only at the end of createFloatingView and cleared in destroyFloatView; it prevents
     * double registration and makes show, hide and reset no-ops before creation.
     */
    private volatile boolean isCreated = false;

    /**
     * showFloatView refuses to show while this is false, so a pause between scheduleShow and the
     * main-thread run cancels the show.
     */
    private boolean isActivityResumed = false;

    /**
     * Kept as fields so onHangup can cancel a pending ring or hook post by identity through
     * removeCallbacks.
     */
    private final Runnable callRingTask = () -> showOnCallRing();

    private final Runnable callHookTask = () -> showOnCallHook();

    /**
     * Handles only the mask-dismiss action, re-checking the show conditions once the mask is gone.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn("OnGoingFloatViewManager ", "intent err:the intent is null ");
                return;
            }

            if ("com.huawei.hicar.LOCAL_ACTION_MASK_DISMISS".equals(intent.getAction())) {
                handleMaskDismiss();
            }
        }
    };

    private OnGoingFloatViewManager() {
        Object windowService = CarApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowService instanceof WindowManager) {
            windowManager = (WindowManager) windowService;
        } else {
            windowManager = null;
            DraleRiaLog.warn("OnGoingFloatViewManager ", "get WindowManager failed");
        }
    }

    private void handleMaskDismiss() {
        // Same gates as createCardByBundle and onActivityResumed: recent package type 1 (logged as
        // map) suppresses the show, and only the two split or download drive states go on to
        // scheduleShow.
        if (SplitStartHelper.getInstance().getRecentPackageType() == 1) {
            DraleRiaLog.debug("OnGoingFloatViewManager ",
                    "onMaskViewDismiss, RecentPackage is map, do not need show");
            return;
        }

        DriveConstant.DriveState driveState = DriveModeContext.getInstance().getDriveState();
        DraleRiaLog.debug("OnGoingFloatViewManager ",
                "onMaskViewDismiss, current driveState is " + driveState);
        if (driveState != DriveConstant.DriveState.APP_SPLIT_STATE
                && driveState != DriveConstant.DriveState.DOWNLOAD_APP_STATE) {
            return;
        }
        scheduleShow();
    }

    /**
     * Re-reads the current navigation card from CarAndPhoneCardManager and feeds its layout into
     * createCardByBundle, so the view picks up a navigation app that is already running after
     * creation or after an uninstall.
     */
    private void rebuildNavCard() {
        CarAndPhoneCardManager cardManager = CarAndPhoneCardManager.getInstance();
        String packageName = cardManager.getPackageName();
        DraleRiaLog.debug("OnGoingFloatViewManager ", "rebuildNavCard packageName:" + packageName);
        if (!TextUtils.isEmpty(packageName)) {
            Bundle bundle = cardManager.getNaviCardBundle();
            if (bundle == null) {
                return;
            }

            Bundle cardLayout = bundle.getBundle("cardLayout");
            if (cardLayout == null) {
                return;
            }

            // Forcing the type to ongoing-navi is what lets this layout pass the type check in
            // createCardByBundle.
            cardLayout.putInt("cardType",
                    CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue());
            int cardId = cardManager.getCardId();
            createCardByBundle(cardId, packageName, cardLayout);
            DraleRiaLog.debug("OnGoingFloatViewManager ", "rebuildNavCard cardId:" + cardId);
        }
    }

    private void registerLocalReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.hicar.LOCAL_ACTION_MASK_DISMISS");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                .registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Clearing the card to id -1 and a null package first means later update or remove events for
     * the old id no longer match; the hide itself runs later on the main thread.
     */
    private void removeFloatView() {
        if (floatView == null) {
            return;
        }

        floatView.setOnGoingCard(-1, null);
        hideAndReset();
    }

    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                .unregisterReceiver(localReceiver);
    }

    @Override
    public void onCreateCard(int cardId, String packageName, AbstractDrasaFenDataClient client) {
        if (client == null) {
            return;
        }

        DraleRiaLog.debug("OnGoingFloatViewManager ", "onCreateCard cardId:" + cardId
                + ",packageName:" + packageName);
        Bundle cardBundle = client.getCardData();
        createCardByBundle(cardId, packageName, cardBundle);
    }

    @Override
    public void onUpdateCard(int cardId, AbstractDrasaFenDataClient client) {
        if (client == null) {
            return;
        }
        Bundle cardBundle = client.getCardData();
        updateCardByBundle(cardId, cardBundle);
    }

    /**
     * Only the card currently on the view is updated; a different id or a null bundle is ignored,
     * so the view tracks one card at a time.
     */
    private void updateCardByBundle(int cardId, Bundle cardBundle) {
        if (floatView == null) {
            DraleRiaLog.warn("OnGoingFloatViewManager ", "updateCardByBundle, onGoingView is null");
            return;
        }

        if (cardBundle == null || (cardId != floatView.getOnGoingCardId())) {
            return;
        }

        Bundle cardLayout =
                BundleUtils2.getBundle(cardBundle, "cardLayout");
        floatView.updateContent(cardLayout);
    }

    @Override
    public void onRemoveCard(int cardId, String packageName) {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "onRemoveCard mCardId:" + (floatView == null
                ? -1 : floatView.getOnGoingCardId()) + ",cardId:" + cardId);
        // Removal matches by card id only; removal of any other card leaves the view alone.
        if (floatView != null && cardId == floatView.getOnGoingCardId()) {
            removeFloatView();
        }
    }

    @Override
    public void appChanged(String packageName) {
        //no-op
    }

    /**
     * The card ids are ignored; matching is done by package in onAppDisconnect.
     */
    @Override
    public void appDisconnect(String packageName, int[] cardIds) {
        onAppDisconnect(packageName);
    }

    /**
     * deal with app disconnect
     * @param packageName event packageName param
     */
    private void onAppDisconnect(String packageName) {
        // Before creation there is no view to clear, so the event is dropped.
        if (TextUtils.isEmpty(packageName) || !isCreated) {
            DraleRiaLog.warn("OnGoingFloatViewManager ", "appDisconnect packageName is null, or mIsCreated: "
                    + isCreated);
            return;
        }

        if (floatView == null) {
            DraleRiaLog.warn("OnGoingFloatViewManager ", "appDisconnect, onGoingView is null");
            return;
        }

        String onGoingPkgName = floatView.getOnGoingPkgName();
        DraleRiaLog.debug("OnGoingFloatViewManager ", "appDisconnect packageName:" + packageName
                + ",OnGoing mPkgName:" + onGoingPkgName);
        if (packageName.equals(onGoingPkgName)) {
            removeFloatView();
        }
    }

    /**
     * The view is cleared only if the uninstalled package owns it, but rebuildNavCard runs either
     * way, so a navigation card that is still active is put back on the view.
     */
    @Override
    public void appUninstall(String packageName) {
        if (floatView == null) {
            DraleRiaLog.warn("OnGoingFloatViewManager ", "appUninstall, onGoingView is null");
            return;
        }

        String onGoingPkgName = floatView.getOnGoingPkgName();
        if (!TextUtils.isEmpty(onGoingPkgName) && onGoingPkgName.equals(packageName)) {
            removeFloatView();
        }
        rebuildNavCard();
    }

    @Override
    public boolean isNeedCardData() {
        return true;
    }

    /**
     * Accepts only ongoing-navi cards with a real id (-1 marks "no card"). Example: the view holds
     * package A, card 5, and card 9 arrives for package B; card 5 is cleared and removed through
     * ThirdAppControllerUtil, and then the view is set to (9, B) and its content updated. Showing
     * follows only if the map and drive-state gates pass.
     */
    private void createCardByBundle(
            int cardId, String packageName, Bundle cardBundle) {
        // A bundle without cardType yields -1 and is rejected here.
        int cardType = BundleUtils2.getInt(cardBundle, "cardType", -1);
        if (cardType != CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue() || cardId == -1) {
            return;
        }

        DraleRiaLog.debug("OnGoingFloatViewManager ", "createCardByBundle cardId:" + cardId
                + ",cardType:" + cardType + ",packageName:" + packageName);

        if (floatView == null) {
            DraleRiaLog.warn("OnGoingFloatViewManager ", "createCardByBundle, onGoingView is null");
            return;
        }

        String onGoingPkgName = floatView.getOnGoingPkgName();
        if (!TextUtils.isEmpty(onGoingPkgName) && !onGoingPkgName.equals(packageName)) {
            DraleRiaLog.debug("OnGoingFloatViewManager ", "createCardByBundle onRemoveCard mPkgName:" + onGoingPkgName);
            int onGoingCardId = floatView.getOnGoingCardId();
            floatView.setOnGoingCard(-1, null);
            ThirdAppControllerUtil.removeCard(onGoingPkgName, onGoingCardId);
        }

        ThirdAppControllerUtil.addAppConnector(packageName, "com.huawei.hicar.CALLBACK_EVENT");

        floatView.setOnGoingCard(cardId, packageName);
        floatView.updateContent(cardBundle);

        DraleRiaLog.debug("OnGoingFloatViewManager ", "getRecentPackageType : "
                + SplitStartHelper.getInstance().getRecentPackageType());
        // The content is already updated at this point; only the show is skipped.
        if (SplitStartHelper.getInstance().getRecentPackageType() == 1) {
            DraleRiaLog.debug("OnGoingFloatViewManager ", "create with map");
            return;
        }

        DriveConstant.DriveState driveState = DriveModeContext.getInstance().getDriveState();
        DraleRiaLog.debug("OnGoingFloatViewManager ", "getDriveState = " + driveState);
        if (driveState != DriveConstant.DriveState.APP_SPLIT_STATE
                && driveState != DriveConstant.DriveState.DOWNLOAD_APP_STATE) {
            return;
        }

        scheduleShow();
    }

    /**
     * Idempotent through isCreated. Without overlay permission nothing is created and isCreated
     * stays false, so a later onCreate retries. The flag is set last, after the window is added
     * and all listeners are registered.
     */
    private void createFloatingView() {
        if (isCreated) return;

        DraleRiaLog.debug("OnGoingFloatViewManager ", "createFloatingOnGoingView");

        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.warn("OnGoingFloatViewManager ", "can not add floating box, no drawOverlays permission");
            return;
        }

        floatView = new OnGoingFloatView(windowManager);
        if (windowManager != null) {
            ComponentUtils2.addWindowView(windowManager, floatView, floatView.getWindowLayoutParams());
        }
        CardDataCenter.getInstance().addCardListener(this);
        SystemNaviEventReceiver.getInstance().addListener(this);
        registerLocalReceiver();
        isCreated = true;
    }

    public static OnGoingFloatViewManager getInstance() {
        if (instance == null) {
            synchronized (OnGoingFloatViewManager.class) {
                if (instance == null) {
                    instance = new OnGoingFloatViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posts createAndShow to the main thread, so the window and its listeners are built there
     * whatever thread calls this.
     */
    public void onCreate() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "onCreate mIsCreated : " + isCreated);
        TaskExecutor.runOnMainThread(() -> createAndShow());
    }

    public void onDestroy() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "onDestroy");
        TaskExecutor.runOnMainThread(() -> destroyFloatView());
    }

    /**
     * Only a created, visible view is adjusted; the boolean says whether a call is active.
     */
    private void applyFloatViewVisibility(boolean isCallRing) {
        if (isCreated && floatView != null && floatView.getVisibility() == View.VISIBLE) {
            floatView.onCallRing(isCallRing);
        }
    }

    /**
     * The flag is set before any gate so that a scheduleShow issued later, or from this call,
     * finds the activity resumed. When the view does not exist yet, onCreate builds it and
     * rebuildNavCard leads to scheduleShow through createCardByBundle; otherwise it is shown
     * directly.
     */
    public void onActivityResumed() {
        isActivityResumed = true;

        if (shouldSkipShow() || !isNavigating()) {
            return;
        }

        DraleRiaLog.debug("OnGoingFloatViewManager ", "getRecentPackageType = " + SplitStartHelper.getInstance().getRecentPackageType());
        if (SplitStartHelper.getInstance().getRecentPackageType() == 1) {
            return;
        }

        DriveConstant.DriveState driveState = DriveModeContext.getInstance().getDriveState();
        DraleRiaLog.debug("OnGoingFloatViewManager ", "getDriveState = " + driveState);
        if (driveState != DriveConstant.DriveState.APP_SPLIT_STATE
                && driveState != DriveConstant.DriveState.DOWNLOAD_APP_STATE) {
            return;
        }

        if (!isCreated) {
            onCreate();
        } else {
            scheduleShow();
        }
    }

    /**
     * Mark the activity as paused and hide the float view
     */
    public void onActivityPaused() {
        isActivityResumed = false;
        hideFloatView();
    }

    /**
     * Unlike hideFloatView, this calls the view's hideAndReset, which pairs with the card having
     * just been cleared.
     */
    private void hideAndReset() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "hide and reset");
        TaskExecutor.runOnMainThread(() -> resetFloatViewOnMain());
    }

    /**
     * True only when a navigation package is set and its card bundle has a cardLayout, which is
     * the same data rebuildNavCard needs.
     */
    private boolean isNavigating() {
        DraleRiaLog.warn("OnGoingFloatViewManager ", "isNavigating : " + CarAndPhoneCardManager.getInstance().getPackageName());
        if (TextUtils.isEmpty(CarAndPhoneCardManager.getInstance().getPackageName())) {
            return false;
        }

        Bundle bundle = CarAndPhoneCardManager.getInstance().getNaviCardBundle();
        return bundle != null && bundle.getBundle("cardLayout") != null;
    }

    private void resetFloatViewOnMain() {
        if (!isCreated || floatView == null) {
            return;
        }
        // Call events are not wanted while the view is hidden, so the phone-state listener is
        // dropped together with the hide.
        PhoneStateController.getInstance().removePhoneStateListener(this);
        floatView.hideAndReset();
    }

    /**
     * The skip gate is checked before creation so that no window is added when the feature is off
     * or the mode does not allow it.
     */
    private void createAndShow() {
        if (shouldSkipShow()) {
            return;
        }
        createFloatingView();
        rebuildNavCard();
    }

    /**
     * Reverses createFloatingView: the view's animations are cancelled before it is removed from
     * the window, then all listeners and the receiver are released, and the singleton is cleared.
     */
    private void destroyFloatView() {
        if (!isCreated) {
            return;
        }

        if (floatView != null) {
            floatView.cancelAnimationsAndReset();
        }

        ComponentUtils2.removeViewSafely(windowManager, floatView, true, false);
        floatView = null;

        isCreated = false;
        PhoneStateController.getInstance().removePhoneStateListener(this);
        unregisterLocalReceiver();
        CardDataCenter.getInstance().removeCardListener(this);
        SystemNaviEventReceiver.getInstance().removeListener(this);
        instance = null;
    }

    private void hideFloatViewOnMain() {
        if (isCreated && floatView != null) {
            PhoneStateController.getInstance().removePhoneStateListener(this);
            floatView.hide();
        }
    }

    /**
     * All gates are checked again on the main thread, because state may have changed since
     * scheduleShow posted this. An already showable view returns early so the listener is not
     * added twice. The current call state is applied before show so the view starts in the right
     * mode.
     */
    private void showFloatView() {
        if (!isCreated || floatView == null || !isActivityResumed || shouldSkipShow()
                || !isNavigating()) {
            return;
        }

        if (floatView.isShowable()) {
            DraleRiaLog.debug("OnGoingFloatViewManager ", "call show, but OnGoingView is show now");
            return;
        }

        floatView.onCallRing(PhoneStateController.getInstance().isCallInProgress());
        floatView.show();
        PhoneStateController.getInstance().addPhoneStateListener(this);
    }

    /**
     * True when split is unsupported; otherwise true unless the show_on_going_view setting
     * (default true) is on and the current mode is PHONE_ALONE.
     */
    private boolean shouldSkipShow() {
        if (!AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            return true;
        }

        return !(SettingsHelper.getBoolean(CarApplication.getAppContext()
                .getString(R.string.show_on_going_view), true)
                && ModeSwitchContext.getInstance().getCurrentModeName()
                == ModeName.PHONE_ALONE);
    }

    @Override
    public void onCallHook() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "onCallHook");
        // Call events use main-thread delays: 400 ms for ring and hook, 100 ms for hang-up. A
        // hang-up drops a ring or hook that is still pending.
        TaskExecutor.getInstance().getMainHandler().postDelayed(callHookTask, 400);
    }

    /**
     * Hook and ring both pass true, so an answered call and a ringing call put the view in the
     * same state.
     */
    private void showOnCallHook() {
        applyFloatViewVisibility(true);
    }

    private void showOnCallRing() {
        applyFloatViewVisibility(true);
    }

    private void hideOnHangup() {
        applyFloatViewVisibility(false);
    }

    @Override
    public void onCallRing() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "onCallRing");
        TaskExecutor.getInstance().getMainHandler().postDelayed(callRingTask, 400);
    }

    @Override
    public void onHangup() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "onHangup");
        // Example: a ring at 0 ms and a hang-up at 200 ms; the ring task due at 400 ms is
        // cancelled and the hide runs at 300 ms.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(callRingTask);
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(callHookTask);
        TaskExecutor.getInstance().getMainHandler().postDelayed(() -> hideOnHangup(), 100);
    }

    /**
     * Going home hides the view without any condition; it returns only through a later
     * scheduleShow.
     */
    @Override
    public void onReturnHome() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "onReturnHome ");
        hideFloatView();
    }

    @Override
    public void onExitRecent() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "onExitRecent ");
        // The view stays up when leaving recents back into the foreground mobile app.
        if (MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
            return;
        }
        hideFloatView();
    }

    /**
     * Hide the onGoing float view
     */
    public void hideFloatView() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "hide ");
        TaskExecutor.runOnMainThread(() -> hideFloatViewOnMain());
    }

    /**
     * Mark the activity as resumed
     */
    public void setActivityResumed() {
        // Only sets the flag and makes no show attempt, unlike onActivityResumed.
        isActivityResumed = true;
    }
    /**
     * Public entry for a show attempt; all gating is left to showFloatView on the main thread.
     */
    public void scheduleShow() {
        DraleRiaLog.debug("OnGoingFloatViewManager ", "show mIsCreated = " + isCreated);
        DraleRiaLog.debug("OnGoingFloatViewManager ", "show mIsActivityResume = " + isActivityResumed);
        TaskExecutor.runOnMainThread(() -> showFloatView());
    }
}
