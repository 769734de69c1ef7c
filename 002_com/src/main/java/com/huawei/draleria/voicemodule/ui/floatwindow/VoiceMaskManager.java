/*
 * Shows and removes a full-screen overlay window that covers the display during a voice session.
 * The window leaves out the dock strip and holds chip layouts, a loading text and two animations.
 * init must run first: it takes the car-mode context and window manager, inflates the root view,
 * and builds the layout params and mask height. showVoiceMask adds the view on first call, and may
 * start VoiceActivity, and afterwards only updates the layout. recycleVoiceMask removes the view
 * on the main thread and notifies registered listeners, and a tap anywhere on the mask ends the
 * voice session this way. When animationPending is set, the recognize animation hands over to the
 * search-address animation as it completes. release drops the singleton and posts the full
 * teardown to the main thread.
 */
package com.huawei.draleria.voicemodule.ui.floatwindow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.assistant.AssistantManager;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.android.os.BuildEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.listener.ActivityFinishCallback;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.voicemodule.ui.MaskView;
import com.huawei.draleria.voicemodule.ui.VoiceActivity;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import draleria.voice.bridge.VoiceReportHelper;

import car.input.RockerUtils;

import app.thread.TaskExecutor;

import app.util3.CarDisplayWrapperUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import app.voice2.DialUtils;
import app.voice2.VoiceCommonUtil;

import app.voicelist.VoiceMaskBackgroundWindow;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

public class VoiceMaskManager {
    private static final String TAG = "VoiceMaskManager ";

    private static VoiceMaskManager instance;

    /**
     * Set true after the view is added and false in removeMaskView; volatile because
     * recycleVoiceMask may read it off the main thread.
     */
    private volatile boolean isShowing = false;

    /**
     * Built once per initViews and reused for both adding and updating the window.
     */
    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private View rootView;

    private MaskView maskView;

    /**
     * Stays null until showRecognizeAnim inflates the stub; initViews resets it with each new root
     * view.
     */
    private View loadingView;

    private LottieAnimationView recognizeAnim;

    private LottieAnimationView searchAddressAnim;

    /**
     * Copy-on-write so the notification loop tolerates concurrent changes; cleared after each
     * removal, so listeners register again for every showing.
     */
    private CopyOnWriteArrayList<MaskClickListener> listeners = new CopyOnWriteArrayList<>();

    private LinearLayout navChipsLayout;

    private LinearLayout dialChipsLayout;

    /**
     * Told to finish when the view is removed and to hide on hideMaskActivity.
     */
    private ActivityFinishCallback finishCallback;

    private Resources resources;

    private Context context;

    private int maskHeight;

    /**
     * Set by setAnimationPending and consumed once the recognize animation reaches its end;
     * showing or removing the loading views clears it.
     */
    private boolean animationPending;

    private VoiceMaskManager() {
    }

    private boolean isEmuiSdk25Plus() {
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }

    /**
     * Order: unmute audio, remove the mask, interrupt speech, then report a sign-out with the
     * click-blank wake mode.
     */
    private void exitVoice() {
        AudioFocusManager.getInstance().setUnMute();
        recycleVoiceMask();
        AssistantManager.getInstance().interruptContinueSpeech();
        VoiceReportHelper.reportAlmeDexActive(BdVoiceConstant$VoiceState.SIGN_OUT,
                BdVoiceConstant$VoiceWakeUpMode.CLICK_BLANK_WAKE_UP);
    }

    private void onMaskClick(View view) {
        exitVoice();
    }

    private void onRecognizeAnimUpdate(ValueAnimator valueAnimator) {
        // A fraction of 1.0 marks the end of a run; clearing the flag first ensures the switch
        // happens only once.
        if (valueAnimator.getAnimatedFraction() == 1.0f && animationPending) {
            animationPending = false;
            showSearchAddressAnim();
        }
    }

    /**
     * After this, showVoiceMask returns early on the null window manager until init runs again.
     */
    private void clearWindowRefs() {
        DraleRiaLog.info(TAG, " recycleWindowManager");
        rootView = null;
        windowManager = null;
    }

    /**
     * Window removal is posted to the main thread, but listeners are cleared now, so the deferred
     * recycle notifies none of them.
     */
    private void releaseOnMain() {
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            recycleAll();
        });
        listeners.clear();
    }

    /**
     * The instance reference is dropped immediately, so the next getInstance builds a new manager
     * that needs init.
     */
    public static synchronized void release() {
        DraleRiaLog.info(TAG, " release");
        if (instance != null) {
            instance.releaseOnMain();
            instance = null;
        }
        VoiceMaskBackgroundWindow.release();
    }

    /**
     * Needs windowManager and context from init. Landscape example: 1920x720 with a dock of 120
     * gives x 120, width 1800 and height 720. Portrait keeps x 0 and full width and subtracts the
     * dock from the height.
     */
    private WindowManager.LayoutParams getFloatViewLayoutParams() {
        DraleRiaLog.info(TAG, " getFloatViewLayoutParams");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.setTitle("FloatVoiceContentView");
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL passes touches outside the window to windows behind it; NOT_FOCUSABLE is
        // added only below SDK level 25.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (!isEmuiSdk25Plus()) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        int dockSize = 0;
        // Cached here because calculateRecycleHeight reads this field afterwards.
        resources = context.getResources();
        if (CarDisplayWrapperUtils.isLandscape()) {
            dockSize = ExternalFeatureProxy2.getInstance().getDockSize();
            layoutParams.y = 0;
        }
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = dockSize;
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        layoutParams.width = width - dockSize;
        if (!CarDisplayWrapperUtils.isLandscape()) {
            layoutParams.height = height - ExternalFeatureProxy2.getInstance().getDockSize();
        } else {
            layoutParams.height = height - 0;
        }
        LayoutParamsEx layoutParamsEx = new LayoutParamsEx(layoutParams);
        int oldInt = 128;
        layoutParamsEx.addHwFlags(oldInt);
        return layoutParams;
    }

    public static synchronized VoiceMaskManager getInstance() {
        if (instance == null) {
            instance = new VoiceMaskManager();
        }
        return instance;
    }

    private void initViews() {
        if (CarDisplayWrapperUtils.isLandscape()) {
            // Landscape uses its own layout and moves the chips to the bottom; portrait uses the
            // port layout unchanged.
            rootView = LayoutInflater.from(context).inflate(R.layout.chips_float_root_window, null,
                    false);
            adjustChipsLayout(rootView);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.chips_float_root_window_port,
                    null, false);
        }
        // A tap anywhere on the root view ends the voice session through exitVoice.
        rootView.setOnClickListener(this::onMaskClick);
        // Old references belong to the previous root view; showRecognizeAnim inflates them again
        // from the new stub.
        loadingView = null;
        recognizeAnim = null;
        searchAddressAnim = null;
        maskView = rootView.findViewById(R.id.voice_mask);
        navChipsLayout = rootView.findViewById(R.id.infoListNav_parent);
        // INVISIBLE keeps the navigation chips' space in the layout, while GONE frees the dial
        // chips' space.
        navChipsLayout.setVisibility(View.INVISIBLE);
        dialChipsLayout = rootView.findViewById(R.id.infoListDial_parent);
        dialChipsLayout.setVisibility(View.GONE);
        // Must precede calculateRecycleHeight, which uses the resources this call stores.
        layoutParams = getFloatViewLayoutParams();
        calculateRecycleHeight();
    }

    private void calculateRecycleHeight() {
        DraleRiaLog.info(TAG, " calculate recycle height ");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        if (!CarDisplayWrapperUtils.isLandscape()) {
            // Portrait example: 1080 high, dock 100 and top dimension 40 give a mask height of
            // 940; landscape subtracts only the top dimension.
            maskHeight = displayMetrics.heightPixels
                    - ExternalFeatureProxy2.getInstance().getDockSize() - resources
                    .getDimensionPixelSize(R.dimen.emui_dimens_default_top);
        } else {
            maskHeight = displayMetrics.heightPixels - resources.getDimensionPixelSize(R.dimen
                    .emui_dimens_default_top);
        }
    }

    private void applyMaskVisibility(boolean isVisible) {
        if (isVisible) {
            showVoiceMask();
        } else {
            recycleVoiceMask();
        }
    }

    /**
     * Removal comes first because removeMaskView needs the window manager and root view that
     * clearWindowRefs nulls.
     */
    private void recycleAll() {
        recycleVoiceMask();
        clearWindowRefs();
    }

    /**
     * Goes through getInstance, so after release a fresh, uninitialised instance returns early on
     * its null window manager.
     */
    private static void showVoiceMaskNow() {
        VoiceMaskManager.getInstance().showVoiceMask();
    }

    private int calculateBottomMargin() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // The height minus two margins is split into six bands; the chips are centred in the
        // lowest band and lifted by one margin. Example: 720 high, margin 20 and chips 48 give
        // 680/6 = 113, then (113-48)/2 + 20 = 52.
        int d6kShortenAnimHeight =
                (displayMetrics.heightPixels - (context.getResources().getDimensionPixelOffset(
                        R.dimen.car_left_navigation_bar_margin) * 2)) / 6;
        return ((d6kShortenAnimHeight - context.getResources().getDimensionPixelOffset(
                R.dimen.voice_chips_view_height)) / 2 + context.getResources()
                .getDimensionPixelOffset(R.dimen.car_left_navigation_bar_margin));
    }

    private void adjustChipsLayout(View view) {
        LinearLayout relativeLayout = view.findViewById(R.id.voice_chips_root_view);
        // The margin is applied only when the chips' parent is a RelativeLayout.
        if (relativeLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams originParams =
                    (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            originParams.bottomMargin = calculateBottomMargin();
            originParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.setGravity(Gravity.START | Gravity.BOTTOM);
            relativeLayout.setLayoutParams(originParams);
        }
    }

    private void moveFocus() {
        Optional<View> navigationBarRootView =
                ExternalFeatureProxy2.getInstance().getNavigationBarRootView();
        if (navigationBarRootView.isPresent()) {
            View cyvoLix = navigationBarRootView.get();
            DraleRiaLog.info(TAG,
                    "moveFocus, cyvoLix:" + cyvoLix.hasWindowFocus() + " mView:" + rootView
                            .hasWindowFocus());
            // Rocker focus moves only when the navigation bar window holds focus and the mask does
            // not; landscape and portrait pass different fixed values.
            if (cyvoLix.hasWindowFocus() && !rootView.hasWindowFocus()) {
                RockerUtils.moveRockerRight(
                        CarDisplayWrapperUtils.isLandscape() ? 744 : 741);
            }
        }

    }

    public void recycleVoiceMask() {
        // Nothing is removed or notified unless the view is showing.
        if (!isShowing) {
            DraleRiaLog.info(TAG, " recycleVoiceMask but is not show");
            return;
        }
        DraleRiaLog.info(TAG, "recycleVoiceMask");
        VoiceCommonUtil.setLocating(false);
        // Window changes happen on the main thread. From other threads the removal is posted, so
        // listeners are notified before the view actually goes.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            removeMaskView();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> {
                removeMaskView();
            });
        }
        for (MaskClickListener listener : listeners) {
            listener.onMaskRemoved();
        }
        listeners.clear();
    }

    public void removeLoadingView() {
        // Cleared first so a completing recognize animation cannot start the search animation
        // after removal; this is a no-op before the stub is inflated.
        animationPending = false;
        if (loadingView == null) {
            DraleRiaLog.warn(TAG, "removeLoadingView LoadingLayout is null");
            return;
        }

        if (recognizeAnim != null) {
            if (recognizeAnim.isAnimating()) {
                recognizeAnim.cancelAnimation();
            }

            if (recognizeAnim.getVisibility() == View.VISIBLE) {
                recognizeAnim.setVisibility(View.GONE);
            }
        }

        if (searchAddressAnim != null) {
            if (searchAddressAnim.isAnimating()) {
                searchAddressAnim.cancelAnimation();
            }

            if (searchAddressAnim.getVisibility() == View.VISIBLE) {
                searchAddressAnim.setVisibility(View.GONE);
            }
        }

        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoadingText(int resourceId) {
        // Colours come from the car-mode themed context, falling back to the app context when none
        // is available.
        Context context =
                ExternalFeatureProxy2.getInstance()
                        .getCarModeContext(ExternalFeatureProxy2.getInstance().getThemeMode(),
                                ExternalFeatureProxy2.getInstance().isDark())
                        .orElseGet(AppContext::getAppContext);
        TextView textView = (TextView) loadingView.findViewById(R.id.loading_text);
        textView.setTextColor(context.getColor(R.color.emui_color_text_secondary));
        // The black background and the background window mask are applied only when the loading
        // view first becomes visible; the text is updated on every call.
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            rootView.setBackground(context.getDrawable(R.drawable.shape_voice_mask_all_black));
            VoiceMaskBackgroundWindow.getInstance().setMaskBackground(true);
        }

        textView.setText(context.getString(resourceId));
    }

    public void showRecognizeAnim() {
        if (!Settings.canDrawOverlays(AppContext.getAppContext())) {
            DraleRiaLog.warn(TAG, "showRecognizeAnim fail, no drawOverlays permission");
            return;
        }

        // Inflates the stub once per root view; later calls reuse the stored references.
        if (rootView != null && loadingView == null) {
            ViewStub loadingLayout = (ViewStub) rootView.findViewById(R.id.view_stub_loading_layout);
            if (loadingLayout != null) {
                loadingView = loadingLayout.inflate();
                recognizeAnim =
                        (LottieAnimationView) rootView.findViewById(R.id.text_recognize_anim);
                recognizeAnim.addAnimatorUpdateListener(this::onRecognizeAnimUpdate);
                searchAddressAnim = (LottieAnimationView) rootView.findViewById(R.id.search_address_anim);
            }
        }

        // Returns when init has not run or the layout lacks the animation views.
        if (rootView == null || loadingView == null || recognizeAnim == null
                || searchAddressAnim == null) {
            DraleRiaLog.warn(TAG, "showRecognizeAnim view is null");
            return;
        }

        showLoadingText(R.string.receive_address_from_phone);
        // A setAnimationPending call must come after this one for the search animation to follow.
        animationPending = false;
        recognizeAnim.setVisibility(View.VISIBLE);
        recognizeAnim.playAnimation();
        if (searchAddressAnim.isAnimating()) {
            searchAddressAnim.cancelAnimation();
        }
        searchAddressAnim.setVisibility(View.GONE);
    }

    private void showSearchAddressAnim() {
        if (!Settings.canDrawOverlays(AppContext.getAppContext())) {
            DraleRiaLog.warn(TAG, "showSearchAddressAnim fail, no drawOverlays permission");
            return;
        }

        if (rootView == null || loadingView == null || recognizeAnim == null
                || searchAddressAnim == null) {
            DraleRiaLog.warn(TAG, "showSearchAddressAnim view is null");
            return;
        }

        showLoadingText(R.string.querying_address);
        animationPending = false;
        searchAddressAnim.setVisibility(View.VISIBLE);
        searchAddressAnim.playAnimation();
        if (recognizeAnim.isAnimating()) {
            recognizeAnim.cancelAnimation();
        }
        recognizeAnim.setVisibility(View.GONE);
    }

    public void showVoiceMask() {
        DraleRiaLog.info(TAG, " showVoiceMask isShow = " + isShowing);
        if (!Settings.canDrawOverlays(AppContext.getAppContext())) {
            DraleRiaLog.warn(TAG, " navi showVoiceMask fail, no drawOverlays permission");
            return;
        }
        // The screen is recovered even when the window manager is missing and the method then
        // returns.
        ExternalFeatureProxy2.getInstance().recoverScreen();
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, " window manager is null");
            return;
        }
        if (maskView != null) {
            maskView.refresh();
        }
        VoiceMaskBackgroundWindow.getInstance().showVoiceMask();
        // First show starts the activity and adds the window; later calls only update the layout
        // with the same params.
        if (!isShowing) {
            DraleRiaLog.info(TAG, "add view ");
            startVoiceActivity();
            ComponentUtils2.addWindowViewWithInsetsFit(windowManager, rootView, layoutParams, true);
            isShowing = true;
        } else {
            ComponentUtils2.updateViewLayoutSafely(windowManager, rootView, layoutParams);
        }

        // Focus is checked on every show, including updates.
        moveFocus();
    }

    private void startVoiceActivity() {
        if (context == null) {
            DraleRiaLog.warn(TAG, "Context is null.");
            return;
        }
        // No activity is started while a call is ringing, and none is needed when concurrent
        // recording is supported.
        if (DialUtils.isRinging()) {
            DraleRiaLog.warn(TAG, "New call is ringing, do not start voice activity.");
            return;
        }
        // Records the current top app package as the map name before any activity starts.
        ExternalFeatureProxy2.getInstance()
                .setMapName(ExternalFeatureProxy2.getInstance().getTopRealAppPackageName());
        if (AudioFocusManager.getInstance().isConcurrentRecordSupported()) {
            DraleRiaLog.info(TAG, "support concurrent record");
        } else {
            DraleRiaLog.info(TAG, "don't support concurrent record");
            Intent voiceIntent = new Intent();
            voiceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            voiceIntent.setClass(context, VoiceActivity.class);
            ExternalFeatureProxy2.getInstance().startActivityForResultSafely(context, voiceIntent);
        }
    }

    public void addMaskClickListener(MaskClickListener listener) {
        // Null and already-registered listeners are ignored, so each listener is notified at most
        // once per removal.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void hideMaskActivity() {
        if (finishCallback != null) {
            finishCallback.hideActivity();
        }
    }

    private void removeMaskView() {
        DraleRiaLog.info(TAG, "removeMaskView");
        // Does nothing after clearWindowRefs. The order is: remove the window, hide the loading
        // views, mark as hidden, recycle the background, refresh the dock, then finish the
        // activity.
        if (windowManager != null && rootView != null) {
            DraleRiaLog.info(TAG, "removeViewImmediate");
            ComponentUtils2.removeViewSafely(windowManager, rootView, true, false);
            removeLoadingView();
            isShowing = false;
            VoiceMaskBackgroundWindow.getInstance().recycleVoiceMask();
            ExternalFeatureProxy2.getInstance().refreshDockViewAndTopApp();
            if (finishCallback != null) {
                finishCallback.finishActivity();
            }
        }
    }

    public void init() {
        DraleRiaLog.info(TAG, " init");
        Optional<?> contextOptional =
                ExternalFeatureProxy2.getInstance().getCarModeContext(
                        ExternalFeatureProxy2.getInstance().getThemeMode(),
                        ExternalFeatureProxy2.getInstance().isDark());
        // Without a car-mode context the previous fields are left as they were.
        if (!contextOptional.isPresent()) {
            DraleRiaLog.warn(TAG, " context is null");
            return;
        }
        context = (Context) contextOptional.get();
        windowManager = CarDisplayWrapperUtils.getWindowManager(context).orElse(null);
        // Views are built only when a window manager is available; otherwise showVoiceMask returns
        // early.
        if (windowManager != null) {
            initViews();
        }
    }

    public static void showVoiceMaskAsync() {
        TaskExecutor.runOnMainThread(() -> {
            showVoiceMaskNow();
        });
    }

    public interface MaskClickListener {
        void onMaskRemoved();
    }

    public void removeMaskClickListener(MaskClickListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void setFinishCallback(ActivityFinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void setAnimationPending() {
        this.animationPending = true;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public int getMaskHeight() {
        return maskHeight;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Showing or removing always runs on the main thread, whichever thread calls this.
     */
    public void setMaskVisible(boolean isVisible) {
        TaskExecutor.runOnMainThread(() -> applyMaskVisibility(isVisible));
    }

    public boolean isLoadingVisible() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }
}
