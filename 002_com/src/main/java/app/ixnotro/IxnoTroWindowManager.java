/*
 * Places the call capsule in its own overlay window on the car display. init gathers the display
 * context, the window manager, the capsule size and position, the status-bar height and the dock
 * size. It also inflates a container that will hold the prompt view. showPhoneCapsule adds the
 * window once, tracked by isAdded. recycleIxnoTro removes the window but keeps the views for
 * reuse, and release removes it and drops the singleton. Window add and remove run on the main
 * thread, either directly or posted to the main handler. The container's visibility can be toggled
 * while the window stays added.
 */
package app.ixnotro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import app.thread.TaskExecutor;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

import alrato.AlraToWindowManager;

import app.display6.CarDisplayUtils;

import app.statusbar.StatusBarUtils;

/**
 * Call capsule window manager
 */
public class IxnoTroWindowManager {
    /**
     * Created lazily under the class lock. release sets it back to null.
     */
    private static IxnoTroWindowManager instance;

    private Context context;

    private WindowManager windowManager;

    private View contentView;

    private ViewGroup rootContainer;

    private Resources resources;

    private WindowManager.LayoutParams layoutParams;

    /**
     * True between a window add and its removal. It prevents a second add and skips removing a
     * window that was never added.
     */
    private boolean isAdded = false;

    /**
     * Horizontal start margin of the capsule, in pixels, taken from resources.
     */
    private int startOffset;

    /**
     * Effective dock size, added to the horizontal position only in landscape.
     */
    private int extraOffset;

    private int height;

    private int width;

    /**
     * init runs at construction. If the display context or window manager is unavailable, the
     * fields stay null and showPhoneCapsule calls init again.
     */
    private IxnoTroWindowManager() {
        init();
    }

    /**
     * Recycle call capsule window manager
     */
    public static synchronized void release() {
        DraleRiaLog.infoLazy(IxnoTroWindowManager::releaseMessage);
        // The instance recycles its window before the reference is dropped. Off the main thread,
        // the removal is posted and runs after the reference is already cleared here.
        if (instance != null) {
            instance.recycleWindowManager();
            instance = null;
        }
    }

    /**
     * Get call capsule window manager
     *
     * @return call capsule window manager
     */
    public static synchronized IxnoTroWindowManager getInstance() {
        if (instance == null) {
            instance = new IxnoTroWindowManager();
        }
        return instance;
    }

    /**
     * Initialize
     */
    private void init() {
        DraleRiaLog.infoLazy(IxnoTroWindowManager::initMessage);
        Optional<Context> optional = CarDisplayUtils.getCarDisplayContext();
        // Returning early leaves every view and layoutParams unset. showPhoneCapsule then re-runs
        // init because contentView is still null.
        if (!optional.isPresent()) {
            DraleRiaLog.info("IxnoTroWindowManager ", " context is null");
            return;
        }
        context = optional.get();
        windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn("IxnoTroWindowManager ", "mWindowManager is null ");
            return;
        }
        resources = context.getResources();
        extraOffset = DockSizeManager.getInstance().getEffectiveDockSize();
        startOffset = resources.getDimensionPixelSize(R.dimen.notification_float_window_start_margin);
        // The width sums the icon width, the icon margin, the content width, the end-icon margin
        // and two end-icon widths. For example, 40 + 8 + 200 + 8 + 2 × 40 gives 336 px.
        width =
            resources.getDimensionPixelOffset(R.dimen.call_capsule_icon_width)
                + resources.getDimensionPixelOffset(R.dimen.icon_margin)
                + resources.getDimensionPixelSize(R.dimen.call_capsule_call_content_width)
                + resources.getDimensionPixelSize(R.dimen.call_capsule_call_end_icon_margin)
                + resources.getDimensionPixelSize(R.dimen.call_capsule_call_end_icon_width) * 2;
        contentView = LayoutInflater.from(context).inflate(R.layout.call_capsule, null, false);
        rootContainer = contentView.findViewById(R.id.call_capsule_container);
        View layout = contentView.findViewById(R.id.call_capsule_layout);
        // The height follows the status bar. A zero or negative value falls back to the fixed
        // capsule height dimension.
        height = StatusBarUtils.getStatusBarHeightForContext(context);
        if (height <= 0) {
            height =
                context.getResources().getDimensionPixelOffset(R.dimen.call_capsule_height);
        }
        // A non-zero framework status-bar height start-aligns the content, matching the top-start
        // window placement in createLayoutParams. Otherwise the content is centred, like the
        // centred window.
        if (StatusBarUtils.getFwkStatusBarHeight() != 0) {
            if (layout instanceof LinearLayout) {
                ((LinearLayout) layout).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        } else {
            if (layout instanceof LinearLayout) {
                ((LinearLayout) layout).setGravity(Gravity.CENTER);
            }
        }
        // The params are built last because they read width, height, both offsets and
        // windowManager, all set above.
        layoutParams = createLayoutParams();
    }

    private void addPhoneView(View phoneView) {
        // If the phone screen is already up, the container is hidden but the window is still
        // added, so a later setViewVisible can reveal it.
        if (AlraToWindowManager.getInstance().isPhoneShowing()) {
            setViewGone();
        }
        // While the window is added, further calls neither replace the child view nor add the
        // window again.
        if (!isAdded) {
            DraleRiaLog.info("IxnoTroWindowManager ", "add phone view ");
            // Clearing first makes sure the container holds only the new prompt view.
            rootContainer.removeAllViews();
            rootContainer.addView(phoneView);
            ComponentUtils2.addWindowViewWithInsetsFit(windowManager, contentView, layoutParams, true);
            isAdded = true;
        }
    }

    private void makeViewVisible() {
        // This runs after a delay, so the phone-screen state is checked again at that point. The
        // container could also have been dropped by a full release in the meantime.
        if (!AlraToWindowManager.getInstance().isPhoneShowing() && rootContainer != null) {
            DraleRiaLog.info("IxnoTroWindowManager ", "mView.setVisibility delay");
            rootContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recycle call capsule window
     *
     * @param isReleaseWindowManager true if need release window;
     */
    private void recycleWindow(boolean isReleaseWindowManager) {
        if (!isAdded) {
            DraleRiaLog.infoLazy(IxnoTroWindowManager::recycleNotShownMessage);
        } else {
            ComponentUtils2.removeViewSafely(windowManager, contentView, true, false);
            isAdded = false;
        }
        // A full release also nulls the views and the window manager, so the next showPhoneCapsule
        // re-runs init.
        if (isReleaseWindowManager) {
            contentView = null;
            rootContainer = null;
            windowManager = null;
        }
    }

    /**
     * Remove and Recycle float phone view.
     */
    private void recycleWindowManager() {
        DraleRiaLog.infoLazy(IxnoTroWindowManager::recycleManagerMessage);
        if (!isMainThread()) {
            TaskExecutor.getInstance().getMainHandler().post(this::releaseWindowOnMain);
        } else {
            recycleWindow(true);
        }
    }

    /**
     * Remove and recycle float phone view.
     */
    public void recycleIxnoTro() {
        DraleRiaLog.infoLazy(IxnoTroWindowManager::recycleMessage);
        // Children are detached right away on the calling thread. The window removal itself may be
        // posted to the main thread.
        if (rootContainer != null) {
            rootContainer.removeAllViews();
        }
        if (!isMainThread()) {
            TaskExecutor.getInstance().getMainHandler().post(this::recycleWindowOnMain);
        } else {
            recycleWindow(false);
        }
    }

    /**
     * Set calling view gone
     */
    public void setViewGone() {
        if (rootContainer == null) {
            DraleRiaLog.info("IxnoTroWindowManager ", "root view is null");
            return;
        }
        DraleRiaLog.info("IxnoTroWindowManager ", "setViewGone");
        rootContainer.setVisibility(View.GONE);
    }

    /**
     * Set calling view visible
     */
    public void setViewVisible(boolean isNeedShowDelay) {
        if (rootContainer == null) {
            DraleRiaLog.info("IxnoTroWindowManager ", "root view is null");
            return;
        }
        DraleRiaLog.info("IxnoTroWindowManager ", "setViewVisible start");
        // The delay is 400 ms when isNeedShowDelay is true and 1000 ms otherwise. makeViewVisible
        // then checks the phone screen again.
        rootContainer.postDelayed(this::makeViewVisible, isNeedShowDelay ? 400L : 1000L);
    }

    /**
     * Show phone capsule window
     */
    public void showPhoneCapsule(View view) {
        // Missing views, for example after a full release, trigger init again before the argument
        // is checked.
        if (contentView == null || rootContainer == null) {
            DraleRiaLog.warnLazy(IxnoTroWindowManager::viewNullMessage);
            init();
        }
        if (view == null) {
            DraleRiaLog.warnLazy(IxnoTroWindowManager::callingPromptNullMessage);
            return;
        }
        // The window uses the application-overlay type, so the app must hold draw-over-other-apps
        // permission. Without it, nothing is added.
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.warnLazy(IxnoTroWindowManager::noOverlayPermissionMessage);
            return;
        }
        DraleRiaLog.infoLazy(this::showCapsuleMessage);
        // Views must be attached on the main looper. From any other thread, the add is posted to
        // the main handler.
        if (!isMainThread()) {
            TaskExecutor.getInstance().getMainHandler().post(() -> addPhoneViewOnMain(view));
        } else {
            addPhoneView(view);
        }
    }

    /**
     * Release message
     *
     * @return release message
     */
    private static String releaseMessage() {
        return "IxnoTroWindowManager  release";
    }

    /**
     * Init message
     *
     * @return init message
     */
    private static String initMessage() {
        return "IxnoTroWindowManager  init";
    }

    private static String viewNullMessage() {
        return "IxnoTroWindowManager view or rootView is null";
    }

    private static String callingPromptNullMessage() {
        return "IxnoTroWindowManager callingPrompt is null";
    }

    private static String noOverlayPermissionMessage() {
        return "IxnoTroWindowManager  showPhoneCapsule fail, no drawOverlays permission";
    }

    /**
     * Show capsule message
     *
     * @return show capsule message
     */
    private String showCapsuleMessage() {
        return "IxnoTroWindowManager  showPhoneCapsule isShow = " + isAdded;
    }

    private void addPhoneViewOnMain(View phoneView) {
        addPhoneView(phoneView);
    }

    private boolean isMainThread() {
        // A thread with no looper gets null here, so it counts as not the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Layout params message
     *
     * @return layout params message
     */
    private static String layoutParamsMessage() {
        return "IxnoTroWindowManager  getFloatPhoneLayoutParams";
    }

    /**
     * Recycle capsule message
     *
     * @return recycle capsule message
     */
    private static String recycleMessage() {
        return "IxnoTroWindowManager  recycleIxnoTro";
    }

    private void recycleWindowOnMain() {
        recycleWindow(false);
    }

    /**
     * Recycle not shown message
     *
     * @return recycle not shown message
     */
    private static String recycleNotShownMessage() {
        return "IxnoTroWindowManager  recycleWindow but not show";
    }

    /**
     * Recycle window manager message
     *
     * @return recycle window manager message
     */
    private static String recycleManagerMessage() {
        return "IxnoTroWindowManager  recycleWindowManager";
    }

    private void releaseWindowOnMain() {
        recycleWindow(true);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        DraleRiaLog.infoLazy(IxnoTroWindowManager::layoutParamsMessage);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int startX = startOffset;
        WindowManager.LayoutParams params =
            new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.setTitle("FloatPhoneContentView");
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        // Without knob support, the window is also not focusable. With knob support it may take
        // focus. In both cases FLAG_NOT_TOUCH_MODAL passes touches outside the window to the
        // windows behind it.
        params.flags = !CarKnobUtils.isKnobSupported()
            ? WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            : WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.y = 0;
        // With a framework status bar, the capsule sits at the top start, shifted past the dock in
        // landscape: startOffset 24 with dock 100 gives x = 122. Without one, it is centred and
        // shifted by half the landscape dock size: dock 100 gives x = 48.
        if (StatusBarUtils.getFwkStatusBarHeight() != 0) {
            if (CarDisplayUtils.isLandscape()) {
                startX = startX + extraOffset;
            }
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = startX - 2;
        } else {
            int offSet = CarDisplayUtils.isLandscape() ? extraOffset : 0;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.x = offSet / 2 - 2;
        }
        params.width = width;
        params.height = height;
        // Platform-specific extra window flags are added through a wrapper around params.
        LayoutParamsEx layoutParamsEx = new LayoutParamsEx(params);
        layoutParamsEx.addHwFlags(16512);
        return params;
    }
}
