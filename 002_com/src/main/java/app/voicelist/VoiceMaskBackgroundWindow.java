/*
 * Keeps one full-screen overlay window that holds the voice mask view, and shows, hides and
 * restyles it. The constructor resolves the car mode context and window manager and inflates the
 * views; if either is missing, windowManager stays null and showVoiceMask returns early.
 * showVoiceMask adds the view once and cancels any pending removal, while recycleVoiceMask posts
 * the removal to the main thread. setMaskBackground, called by the list classes when they show or
 * reset, toggles the black background. release posts a teardown that removes the view and drops
 * the instance, so the next getInstance builds a fresh one.
 */
package app.voicelist;

import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.os.BuildEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.R;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.ui.MaskView;

import app.thread.TaskExecutor;

import app.util3.CarDisplayWrapperUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

public class VoiceMaskBackgroundWindow {
    private static VoiceMaskBackgroundWindow instance;

    /**
     * True from a successful add until removeRootView runs; it keeps showVoiceMask from adding the
     * view twice.
     */
    private boolean isShowing = false;

    /**
     * Set by recycleVoiceMask and cleared either by showVoiceMask or by the posted removal; the
     * removal only runs while this flag is still set.
     */
    private boolean isRemovePending = false;

    private View rootView;

    private MaskView maskView;

    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private Context context;

    private VoiceMaskBackgroundWindow() {
        init();
    }

    /**
     * Sizes the window from the display's real metrics. On EMUI SDK 25 and above it also covers
     * the dock. In landscape the width grows by dockSize, so 1920 px with a 100 px dock gives
     * 2020. In portrait the height grows by dockSize and the window shifts up by the same amount,
     * so 1920 becomes 2020 at y -100. Below that level the window just matches the display.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        DraleRiaLog.info("VoiceMaskBackgroundWindow ", " getFloatViewLayoutParams");
        DisplayMetrics display = new DisplayMetrics();

        windowManager.getDefaultDisplay().getRealMetrics(display);

        WindowManager.LayoutParams windowlayoutParams = new WindowManager.LayoutParams();
        windowlayoutParams.setTitle("VoiceMaskBackgroundWindow");
        windowlayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowlayoutParams.format = PixelFormat.RGBA_8888;
        // The overlay never takes input focus, and touches outside its bounds go to the windows
        // behind it.
        windowlayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int dockSize = ExternalFeatureProxy2.getInstance().getDockSize();
        if (isEmuiAtLeast25()) {
            if (CarDisplayWrapperUtils.isLandscape()) {
                windowlayoutParams.y = 0;
                windowlayoutParams.width = display.widthPixels + dockSize;
                windowlayoutParams.height = display.heightPixels;
            } else {
                windowlayoutParams.y = -dockSize;
                windowlayoutParams.width = display.widthPixels;
                windowlayoutParams.height = display.heightPixels + dockSize;
            }
        } else {
            windowlayoutParams.y = 0;
            windowlayoutParams.width = display.widthPixels;
            windowlayoutParams.height = display.heightPixels;
        }
        windowlayoutParams.gravity = Gravity.START | Gravity.TOP;
        windowlayoutParams.x = 0;
        LayoutParamsEx paramsEx = new LayoutParamsEx(windowlayoutParams);
        paramsEx.addHwFlags(128);
        return windowlayoutParams;
    }

    /**
     * Get instance of the voice mask background window
     *
     * @return Instance of the voice mask background window
     */
    public static synchronized VoiceMaskBackgroundWindow getInstance() {
        if (instance == null) {
            instance = new VoiceMaskBackgroundWindow();
        }
        return instance;
    }

    /**
     * Resolves the car mode context and window manager and creates the mask views.
     */
    private void init() {
        DraleRiaLog.info("VoiceMaskBackgroundWindow ", " init");
        Optional<Context> optionalContext = ExternalFeatureProxy2.getInstance().getCarModeContext(
                ExternalFeatureProxy2.getInstance().getThemeMode(),
                ExternalFeatureProxy2.getInstance().isDark());

        // Without a car mode context nothing is set up, so windowManager stays null and
        // showVoiceMask does nothing for the life of this instance.
        if (!optionalContext.isPresent()) {
            DraleRiaLog.warn("VoiceMaskBackgroundWindow ", " context is null");
            return;
        }

        context = optionalContext.get();
        windowManager = CarDisplayWrapperUtils.getWindowManager(context)
                .orElse(null);
        if (windowManager != null) {
            initViews();
        }
    }

    /**
     * Inflates the mask layout and prepares its window layout params.
     */
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.chips_float_root_window_mask, null, false);
        maskView = rootView.findViewById(R.id.voice_mask);
        layoutParams = createLayoutParams();
    }

    /**
     * isShowing is cleared only when both references exist and a removal was attempted.
     */
    private void removeRootView() {
        if (windowManager != null && rootView != null) {
            ComponentUtils2.removeViewSafely(windowManager, rootView, true, false);
            isShowing = false;
        }
    }

    /**
     * Runs on the main thread through release. It removes the view and clears the static
     * reference, so the next getInstance runs init again.
     */
    private static void releaseInstance() {
        if (instance != null) {
            instance.recycleWindowManager();
            instance = null;
        }
    }

    /**
     * reset window manager
     */
    private void recycleWindowManager() {
        DraleRiaLog.info("VoiceMaskBackgroundWindow ", " recycleWindowManager");
        removeRootView();
        rootView = null;
        windowManager = null;
    }

    /**
     * release this instance
     */
    public static synchronized void release() {
        DraleRiaLog.info("VoiceMaskBackgroundWindow ", " release");
        TaskExecutor.getInstance().getMainHandler().post(() -> releaseInstance());
    }

    /**
     * remove voice mask
     */
    public void recycleVoiceMask() {
        if (!isShowing) {
            DraleRiaLog.info("VoiceMaskBackgroundWindow ", " recycleVoiceMask but is not show");
            return;
        }
        DraleRiaLog.info("VoiceMaskBackgroundWindow ", " recycleVoiceMask");
        // isShowing stays true until the posted removal runs, so a showVoiceMask call in between
        // does not add the view again; such a call cancels the pending removal instead.
        isRemovePending = true;
        // The posted task checks the flag again when it runs, so a showVoiceMask call that cleared
        // the flag in the meantime keeps the view.
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            if (isRemovePending) {
                isRemovePending = false;
                removeRootView();
            }
        });
    }

    /**
     * Sets or clears the black mask background of the root view.
     *
     * @param isSet whether to set the background
     */
    public void setMaskBackground(boolean isSet) {
        // Does nothing before the views exist. Setting the background resolves the current car
        // theme each time, so the drawable follows any theme change since init.
        if (rootView != null) {
            if (isSet) {
                Context context = ExternalFeatureProxy2.getInstance()
                        .getCarModeContext(ExternalFeatureProxy2.getInstance().getThemeMode(),
                                ExternalFeatureProxy2.getInstance().isDark())
                        .orElseGet(AppContext::getAppContext);
                rootView.setBackground(context.getDrawable(R.drawable.shape_voice_mask_all_black));
            } else {
                rootView.setBackground(null);
            }
        }
    }

    /**
     * show voice mask
     */
    public void showVoiceMask() {
        DraleRiaLog.info("VoiceMaskBackgroundWindow ", " showVoiceMask isShow = " + isShowing);
        if (!Settings.canDrawOverlays(AppContext.getAppContext())) {
            DraleRiaLog.warn("VoiceMaskBackgroundWindow ", "navi showVoiceMask fail, no drawOverlays permission");
            return;
        }
        if (windowManager == null) {
            DraleRiaLog.warn("VoiceMaskBackgroundWindow ", " window manager is null");
            return;
        }
        // The mask is refreshed on every call, including when the view is already showing.
        if (maskView != null) {
            maskView.refresh();
        }
        // Cancels a removal posted by recycleVoiceMask that has not run yet.
        isRemovePending = false;
        if (isShowing) {
            return;
        }
        DraleRiaLog.info("VoiceMaskBackgroundWindow ", "add view ");
        ComponentUtils2.addWindowViewWithInsetsFit(windowManager, rootView, layoutParams, true);
        isShowing = true;
    }

    /**
     * Compares the EMUI SDK level against 25; createLayoutParams uses the result to decide whether
     * the window extends over the dock.
     */
    private boolean isEmuiAtLeast25() {
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }
}
