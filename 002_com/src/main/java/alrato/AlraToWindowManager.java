/*
 * Shows phone notification rows in one floating overlay window on the car display, and each new
 * row replaces the previous one through addRowToRootView. init must run first: it gets the display
 * context, window manager, root container and layout params, and registers for spatial-state,
 * call-visibility and theme callbacks. Until init has run, rootView is null and showNotification
 * returns early. Phone notifications are cached in callingNotification so they can be shown again
 * when the car state or call screen changes. View work runs on the main looper, or is posted to
 * the task executor's main handler, and release tears the singleton down.
 */
package alrato;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.hicar.mdmp.cardata.evlebex.interfaces.IEvleBex;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateChangeListener;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateType;
import com.huawei.draleria.systemui.dock.DockPhoneStateManager;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.systemui.notification.view.NotificationRow;
import com.huawei.draleria.systemui.notification.view.template.MsgTemplateView;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnFrameLayout;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

import app.evlebex.EvleBexController;
import app.ixnotro.IxnoTroWindowManager;
import app.display6.CarDisplayUtils;
import app.notification.NotificationCache;
import app.notification.NotificationInfo2;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import column.ColumnLayoutHelper;
import solvoto.SolvoToStateNotifier;
import privacymode.SuperPrivacyModeUtils;
import simcard.SimCardUtils;

import java.util.Optional;

/**
 * 手机通知时，负责将通知Row显示
 *
 */
public class AlraToWindowManager implements SolvoToStateChangeListener, ThemeCallBack {
    private static final String TAG = "AlraToWindowManager ";

    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance after a
     * release returns a fresh object that needs init again.
     */
    private static AlraToWindowManager instance;
    /**
     * Display context taken from CarDisplayUtils in init; while it is null, createRootView,
     * updateLayoutParams and updateRemoteViews do nothing.
     */
    private Context context;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    // 用来承载并展示通知Row
    private HwColumnFrameLayout rootView;

    // 标识是否在显示畅连通话通知
    private boolean isHiCallShowing = false;

    // 标识是否有手机电话
    private boolean isPhoneShowing = false;

    /**
     * Tracks whether rootView is attached to windowManager, which decides between add and update
     * in addOrUpdateWindowView; reshowCallNotification also reads it to skip a redisplay.
     */
    private boolean isViewAdded = false;

    // 缓存通话的通知
    private NotificationInfo2 callingNotification = null;
    /**
     * Set from the spatial state callback; while true, showNotification refuses to show anything.
     */
    private boolean isOutOfCar = false;

    private AlraToWindowManager() {
    }

    /**
     * Synchronized together with release so that creating and clearing the instance cannot
     * interleave.
     */
    public static synchronized AlraToWindowManager getInstance() {
        if (instance == null) {
            instance = new AlraToWindowManager();
        }
        return instance;
    }

    public void showNotification(NotificationInfo2 notification) {
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.warn(TAG, " phone showNotification fail, no drawOverlays permiss"
                    + "ion");
            return;
        }
        if (notification == null) {
            DraleRiaLog.warn(TAG, "carNotification is null");
            return;
        }
        if (rootView == null) {
            DraleRiaLog.warn(TAG, "view has been release");
            return;
        }
        String packageName = notification.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "package name is null");
            return;
        }
        // Runs before the out-of-car, privacy and hidden checks, so a suppressed phone
        // notification is still cached in callingNotification and can be redisplayed later; the
        // branches below then reset only isPhoneShowing.
        refreshPhoneShowState(notification);
        if (isOutOfCar || SuperPrivacyModeUtils.isSuperPrivacyModeOn()) {
            DraleRiaLog.info(TAG,
                    "leave sensing page or super privacy mode is showing can not show in call notification");
            isPhoneShowing = false;
            return;
        }
        if (EvleBexController.getInstance().isCallNotificationHidden()) {
            DraleRiaLog.info(TAG, "notification should hide");
            isPhoneShowing = false;
            return;
        }
        DraleRiaLog.info(TAG, "showNotification");
        showNotificationView(notification);
        // Set after showNotificationView returns; when the show was posted to the main thread,
        // this flag is true before the row is actually on screen. It is true only for the one
        // named package with type 2.
        isHiCallShowing = TextUtils.equals(packageName, "com.huawei.prilavia")
                && notification.getType() == 2;
    }

    /**
     * Leaving the car while the flagged call is showing hides the cached calling notification. In
     * every other case, phone state 1 or 2 triggers redisplayCallingNotification, which calls
     * showNotificationView directly and so does not pass the isOutOfCar check in showNotification.
     */
    @Override
    public void solvoToStateChange(SolvoToStateType type) {
        if (type == null) {
            return;
        }
        isOutOfCar = type == SolvoToStateType.OUT_CAR;
        DraleRiaLog.info(TAG,
                "LeaveShowing " + isOutOfCar + "hiCall Showing " + isHiCallShowing);
        if (isHiCallShowing && isOutOfCar) {
            hideNotification(callingNotification);
        } else {
            int phoneState = SimCardUtils.getPhoneState(CarApplication.getAppContext());
            DraleRiaLog.info(TAG, "phone state = " + phoneState);
            if (phoneState == 1 || phoneState == 2) {
                redisplayCallingNotification();
            }
        }
    }

    /**
     * Reads the phone state through the display context field set in init. Unless the state is 1,
     * the cached calling notification is hidden and dropped. Afterwards showCallingPromptAgain is
     * invoked on the main thread, but only when showCallingPrompt is true.
     */
    public void changeCallingNotificationAndPrompt(boolean showCallingPrompt) {
        int phoneState = SimCardUtils.getPhoneState(context);
        // 有新电话进入，不应关闭车机“通话中”通知。
        if (phoneState == 1) {
            DraleRiaLog.info(TAG,
                    " changeCallingCarNotifiAndPrompt : call is ring, don't hide notification");
        } else {
            hideNotification(callingNotification);
            // With the cache cleared, later redisplay attempts just log and return until a new
            // phone notification is shown.
            callingNotification = null;
        }

        if (!showCallingPrompt) {
            DraleRiaLog.info(TAG, "no need show Calling Prompt");
            return;
        }

        if (isMainThread()) {
            dismissCallingPrompt();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> dismissCallingPromptOnMainThread());
        }
    }

    /**
     * Only the first child row is refreshed, and only when that row's first child is a
     * MsgTemplateView; rows built from RemoteViews are left as they are.
     */
    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        if (rootView == null || rootView.getChildCount() <= 0) {
            DraleRiaLog.warn(TAG, "onThemeModeChanged mRootView is null");
            return;
        }
        DraleRiaLog.info(TAG, "theme change");
        View childAt = rootView.getChildAt(0);
        if (childAt instanceof NotificationRow) {
            NotificationRow row = (NotificationRow) childAt;
            if (row.getChildCount() <= 0) {
                return;
            }
            View view = row.getChildAt(0);
            if (view instanceof MsgTemplateView) {
                MsgTemplateView templateView = (MsgTemplateView) view;
                templateView.resetViewByTheme();
            }
        }
    }

    /**
     * The view removal may be posted to the main thread, while clearPhoneShowState runs here on
     * the caller's thread, so the phone flags drop before the row leaves the screen.
     */
    public void hideNotification(NotificationInfo2 notification) {
        if (rootView == null || notification == null) {
            DraleRiaLog.warn(TAG, "view has been release");
            return;
        }

        recycleNotification(notification);
        clearPhoneShowState(notification);
    }

    /**
     * context and windowManager must be set before createRootView and createLayoutParams, because
     * both read them. If either lookup fails, nothing is registered and the instance stays
     * unusable.
     */
    public void init() {
        Optional<Context> displayContext = CarDisplayUtils.getCarDisplayContext();
        if (!displayContext.isPresent()) {
            DraleRiaLog.warn(TAG, " context is null");
            return;
        }
        context = displayContext.get();
        windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return;
        }
        createRootView();
        layoutParams = createLayoutParams();
        SolvoToStateNotifier.getInstance().addListener(this);
        DraleRiaLog.info(TAG, "mRootView is null ? " + (rootView == null));
        EvleBexController.getInstance().registerEvleBexListener(callListener);
        ThemeConfigManager.getInstance().addThemeCallback(this);
    }

    /**
     * Removes the spatial and theme listeners; the call listener is removed separately by
     * unregisterCallListener in release. layoutParams and context are kept.
     */
    private void resetState() {
        SolvoToStateNotifier.getInstance().removeListener(this);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        clearRootView();
        rootView = null;
        windowManager = null;
        isViewAdded = false;
        isPhoneShowing = false;
        isHiCallShowing = false;
        callingNotification = null;
    }

    /**
     * Needs both the window manager and the container; the container is emptied before it is
     * detached from the window.
     */
    private void clearRootView() {
        if (windowManager == null || rootView == null) {
            return;
        }
        rootView.removeAllViews();
        ComponentUtils2.removeViewSafely(windowManager, rootView, true, false);
        isViewAdded = false;
    }

    /**
     * The caller may be on any thread; the view work is moved to the main looper when needed.
     */
    private void recycleNotification(NotificationInfo2 notification) {
        DraleRiaLog.info(TAG, "recycleNotification");
        if (isMainThread()) {
            recycleNotificationView(notification);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> recycleNotificationOnMainThread(notification));
        }
    }

    /**
     * When the last row leaves the container, the container itself is detached, so no empty
     * overlay stays on screen. The cache entry is removed even when the window manager or
     * container is already gone.
     */
    private void recycleNotificationView(NotificationInfo2 notification) {
        if (windowManager != null && rootView != null) {
            NotificationRow row = notification.getRow();
            if (row == null) {
                return;
            }
            row.removeNotificationView(false);
            rootView.removeView(row);
            clearPhoneShowState(notification);

            DraleRiaLog.info(TAG, "recycleView count:" + rootView.getChildCount());
            if (rootView.getChildCount() == 0) {
                ComponentUtils2.removeViewSafely(windowManager, rootView, true, true);
                isViewAdded = false;
            }
        }
        NotificationCache.getInstance().remove(notification.getKey());
    }

    /**
     * Runs the reset inline on the main thread, otherwise posts it to the main handler.
     */
    private void recycleWindowManager() {
        DraleRiaLog.info(TAG, "recycleWindowManager");
        if (isMainThread()) {
            resetState();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> resetOnMainThread());
        }
    }

    private void showNotificationView(NotificationInfo2 notification) {
        if (notification == null) {
            DraleRiaLog.warn(TAG, "showNotificationView car notification is null");
            return;
        }

        if (isMainThread()) {
            bindAndShowNotification(notification);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> showNotificationOnMainThread(notification));
        }
    }

    /**
     * Marking the notification expanded forces the full add path. With RemoteViews and type 2 it
     * goes to inflateRemoteViews; without RemoteViews it skips the update-only early return in
     * showMessageNotification and reaches addRowToRootView.
     */
    private void redisplayCallingNotification() {
        if (callingNotification == null) {
            DraleRiaLog.warn(TAG, "redisplay calling notification mCallingNotification is null");
            return;
        }

        callingNotification.setExpanded(true);
        showNotificationView(callingNotification);
    }

    /**
     * Called when a row is replaced in the container. For a phone row it clears the phone flag,
     * asks for the calling prompt again and makes the IxnoTro view visible, which undoes the
     * setViewGone done when the row was shown.
     */
    private void onNotificationRowRemoved(NotificationRow row) {
        if (row == null) {
            return;
        }
        NotificationInfo2 carNotificationData = row.getCarNotificationData();
        if (carNotificationData == null) {
            return;
        }
        if (carNotificationData.isPhoneNotification()) {
            isPhoneShowing = false;
            DockPhoneStateManager.getInstance().showCallingPromptAgain();
            IxnoTroWindowManager.getInstance().setViewVisible(true);
        }
    }

    private void showNotificationOnMainThread(NotificationInfo2 notification) {
        bindAndShowNotification(notification);
    }

    private void dismissCallingPrompt() {
        DockPhoneStateManager.getInstance().showCallingPromptAgain();
    }

    private void dismissCallingPromptOnMainThread() {
        dismissCallingPrompt();
    }

    private void recycleNotificationOnMainThread(NotificationInfo2 notification) {
        recycleNotificationView(notification);
    }

    private void resetOnMainThread() {
        resetState();
    }

    /**
     * Looper.myLooper() is null on a thread without a looper, so such a thread counts as off the
     * main thread and its work is posted.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Main thread only. The row content is built or updated and placed in the container first,
     * then the row is attached and given its outline, and finally the container window is added or
     * updated.
     */
    private void bindAndShowNotification(NotificationInfo2 notification) {
        if (notification.getRemoteViews() != null) {
            updateRemoteViews(notification);
        } else {
            showMessageNotification(notification);
        }
        NotificationRow row = notification.getRow();
        if (row == null) {
            DraleRiaLog.warn(TAG, "row is null ");
            return;
        }
        row.attachToWindow(rootView, layoutParams, windowManager, notification);
        applyFocusOutline(row, notification.getType());
        addOrUpdateWindowView(notification);
    }

    /**
     * Only type 2 rows get an outline, and only when the row's first child is a group with at
     * least one child. Clipping is turned off on the row and that group so content drawn past the
     * inner view's bounds stays visible. The default focus highlight is disabled so the foreground
     * outline, rounded with the card radius, is the only focus mark.
     */
    private void applyFocusOutline(NotificationRow row, int type) {
        if (type != 2) {
            return;
        }

        if (!(row.getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) row.getChildAt(0);
        View view = viewGroup.getChildAt(0);
        if (view == null) {
            return;
        }

        row.setClipChildren(false);
        row.setClipToPadding(false);
        viewGroup.setClipChildren(false);
        viewGroup.setClipToPadding(false);

        HwOutlineDrawable outlineDrawable = new HwFocusedOutlineDrawable(row.getContext(), null, view, view, true);
        outlineDrawable.setOutlineRadius(row.getResources().getDimensionPixelSize(R.dimen.notice_card_radius));
        view.setDefaultFocusHighlightEnabled(false);
        view.setForeground(outlineDrawable);
    }

    /**
     * Any existing row is told to remove its notification view and goes through
     * onNotificationRowRemoved. The container is then emptied and detached and isViewAdded is
     * cleared, so addOrUpdateWindowView adds the window again. createRootView inflates only when
     * rootView is null, so the existing container is reused.
     */
    private void addRowToRootView(NotificationRow row) {
        if (rootView != null && rootView.getChildCount() != 0) {
            View childAt = rootView.getChildAt(0);
            if (childAt instanceof NotificationRow) {
                ((NotificationRow) childAt).removeNotificationView(true);
                onNotificationRowRemoved(((NotificationRow) childAt));
            }

            rootView.removeAllViews();
            ComponentUtils2.removeViewSafely(windowManager, rootView, true, true);
            isViewAdded = false;
        }
        createRootView();
        if (rootView != null) {
            rootView.addView(row);
        }
    }

    /**
     * Layout params are refreshed first. A non-expanded notification arriving while a row is
     * present only moves the window and keeps the current row, whereas an expanded one replaces
     * the row.
     */
    private void showMessageNotification(NotificationInfo2 notification) {
        updateLayoutParams(layoutParams, notification);
        if (!notification.isExpanded() && rootView != null && rootView.getChildCount() != 0) {
            ComponentUtils2.updateViewLayoutSafely(windowManager, rootView, layoutParams);
            DraleRiaLog.info(TAG, "message notification is not new, just update");
            return;
        }
        NotificationRow row = notification.getRow();
        if (row == null) {
            DraleRiaLog.warn(TAG, "message view is null");
            return;
        }
        addRowToRootView(row);
    }

    /**
     * Expanded type 2 notifications inflate a new view. All others reapply the RemoteViews onto
     * the container's first child, which updates the existing hierarchy in place instead of
     * replacing it.
     */
    private void updateRemoteViews(NotificationInfo2 notification) {
        if (notification.isExpanded() && notification.getType() == 2) {
            DraleRiaLog.info(TAG, "mRootView not has child");
            inflateRemoteViews(notification);
        } else {
            DraleRiaLog.info(TAG, "mRootView has child");
            RemoteViews remoteViews = notification.getRemoteViews();
            if (rootView == null || context == null) {
                return;
            }
            View view = rootView.getChildAt(0);
            if (view != null) {
                remoteViews.reapply(context, view);
            }
        }
    }

    /**
     * The row is passed to apply as the parent for inflation, and the new view is added to the row
     * before the row replaces the container content.
     */
    private void inflateRemoteViews(NotificationInfo2 notification) {
        if (context == null) {
            return;
        }
        NotificationRow row = notification.getRow();
        View view = notification.getRemoteViews().apply(context, row);
        row.addView(view);
        addRowToRootView(row);
    }

    /**
     * The window is added only once and then just updated while isViewAdded stays true. A
     * container without window focus gets an explicit unfocused notification. Showing a phone
     * notification hides the IxnoTro view. The child check at the end only logs.
     */
    private void addOrUpdateWindowView(NotificationInfo2 notification) {
        if (rootView == null) {
            return;
        }
        updateLayoutParams(layoutParams, notification);
        if (!isViewAdded) {
            DraleRiaLog.info(TAG, "add view to window");
            ComponentUtils2.addWindowViewWithInsetsFit(windowManager, rootView, layoutParams, true);
            isViewAdded = true;
        } else {
            DraleRiaLog.info(TAG, "update view in window");
            ComponentUtils2.updateViewLayoutSafely(windowManager, rootView, layoutParams);
        }
        if (!rootView.hasWindowFocus()) {
            rootView.onWindowFocusChanged(false);
        }
        if (notification.isPhoneNotification()) {
            IxnoTroWindowManager.getInstance().setViewGone();
        }
        View childView = rootView.getChildAt(0);
        if (!(childView instanceof ViewGroup)) {
            DraleRiaLog.warn(TAG, "viewGroup is null");
            return;
        }
        ViewGroup view = (ViewGroup) childView;
        View row = view.getChildAt(0);
        if (row == null) {
            DraleRiaLog.warn(TAG, "view is null, no child");
        }
    }

    /**
     * Call-visibility callbacks registered in init. Hiding acts only on a cached phone
     * notification, and clears isViewAdded at once even though the removal may still be posted.
     * Reshowing with the call screen closed hides and drops the cache, does nothing while the
     * window is added, and otherwise redisplays when the dock is not in the CAR_PHONE state.
     */
    private IEvleBex callListener = new IEvleBex() {
        @Override
        public void hideCallNotification() {
            if (callingNotification != null && callingNotification.isPhoneNotification()) {
                DraleRiaLog.info(TAG, "hideCallNotification");
                hideNotification(callingNotification);
                isViewAdded = false;
            }
        }

        @Override
        public void reshowCallNotification(boolean isInCallScreen) {
            DraleRiaLog.info(TAG, "reshowCallNotification, isInCall: " + isInCallScreen);
            if (!isInCallScreen && callingNotification != null && callingNotification.isPhoneNotification()) {
                hideCallNotification();
                callingNotification = null;
                return;
            }

            if (isViewAdded) {
                DraleRiaLog.info(TAG, "notification is showing");
                return;
            }

            // 通话中且不在车机电话页面时，重新显示通话通知
            if (isInCallScreen && DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_PHONE) {
                DraleRiaLog.info(TAG, "redisplay calling notification");
                redisplayCallingNotification();
            }
        }
    };

    /**
     * Recomputes position and animation on every show, so dock size or orientation changes since
     * createLayoutParams take effect. Width, height, gravity and flags keep the values set at
     * creation.
     */
    private void updateLayoutParams(WindowManager.LayoutParams params, NotificationInfo2 notification) {
        if (params == null || context == null) {
            DraleRiaLog.warn(TAG, "params is null");
            return;
        }
        Resources resources = context.getResources();
        // With horizontal gravity, x is an offset from the centered position. Landscape with an
        // effective dock size of 121 gives 121 / 2 - 2 = 58 through integer division; portrait
        // gives 0 / 2 - 2 = -2.
        params.x = (CarDisplayUtils.isLandscape() ? DockSizeManager.getInstance().getEffectiveDockSize() : 0) / 2 - 2;
        params.y = resources.getDimensionPixelSize(R.dimen.draleria_floatwindow_height_start);
        params.windowAnimations = R.style.CarAlraToAnimation;
    }

    /**
     * A non-phone notification clears isPhoneShowing but keeps the previously cached calling
     * notification.
     */
    private void refreshPhoneShowState(NotificationInfo2 notification) {
        isPhoneShowing = notification.isPhoneNotification();
        DraleRiaLog.info(TAG, "refreshPhoneShowState, notification: " + isPhoneShowing);
        if (isPhoneShowing) {
            callingNotification = notification;
        }
    }

    /**
     * The layout is inflated without a parent. If its root is not an HwColumnFrameLayout, rootView
     * stays null, and showNotification and hideNotification return early.
     */
    private void createRootView() {
        if (context == null) {
            DraleRiaLog.warn(TAG, "create context is null");
            return;
        }
        if (rootView == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.notificationrow_top, null, false);
            if (view instanceof HwColumnFrameLayout) {
                rootView = (HwColumnFrameLayout) view;
            }
        }
    }

    /**
     * Reads windowManager and context without null checks, so it relies on being called from init
     * after both are set. Without knob support, FLAG_NOT_FOCUSABLE keeps the overlay from taking
     * key focus. With knob support, FLAG_LOCAL_FOCUS_MODE is used in its place so the window can
     * take focus.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.setTitle(context.getString(R.string.draleria_announcement));
        params.type = HwPCUtilsEx.getTypeLightDraw();
        params.format = PixelFormat.RGBA_8888;
        params.flags = CarKnobUtils.isKnobSupported() ? WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                : WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        Resources resources = context.getResources();
        params.x = (CarDisplayUtils.isLandscape() ? DockSizeManager.getInstance().getEffectiveDockSize() : 0) / 2 - 2;
        params.y = resources.getDimensionPixelSize(R.dimen.draleria_floatwindow_height_start);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.windowAnimations = R.style.CarAlraToAnimation;
        LayoutParamsEx paramsEx = new LayoutParamsEx(params);
        paramsEx.addHwFlags(CarKnobUtils.isKnobSupported() ? 128 : 16512);
        return params;
    }

    /**
     * The instance is cleared right away, while its reset may still be pending on the main
     * handler. ColumnLayoutHelper.reset runs whether or not an instance existed.
     */
    public static synchronized void release() {
        DraleRiaLog.info(TAG, "release");
        if (instance != null) {
            instance.recycleWindowManager();
            instance.unregisterCallListener();
            instance = null;
        }
        ColumnLayoutHelper.reset();
    }

    private void unregisterCallListener() {
        if (callListener == null) {
            return;
        }
        EvleBexController.getInstance().unregisterEvleBexListener(callListener);
    }

    /**
     * Only phone notifications change state here. The IxnoTro view is made invisible, which is the
     * opposite of what onNotificationRowRemoved does for a replaced phone row.
     */
    private void clearPhoneShowState(NotificationInfo2 notification) {
        if (!notification.isPhoneNotification()) {
            return;
        }

        isPhoneShowing = false;
        IxnoTroWindowManager.getInstance().setViewVisible(false);
    }

    /**
     * The class name serves as this object's identifier for the theme callback.
     */
    @Override
    public String getCurrentName() {
        return AlraToWindowManager.class.getName();
    }

    /**
     * Reflects the last phone notification passed to showNotification and is cleared on hide, on
     * suppression and when a row is replaced.
     */
    public boolean isPhoneShowing() {
        return isPhoneShowing;
    }

    public boolean isHiCallShowing() {
        return isHiCallShowing;
    }

}
