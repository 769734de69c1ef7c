/*
 * Shows a full-screen overlay beside the dock on the car display while a voice session runs, and a
 * tap on it ends the session. init must run first: it gets the car context and window manager,
 * inflates the layout, builds the window parameters and computes recycleHeight. showVoiceMask adds
 * the view on the first show, launching VoiceActivity as well, or reapplies the parameters on
 * later shows, and may then inject a key press to move knob focus. recycleVoiceMask removes the
 * view on the main thread, notifies the float window and third-party status managers, and calls
 * the finish callback. isShowing is volatile so any thread sees the current state.
 */
package com.huawei.hicar.carvoice.ui.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.android.hardware.input.InputManagerEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.hicar.carvoice.util.CarVoiceCapability;
import com.huawei.hicar.carvoice.focus.AudioFocusManager;
import com.huawei.hicar.carvoice.ui.VoiceActivity;
import com.huawei.draleria.common.BdReporter;
import com.huawei.hicar.common.ActivityUtils;
import com.huawei.hicar.common.ThirdPartyAppStatusManager;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.hicar.common.display.CarDisplayUtil;
import com.huawei.hicar.common.HandlerHolder;
import com.huawei.hicar.common.AppStatusNotifier;
import com.huawei.hicar.systemui.dock.DockWidthProvider;
import com.huawei.hicar.systemui.dock.switchapp.DockSwitchAppManager;

import java.util.Optional;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * 唤醒提示蒙层UI
 *
 */
public class VoiceMaskManager {
    /**
     * Created lazily under the class lock and cleared by release. After release, getInstance
     * builds a fresh object that needs init again.
     */
    private static VoiceMaskManager instance;

    /**
     * Inflated once per init and reused for every show. It is null until init finds a window
     * manager, and null again once the recycle posted by release has run.
     */
    private View maskView;

    private Context appContext;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private Resources resources;

    /**
     * Computed by calculateRecycleHeight during init. It stays 0 when init never inflated the
     * mask.
     */
    private int recycleHeight;

    private LinearLayout topLayout;

    private LinearLayout bottomLayout;

    // 是否已经显示
    private volatile boolean isShowing = false;

    // 语音活动Activity结束回调
    private ActivityFinishCallback finishCallback;

    // 是否有权限
    private boolean hasInjectPermission = false;
    /**
     * Activity结束回调。
     *
     */
    public interface ActivityFinishCallback {
        /**
         * 执行Activity结束操作。
         */
        void finishActivity();
    }

    private VoiceMaskManager() {
    }

    /**
     * Work runs on the shared handler so release returns at once, and the lambda keeps this object
     * alive after the singleton is cleared. recycleVoiceMask needs windowManager and maskView
     * still set, so it must run before recycleWindowManager.
     */
    private void recycleAsync() {
        HandlerHolder.getInstance().getHandler().post(() -> {
            recycleVoiceMask();
            recycleWindowManager();
        });
    }

    private void recycleWindowManager() {
        DraleRiaLog.debug(() -> "VoiceMaskManager  recycleWindowManager");
        maskView = null;
        windowManager = null;
    }

    /**
     * Returns without changes when init never set the window manager or view, which leaves
     * isShowing as it was. After removal it clears isShowing, informs the float window and
     * third-party status managers, and lets the registered callback finish the voice activity.
     */
    private void removeMaskView() {
        DraleRiaLog.debug(() -> "VoiceMaskManager removeMaskView");
        if (windowManager == null || maskView == null) {
            return;
        }
        DraleRiaLog.debug(() -> "VoiceMaskManager removeViewImmediate");
        ActivityUtils.removeViewFromWindow(windowManager, maskView, true);
        isShowing = false;
        VoiceFloatWindowManager.getInstance().onMaskRemoved();
        ThirdPartyAppStatusManager.getInstance().onVoiceMaskHide();
        if (finishCallback != null) {
            finishCallback.finishActivity();
        }
    }

    /**
     * Skipped without a context or while a call is ringing. It publishes the current third-party
     * app status before launching VoiceActivity on the car display.
     */
    private void startVoiceActivity() {
        if (appContext == null) {
            DraleRiaLog.warn("VoiceMaskManager ", "Context is null.");
            return;
        }
        // 有新的来电状态下不启动语音页面
        if (CarVoiceCapability.isCallRinging()) {
            DraleRiaLog.warn("VoiceMaskManager ", "New call is ringing, do not start voice activity.");
            return;
        }
        AppStatusNotifier.getInstance().notifyAppStatus(ThirdPartyAppStatusManager.getInstance().getAppStatus());
        Intent intent = new Intent();
        // NEW_TASK allows the launch from a context that is not an Activity. CLEAR_TOP brings a
        // running VoiceActivity forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(appContext, VoiceActivity.class);
        CarDisplayUtil.startActivity(appContext, intent);
    }

    public static synchronized VoiceMaskManager getInstance() {
        if (instance == null) {
            instance = new VoiceMaskManager();
        }
        return instance;
    }

    /**
     * Used only for the vertical layout and relies on windowManager and appContext from init. The
     * offset view's margin changes only if its parameters are RelativeLayout.LayoutParams.
     */
    private void updateBottomMargin(View view) {
        View bottomMarginView = view.findViewById(R.id.offset_view);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        // 屏幕高度扣除上下边距后分成5份，计算底部margin
        int screenHeight = outMetrics.heightPixels;
        int topMargin = appContext.getResources().getDimensionPixelOffset(R.dimen.dp_2);
        int bottomOffset = (screenHeight - 2 * topMargin) / 5;
        int altHeight = appContext.getResources().getDimensionPixelOffset(R.dimen.dp_323);
        // Worked example with a 1920 px screen at 1 px per dp: (1920 - 2*2) / 5 = 383 after
        // integer division, then (383 - 323) / 2 + 2 = 32. The margin turns negative once dp_323
        // exceeds a fifth of the usable height.
        int bottomMargin = (bottomOffset - altHeight) / 2 + topMargin;
        RelativeLayout.LayoutParams marginLayout;
        if (bottomMarginView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            marginLayout = (RelativeLayout.LayoutParams) bottomMarginView.getLayoutParams();
            marginLayout.bottomMargin = bottomMargin;
            bottomMarginView.setLayoutParams(marginLayout);
        }
    }

    /**
     * 释放蒙层。
     */
    public static synchronized void release() {
        // The singleton is cleared before the posted recycle runs, so the old object finishes its
        // removal on the handler while later calls get a new instance. The float window manager is
        // released even when no instance existed.
        DraleRiaLog.debug(() -> "VoiceMaskManager  release");
        if (instance != null) {
            instance.recycleAsync();
            instance = null;
        }
        VoiceFloatWindowManager.release();
    }

    /**
     * Reads resources, which getFloatViewLayoutParams sets, so it must run after that method.
     * Example: a 720 px screen, a 120 px dock along the bottom and dp_100 = 100 px give 720 - 120
     * - 100 = 500. With the dock on the left, the dock width is not subtracted, giving 620.
     */
    private void calculateRecycleHeight() {
        DraleRiaLog.info("VoiceMaskManager ", " calculate recycle height ");
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        // 屏幕高度减去dock栏及预留高度
        if (CarDisplayUtil.isDockOnLeft()) {
            recycleHeight = outMetrics.heightPixels - resources.getDimensionPixelSize(R.dimen.dp_100);
        } else {
            recycleHeight = outMetrics.heightPixels - DockWidthProvider.getInstance().getDockWidth()
                - resources.getDimensionPixelSize(R.dimen.dp_100);
        }
    }

    /**
     * Places the window next to the dock. A left dock shifts x by the dock width and narrows the
     * width. Any other dock keeps x at 0 and the full width, and reduces the height by the dock
     * width.
     */
    private WindowManager.LayoutParams getFloatViewLayoutParams() {
        DraleRiaLog.debug(() -> "VoiceMaskManager  getFloatViewLayoutParams");
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.setTitle("FloatVoiceContentView");
        // 类型
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // 设置图片格式，效果为背景透明
        params.format = PixelFormat.RGBA_8888;
        // 窗口外的触摸事件传递给其他窗口
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (!CarKnobUtils.isKnobSupported()) {
            // 无旋钮时窗口不获取焦点
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Cached here for calculateRecycleHeight, which inflateMaskView calls next.
        resources = appContext.getResources();
        int windowY = DockWidthProvider.getInstance().getDockWidth();
        int x = CarDisplayUtil.isDockOnLeft() ? windowY : 0;
        params.gravity = Gravity.START | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        params.x = x;
        params.y = 0;
        // 设置悬浮窗口长宽数据
        int deviceWidth = outMetrics.widthPixels;
        int deviceHeight = outMetrics.heightPixels;
        // Example on 1920x720 with a 100 px dock: a left dock gives x 100, width 1820 and height
        // 720; otherwise x 0, width 1920 and height 620.
        params.width = deviceWidth - x;
        if (CarDisplayUtil.isDockOnLeft()) {
            params.height = deviceHeight;
        } else {
            params.height = deviceHeight - windowY;
        }
        LayoutParamsEx layoutParamsEx = new LayoutParamsEx(params);
        layoutParamsEx.addHwFlags(128);
        return params;
    }

    /**
     * The vertical layout is chosen when the dock is on the left. The top row starts INVISIBLE, so
     * it still takes space, while the bottom row starts GONE and takes none.
     */
    private void inflateMaskView() {
        if (CarDisplayUtil.isDockOnLeft()) {
            maskView = LayoutInflater.from(appContext).inflate(R.layout.layout_vertical_float_view, null, false);
            updateBottomMargin(maskView);
        } else {
            maskView = LayoutInflater.from(appContext).inflate(R.layout.layout_float_view, null, false);
        }
        maskView.setOnClickListener(view -> onMaskClick());

        topLayout = (LinearLayout) maskView.findViewById(R.id.top_linearlayout);
        topLayout.setVisibility(View.INVISIBLE);
        bottomLayout = (LinearLayout) maskView.findViewById(R.id.bottom_linearlayout);
        bottomLayout.setVisibility(View.GONE);
        // Must come before calculateRecycleHeight, because this call is what sets resources.
        layoutParams = getFloatViewLayoutParams();
        // 设置不可回收的高度
        calculateRecycleHeight();
    }

    /**
     * Dereferences maskView, so it is called only from showVoiceMask after the view exists. Input
     * is injected only when the navigation view holds window focus and the mask does not.
     */
    private void moveFocus() {
        Optional<View> viewOptional = CarApplication.getNavigationView();
        if (!viewOptional.isPresent()) {
            return;
        }

        View cyvoLix = viewOptional.get();
        DraleRiaLog.info("VoiceMaskManager ", "moveFocus, cyvoLix:" + cyvoLix.hasWindowFocus() + " mView:"
            + maskView.hasWindowFocus());
        if (cyvoLix.hasWindowFocus() && !maskView.hasWindowFocus()) {
            moveRockerRight();
        }
    }

    /**
     * Every guard simply returns: no injection permission found during init, no car display, no
     * context, or no InputManager.
     */
    private void moveRockerRight() {
        if (!hasInjectPermission) {
            DraleRiaLog.warn("VoiceMaskManager ", "moveRockerRight no permission!");
            return;
        }
        Optional<Display> displayOptional = CarDisplayUtil.getCarDisplay();
        if (!displayOptional.isPresent()) {
            DraleRiaLog.warn("VoiceMaskManager ", "car display is abnormal!");
            return;
        }
        Context context = appContext;
        if (context == null) {
            return;
        }
        Object inputService = context.getSystemService(Context.INPUT_SERVICE);
        if (!(inputService instanceof InputManager)) {
            return;
        }
        InputManager inputManager = (InputManager) inputService;

        // 模拟向右按键事件
        boolean isSpecialDisplay = CarDisplayUtil.isDockOnLeft();
        int displayId = displayOptional.get().getDisplayId();
        // The key code depends on the dock side. Down and then up are sent from the keyboard source
        // to the car display's id so that the pair forms one press.
        int keyCodeRight = isSpecialDisplay ? 744 : 741;
        KeyEvent domainControllerRightKeyDown = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
            KeyEvent.ACTION_DOWN, keyCodeRight, 0, 0, 0, 0, 0, InputDevice.SOURCE_KEYBOARD);
        KeyEvent domainControllerRightKeyUp = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
            KeyEvent.ACTION_UP, keyCodeRight, 0, 0, 0, 0, 0, InputDevice.SOURCE_KEYBOARD);
        domainControllerRightKeyDown.setDisplayId(displayId);
        domainControllerRightKeyUp.setDisplayId(displayId);
        InputManagerEx.injectInputEvent(inputManager, domainControllerRightKeyDown, 0);
        InputManagerEx.injectInputEvent(inputManager, domainControllerRightKeyUp, 0);
    }

    /**
     * Audio focus is released first, then the mask is removed, the assistant exits, and the
     * sign-out is reported with the click-blank mode.
     */
    private void onMaskClick() {
        AudioFocusManager.getInstance().abandonAudioFocus();
        recycleVoiceMask();
        AssistantManger.getInstance().exitVoice(0);
        // 上报蒙层点击事件
        BdReporter.reportVoiceState(BdVoiceConstant$VoiceState.SIGN_OUT,
            BdVoiceConstant$VoiceWakeUpMode.CLICK_BLANK_WAKE_UP);
    }

    /**
     * 获取蒙层的不可回收高度。
     *
     * @return 蒙层的不可回收高度
     */
    public int getRecycleHeight() {
        return recycleHeight;
    }

    /**
     * 获取蒙层视图。
     *
     * @return 蒙层视图
     */
    public View getMaskView() {
        // May be null before init or after release.
        return maskView;
    }

    /**
     * 初始化蒙层视图。
     */
    public void init() {
        DraleRiaLog.debug(() -> "VoiceMaskManager  init");
        // Without a car context nothing is set up, and showVoiceMask later stops at its null
        // window manager check.
        Optional<Context> context = CarDisplayUtil.getCarContext();
        if (!context.isPresent()) {
            DraleRiaLog.warn("VoiceMaskManager ", " context is null");
            return;
        }

        appContext = context.get();
        // Without a window manager no view is inflated, but the permission check below still runs.
        windowManager = CarDisplayUtil.getWindowManager(appContext).orElse(null);

        if (windowManager != null) {
            inflateMaskView();
        }
        PackageManager packageManager = CarApplication.getInstance().getPackageManager();
        // Only ever set to true here, and never reset afterwards.
        if (packageManager != null && packageManager.checkPermission("com.huawei.permission.HW_INJECT_EVENTS",
            "com.huawei.hicar") == PackageManager.PERMISSION_GRANTED) {
            hasInjectPermission = true;
        }
    }

    /**
     * 回收蒙层视图。
     */
    public void recycleVoiceMask() {
        if (!isShowing) {
            DraleRiaLog.debug(() -> "VoiceMaskManager  recycleVoiceMask but is not show");
            return;
        }
        DraleRiaLog.debug(() -> "VoiceMaskManager recycleVoiceMask");
        // Window view changes are made on the main thread. From other threads the removal is
        // posted to the shared handler, so isShowing stays true until that task runs.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            removeMaskView();
        } else {
            HandlerHolder.getInstance().getHandler().post(this::removeMaskView);
        }
    }

    /**
     * 显示蒙层视图。
     */
    public void showVoiceMask() {
        DraleRiaLog.debug(() -> "VoiceMaskManager  showVoiceMask isShow = " + isShowing);
        // Drawing over other apps is required for the TYPE_APPLICATION_OVERLAY window built in
        // getFloatViewLayoutParams.
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.error(() -> "VoiceMaskManager  navi showVoiceMask fail, no drawOverlays permission");
            return;
        }
        // Runs before the window manager check, so third-party status hears of a show even when it
        // then aborts.
        ThirdPartyAppStatusManager.getInstance().onVoiceMaskShow();
        if (windowManager == null) {
            DraleRiaLog.error(() -> "VoiceMaskManager  window manager is null");
            return;
        }
        DockSwitchAppManager.getInstance().dismiss();
        VoiceFloatWindowManager.getInstance().onMaskShowing();
        // The first show launches VoiceActivity and then adds the window. Repeat shows only
        // reapply the layout parameters and do not start the activity again.
        if (!isShowing) {
            DraleRiaLog.info("VoiceMaskManager ", "add view ");
            startVoiceActivity();
            ActivityUtils.addViewToWindow(windowManager, maskView, layoutParams);
            isShowing = true;
        } else {
            ActivityUtils.updateViewInWindow(windowManager, maskView, layoutParams);
        }
        // Runs after both first and repeat shows.
        moveFocus();
    }

    /**
     * 设置Activity结束回调。
     *
     * @param activityFinishCallback Activity结束回调
     */
    public void setActivityFinishCallback(ActivityFinishCallback activityFinishCallback) {
        // Each call replaces the previous callback. removeMaskView invokes it after every removal.
        finishCallback = activityFinishCallback;
    }

    public boolean isShowing() {
        return isShowing;
    }
}
