/*
 * Runs a voice-assistant overlay on the phone as two overlay windows: a full-screen background
 * whose three layers fade in and out, and a content window that shows recognized text, suggestion
 * chips and contact or place lists. Every window change runs on the main looper through
 * WindowHandler message codes, so public entry points and background work post messages instead of
 * touching views directly. A window is shown when voice state 1 arrives or text is recognized,
 * through enterFloatViewMode, MSG_START_ASR, onQuameZoClicked and then handleShowFloatWindow.
 * Voice state 0 leads through transferToIdle to a queued MSG_REMOVE_FLOAT_WINDOW. isFloatShown,
 * isChipsShown and isAsrPending are shared by both paths and by the race between fetched chips and
 * the local fallback chips.
 */
package com.huawei.draleria.mobile.voice;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.DisplayAsrPayload;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.MobileVoiceActivity;
import com.huawei.draleria.mobile.common.PhoneScreenMonitor;
import com.huawei.draleria.mobile.voice.ui.FloatBackgroundView;
import com.huawei.draleria.mobile.voice.ui.FloatWindowView;
import com.huawei.hicar.voicemodule.client.AecDetectManager;
import com.huawei.quamezo.VoiceAnimatorIdleLiteView;

import app.floatwindow.FloatWindowUtils;
import app.font.FontScaleUtils;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.voice2.DialUtils;
import chips.MobileChipsStrategy;
import mobile.app.MobileAppUtils;
import mode.ModeSwitchContext;
import navinfo.ContactDialList;
import navinfo.PhoneNavInfoList;
import proxy.VoiceCapabilityProxy;
import splitscreen.AutoSplitScreenModeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * 手机悬浮窗管理类
 *
 */
public class PhoneFloatWindowManager {
    /**
     * Message codes for WindowHandler; each code calls exactly one method of the singleton on the
     * main thread.
     */
    private static final int MSG_START_ASR = 1;

    private static final int MSG_REMOVE_FLOAT_WINDOW = 2;

    private static final int MSG_REFRESH_FLOAT_WINDOW = 3;

    private static final int MSG_ASR_TEXT = 4;

    private static final int MSG_GET_CHIPS_LIST = 5;

    private static final int MSG_LOCAL_CHIPS = 6;

    private static final String TAG = "PhoneFloatWindowManager ";

    /**
     * Milliseconds before the local fallback chips are shown if the fetched chips have not arrived
     * yet.
     */
    private static final long CHIPS_DELAY = 100L;

    /**
     * Milliseconds that the VoIP recording toast is held back, so that repeated text input within
     * this window yields one toast.
     */
    private static final long DELAY_TIME = 500L;

    /**
     * Lazily created by getInstance and kept for the life of the process; volatile so the
     * double-checked locking there publishes a fully built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PhoneFloatWindowManager sInstance;

    private Context context;

    private FloatWindowView floatWindowView;

    private WindowManager windowManager;

    private Animator showAnimator;

    private Animator hideAnimator;

    private FloatReceiver closeDialogReceiver;

    /**
     * Read from callers on other threads such as sendAsrText, so writes made on the main thread
     * must be visible to them.
     */
    private volatile boolean isFloatShown = false;

    /**
     * Set once any chips are displayed and cleared only when the window is removed;
     * fetchRecommendations reads it on a worker thread to skip a second fetch.
     */
    private volatile boolean isChipsShown = false;

    private WindowManager.LayoutParams floatParams;

    private WindowManager.LayoutParams backgroundParams;

    /**
     * True from the moment the background window is added until the fade-out animation ends and
     * removes it; this stops the background from being added twice.
     */
    private boolean isBackgroundAdded = false;

    private FloatBackgroundView backgroundView;

    // 由文字输入打开悬浮窗时置位，此时不显示建议芯片
    private volatile boolean isAsrPending = false;

    private View topBackgroundView;

    private View middleBackgroundView;

    private View bottomBackgroundView;

    private QuameZoAnimationManager quameZoAnimationManager =
            QuameZoAnimationManager.getInstance();

    private PhoneActivityFinishCallback finishCallback;

    /**
     * Held in a field so that registerVoiceStateListener and unregisterVoiceStateListener pass the
     * same listener instance to the proxy.
     */
    private AlmeDexStateListener voiceStateListener = (state, inputText, bundle) -> {
        onVoiceStateChanged(state, inputText, bundle);
    };

    private boolean isReceiverRegistered = false;

    /**
     * Screen off stops the running voice session; user present clears the lock-screen flags on the
     * content window.
     */
    private PhoneScreenMonitor.ScreenStateListener screenStateListener =
            new PhoneScreenMonitor.ScreenStateListener() {
                @Override
                public void onScreenOff() {
                    resetVoiceState();
                }

                @Override
                public void onUserPresent() {
                    makeFloatWindowFocusable();
                }
            };

    /**
     * Bound to the main looper in the constructor, so every message-driven method touches views on
     * the UI thread.
     */
    private Handler handler;

    /**
     * A single instance, so removeCallbacks in handleTextRecognize can cancel a toast that is
     * still pending before posting it again.
     */
    private Runnable toastRunnable = () -> showCallRingingToast();

    /**
     * Private because instances come only from getInstance; the context is the application-wide
     * night-mode context and not an activity.
     */
    private PhoneFloatWindowManager() {
        handler = new WindowHandler(Looper.getMainLooper());
        context = CarApplication.getNightModeContext();
        // If the service is not a WindowManager, windowManager stays null and
        // handleShowFloatWindow refuses to show anything.
        Object service = context.getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            windowManager = (WindowManager) service;
        }
    }

    /**
     * Callback used to finish the phone voice activity
     *
     */
    public interface PhoneActivityFinishCallback {
        /**
         * Finish the activity
         */
        void finishActivity();
    }

    /**
     * Does nothing until setPhoneActivityFinishCallback has supplied a callback.
     */
    private void finishPhoneActivity() {
        if (finishCallback != null) {
            finishCallback.finishActivity();
        }
    }

    /**
     * Set the callback used to finish the phone voice activity
     *
     * @param callback finish callback
     */
    public void setPhoneActivityFinishCallback(PhoneActivityFinishCallback callback) {
        finishCallback = callback;
    }

    /**
     * Create the float background view layout params.
     *
     * @return WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams createBackgroundLayoutParams() {
        DraleRiaLog.debug(TAG, "getFloatViewBackgroundLayoutParams:" + backgroundParams);
        // A fresh params object is built on every call and stored in backgroundParams, replacing
        // any earlier one.
        backgroundParams = new WindowManager.LayoutParams();
        backgroundParams.setTitle("FloatVoiceBgView");
        backgroundParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        backgroundParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        backgroundParams.format = PixelFormat.RGBA_8888;
        backgroundParams.gravity = Gravity.TOP | Gravity.START;
        backgroundParams.x = 0;
        backgroundParams.y = 0;

        // The size comes from getRealSize, which includes the system bars, so the background
        // covers the whole physical screen. If the service lookup fails, width and height keep the
        // LayoutParams defaults of MATCH_PARENT.
        Object service =
                CarApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            Display display = ((WindowManager) service).getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            backgroundParams.width = size.x;
            backgroundParams.height = size.y;
        }
        // Overlay type, so the window can be drawn above other apps once the overlay permission is
        // granted (checked in enterFloatViewMode).
        backgroundParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        WindowManagerEx.LayoutParamsEx paramsEx =
                new WindowManagerEx.LayoutParamsEx(backgroundParams);
        paramsEx.addHwFlags(128);
        paramsEx.setDisplaySideMode(1);
        DraleRiaLog.debug(TAG, "BackgroundLayoutParamsParamsWidthIs:" + backgroundParams);
        return backgroundParams;
    }

    /**
     * createFloatViewLayoutParams.
     */
    private void createFloatViewLayoutParams() {
        // Unlike the background, the content window omits FLAG_NOT_FOCUSABLE, so it can take focus
        // and key input. FLAG_NOT_TOUCH_MODAL still lets touches outside its bounds reach the
        // windows below.
        floatParams = new WindowManager.LayoutParams();
        floatParams.setTitle("FloatVoiceContentView");
        floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        floatParams.format = PixelFormat.RGBA_8888;
        floatParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        floatParams.gravity = Gravity.BOTTOM | Gravity.START;
        floatParams.x = 0;
        floatParams.y = 0;
        floatParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        floatParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        DraleRiaLog.debug(TAG, "getFloatViewLayoutParams =" + floatParams.width + "  height="
                + floatParams.height);
        WindowManagerEx.LayoutParamsEx paramsEx =
                new WindowManagerEx.LayoutParamsEx(floatParams);
        paramsEx.addHwFlags(128);
        paramsEx.setDisplaySideMode(1);
    }

    /**
     * Use single instance.
     *
     * @return PhoneFloatWindowManager
     */
    public static PhoneFloatWindowManager getInstance() {
        // Double-checked locking: the unsynchronized check avoids taking the lock once the
        // instance exists, and the second check inside the lock stops two threads from both
        // constructing it.
        if (sInstance == null) {
            synchronized (PhoneFloatWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new PhoneFloatWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取手机电话悬浮窗联系人信息
     *
     * @return ContactDialList
     */
    private Optional<ContactDialList> getPhoneDialInfo() {
        // Returns empty when the view is missing or detached, so every public dial getter below
        // falls back to 0, false or an empty list rather than reading a stale view.
        if (floatWindowView != null && floatWindowView.isAttachedToWindow()) {
            return floatWindowView.getPhoneDialInfoList();
        }
        return Optional.empty();
    }

    /**
     * 获取手机悬浮窗导航信息
     *
     * @return PhoneNavInfoList
     */
    private Optional<PhoneNavInfoList> getPhoneNavInfo() {
        if (floatWindowView != null && floatWindowView.isAttachedToWindow()) {
            return floatWindowView.getPhoneNavInfoList();
        }
        return Optional.empty();
    }

    /**
     * 在主线程分发悬浮窗消息
     *
     */
    private static class WindowHandler extends Handler {
        /**
         * A static nested class holds no implicit reference to the manager; it reaches the manager
         * through getInstance for each message.
         */
        private WindowHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null message is logged and dropped before the switch reads msg.what.
            if (msg == null) {
                DraleRiaLog.warn(TAG, "handleMessage message is null");
                return;
            }
            DraleRiaLog.debug(TAG, "handleMessage what " + msg.what);
            switch (msg.what) {
                case MSG_START_ASR:
                    PhoneFloatWindowManager.getInstance().onQuameZoClicked();
                    break;
                case MSG_REMOVE_FLOAT_WINDOW:
                    PhoneFloatWindowManager.getInstance().removeFloatWindowViewMain();
                    break;
                case MSG_REFRESH_FLOAT_WINDOW:
                    PhoneFloatWindowManager.getInstance().startShowRecommendationChips();
                    break;
                case MSG_ASR_TEXT:
                    PhoneFloatWindowManager.getInstance().handleAsrMessage(msg);
                    break;
                case MSG_GET_CHIPS_LIST:
                    PhoneFloatWindowManager.getInstance().handleRecommendationChips(msg);
                    break;
                case MSG_LOCAL_CHIPS:
                    PhoneFloatWindowManager.getInstance().handleTipsTimeOut();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ignores messages whose obj is not a String (including null) and any that arrive after the
     * view is gone. The text is wrapped as an asr-type DisplayAsrPayload before it is shown.
     */
    private void handleAsrMessage(Message message) {
        if (message.obj instanceof String && floatWindowView != null) {
            DisplayAsrPayload payload = new DisplayAsrPayload(true, "asr");
            payload.setContent((String) message.obj);
            floatWindowView.showAsrText(payload);
        }
    }

    /**
     * Builds the views and windows only when no content view exists; on a repeated call it only
     * refreshes the chips, makes the view visible and checks the receiver.
     */
    private void handleShowFloatWindow() {
        DraleRiaLog.debug(TAG, "handleShowFloatWindowView");
        if (windowManager == null) {
            DraleRiaLog.error(TAG, "mWindowManager is null, can not show float window view");
            return;
        }

        // The DisplayMetrics filled here is not read afterwards in this method.
        if (floatWindowView == null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            int systemTheme = context.getResources()
                    .getIdentifier("androidhwext:style/Theme.Emui", null, null);
            Configuration configuration = new Configuration(CarApplication.getAppContext().getResources().getConfiguration());
            // Clears the night bits of uiMode and then sets the night-yes bit, so the view
            // inflates with night resources whatever the device mode is; the other uiMode bits are
            // kept.
            configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES; // 强制夜间模式
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                    CarApplication.getAppContext().createConfigurationContext(configuration), systemTheme);
            floatWindowView = new FloatWindowView(contextThemeWrapper);
            VoiceAnimatorIdleLiteView voiceView = floatWindowView.getAnimationView()
                    .findViewById(R.id.voice_animator_view);
            // Hands the animation view inside the new content view to the shared animation manager
            // and resumes it; removeFloatWindowViewMain pauses it again.
            quameZoAnimationManager.setVoiceAnimatorView(voiceView);
            quameZoAnimationManager.resumeQuameZo();
            createFloatViewLayoutParams();
            DraleRiaLog.debug(TAG, "mParams.flags=" + floatParams.flags);
            // The background window is added before the content window, so the content window,
            // added later with the same overlay type, is stacked above it.
            addFloatBackgroundView();
            boolean isAttached = floatWindowView.isAttachedToWindow();
            DraleRiaLog.debug(TAG, "handleShowFloatWindowView isAttached=" + isAttached);
            // A freshly built view is not attached, so in practice this launches the voice
            // activity and then adds the content window.
            if (!isAttached) {
                launchMobileVoiceActivity();
                ComponentUtils2.addWindowView(windowManager, floatWindowView, floatParams);
            }
            // Set even when launchMobileVoiceActivity returned early because a call is ringing or
            // the mic is available, since the window itself is still added.
            isFloatShown = true;
        }
        // Queues MSG_REFRESH_FLOAT_WINDOW, which starts the race between fetched chips and the
        // local fallback chips.
        sendRefreshMessage();
        floatWindowView.setVisibility(View.VISIBLE);
        registerReceiver();
    }

    /**
     * Handles the list posted by fetchRecommendations. It first cancels the local fallback, so
     * fetched chips win whenever they arrive within CHIPS_DELAY.
     */
    private void handleRecommendationChips(Message message) {
        DraleRiaLog.debug(TAG, "show recommendation chips");
        handler.removeMessages(MSG_LOCAL_CHIPS);
        // Returns without showing chips when the window is already gone or the payload is not a
        // List, for example when the strategy returned null.
        if (!isFloatShown || floatWindowView == null || !(message.obj instanceof List)) {
            return;
        }
        // Three is only the initial capacity; every String element is copied, and any element of
        // another type is dropped.
        List<String> chips = new ArrayList<>(3);
        List<?> rawChips = (List<?>) message.obj;
        for (Object chip : rawChips) {
            if (chip instanceof String) {
                chips.add((String) chip);
            }
        }
        // A window opened by text input shows the recognized text in place of fetched chips.
        if (isAsrPending) {
            return;
        }
        isChipsShown = true;
        floatWindowView.showRecommendChips(chips);
    }

    /**
     * Runs CHIPS_DELAY ms after a refresh if no fetched list has cancelled it first; it also
     * cancels any fetched list still queued, so only one set of chips is shown.
     */
    private void handleTipsTimeOut() {
        DraleRiaLog.debug(TAG, "handleShowTipsTimeOut enter");
        handler.removeMessages(MSG_GET_CHIPS_LIST);
        if (!isFloatShown || floatWindowView == null) {
            return;
        }
        // Three fixed shortcut strings from resources serve as the local fallback.
        List<String> chips = new ArrayList<>(3);
        chips.add(context.getString(R.string.assistant_shortcut_1));
        chips.add(context.getString(R.string.assistant_shortcut_2));
        chips.add(context.getString(R.string.assistant_shortcut_3));
        isChipsShown = true;
        floatWindowView.showRecommendChips(chips);
    }

    /**
     * Events are ignored outside PHONE_ALONE mode unless the window is already shown, so a window
     * opened in that mode can still be closed after the mode changes.
     */
    private void onVoiceStateChanged(int state, String text, Intent bundle) {
        if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE
                && !isFloatShown) {
            DraleRiaLog.warn(TAG, "Draleria running mode is not PHONE_ALONE, don't handle");
            return;
        }
        // State 0 closes a shown window; state 1 opens one when none is shown and clears
        // isAsrPending, so fetched chips will display.
        switch (state) {
            case 0:
                DraleRiaLog.debug(TAG, "OnVoiceStateListener transferToIdle");
                if (isFloatShown) {
                    transferToIdle();
                }
                break;
            case 1:
                if (!isFloatShown) {
                    isAsrPending = false;
                    enterFloatViewMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the animator's current value as alpha to all three background layers; a non-Float
     * value is logged and ignored.
     */
    private void updateBackgroundFadeOut(ValueAnimator animator) {
        if (animator == null) {
            return;
        }
        Object aniValue = animator.getAnimatedValue();
        if (aniValue instanceof Float) {
            float floatValue = (Float) aniValue;
            topBackgroundView.setAlpha(floatValue);
            middleBackgroundView.setAlpha(floatValue);
            bottomBackgroundView.setAlpha(floatValue);
        } else {
            DraleRiaLog.debug(TAG, "removeBackgroundViewFadeOut ValueAnimator was set up wrong");
        }
    }

    /**
     * Runs on a TaskExecutor thread and reaches the UI only by posting a message to the
     * main-thread handler.
     */
    private void fetchRecommendations(String topPackageName) {
        handler.removeMessages(MSG_GET_CHIPS_LIST);
        // If chips are already on screen, both pending chip messages are cancelled and nothing
        // more is fetched.
        if (isChipsShown) {
            handler.removeMessages(MSG_LOCAL_CHIPS);
            return;
        }
        List<String> chips =
                MobileChipsStrategy.getInstance().getChipsFor(topPackageName);
        // The local fallback is cancelled before the fetched list is posted, so it cannot replace
        // the list once the list has been queued.
        handler.removeMessages(MSG_LOCAL_CHIPS);
        Message message = handler.obtainMessage(MSG_GET_CHIPS_LIST, 0, 0, chips);
        handler.sendMessage(message);
    }

    /**
     * Same alpha update as the fade-out, but driven by the fade_in animator, and with each value
     * logged.
     */
    private void updateBackgroundFadeIn(ValueAnimator animator) {
        if (animator == null) {
            return;
        }
        Object aniValue = animator.getAnimatedValue();
        if (aniValue instanceof Float) {
            float floatValue = (Float) aniValue;
            DraleRiaLog.debug(TAG, "showBackgroundViewFadeIn animatedValue: " + floatValue);
            topBackgroundView.setAlpha(floatValue);
            middleBackgroundView.setAlpha(floatValue);
            bottomBackgroundView.setAlpha(floatValue);
        } else {
            DraleRiaLog.error(TAG, "showBackgroundViewFadeIn ValueAnimator was set up wrong");
        }
    }

    /**
     * Runs on the main thread through postShowRoundLists, which has already rejected empty lists,
     * so lists.get(0) exists.
     */
    private void showMultipleRoundLists(List<?> lists) {
        if (floatWindowView == null || !floatWindowView.isAttachedToWindow()) {
            DraleRiaLog.warn(TAG, "showMultipleRoundLists mFloatWindowView is null or not attached.");
            return;
        }
        floatWindowView.setBackgroundColor(context.getResources().getColor(R.color.emui_color_bg));
        // The type of the first element decides whether the whole list is shown as places or as
        // contacts; the remaining elements are cast without being checked.
        if (lists.get(0) instanceof NavigationFindResultPayload) {
            floatWindowView.showPlaces((List<NavigationFindResultPayload>) lists);
        } else if (lists.get(0) instanceof ContactShowResult) {
            floatWindowView.showContacts((List<ContactShowResult>) lists);
        } else {
            DraleRiaLog.warn(TAG, "showMultipleRoundLists lists are neither places nor contacts.");
        }
    }

    /**
     * The null check makes repeated calls from handleShowFloatWindow register the receiver and the
     * screen listener only once. unregisterFloatReceiver undoes both.
     */
    private void registerReceiver() {
        DraleRiaLog.debug(TAG, "registerReceiver");
        if (closeDialogReceiver == null) {
            closeDialogReceiver = new FloatReceiver();
            IntentFilter filter =
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(closeDialogReceiver, filter);
            DraleRiaLog.debug(TAG, "Registered mFloatReceiver");
            isReceiverRegistered = true;
            PhoneScreenMonitor.getInstance().addListenerWithState(screenStateListener, false);
        }
    }

    /**
     * Skips the call while a fade-out is already running, so the window is removed only once.
     */
    private void removeBackgroundViewFadeOut() {
        DraleRiaLog.debug(TAG, "removeBackgroundViewFadeOut");

        if (hideAnimator != null && hideAnimator.isRunning()) {
            DraleRiaLog.debug(TAG, "fadeOutValueAnimator is running");
            return;
        }
        ValueAnimator fadeOutValueAnimator = null;
        Animator animator = AnimatorInflater.loadAnimator(context,
                com.huawei.draleria.deviceai.R.animator.fade_out);
        if (animator instanceof ValueAnimator) {
            fadeOutValueAnimator = (ValueAnimator) animator;
        }
        if (fadeOutValueAnimator == null) {
            DraleRiaLog.debug(TAG, "fadeOutValueAnimator is null");
            return;
        }
        fadeOutValueAnimator.addUpdateListener(this::updateBackgroundFadeOut);

        // On end the background window is removed and the reference cleared, so the next
        // addFloatBackgroundView inflates a new view.
        fadeOutValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isBackgroundAdded && windowManager != null) {
                    DraleRiaLog.debug(TAG, "onAnimationEnd, removeFloatBackgroundView");
                    ComponentUtils2.removeViewSafely(windowManager, backgroundView, true, false);
                }
                isBackgroundAdded = false;
                backgroundView = null;
            }
        });
        hideAnimator = fadeOutValueAnimator;
        hideAnimator.start();
    }

    /**
     * Clears only the show-when-locked and dismiss-keyguard bits and keeps every other flag; this
     * does nothing once removeFloatWindowViewMain has nulled floatParams.
     */
    private void makeFloatWindowFocusable() {
        if (windowManager != null && floatWindowView != null && floatParams != null) {
            floatParams.flags =
                    floatParams.flags
                            & (~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
                            & (~WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            ComponentUtils2.updateViewLayoutSafely(windowManager, floatWindowView,
                    floatParams);
        }
    }

    /**
     * A running fade-in is ended first, so its end callback runs before the fade-out starts from
     * full opacity.
     */
    private void removeFloatBackgroundView() {
        DraleRiaLog.debug(TAG, "removeFloatBackgroundView::isUncompleted false");
        // end() jumps the animator to its final value and calls onAnimationEnd at once.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.end();
        }
        if (backgroundView != null && isBackgroundAdded) {
            DraleRiaLog.debug(TAG, "removeFloatBackgroundView removeView mFloatBackgroundView");
            removeBackgroundViewFadeOut();
        }
    }

    /**
     * The activity finishes at once, but removing the window is deferred through the handler. An
     * earlier pending removal is dropped so only one is queued. onQuameZoClicked can cancel the
     * queued removal.
     */
    private void transferToIdle() {
        finishPhoneActivity();
        handler.removeMessages(MSG_REMOVE_FLOAT_WINDOW);
        Message message = handler.obtainMessage(MSG_REMOVE_FLOAT_WINDOW);
        handler.sendMessage(message);
    }

    /**
     * Runs from MSG_REMOVE_FLOAT_WINDOW. It fades the background, pauses the animation, clears the
     * chip flag, detaches the content window and unregisters the receiver, leaving state that
     * canAddFloatView reports as addable again.
     */
    private void removeFloatWindowViewMain() {
        DraleRiaLog.debug(TAG, "removeFloatWindowViewMain");
        removeFloatBackgroundView();
        quameZoAnimationManager.pauseQuameZo();
        isChipsShown = false;
        if (floatWindowView != null) {
            floatWindowView.reset();
            floatWindowView.setVisibility(View.GONE);
            floatWindowView.setOnSystemUiVisibilityChangeListener(null);
            // The view is reset and hidden before it is removed; then the view, its params and
            // isFloatShown are cleared, so the next show builds everything again.
            ComponentUtils2.removeViewSafely(windowManager, floatWindowView, true, false);
            isFloatShown = false;
            floatWindowView = null;
            floatParams = null;
        }
        unregisterFloatReceiver();
    }

    /**
     * Drops any refresh already queued, so back-to-back calls lead to one chip refresh.
     */
    private void sendRefreshMessage() {
        handler.removeMessages(MSG_REFRESH_FLOAT_WINDOW);
        Message message = handler.obtainMessage(MSG_REFRESH_FLOAT_WINDOW);
        handler.sendMessage(message);
    }

    /**
     * Reads the top package on the main thread, arms the CHIPS_DELAY fallback, then fetches chips
     * for that package on a worker thread. Whichever result is handled first cancels the other.
     */
    private void startShowRecommendationChips() {
        String topPackageName = FloatWindowUtils.getTopPackageName();
        DraleRiaLog.debug(TAG, "start show recommendation chips, top package name is " + topPackageName);
        handler.removeMessages(MSG_LOCAL_CHIPS);
        handler.sendEmptyMessageDelayed(MSG_LOCAL_CHIPS, CHIPS_DELAY);
        TaskExecutor.getInstance().execute(() -> fetchRecommendations(topPackageName));
    }

    /**
     * The three layers are set to alpha 0 before the animator starts, so the first frame does not
     * flash at full opacity.
     */
    private void showBackgroundViewFadeIn() {
        DraleRiaLog.debug(TAG, "showBackgroundViewFadeIn");
        if (showAnimator != null && showAnimator.isRunning()) {
            DraleRiaLog.debug(TAG, "showBackgroundViewFadeIn running");
            return;
        }
        topBackgroundView.setAlpha(0.0f);
        middleBackgroundView.setAlpha(0.0f);
        bottomBackgroundView.setAlpha(0.0f);
        ValueAnimator fadeInValueAnimator = null;
        Animator animator =
                AnimatorInflater.loadAnimator(context, com.huawei.draleria.deviceai.R.animator.fade_in);
        if (animator instanceof ValueAnimator) {
            fadeInValueAnimator = (ValueAnimator) animator;
        }
        if (fadeInValueAnimator == null) {
            return;
        }
        fadeInValueAnimator.addUpdateListener(this::updateBackgroundFadeIn);
        // When the fade-in ends, the soft keyboard is hidden for the content view.
        fadeInValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                DraleRiaLog.debug(TAG, "showBackgroundViewFadeIn End");
                FloatWindowUtils.hideSoftInput(floatWindowView);
            }
        });
        showAnimator = fadeInValueAnimator;
        showAnimator.start();
    }

    /**
     * Checks run in order: a ringing call shows a toast and stops; a missing overlay permission
     * resets the voice session and asks for permission. Only then does it collapse the status bar
     * and post MSG_START_ASR.
     */
    private void enterFloatViewMode() {
        DraleRiaLog.debug(TAG, "enterFloatViewMode-> isChinaArea true");
        if (DialUtils.isRinging()) {
            DraleRiaLog.debug(TAG, "enterFloatViewMode-> isCallRinging true, return directly.");
            Toast.makeText(context, R.string.call_ringing, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!Settings.canDrawOverlays(context)) {
            DraleRiaLog.warn(TAG, "showFloatView-> has no overlays permission");
            resetVoiceState();
            MobileAppUtils.showOverlayPermissionDialog(true);
            return;
        }
        // When FloatWindowUtils.isFloatWindowSupported returns true, the method returns here
        // without posting MSG_START_ASR.
        if (FloatWindowUtils.isFloatWindowSupported(context)) {
            return;
        }
        CommonUtil.collapseStatusBar();
        handler.sendEmptyMessage(MSG_START_ASR);
    }

    private static String getContextNullMessage() {
        return TAG + " Context is null.";
    }

    private static String getCallRingingMessage() {
        return TAG + " New call is ringing or mic is avaiable, do not start voice activity.";
    }

    /**
     * Called from handleShowFloatWindow just before the content window is added.
     */
    private void launchMobileVoiceActivity() {
        if (context == null) {
            DraleRiaLog.warnLazy(PhoneFloatWindowManager::getContextNullMessage);
            return;
        }
        // No activity is started while a call rings or while VoiceCapabilityProxy reports the mic
        // as available.
        if (DialUtils.isRinging() || VoiceCapabilityProxy.getInstance().isMicAvailable()) {
            DraleRiaLog.warnLazy(PhoneFloatWindowManager::getCallRingingMessage);
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK is required because the context is not an activity; CLEAR_TASK clears any task
        // the voice activity already has before starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(context, MobileVoiceActivity.class);
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            ActivityOptions options = ActivityOptions.makeBasic();
            // launch in fullscreen windowing mode
            ActivityManagerEx.setLaunchWindowingMode(options, 1, context);
            ComponentUtils2.startActivityWithOptionsSafely(context, intent, options);
            return;
        }
        ComponentUtils2.startActivitySafely(context, intent);
    }

    /**
     * Ends a running fade-out first; its end callback then removes the old background and nulls
     * backgroundView, so a new one is inflated below.
     */
    private void addFloatBackgroundView() {
        DraleRiaLog.debug(TAG, "addFloatBackgroundView from LayoutInflater");
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.end();
        }
        final Context inflaterContext = CarApplication.getAppContext();

        if (backgroundView == null) {
            View inflatedView;
            // A font scale of 2.0 or more picks the full-screen background layout; for example 2.0
            // picks it and 1.75 keeps the normal layout.
            if (FontScaleUtils.getFontScale() >= 2.0F) {
                inflatedView = LayoutInflater.from(inflaterContext).inflate(
                        R.layout.float_voice_background_fullscreen, null);
            } else {
                inflatedView =
                        LayoutInflater.from(inflaterContext).inflate(R.layout.float_voice_background,
                                null);
            }
            if (inflatedView instanceof FloatBackgroundView) {
                backgroundView = (FloatBackgroundView) inflatedView;
            }
            // Stops if the inflated root is not a FloatBackgroundView, so the three layer fields
            // are never read from the wrong view.
            if (backgroundView == null) {
                return;
            }
            topBackgroundView = backgroundView.findViewById(R.id.top_background_view);
            middleBackgroundView = backgroundView.findViewById(R.id.middle_background_view);
            bottomBackgroundView = backgroundView.findViewById(R.id.bottom_background_view);
        }

        DraleRiaLog.debug(TAG, "mAddBackground:" + isBackgroundAdded);
        // Adding is skipped when the background is already in place or no WindowManager exists;
        // the view is still inflated in that case.
        if (isBackgroundAdded || windowManager == null) {
            return;
        }
        ComponentUtils2.addWindowView(windowManager, backgroundView,
                createBackgroundLayoutParams());
        isBackgroundAdded = true;
        showBackgroundViewFadeIn();
    }

    /**
     * Runs from MSG_START_ASR. It cancels any queued removal so a click right after state 0 keeps
     * the window, then either restarts recognition in the open window or opens it.
     */
    private void onQuameZoClicked() {
        if (handler != null && handler.hasMessages(MSG_REMOVE_FLOAT_WINDOW)) {
            DraleRiaLog.debug(TAG, "remove msg -> not float window view");
            handler.removeMessages(MSG_REMOVE_FLOAT_WINDOW);
        }
        // When the window is already open, chips are refreshed, click-driven recognition starts
        // and the soft keyboard is hidden.
        if (!canAddFloatView()) {
            sendRefreshMessage();
            DraleRiaLog.debug(TAG, "click voice ball");
            clickMicQuamezo();
            FloatWindowUtils.hideSoftInput(floatWindowView);
        } else {
            handleShowFloatWindow();
        }
    }

    /**
     * Returns false only when a view exists and isFloatShown is set; if either is missing, a new
     * window may be added.
     */
    private boolean canAddFloatView() {
        DraleRiaLog.debug(TAG,
                "canAddFloatView, mFloatWindowView=" + floatWindowView + "; mFloatFlag="
                        + isFloatShown);
        if (floatWindowView != null && isFloatShown) {
            DraleRiaLog.debug(TAG, "can not add float ui, added already");
            return false;
        }
        return true;
    }

    private void unregisterFloatReceiver() {
        DraleRiaLog.debug(TAG, "unRegisterReceiver");
        if (closeDialogReceiver != null && isReceiverRegistered) {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered; that case is logged, and the state is cleared anyway.
            try {
                context.unregisterReceiver(closeDialogReceiver);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error(TAG, "unregisterReceiver exception");
            }
            DraleRiaLog.debug(TAG, "unRegister mFloatReceiver");
            isReceiverRegistered = false;
            closeDialogReceiver = null;
            PhoneScreenMonitor.getInstance().removeListener(screenStateListener);
        }
    }

    /**
     * Get phone dial page first index
     *
     * @return dial page first index
     */
    public int getDialPageFirstIndex() {
        // Each getPhoneDialInfo call checks attachment again; when the view is missing or detached
        // this returns 0.
        if (getPhoneDialInfo().isPresent()) {
            return getPhoneDialInfo().get().getPageFirstIndex();
        } else {
            DraleRiaLog.warn(TAG, "getDialPageItemFirstIdx phone dial info list is null.");
            return 0;
        }
    }

    /**
     * Get phone dial page item count
     *
     * @return dial page item count
     */
    public int getItemCountInDialPage() {
        if (getPhoneDialInfo().isPresent()) {
            return getPhoneDialInfo().get().getItemsInPage();
        } else {
            DraleRiaLog.warn(TAG, "getItemCountInDialPage phone dial info list is null.");
            return 0;
        }
    }

    /**
     * Get phone nav list page item count
     *
     * @return nav list page item count
     */
    public int getItemCountInNavPage() {
        if (getPhoneNavInfo().isPresent()) {
            return getPhoneNavInfo().get().getItemsInPage();
        } else {
            DraleRiaLog.warn(TAG, "getItemCountInNavPage phone nav info list is null.");
            return 0;
        }
    }

    /**
     * Get phone nav page first index
     *
     * @return nav list page first index
     */
    public int getNavPageFirstIndex() {
        if (getPhoneNavInfo().isPresent()) {
            return getPhoneNavInfo().get().getCurrentItemIndex();
        } else {
            DraleRiaLog.warn(TAG, "getNavPageItemFirstIdx phone nav info list is null.");
            return 0;
        }
    }

    /**
     * Get phone dial contact list
     *
     * @return ContactShowResult list
     */
    public List<ContactShowResult> getViewContacts() {
        // Returns a new empty list, not null, when no dial info is available, so callers can
        // iterate without a check.
        if (getPhoneDialInfo().isPresent()) {
            return getPhoneDialInfo().get().getContactList();
        } else {
            DraleRiaLog.warn(TAG, "getViewContacts phone dial info list is null.");
            return new ArrayList<>(0);
        }
    }

    /**
     * Get phone nav info list
     *
     * @return NavigationFindResultPayload list
     */
    public List<NavigationFindResultPayload> getViewPlaces() {
        if (getPhoneNavInfo().isPresent()) {
            return getPhoneNavInfo().get().getNavInfoList();
        } else {
            DraleRiaLog.warn(TAG, "getViewPlaces phone nav info list is null.");
            return new ArrayList<>(0);
        }
    }

    /**
     * Handle asr result
     *
     * @param text asr text
     */
    public void handleTextRecognize(String text) {
        // Checks run in order: empty text, a ringing call, VoIP recording, then the overlay
        // permission, which is enforced only in PHONE_ALONE mode.
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "text is empty");
            return;
        }
        if (DialUtils.isRinging()) {
            DraleRiaLog.debug(TAG, "phone is ringing");
            return;
        }
        // During VoIP recording a toast is scheduled DELAY_TIME ms later instead of recognizing. A
        // pending toast is cancelled first, so three calls 100 ms apart produce one toast 500 ms
        // after the last.
        if (VoiceCapabilityProxy.getInstance().isRecordingInVoip()) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(toastRunnable);
            TaskExecutor.getInstance().getMainHandler().postDelayed(toastRunnable, DELAY_TIME);
            return;
        }
        if (!Settings.canDrawOverlays(context)
                && ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            DraleRiaLog.warn(TAG, "handleTextRecognize-> has no overlays permission");
            resetVoiceState();
            MobileAppUtils.showOverlayPermissionDialog(true);
            return;
        }
        // isAsrPending is set before the window opens, so handleRecommendationChips drops fetched
        // chips for this text-opened window.
        if (!isFloatShown
                && ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            isAsrPending = true;
            enterFloatViewMode();
        }

        // strip quotes and pass the text to the voice proxy
        String textInput = text.replaceAll("\"", "");
        // For example, the input play "news" is passed on as play news. The text reaches the proxy
        // even in other modes and even when no window was opened.
        VoiceCapabilityProxy.getInstance().handleTextRecognize(textInput);
        VoiceCapabilityProxy.getInstance().setIsNeedExecVoiceIntent(true);
    }

    /**
     * Register assistant voice state listener
     */
    public void registerVoiceStateListener() {
        DraleRiaLog.debug(TAG, "register voice state listener");
        VoiceCapabilityProxy.getInstance().registerAssistantManagerListener(voiceStateListener);
    }

    /**
     * Check whether can scroll dial list page
     *
     * @return whether can scroll dial list page
     */
    public boolean canScrollDialList() {
        if (getPhoneDialInfo().isPresent()) {
            return getPhoneDialInfo().get().isShown();
        } else {
            return false;
        }
    }

    /**
     * Check whether can scroll nav list page
     *
     * @return whether can scroll nav list page
     */
    public boolean canScrollNavList() {
        if (getPhoneNavInfo().isPresent()) {
            return getPhoneNavInfo().get().isShown();
        } else {
            return false;
        }
    }

    /**
     * Page dial list
     */
    public void pageDialList() {
        if (getPhoneDialInfo().isPresent()) {
            getPhoneDialInfo().get().resetContactList();
        }
    }

    /**
     * Page nav list
     */
    public void pageNavList() {
        if (getPhoneNavInfo().isPresent()) {
            getPhoneNavInfo().get().reset();
        }
    }

    /**
     * Reset voice state
     */
    public void resetVoiceState() {
        DraleRiaLog.debug(TAG, "resetVoiceState");
        // The voice session is interrupted and returned to idle only while the detect manager is
        // not waiting; otherwise this call does nothing.
        if (!AecDetectManager.getInstance().isWaitDetect()) {
            VoiceCapabilityProxy.getInstance().interruptContinueSpeechAndIdle();
        }
    }

    /**
     * Show server's asr text
     *
     * @param text asr text
     */
    public void sendAsrText(String text) {
        // Text arriving before the window is shown, or after it is removed, is dropped rather than
        // queued.
        if (handler == null || !isFloatShown) {
            return;
        }
        // The raw String travels as the message obj; handleAsrMessage wraps it on the main thread.
        handler.sendMessage(Message.obtain(handler, MSG_ASR_TEXT, text));
    }

    /**
     * Post show round lists
     *
     * @param lists round information list
     */
    public void postShowRoundLists(List<?> lists) {
        // Empty or null lists stop here, which lets showMultipleRoundLists read the first element.
        if (CommonUtil.isCollectionEmpty(lists)) {
            DraleRiaLog.warn(TAG, "showMultipleRoundLists lists is null.");
            return;
        }
        TaskExecutor.getInstance().getMainHandler().post(() -> showMultipleRoundLists(lists));
    }

    /**
     * Turn to previous dial list page
     */
    public void showPreviousDialPage() {
        if (getPhoneDialInfo().isPresent()) {
            getPhoneDialInfo().get().nextPage();
        }
    }

    /**
     * Turn to previous nav list page
     */
    public void showPreviousNavPage() {
        if (getPhoneNavInfo().isPresent()) {
            getPhoneNavInfo().get().nextPage();
        }
    }

    /**
     * Turn to next dial list page
     */
    public void showNextDialPage() {
        if (getPhoneDialInfo().isPresent()) {
            getPhoneDialInfo().get().prePage();
        }
    }

    /**
     * Turn to next nav list page
     */
    public void showNextNavPage() {
        if (getPhoneNavInfo().isPresent()) {
            getPhoneNavInfo().get().prePage();
        }
    }

    /**
     * 点击触发语音识别
     */
    public void clickMicQuamezo() {
        DraleRiaLog.debug(TAG, "clickMicQuamezo");
        // Starts recognition as a click wake-up with the source label surfaceClick;
        // onQuameZoClicked calls this for a window that is already open.
        VoiceCapabilityProxy.getInstance().startSolleDor("surfaceClick",
                BdVoiceConstant$VoiceWakeUpMode.CLICK_WAKE_UP);
    }

    /**
     * Unregister assistant voice state listener
     */
    public void unregisterVoiceStateListener() {
        DraleRiaLog.debug(TAG, "unregister voice state listener");
        VoiceCapabilityProxy.getInstance().unregisterAssistantManagerListener(voiceStateListener);
    }

    /**
     * Static and based on the application context, so it can run through toastRunnable without a
     * window or activity.
     */
    private static void showCallRingingToast() {
        Toast.makeText(CarApplication.getAppContext(), R.string.call_ringing, Toast.LENGTH_SHORT)
                .show();
    }
}
