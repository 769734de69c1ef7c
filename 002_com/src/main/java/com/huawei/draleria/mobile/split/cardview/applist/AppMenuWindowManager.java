/*
 * Manages one process-wide floating app-picker window, an AppMenuPhoneLayout added through
 * WindowManager, for the card type currently using it (0 media, 1 payment). Most entry points hand
 * their work to TaskExecutor.runOnMainThread instead of touching the layout directly. createWindow
 * adds the view once overlay permission is granted, show fills and displays it, and the hide and
 * destroy paths undo this. The flags isCreated, isShown and isNeedShowAgain are shared state:
 * setNeedShowAgain(true) hides a shown window and marks it, and onResume then shows it again
 * without animation. Picking an item hides the window, tells the card's presenter to switch
 * package and reports the action; each show or hide also asks the presenter to refresh its arrow.
 */
package com.huawei.draleria.mobile.split.cardview.applist;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.draleria.mobile.split.cardview.media.IMediaPresenter;
import com.huawei.draleria.mobile.split.cardview.pay.IPaymentPresenter;
import com.huawei.hicar.mobile.split.cardview.applist.AppMenuPhoneLayout;
import com.huawei.hicar.mobile.split.cardview.applist.IAppListWindowClickListener;

import app.thread.TaskExecutor;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import broadcast.BroadcastUtil;

import java.util.List;

/**
 * card window manager
 */
public final class AppMenuWindowManager {
    private static final String TAG = "AppMenuWindowManager ";

    /**
     * volatile lets the static helpers, which read without the lock, see the value that
     * getInstance and release write under the class lock.
     */
    private static volatile AppMenuWindowManager instance;

    private final WindowManager windowManager;

    /**
     * Set when setNeedShowAgain(true) hides a shown window; onResume acts on it. A show, a window
     * add or an empty app list clears it.
     */
    private boolean isNeedShowAgain = false;

    /**
     * Records the last show or hide request, set before the layout animates, rather than the
     * view's actual visibility.
     */
    private boolean isShown = false;

    /**
     * True once addWindowView has passed the permission check; it prevents adding or removing the
     * view twice.
     */
    private boolean isCreated;

    /**
     * -1 until showLayoutForCard runs; updates and context bindings for any other type are
     * dropped.
     */
    private int cardType = -1;

    private AppMenuPhoneLayout appMenuLayout;

    private IAppListWindowClickListener windowClickListener = new IAppListWindowClickListener() {
        @Override
        public void clickItemData(SpinnerAdapterData itemData) {
            // The window is hidden first, even when the clicked item turns out to be invalid.
            AppMenuWindowManager.this.hideLayoutAsync(true);
            if (itemData == null) {
                DraleRiaLog.error(TAG, "clickItemData::data is error");
                return;
            }
            String pkgName = itemData.getKey();
            if (TextUtils.isEmpty(pkgName)) {
                DraleRiaLog.error(TAG, "clickItemData::data package name is empty");
                return;
            }
            IBasePresenter iBasePresenter =
                CardPresenter.getInstance().getPresenter(AppMenuWindowManager.this.cardType);
            if (iBasePresenter != null) {
                iBasePresenter.updateCard(pkgName);
            }
            // Only the media card sends the recent-package broadcast.
            if (AppMenuWindowManager.this.cardType == 0) {
                BroadcastUtil.sendRecentMediaPkgBroadcast(pkgName);
            }
            // card type 0 is the media card, 1 the payment card
            switch (AppMenuWindowManager.this.cardType) {
                case 0:
                    CardOperationReporterHelper.reportCardAction(0,
                        pkgName,
                        8);
                    break;
                case 1:
                    CardOperationReporterHelper.reportCardAction(1, pkgName,
                        8);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onViewGone() {
            AppMenuWindowManager.this.hideLayoutAsync(true);
        }
    };

    private AppMenuWindowManager() {
        WindowManager wm = null;
        // The service comes from the application context; if it is not a WindowManager, the field
        // stays null and show() refuses to run.
        Object tmpWm = CarApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (tmpWm instanceof WindowManager) {
            wm = (WindowManager) tmpWm;
        } else {
            DraleRiaLog.error(TAG, "get WindowManager failed");
        }
        windowManager = wm;
    }

    private void showLayout(boolean isAnim) {
        if (appMenuLayout == null) {
            return;
        }
        // isShown changes before updateArrow, so a presenter that calls isShown() during that call
        // sees the new value.
        isShown = true;
        updateArrow();
        isNeedShowAgain = false;
        appMenuLayout.show(isAnim);
    }

    private void handleAppList(List<SpinnerAdapterData> list, int type) {
        // For example, while cardType is 0, a list sent for type 1 is ignored.
        if (type != cardType) {
            DraleRiaLog.error(TAG, "not same card");
            return;
        }
        // An empty list closes the window and cancels any pending re-show.
        if (CommonUtil.isCollectionEmpty(list)) {
            DraleRiaLog.error(TAG, "spinnerAdapterData null");
            isNeedShowAgain = false;
            hideLayoutAsync(false);
            return;
        }
        TaskExecutor.runOnMainThread(() -> AppMenuWindowManager.this.onAppsLoaded(list));
    }

    private void bindContext(Context context, int type) {
        if (context == null || cardType != type) {
            DraleRiaLog.error(TAG, "context null or CardType not");
            return;
        }
        if (appMenuLayout == null) {
            DraleRiaLog.error(TAG, "AppMenuLayout null");
            return;
        }
        // The layout was checked as non-null above, before the context is posted to attachContext.
        TaskExecutor.runOnMainThread(() -> AppMenuWindowManager.this.attachContext(context));
    }

    /**
     * Does not create the manager; it only updates the resource context of an existing layout for
     * the matching card type.
     */
    public static void showAppMenu(Context context, int type) {
        if (instance == null || context == null) {
            DraleRiaLog.error(TAG, "Instance or context null");
            return;
        }
        instance.bindContext(context, type);
    }

    /**
     * Lazily creates the singleton under the class lock.
     */
    public static synchronized AppMenuWindowManager getInstance() {
        if (instance == null) {
            instance = new AppMenuWindowManager();
        }
        return instance;
    }

    private void updateNeedShowAgain(boolean need) {
        // need=true acts only while shown; need=false hides whenever the window exists. For
        // example, setNeedShowAgain(true) while hidden does nothing, and while shown it hides the
        // window and marks it for onResume.
        if (!isCreated || appMenuLayout == null || (need && !isShown())) {
            return;
        }
        isNeedShowAgain = need;
        hideLayoutAsync(false);
    }

    private void addWindowView() {
        if (isCreated) {
            return;
        }
        // Without overlay permission, isCreated stays false, so showLayoutForCard returns without
        // showing anything.
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.error(TAG, "can not add floating box, no drawOverlays permission");
            return;
        }
        // An existing layout is reused; a new one starts GONE with the click listener attached.
        if (appMenuLayout == null) {
            appMenuLayout = new AppMenuPhoneLayout(CarApplication.getAppContext());
            appMenuLayout.setWindowClickListener(windowClickListener);
            appMenuLayout.setVisibility(View.GONE);
        }
        if (windowManager != null) {
            ComponentUtils2.addWindowView(windowManager, appMenuLayout, appMenuLayout.getWindowLayoutParams());
        }
        // Set even when windowManager is null and no view was added.
        isCreated = true;
        isNeedShowAgain = false;
    }

    private void removeWindowView() {
        if (!isCreated) {
            return;
        }
        ComponentUtils2.removeViewSafely(windowManager, appMenuLayout, true, false);
        // Dropping the layout makes the next addWindowView build a new one and register the
        // listener again.
        appMenuLayout = null;
        isCreated = false;
    }

    private void hideLayout(boolean isAnim) {
        DraleRiaLog.d(TAG, "hide::isAnim: " + isAnim);
        if (!isCreated) {
            DraleRiaLog.error(TAG, "IsCreated false");
            return;
        }
        if (appMenuLayout == null) {
            return;
        }
        isShown = false;
        updateArrow();
        appMenuLayout.hide(isAnim);
    }

    private void showLayoutForCard(int stCardType, List<SpinnerAdapterData> adapterData, float densityRatio) {
        DraleRiaLog.d(TAG, "show");
        if (!isCreated) {
            createWindow();
        }
        // If createWindow has not marked the window as created by the time of this recheck, this
        // call shows nothing.
        if (!isCreated || appMenuLayout == null) {
            return;
        }
        // cardType is assigned only here; it selects the presenter used for clicks and arrows.
        cardType = stCardType;
        isNeedShowAgain = false;
        appMenuLayout.updateData(adapterData, densityRatio);
        showLayout(true);
    }

    private void onAppsLoaded(List<SpinnerAdapterData> spinnerAdapterData) {
        DraleRiaLog.d(TAG, "onAppsLoadedFinish");
        if (!isCreated || appMenuLayout == null) {
            return;
        }
        // Lists that arrive after the window is hidden are not applied.
        if (!appMenuLayout.isShowing()) {
            return;
        }
        appMenuLayout.refreshData(spinnerAdapterData);
    }

    private void attachContext(Context context) {
        appMenuLayout.updateResourceContext(context);
    }

    public static void updateAppList(List<SpinnerAdapterData> list, int type) {
        if (instance == null) {
            return;
        }
        instance.handleAppList(list, type);
    }

    /**
     * This and the other static wrappers do nothing until getInstance has created the manager.
     */
    public static void setNeedShowAgain(boolean need) {
        if (instance == null) {
            return;
        }
        instance.updateNeedShowAgain(need);
    }

    public static void onResume() {
        DraleRiaLog.d(TAG, "onResume");
        if (instance == null) {
            return;
        }
        instance.showIfNeeded();
    }

    /**
     * release
     */
    public static synchronized void release() {
        DraleRiaLog.d(TAG, "release");
        if (instance == null) {
            return;
        }
        // Window removal is only posted, while the instance is cleared at once, so a later
        // getInstance builds a fresh manager.
        instance.destroyWindow();
        instance = null;
    }

    private void showIfNeeded() {
        // Re-showing requires a created window, a pending flag and a live layout.
        if (!isCreated || !isNeedShowAgain || appMenuLayout == null) {
            DraleRiaLog.d(TAG, "isCreated: " + isCreated + " IsNeedShowAgain: " + isNeedShowAgain + " AppMenuLayout: "
                    + appMenuLayout);
            return;
        }
        showLayout(false);
    }

    /**
     * update arrow status
     */
    public void updateArrow() {
        DraleRiaLog.d(TAG, "updateArrow::cardType: " + cardType);
        // For cardType -1, or any type other than 0 or 1, no presenter method is called.
        IBasePresenter iBasePresenter = CardPresenter.getInstance().getPresenter(cardType);
        switch (cardType) {
            case 0:
                if (iBasePresenter instanceof IMediaPresenter) {
                    IMediaPresenter mediaPresenter = (IMediaPresenter) iBasePresenter;
                    mediaPresenter.updateArrow();
                }
                break;
            case 1:
                if (iBasePresenter instanceof IPaymentPresenter) {
                    IPaymentPresenter paymentPresenter = (IPaymentPresenter) iBasePresenter;
                    paymentPresenter.updateArrow();
                }
                break;
            default:
                break;
        }
    }

    public void show(List<SpinnerAdapterData> data, float densityRatio, final int type) {
        if (windowManager == null) {
            DraleRiaLog.error(TAG, "show::WindowManager null");
            return;
        }
        // Empty data is rejected without hiding a window that is already shown.
        if (CommonUtil.isCollectionEmpty(data)) {
            DraleRiaLog.error(TAG, "show::null spinnerAdapterData");
            return;
        }
        TaskExecutor.runOnMainThread(() -> AppMenuWindowManager.this.showLayoutForCard(type, data, densityRatio));
    }

    private void hideLayoutAsync(boolean isAnim) {
        // Both the click handler and updateNeedShowAgain hide through here rather than calling
        // hideLayout directly.
        TaskExecutor.runOnMainThread(() -> AppMenuWindowManager.this.hideLayout(isAnim));
    }

    public void createWindow() {
        TaskExecutor.runOnMainThread(this::addWindowView);
    }

    public void destroyWindow() {
        TaskExecutor.runOnMainThread(this::removeWindowView);
    }

    /**
     * Read by updateNeedShowAgain, so a re-show is only scheduled when a show was the last
     * request.
     */
    public boolean isShown() {
        return isShown;
    }
}
