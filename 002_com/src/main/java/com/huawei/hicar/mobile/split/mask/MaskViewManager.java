/*
 * Keeps a single full-screen overlay window that shows MaskFrameLayout with an app icon and an
 * optional snapshot of an anchor view. showMask and showMaskView check the icon, the overlay
 * permission and the current state, then send a show message to a handler on the main looper.
 * tryShowMask and showMaskWindowView add the window, run the caller's runnable shortly afterwards
 * and schedule checkHideTime. Hiding goes through a delayed hide message to hideMaskWindowView,
 * which removes the window and sends a local dismiss broadcast. destroy clears the messages, the
 * window and the singleton on the main thread.
 */
package com.huawei.hicar.mobile.split.mask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;

import com.huawei.draleria.R;
import id.SplitStartHelper;
import mobile.app.MobileAppUtils;
import app.display4.ScreenUtils;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.lang.ref.WeakReference;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 遮罩窗口视图管理类
 */
public class MaskViewManager {
    /**
     * Handler message codes: a new hide message replaces any pending one, and a show removes any
     * pending hide.
     */
    private static final int MSG_WHAT_SHOW_MASK = 1;
    private static final int MSG_WHAT_HIDE_MASK = 2;
    private static final String TAG = "MaskViewManager";

    /**
     * Lazy singleton with double-checked locking; volatile makes a fully built instance visible to
     * other threads. destroyInternal sets it back to null, so the next getInstance builds a new
     * manager.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MaskViewManager instance;

    private final Context appContext;

    /**
     * Bound to the main looper, so show and hide handling, hideRunnable and the delayed caller
     * runnable all run on the main thread.
     */
    private final Handler handler;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Fetched lazily in showMaskView; showMaskWindowView refuses to show while it is null.
     */
    private WindowManager windowManager;

    /**
     * True from adding the window until hideMaskWindowView or destroyInternal; showMaskView drops
     * a new show while it is set.
     */
    private boolean isFloatShowing;

    /**
     * Icon handed to each new MaskFrameLayout; it is set in showMaskView before the show message
     * is sent.
     */
    private Drawable maskDrawable;

    /**
     * Earliest time in ms at which checkHideTime may dismiss; each show sets it to 400 ms ahead.
     */
    private long showUntilTime;

    private MaskFrameLayout maskLayout;
    /**
     * Weak, so holding the anchor for snapshots does not keep the view alive; a cleared reference
     * yields no snapshot.
     */
    private WeakReference<View> anchorViewRef;
    /**
     * A single Runnable instance, so removeCallbacks in showMaskWindowView can cancel a check
     * scheduled earlier.
     */
    private Runnable hideRunnable = this::checkHideTime;

    public MaskViewManager() {
        appContext = CarApplication.getAppContext();
        handler = new MessageHandler(Looper.getMainLooper());
        isFloatShowing = false;
    }

    public static MaskViewManager getInstance() {
        if (instance == null) {
            synchronized (MaskViewManager.class) {
                if (instance == null) {
                    instance = new MaskViewManager();
                }
            }
        }
        return instance;
    }

    public void setAnchorView(View view) {
        if (view == null) {
            return;
        }
        anchorViewRef = new WeakReference<>(view);
    }

    private boolean isMaskShowing() {
        return maskLayout != null && isFloatShowing;
    }

    /**
     * Any queued hide message is cancelled first. If the mask is already up, this only hides the
     * soft keyboard and returns, without resetting the hide timer or running mainRunnable.
     */
    private void tryShowMask(Runnable mainRunnable, int liveTime) {
        if (handler.hasMessages(MSG_WHAT_HIDE_MASK)) {
            DraleRiaLog.debug(TAG, "remove msg -> not float window view");
            handler.removeMessages(MSG_WHAT_HIDE_MASK);
        }
        if (isMaskShowing()) {
            DraleRiaLog.debug(TAG, "can not add float ui, added already");
            hideSoftInput(maskLayout);
            return;
        }

        showMaskWindowView(mainRunnable, liveTime);
    }

    private void hideSoftInput(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "hideSoftInputFromWindow view is null. ");
            return;
        }
        if (appContext == null) {
            DraleRiaLog.warn(TAG, "hideSoftInputFromWindow mAppContext is null. ");
            return;
        }
        CommonUtil.getInputMethodManager(appContext).ifPresent(imeManager -> hideKeyboard(view, imeManager));
    }

    private static void hideKeyboard(View view, InputMethodManager imeManager) {
        imeManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Removes every pending message and callback, including hideRunnable and a delayed
     * mainRunnable, before tearing down.
     */
    private void destroyInternal() {
        handler.removeCallbacksAndMessages(null);
        hideMaskWindowView();
        maskLayout = null;
        maskDrawable = null;
        isFloatShowing = false;
        anchorViewRef = null;
        instance = null;
    }

    private void sendDismissBroadcast() {
        DraleRiaLog.debug(TAG, "sendMaskDismissBroadcast");
        Intent intent = new Intent("com.huawei.hicar.LOCAL_ACTION_MASK_DISMISS");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    // 隐藏视图
    private void hideMaskWindowView() {
        DraleRiaLog.debug(TAG, "handleRemoveMaskWindowView");
        LinearLayout view = maskLayout;
        // When no layout exists nothing happens, and no dismiss broadcast is sent.
        if (view != null) {
            view.setVisibility(View.GONE);
            maskLayout.setOnSystemUiVisibilityChangeListener(null);
            ComponentUtils2.removeViewSafely(windowManager, maskLayout, true, false);
            isFloatShowing = false;
            maskLayout = null;
            layoutParams = null;
            sendDismissBroadcast();
        }
    }

    // 展示视图，若已存在只重新展示并刷新隐藏时间
    private void showMaskWindowView(Runnable mainRunnable, int liveTime) {
        DraleRiaLog.debug(TAG, "handleShowMaskWindowView");
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "mWindowManager is null, can not show float window view");
            return;
        }
        // Only a new layout takes a snapshot, is added to the window and schedules mainRunnable;
        // an existing layout is just made visible again.
        if (maskLayout == null) {
            Optional<Bitmap> bitmapOpt = captureViewBitmap(anchorViewRef);
            // 初始化视图
            maskLayout = new MaskFrameLayout(appContext, maskDrawable, bitmapOpt.orElse(null), true);
            initLayoutParams();
            ComponentUtils2.addWindowView(windowManager, maskLayout, layoutParams);
            //延迟 90ms 调用 mainRunnable
            if (mainRunnable != null) {
                // The caller's runnable runs 90 ms after the layout's posted callback, not
                // straight after the window is added.
                maskLayout.post(() -> postDelayedRunnable(mainRunnable));
            }
            isFloatShowing = true;
        }
        maskLayout.setVisibility(View.VISIBLE);
        // Example: a show with liveTime 100 at t=0 sets showUntilTime to 400 and schedules the
        // check at 100. The check finds 300 ms left and reposts itself, so the mask hides at 400.
        // With a liveTime of 0 or less, the check comes at 2000 ms.
        this.showUntilTime = System.currentTimeMillis() + 400L;
        handler.removeCallbacks(hideRunnable);
        long duration = liveTime > 0 ? liveTime : 2000L;
        handler.postDelayed(hideRunnable, duration);
    }

    /**
     * Draws the anchor into an ARGB_8888 bitmap of its current size. Returns empty when the
     * reference is null or cleared, or when the view has zero width or height.
     */
    private Optional<Bitmap> captureViewBitmap(WeakReference<View> anchorViewRef) {
        if (anchorViewRef == null || anchorViewRef.get() == null) {
            DraleRiaLog.warn(TAG, "getBitmapFromView view is 0 !");
            return Optional.empty();
        }
        View anchorView = anchorViewRef.get();
        if (anchorView == null || anchorView.getWidth() == 0 || anchorView.getHeight() == 0) {
            DraleRiaLog.warn(TAG, "getBitmapFromView width or height is 0 !");
            return Optional.empty();
        }

        Bitmap bitmap = Bitmap.createBitmap(CarApplication.getInstance().getResources().getDisplayMetrics(),
                anchorView.getWidth(),
                anchorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        anchorView.draw(canvas);
        return Optional.of(bitmap);
    }

    /**
     * TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission that showMaskView checks. The
     * window spans the full width and the screen height from the top, may extend past the screen
     * decor and keeps the screen on; FLAG_NOT_TOUCH_MODAL lets touches outside its bounds pass
     * through.
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        //靠最上方对齐
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = ScreenUtils.getScreenHeight(appContext);
        layoutParams.windowAnimations = R.style.mask_view_manager_window_animations;
    }

    private void postRunnable(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }

    /**
     * A missing icon falls back to the SplitStartHelper icon. With still no icon, or without
     * overlay permission, the caller's runnable runs anyway, and the missing permission also opens
     * the permission dialog after 1 s. While a mask is showing, the call is dropped without
     * running the runnable. Otherwise the window manager is fetched if needed and the show is
     * handed to the handler.
     */
    private void showMaskView(Drawable drawable, Runnable mainRunnable, int liveTime) {
        //初始化drawable
        Drawable initDrawable = drawable;
        if (initDrawable == null) {
            Optional<Drawable> appIcon = SplitStartHelper.getInstance().getAppIcon();
            if (appIcon.isPresent()) {
                initDrawable = appIcon.get();
            }
        }
        if (initDrawable == null) {
            DraleRiaLog.warn(TAG, "showMaskView failed, drawable is null.");
            postRunnable(mainRunnable);
            return;
        }
        if (!Settings.canDrawOverlays(appContext)) {
            DraleRiaLog.warn(TAG, "showMaskView failed, has no overlays permission");
            postRunnable(mainRunnable);
            handler.postDelayed(() -> resetOverlayState(), 1000L);
            return;
        }
        if (isFloatShowing) {
            DraleRiaLog.warn(TAG, "showMaskView failed, isFloatShow is true now");
            return;
        }

        // 确保windowManager被正确初始化
        if (windowManager == null) {
            Object windowService = appContext.getSystemService(Context.WINDOW_SERVICE);
            if (windowService instanceof WindowManager) {
                windowManager = (WindowManager) windowService;
            }
        }
        // The icon is kept in a field because the message carries only the runnable and the live
        // time.
        maskDrawable = initDrawable;
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_SHOW_MASK;
        msg.obj = mainRunnable;
        msg.arg1 = liveTime;
        handler.sendMessage(msg);
    }

    private static void resetOverlayState() {
        MobileAppUtils.showOverlayPermissionDialog(false);
    }

    /**
     * 显示遮罩
     *
     * @param drawable     图标
     * @param mainRunnable 展示后的动作
     * @param liveTime     遮罩存在时间
     */
    public void showMask(Drawable drawable, Runnable mainRunnable, MaskViewManager.LiveTime liveTime) {
        // When a live anchor view is set and no icon is given, the caller's runnable runs and no
        // mask is shown. With no anchor, a null icon can still fall back to the SplitStartHelper
        // icon in showMaskView. A null liveTime uses MASK_TYPE_DEFAULT, 2000 ms.
        if (anchorViewRef != null && anchorViewRef.get() != null) {
            if (drawable == null) {
                postRunnable(mainRunnable);
                return;
            }
        }
        int maskLiveTime = liveTime != null
                ? liveTime.getValue()
                : MaskViewManager.LiveTime.MASK_TYPE_DEFAULT.getValue();
        showMaskView(drawable, mainRunnable, maskLiveTime);
    }

    /**
     * 在主线程移除遮罩并释放单例
     */
    public void destroy() {
        DraleRiaLog.debug(TAG, "destroy");
        TaskExecutor.runOnMainThread(this::destroyInternal);
    }

    private static void hideFromHandler(MaskViewManager maskViewManager) {
        maskViewManager.hideMaskWindowView();
    }

    private static void showFromHandler(MaskViewManager maskViewManager, Runnable runnable, int liveTime) {
        maskViewManager.tryShowMask(runnable, liveTime);
    }

    private void postDelayedRunnable(Runnable mainRunnable) {
        handler.postDelayed(mainRunnable, 90L);
    }

    /**
     * 延迟检测隐藏时间
     */
    public void checkHideTime() {
        // Runs as hideRunnable; if the 400 ms minimum has not yet passed, it reschedules itself
        // for the remaining time instead of hiding.
        if (System.currentTimeMillis() >= this.showUntilTime) {
            dismissMaskView(0);
        } else {
            handler.postDelayed(hideRunnable, this.showUntilTime - System.currentTimeMillis());
        }
    }

    /**
     * 关闭遮罩
     *
     * @param delayMillis 延迟时间
     */
    public void dismissMaskView(long delayMillis) {
        // Acts only while isFloatShowing. Because the pending hide is removed first, the latest
        // call's delay wins: dismissMaskView(500) followed by dismissMaskView(0) hides at once.
        if (!isFloatShowing) {
            DraleRiaLog.warn(TAG, "dismissMaskView, but isFloatShow is false");
            return;
        }
        handler.removeMessages(MSG_WHAT_HIDE_MASK);
        Message msg = handler.obtainMessage(MSG_WHAT_HIDE_MASK);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * MaskViewManager的显示时长枚举类
     */
    public enum LiveTime {
        MASK_TYPE_DEFAULT(2000),
        MASK_TYPE_SHORT_LIVE_TIME(1000),
        MASK_TYPE_MINIMUM_TIME(400),
        MASK_TYPE_LONG_LIVE_TIME(4000);

        private int mValue;

        LiveTime(int mValue) {
            this.mValue = mValue;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Changes the value of this shared constant, which affects every later caller in the
         * process.
         */
        public void setValue(int value) {
            this.mValue = value;
        }
    }

    /**
     * Static, so it holds no reference to a manager; each message acts on whatever getInstance
     * returns at the time it is handled.
     */
    private static class MessageHandler extends Handler {
        private MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                DraleRiaLog.warn(TAG, "handleMessage msg is null");
                return;
            }
            DraleRiaLog.debug(TAG, "handleMessage what is " + msg.what);
            switch (msg.what) {
                case MSG_WHAT_SHOW_MASK:
                    // An obj that is not a Runnable becomes null, and a new layout then schedules
                    // no runnable.
                    Runnable normalRunnable = msg.obj instanceof Runnable ? (Runnable) msg.obj : null;
                    int liveTime = msg.arg1;
                    showFromHandler(MaskViewManager.getInstance(), normalRunnable, liveTime);
                    break;
                case MSG_WHAT_HIDE_MASK:
                    hideFromHandler(MaskViewManager.getInstance());
                    break;
                default:
                    break;
            }
        }
    }
}
