/*
 * Shows a full-screen overlay on the car display whose buttons depend on a version string and,
 * after the confirm button, a small banner that cannot be touched. show() first needs the phone
 * launcher on top; if it is not, a local broadcast receiver calls show again once the launcher has
 * loaded. init then gets the window manager, inflates the views and sizes the layout params around
 * the dock. The window is added directly on the main thread, or posted to the main handler from
 * any other thread. A theme change runs refresh, which is hide followed by show with the saved
 * showType, and destroy releases the window, the receiver, the banner and the dock callback.
 */
package mivenia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.SerializedName;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.MiveniaState;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import app.ixvafen.AppIxvaFenUtils;
import app.connect.ConnectNotificationManager;
import app.report.ConnectTimeReporter;
import app.statusbar.StatusBarUtils;
import app.display6.CarDisplayUtils;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Beta版本浮窗管理类
 *
 */
public class BetaVersionFloatWindowManager implements ThemeCallBack, DockCallback {
    /**
     * Also set as the window title of the bottom banner in loadFloatView.
     */
    private static final String TAG = "BetaVersionFloatWindowManager ";

    private static volatile BetaVersionFloatWindowManager sInstance;

    /**
     * Replaced on every init and left in place by hide, so hideWindow, loadFloatView and release
     * can still use it after the overlay is gone.
     */
    private WindowManager windowManager;

    /**
     * Built anew by each init and set to null by hide.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * The overlay view. Non-null means init has already run for the current show, which lets
     * showWindow skip a second build.
     */
    private View rootView;

    /**
     * Banner added by loadFloatView after a confirm click. Only release removes it; its visibility
     * follows the dock state.
     */
    private View bottomView;

    private TextView title;

    private HwTextView description;

    /**
     * Keeps the launcher receiver from being registered twice, and skips unregistering when it was
     * never registered.
     */
    private boolean receiverRegistered;

    /**
     * Version passed to the last show that got past the launcher check. refresh reads it to show
     * again, and the exit button reads it to decide whether to report.
     */
    private String showType;

    /**
     * Set before the window actually appears, because the add may be posted. A second show
     * arriving while that post is pending therefore returns early.
     */
    private volatile boolean isShowing;

    private BetaVersionFloatWindowManager() {
    }

    /**
     * 单例
     *
     * @return BetaVersionFloatWindowManager 单例实例
     */
    public static synchronized BetaVersionFloatWindowManager getInstance() {
        // Lazily created under the class lock that getInstance and destroy share.
        if (sInstance == null) {
            sInstance = new BetaVersionFloatWindowManager();
        }
        return sInstance;
    }

    /**
     * 释放实例
     */
    public static synchronized void destroy() {
        DraleRiaLog.info(TAG, "destroy resources");
        if (sInstance != null) {
            sInstance.release();
            // Cleared after release, so the next getInstance builds a fresh instance with no
            // windows or receivers.
            sInstance = null;
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 初始化窗口、布局参数和View
     */
    private void init(String version) {
        DraleRiaLog.info(TAG, " init.");
        Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.warn(TAG, " context is null");
            return;
        }
        Context context = contextOptional.get();
        windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return;
        }
        initView(version, context);
        // The params must exist before updateWindowLocation, which returns without change when
        // layoutParams is null.
        layoutParams = createLayoutParams();
        updateWindowLocation();
    }

    /**
     * In landscape the window sits to the right of the dock at full height: with raw width 1920
     * and dock 120, x is 120 and width is 1800. In portrait it sits below the status bar at full
     * width: with raw height 1920, dock 160 and status bar 80, y is 80 and height is 1680.
     */
    private void updateWindowLocation() {
        DraleRiaLog.info(TAG, " attachWindowLocationParams.");
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "window manager is null.");
            return;
        }
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int dockSize = DockSizeManager.getInstance().getEffectiveDockSize();
        if (layoutParams == null) {
            DraleRiaLog.warn(TAG, "mParams is null.");
            return;
        }
        layoutParams.x = dockSize;
        layoutParams.y = 0;
        layoutParams.width = CarDisplayUtils.getRawWidth() - dockSize;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (!CarDisplayUtils.isLandscape()) {
            DraleRiaLog.info(TAG, " portrait.");
            Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
            if (!contextOptional.isPresent()) {
                DraleRiaLog.warn(TAG, " context is null");
                // Returning here leaves the landscape values already written into layoutParams.
                return;
            }
            Context context = contextOptional.get();
            layoutParams.x = 0;
            layoutParams.y = StatusBarUtils.getStatusBarHeightForContext(context);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = CarDisplayUtils.getRawHeight() - dockSize
                - StatusBarUtils.getStatusBarHeightForContext(context);
        }
    }

    /**
     * Start/top gravity makes x and y offsets from the top-left corner, matching
     * updateWindowLocation.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        DraleRiaLog.info(TAG, " initParams.");
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // 支持旋钮时窗口可获焦，否则不可获焦
        int flags = CarKnobUtils.isKnobSupported() ?
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL :
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        param.flags = flags;
        param.format = PixelFormat.RGBA_8888;
        param.gravity = Gravity.START | Gravity.TOP;
        LayoutParamsEx paramEx = new LayoutParamsEx(param);
        paramEx.addHwFlags(128);
        return param;
    }

    /**
     * Inflated without a parent. title and description must be assigned before the button setup
     * methods write to them. Any version other than the two handled strings leaves both button
     * layouts as the XML defines them and sets no text.
     */
    private void initView(String version, Context context) {
        if (context == null) {
            return;
        }
        DraleRiaLog.info(TAG, " initView.");
        rootView = LayoutInflater.from(context).inflate(R.layout.beta_version_view, null, false);
        title = rootView.findViewById(R.id.beta_override_title);
        description = rootView.findViewById(R.id.beta_override_description);
        HwCheckBox checkboxView = rootView.findViewById(R.id.beta_override_checkbox);
        HwColumnLinearLayout singleButtonView = rootView.findViewById(R.id.beta_single_button_layout);
        HwColumnLinearLayout doubleButtonView = rootView.findViewById(R.id.beta_double_button_layout);
        checkboxView.setVisibility(View.GONE);
        switch (version) {
            case "Test use only":
                setDoubleButtonView(checkboxView, singleButtonView, doubleButtonView, context);
                break;
            case "Not allow use":
                setSingleButtonView(checkboxView, singleButtonView, doubleButtonView, context);
                break;
            default:
                break;
        }
    }

    /**
     * 显示
     *
     * @param curVersion 用户版本
     * @param buildMiveNiaWindow 为true时不上报首次显示事件
     */
    public synchronized void show(String curVersion, boolean buildMiveNiaWindow) {
        DraleRiaLog.info(TAG, " show.");
        // A second show while showing does nothing, even when the version differs.
        if (isShowing) {
            DraleRiaLog.info(TAG, " already show.");
            return;
        }

        // isShowing stays false here, so the retry from launcherFinishReceiver can get through.
        if (!CommonUtil.isPhoneLauncherTop()) {
            DraleRiaLog.info(TAG, " launcher is not ready.");
            registerLauncherReceiver();
            return;
        }

        // Set before building, so a posted showWindow sees true. A hide before the post runs
        // clears the flag, and showWindow then does nothing.
        isShowing = true;
        showType = curVersion;
        // 启动防伪验证
        MiveNiaValidator.getInstance().startAntiFaking();
        // 显示防伪屏蔽页面
        if (isMainThread()) {
            init(curVersion);
            ComponentUtils2.addWindowViewWithInsetsFit(windowManager, rootView, layoutParams, true);
        } else {
            // showWindow takes this instance's lock again on the main thread.
            TaskExecutor.getInstance().getMainHandler().post(() -> showWindow(curVersion));
        }
        // 观察主题变化，重新绘制防伪屏蔽页面
        ThemeConfigManager.getInstance().addThemeCallback(this);

        // 首次显示上报，上报事件：防伪屏蔽
        if (!buildMiveNiaWindow && TextUtils.equals(curVersion, "Not allow use")) {
            OperationParams operationParams = new OperationParams();
            operationParams.setMiveNiaType(1);
            operationParams.setOperationType(0);
            reportMiveNiaType(operationParams);
        }
    }

    /**
     * Builds and adds the window only if the show is still active and nothing has been built yet.
     */
    private synchronized void showWindow(String version) {
        if (!isShowing || rootView != null) {
            return;
        }
        init(version);
        ComponentUtils2.addWindowViewWithInsetsFit(windowManager, rootView, layoutParams, true);
    }

    /**
     * 隐藏
     */
    public synchronized void hide() {
        DraleRiaLog.info(TAG, " hide.");
        if (!isShowing) {
            DraleRiaLog.info(TAG, " not show.");
            return;
        }
        if (isMainThread()) {
            ComponentUtils2.removeViewSafely(windowManager, rootView, true,false);
        } else {
            // rootView随后会被置空，需先保存
            View view = rootView;
            TaskExecutor.getInstance().getMainHandler().post(() -> hideWindow(view));
        }

        // State is cleared at once on any thread, so a show right after this can build new views
        // while the old removal is still queued.
        isShowing = false;
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        // windowManager is kept, because hideWindow and the banner still use it.
        layoutParams = null;
        rootView = null;
    }

    private void hideWindow(View view) {
        ComponentUtils2.removeViewSafely(windowManager, view, true,false);
    }

    /**
     * Order: stop the validator listeners, hide third-party apps, remove the overlay, post
     * CAR_HOME, stop validation, notify a connected state, add the banner, then report a click
     * with operationType 1.
     */
    private void onConfirmClick(Context context, View view) {
        MiveNiaValidator.getInstance().unregisterListeners();
        ThirdPartyAppStatusManager.getInstance().hideAllApps();
        hide();
        // 模拟进入到首页
        DockStateManager.getInstance().postDockState(DockState.CAR_HOME);
        // 停止防伪验证
        MiveNiaValidator.getInstance().stopAntiFaking();
        AppIxvaFenUtils.onConnectStateChanged(true);
        // Works after hide because hide leaves windowManager in place.
        loadFloatView(context);

        // 上报点击事件
        OperationParams operationParams = new OperationParams();
        // miveNiaType stays at its default 0 for click reports.
        operationParams.setOperationType(1);
        reportMiveNiaType(operationParams);
    }

    /**
     * Registered with the app context through LocalBroadcastManager, so only in-process broadcasts
     * arrive. Repeated deferred shows register it once.
     */
    private void registerLauncherReceiver() {
        if (receiverRegistered) {
            DraleRiaLog.info(TAG, "already register launcher finish broadcast.");
            return;
        }

        DraleRiaLog.info(TAG, "register launcher finish broadcast.");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(launcherFinishReceiver,
            intentFilter);
        receiverRegistered = true;
    }

    private void unregisterLauncherReceiver() {
        if (!receiverRegistered) {
            DraleRiaLog.info(TAG, "hasn't register launcher finish broadcast");
            return;
        }
        DraleRiaLog.info(TAG, "unregister launcher finish broadcast");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(launcherFinishReceiver);
        receiverRegistered = false;
    }

    /**
     * Retries show with the validator's current use type rather than the version first passed in,
     * then unregisters.
     */
    private final BroadcastReceiver launcherFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped.
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "intent is invalid");
                return;
            }
            if ("com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH".equals(intent.getAction())) {
                DraleRiaLog.info(TAG, "ACTION_LAUNCHER_LOAD_FINISH act");
                show(MiveNiaValidator.getInstance().getUseType(), false);
                unregisterLauncherReceiver();
            }
        }
    };

    /**
     * Serializes the payload, for example {"miveNiaType":1,"operationType":0}. If serialization
     * gives nothing, no event is reported.
     */
    private void reportMiveNiaType(OperationParams operationParams) {
        Optional<String> jsonOptional = GsonWrapperUtils.toJsonString(operationParams);
        if (!jsonOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "miveNiaUiType parse failed!");
            return;
        }
        String params = jsonOptional.get();
        BdReporter.reportE(CarApplication.getAppContext(), 188, params);
    }

    /**
     * 销毁释放资源
     */
    private void release() {
        // Hides the overlay first, then drops the receiver, the banner window and the dock
        // callback.
        hide();
        unregisterLauncherReceiver();
        ComponentUtils2.removeViewSafely(windowManager,bottomView, true,false);
        DockStateManager.unregisterDockCallback(this);
    }

    /**
     * hide removes the theme callback and show adds it back. If the launcher is not on top at that
     * moment, the overlay stays hidden until the launcher broadcast arrives.
     */
    private void refresh() {
        hide();
        show(showType, true);
    }

    /**
     * true shows the single layout and wires its exit button, with checkbox focus moving right to
     * that button. false shows the double layout, with the exit button beta_negative_button and
     * checkbox focus moving to the confirm button.
     */
    private void setButtonView(Boolean singleButtonFlag, HwCheckBox checkboxView,
        HwColumnLinearLayout singleButtonView, HwColumnLinearLayout doubleButtonView, Context context) {
        DraleRiaLog.info(TAG, " setButtonView.");
        int singleLayoutVisibility = singleButtonFlag ? View.VISIBLE : View.GONE;
        int doubleLayoutVisibility = singleButtonFlag ? View.GONE : View.VISIBLE;
        int checkboxToButtonId = singleButtonFlag ? R.id.beta_single_button_negative_button : R.id.beta_confirm_button;
        int buttonId = singleButtonFlag ? R.id.beta_single_button_negative_button : R.id.beta_negative_button;

        singleButtonView.setVisibility(singleLayoutVisibility);
        doubleButtonView.setVisibility(doubleLayoutVisibility);
        checkboxView.setNextFocusRightId(checkboxToButtonId);
        HwButton singleNegativeButton = rootView.findViewById(buttonId);
        singleNegativeButton.setText(context.getResources().getString(R.string.beta_btn_exit));
        singleNegativeButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        // The exit click disconnects and resets the state to NORMAL; it does not remove the
        // overlay itself.
        singleNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiveNiaValidator.getInstance().unregisterListeners();
                MiveniaStateManager.getInstance().notifyStateChanged(MiveniaState.NORMAL);
                // 断连
                CommonUtil.setUserActiveDisconnect();
                // showType is read at click time, not when the listener was created. Only "Test
                // use only" reports, with operationType 0 and miveNiaType 0.
                if (TextUtils.equals(showType, "Test use only")) {
                    OperationParams operationParams = new OperationParams();
                    operationParams.setOperationType(0);
                    reportMiveNiaType(operationParams);
                }
                BdReporter.reportDisconnectCurrentConnectDevice(
                    BdReporter.DisconnectType.DISCONNECT_TYPE_FROM_NOTIFICATION);
                ConnectTimeReporter.reportDisconnect(2);
                ConnectNotificationManager.getInstance().cleanNotification();
            }
        });
    }

    /**
     * Used for "Test use only": an exit button plus a confirm button that runs onConfirmClick with
     * the context the views were inflated from.
     */
    private void setDoubleButtonView(HwCheckBox checkboxView, HwColumnLinearLayout singleButtonView,
        HwColumnLinearLayout doubleButtonView, Context context) {
        DraleRiaLog.info(TAG, " setDoubleButtonView.");
        setButtonView(false, checkboxView, singleButtonView, doubleButtonView, context);
        String appName = CommonUtil.getAppNewName();
        title.setText(context.getResources().getString(R.string.beta_double_button_title, appName));
        description.setText(context.getResources().getString(R.string.beta_double_button_description, appName));
        HwButton buttonView = rootView.findViewById(R.id.beta_confirm_button);
        buttonView.setText(context.getResources().getString(R.string.beta_confirm_button));
        buttonView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        buttonView.setOnClickListener(view -> onConfirmClick(context, view));
    }

    /**
     * Used for "Not allow use": only the exit button, with no way to continue.
     */
    private void setSingleButtonView(HwCheckBox checkboxView, HwColumnLinearLayout singleButtonView,
        HwColumnLinearLayout doubleButtonView, Context context) {
        DraleRiaLog.info(TAG, " setSingleButtonView.");
        setButtonView(true, checkboxView, singleButtonView, doubleButtonView, context);
        String appName = CommonUtil.getAppNewName();
        title.setText(context.getResources().getString(R.string.beta_single_button_title, appName));
        description.setText(context.getResources().getString(R.string.beta_single_button_description, appName));
    }

    /**
     * Each call inflates a new banner and replaces bottomView. x is the dock size in landscape and
     * 16 in portrait; y is 8.
     */
    private void loadFloatView(Context context) {
        if (context == null) {
            return;
        }
        bottomView = LayoutInflater.from(context).inflate(R.layout.beta_version_bottom_layout, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.START | Gravity.TOP;
        if (CarDisplayUtils.isLandscape()) {
            params.x = DockSizeManager.getInstance().getDockSize();
        } else {
            params.x = 16;
        }
        params.y = 8;

        TextView floatContent = bottomView.findViewById(R.id.beta_bottom_content);
        // Returning here adds no window and registers no dock callback.
        if (floatContent == null) {
            return;
        }

        floatContent.setText(
            CarApplication.getAppContext().getResources().getString(R.string.bd_beta_version_failed_bottom_content,
                CommonUtil.getAppNewName()));

        // Unspecified specs measure the text at its natural width, with no limit.
        int elementWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int elementHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        floatContent.measure(elementWidthSpec, elementHeightSpec);
        int contentWidth = (int) Math.ceil(floatContent.getMeasuredWidth());

        // Keeps equal margins on both sides: content 900 wide on a raw width of 1920 with x 120
        // gives min(900, 1680) = 900.
        params.width = Math.min(contentWidth, CarDisplayUtils.getRawWidth() - params.x * 2);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.RGBA_8888;
        params.setTitle(TAG);

        LayoutParamsEx paramEx = new LayoutParamsEx(params);
        paramEx.addHwFlags(128);
        ComponentUtils2.addWindowViewWithInsetsFit(windowManager, bottomView, params, true);
        // The current state is applied right after registering, so the banner does not wait for
        // the next dock change.
        DockStateManager.getInstance().registerDockCallback(this);
        updateVisibility(DockStateManager.getInstance().getCurrentDockState());
        DraleRiaLog.info(TAG, " load beta version view finish.");
    }

    @Override
    public void onStateChanged(DockState dockState) {
        DraleRiaLog.info(TAG, "onStateChanged dockState:" + dockState);
        updateVisibility(dockState);
    }

    /**
     * The banner is visible only in CAR_HOME and gone in every other dock state.
     */
    private void updateVisibility(DockState dockState) {
        if (bottomView == null) {
            return;
        }
        bottomView.setVisibility(dockState == DockState.CAR_HOME ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the overlay so the newly inflated views pick up the new theme's resources.
     */
    @Override
    public void onThemeModeChanged(boolean isDark) {
        DraleRiaLog.info(TAG, "onThemeModeChanged");
        refresh();
    }

    @Override
    public String getCurrentName() {
        return BetaVersionFloatWindowManager.class.getName();
    }

    /**
     * May be true before the window is visible, while its add is still posted.
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Built anew for each report by show, onConfirmClick and the exit button.
     */
    static class OperationParams {
        /**
         * Serialized with Gson as the report payload. Both fields default to 0 when not set; for
         * example, a confirm click sends operationType 1 with miveNiaType 0.
         */
        @SerializedName("miveNiaType")
        private int miveNiaType = 0;

        @SerializedName("operationType")
        private int operationType = 0;

        public void setMiveNiaType(int miveNiaType) {
            this.miveNiaType = miveNiaType;
        }

        public void setOperationType(int operationType) {
            this.operationType = operationType;
        }
    }
}
