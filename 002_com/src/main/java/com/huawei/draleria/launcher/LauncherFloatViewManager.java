/*
 * Shows a full-screen overlay window on the car display whose logo fades in, holds, then fades out
 * with the window, after which the window removes itself. show posts FloatViewEvent(false), starts
 * a dedicated handler thread and posts the add task; the end of the fade-in schedules the
 * fade-out, and the end or cancel of the fade-out schedules release. release removes the window,
 * posts FloatViewEvent(true), clears every pending task, stops the thread and calls show again if
 * a show task was still waiting. pauseAnimation sets the paused flag, which shortens the hold and,
 * through freezeFrame, reschedules a fade-out already waiting. The handler, the view and animation
 * fields and the paused flag are shared by these tasks, and show and release are synchronized.
 */
package com.huawei.draleria.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.deviceai.R;

import huawei.android.widget.ImageView;

import app.display6.CarDisplayUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

import org.greenrobot.eventbus.EventBus;

/**
 * Function：Launcher桌面悬浮窗view，显示logo淡入淡出动画
 */
public class LauncherFloatViewManager {
    private static final String TAG = "LauncherFloatViewManager ";

    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    // Launcher桌面悬浮窗view
    private View floatView;

    // 显示logo的view
    private ImageView iconView;

    // 淡入动画
    private Animation fadeInAnimation;

    private AnimatorSet animatorSet;

    // 淡入动画结束时间
    private long animStartTime;

    // 是否已开启冻结帧
    private volatile boolean paused;

    // 用来执行悬浮窗任务的handler
    private Handler handler;

    // handler的工作thread
    private HandlerThread handlerThread;

    /**
     * Each task is one fixed Runnable instance, so hasCallbacks and removeCallbacks can find
     * exactly the posts made through postTask.
     */
    private Runnable fadeOutTask = () -> startFadeOut();

    private Runnable freezeFrameTask = () -> freezeFrame();

    private Runnable showTask = () -> addFloatView();

    private Runnable removeTask = () -> release();

    private void removeFloatView() {
        // A view that was never attached, or is already detached, is not removed again; only a
        // warning is logged.
        if (windowManager == null || floatView == null || !floatView.isAttachedToWindow()) {
            DraleRiaLog.warn(TAG,
                    "remove floatView fail:mWindowManager=null or floatView=null ");
            return;
        }
        ComponentUtils2.removeViewSafely(windowManager, floatView, false, false);
    }

    private void addFloatView() {
        // Without a car display context nothing is shown and, since no fade-in starts, no fade-out
        // or release gets scheduled.
        Optional<Context> contextOp = CarDisplayUtils.getCarDisplayContext();
        if (!contextOp.isPresent()) {
            return;
        }
        Context displayContext = contextOp.get();
        windowManager = CarDisplayUtils.getWindowManager(displayContext).orElse(null);
        floatView = LayoutInflater.from(displayContext).inflate(R.layout.launcher_float_view, null);
        layoutParams = createLayoutParams();
        ComponentUtils2.addWindowViewWithInsetsFit(windowManager, floatView, layoutParams, true);
        // setupIconAnimation must run before initFadeOutAnimator, which animates the iconView that
        // setupIconAnimation finds.
        setupIconAnimation(displayContext);
        initFadeOutAnimator();

        // If the view is attached later, the listener starts the fade-in then, or calls release
        // when no fade-in animation exists.
        if (floatView.isAttachedToWindow()) {
            fadeInAnimation.start();
            return;
        }
        floatView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (fadeInAnimation != null) {
                    fadeInAnimation.start();
                } else {
                    release();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    private void startFadeOut() {
        // A fade-out that runs before the set is built, or after release cleared it, does nothing.
        if (animatorSet == null) {
            return;
        }
        animatorSet.start();
    }

    /**
     * The set is built once per show cycle; release drops it.
     */
    private void initFadeOutAnimator() {
        if (animatorSet != null) {
            return;
        }
        // The icon fades over 200 ms from the start while the whole overlay fades over 350 ms
        // after a 100 ms delay, so the icon is gone first and both end by 450 ms.
        ObjectAnimator imageHideAnim = ObjectAnimator.ofFloat(iconView, "alpha", 1f, 0f);
        imageHideAnim.setDuration(200);
        imageHideAnim.setInterpolator(this.createInterpolator());

        ObjectAnimator floatViewHideAnim = ObjectAnimator.ofFloat(floatView, "alpha", 1f, 0f);
        floatViewHideAnim.setDuration(350);
        floatViewHideAnim.setInterpolator(this.createInterpolator());
        floatViewHideAnim.setStartDelay(100);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(imageHideAnim, floatViewHideAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Both the normal end and a cancel lead to release 200 ms later.
                postTask(removeTask, 200);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                postTask(removeTask, 200);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams floatViewParams = new WindowManager.LayoutParams();
        int displayWidth = CarDisplayUtils.getRawWidth();
        int displayHeight = CarDisplayUtils.getRawHeight();
        // With no valid display size the params keep their defaults, without the type, flags, size
        // or gravity set below.
        if (displayWidth <= 0 || displayHeight <= 0) {
            DraleRiaLog.warn(TAG, "error car display size");
            return floatViewParams;
        }
        DraleRiaLog.debug(TAG, "initParams.");
        floatViewParams.type = HwPCUtilsEx.getTypeLightDraw();
        // 不支持旋钮时窗口不获取焦点
        int flag = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (!CarKnobUtils.isKnobSupported()) {
            flag |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // The window covers the whole raw display from its top-left corner.
        floatViewParams.x = 0;
        floatViewParams.y = 0;
        floatViewParams.width = displayWidth;
        floatViewParams.height = displayHeight;
        floatViewParams.flags = flag;
        floatViewParams.format = PixelFormat.RGBA_8888;
        floatViewParams.gravity = Gravity.TOP | Gravity.START;
        LayoutParamsEx paramsEx = new LayoutParamsEx(floatViewParams);
        paramsEx.addHwFlags(128);
        return floatViewParams;
    }

    private void setupIconAnimation(Context context) {
        // 屏幕较窄时使用较大的logo缩放比例
        iconView = floatView.findViewById(R.id.launcher_float_view_logo);
        Drawable drawable = context.getDrawable(R.drawable.launcher_float_view_logo_bg);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        // Displays no wider than the narrow dimension use 0.55 of the width for the logo, others
        // 0.45.
        float rate = CarDisplayUtils.getRawWidth() <= context.getResources()
                .getDimensionPixelOffset(R.dimen.car_screen_narrow_224dp) ? 0.55f : 0.45f;
        // logo宽度按屏幕宽度比例设置，同时锁定宽高比例进行图片缩放
        params.width = (int) (rate * CarDisplayUtils.getRawWidth());
        // Height keeps the drawable's aspect ratio: a 1920 px display gives width 0.45 × 1920 =
        // 864, and a 400 × 200 drawable then gives height 200 × 864 / 400 = 432.
        params.height = (int) (height * ((float) params.width / width));
        iconView.setLayoutParams(params);
        iconView.setImageDrawable(drawable);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setInterpolator(AnimationUtils.loadInterpolator(CarApplication.getAppContext(),
                34078892));

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The timestamp is taken when the fade-in ends; freezeFrame measures the hold time
                // elapsed since then.
                animStartTime = System.currentTimeMillis();
                // The hold before the fade-out is 2500 ms if a pause already happened, otherwise
                // 3500 ms.
                postTask(fadeOutTask, paused ? 2500 : 3500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        iconView.setAnimation(fadeInAnimation);
    }

    private void freezeFrame() {
        if (handler == null) {
            return;
        }
        // Only a fade-out that is already waiting is rescheduled; a pause during the fade-in acts
        // through the shorter 2500 ms delay instead.
        if (!handler.hasCallbacks(fadeOutTask)) {
            DraleRiaLog.debug(TAG, "The animation is not over");
            return;
        }
        // The waiting fade-out is moved to min(elapsed, 2500) ms from now, e.g. a pause 1000 ms
        // after the fade-in ended fades out 1000 ms later, and one at 3000 ms waits 2500 ms.
        long diff = System.currentTimeMillis() - animStartTime;
        // If the clock has not moved forward, the original schedule stays.
        if (diff <= 0) {
            return;
        }
        handler.removeCallbacks(fadeOutTask);
        long freezeTime = Math.min(diff, 2500);
        DraleRiaLog.debug(TAG, "animation freeze-frame time:" + freezeTime);
        postTask(fadeOutTask, freezeTime);
    }

    private synchronized void release() {
        // Resetting paused makes the next show cycle start unpaused.
        paused = false;
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        removeFloatView();
        EventBus.getDefault().post(new FloatViewEvent(true));
        // Read before the tasks are cleared, so a show posted before this release is re-issued
        // afterwards on a new handler thread.
        boolean showPending = handler != null && handler.hasCallbacks(showTask);
        if (handler != null) {
            handler.removeCallbacks(showTask);
            handler.removeCallbacks(fadeOutTask);
            handler.removeCallbacks(freezeFrameTask);
            handler.removeCallbacks(removeTask);
            // With handler null, postTask drops every task until initHandlerThread runs again.
            handler = null;
        }
        floatView = null;
        animatorSet = null;
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        if (showPending) {
            show();
        }
    }

    private void postTask(Runnable task, long delay) {
        // Tasks posted with no handler, e.g. hide before show or after release, are silently
        // dropped.
        if (handler != null && task != null) {
            handler.postDelayed(task, delay);
        }
    }

    /**
     * 设置Launcher悬浮窗显示，并发送FloatViewEvent事件
     */
    public synchronized void show() {
        // The event is posted before the thread and handler exist; the add task then runs on the
        // handler thread.
        EventBus.getDefault().post(new FloatViewEvent(false));
        initHandlerThread();
        postTask(showTask, 0);
    }

    protected void initHandlerThread() {
        // A handler that already exists is reused, so repeated show calls before a release share
        // one thread.
        if (handler == null) {
            handlerThread = new HandlerThread("start+anim", Process.THREAD_PRIORITY_URGENT_AUDIO);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * 开启冻结帧功能
     */
    public void pauseAnimation() {
        // Only the first pause in a show cycle has effect; release clears the flag.
        if (paused) {
            return;
        }
        paused = true;
        postTask(freezeFrameTask, 0);
    }

    private Interpolator createInterpolator() {
        return AnimationUtils.loadInterpolator(CarApplication.getAppContext(),
                R.interpolator.cubic_bezier_interpolator_type_33_33);
    }

    /**
     * 去掉悬浮窗
     */
    public void hide() {
        // Release runs on the handler thread; with no handler, hide does nothing.
        postTask(removeTask, 0);
    }

    /**
     * 功能：Launcher悬浮窗事件，通知悬浮窗显示隐藏
     */
    public static class FloatViewEvent {
        /**
         * show posts this event with false and release posts it with true.
         */
        private boolean visible;

        public FloatViewEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
