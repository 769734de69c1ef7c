/*
 * A draggable notification row that moves its window by changing WindowManager.LayoutParams.
 * attachToWindow stores the container, params, manager and data and arms an auto-dismiss timer; it
 * must run before any touch, since recordTouchDown and the swipe finish read mLayoutParams.
 * onInterceptTouchEvent and onTouchEvent record the down point and classify a move as vertical or
 * horizontal once it passes the touch slop. The window then moves by each event's delta, and on
 * release it animates back into place or off screen. Dismissal, by timer or by a swipe past the
 * thresholds, goes through dismissNotification, which cancels the notification and detaches the
 * row.
 */
package com.huawei.draleria.systemui.notification.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.R;
import com.huawei.draleria.systemui.dock.DockPhoneStateManager;
import com.huawei.draleria.systemui.notification.CarNotificationManager;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import app.constant.ConfigFlags;

import app.thread.TaskExecutor;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import app.notification.NotificationInfo2;
import app.notification.NotificationCache;

import app.ixnotro.IxnoTroWindowManager;

import app.display6.CarDisplayUtils;

public class NotificationRow extends HwColumnLinearLayout {
    private static final String TAG = "NotificationRow ";

    private WindowManager mWindowManager;

    /**
     * Platform touch slop; a move counts as a gesture only once its distance from the down point
     * exceeds it.
     */
    private int mTouchSlop;
    /**
     * Upper bound and resting position for the window y during vertical drags; initDimensions
     * replaces the 54 with the notification_left_margin dimension.
     */
    private int mMaxScrollY = 54;

    /**
     * True while a ValueAnimator runs; both touch methods then swallow every event, so a drag
     * cannot fight the animation.
     */
    private boolean mIsAnimating;

    private FrameLayout mContainer;

    private WindowManager.LayoutParams mLayoutParams;

    // 拖动过程中的窗口参数，变化后同步到mLayoutParams
    private WindowManager.LayoutParams mWorkingParame;

    // 消息通知数据
    private NotificationInfo2 mCarNotificationData;

    private ValueAnimator mAnimator;

    // 动画时长 = 滑动距离 / FLY_THRESHOLD
    private static final float FLY_THRESHOLD = 4.0f;

    // 按下时窗口的X位置
    private float mStartLayoutX;

    // 左右滑动超过该距离时判定消失
    private static final int X_DISMISS_THRESHOLD = 270;
    // 距离不超过该值时不做动画
    private static final int MIN_SLOP = 20;

    // 屏幕宽度
    private int mScreenWidth = 1920;

    // Y轴滑动开关
    private boolean mIsSwipingVertical;

    // X轴滑动开关
    private boolean mIsSwipingHorizontal;

    // 是否已识别出手势
    private boolean mIsGestureActive;

    // 记录按下的Y轴数值
    private float mDownRawY;

    // 记录上次的Y轴数值
    private float mLastRawY;

    // 记录上次的X轴数值
    private float mLastRawX;

    // 记录按下的X轴数值
    private float mDownRawX;

    // 消息弹出的时间
    private static final int NOTIFICATION_SHOW_TIME = 10000;

    /**
     * Bound to the looper of the constructing thread, so the auto-remove runnable runs there.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());

    /**
     * One runnable instance is reused, so removeCallbacks can find and cancel the pending
     * dismissal.
     */
    private Runnable mRemoveRunnable;
    private static final boolean DEBUG = SystemPropertiesEx.getBoolean("draleria.debug", false);

    public NotificationRow(@NonNull Context context) {
        this(context, null);
    }

    public NotificationRow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mRemoveRunnable = () -> runRemoveNotification();
        initDimensions();
    }

    private void runRemoveNotification() {
        DraleRiaLog.info(TAG, "mRemoveRunnable: run");
        dismissNotification();
    }

    /**
     * attach to window view
     *
     * @param container FrameLayout container
     * @param layoutParams WindowManager.LayoutParams of view
     * @param windowManager the WindowManager to attach
     * @param data NotificationInfo
     */
    public void attachToWindow(
            FrameLayout container,
            WindowManager.LayoutParams layoutParams,
            WindowManager windowManager,
            NotificationInfo2 data) {
        // The working copy starts equal to the window params; drags change the copy, and
        // syncWindowParams pushes it back.
        mContainer = container;
        mLayoutParams = layoutParams;
        mCarNotificationData = data;
        mWindowManager = windowManager;
        mWorkingParame = new WindowManager.LayoutParams();
        mWorkingParame.copyFrom(mLayoutParams);
        // 按通知数据设置自动移除的延时
        scheduleRemove(getRemoveDelay(mCarNotificationData));
    }

    /**
     * Example: stayMaxTime -1 gives 10000 ms and 5000 gives 5000 ms. Any phone notification gives
     * Integer.MAX_VALUE, which scheduleRemove treats as never. Null data gives the default.
     */
    private int getRemoveDelay(NotificationInfo2 data) {
        if (data == null) {
            return NOTIFICATION_SHOW_TIME;
        }
        int stayMaxTime = data.getStayMaxTime();
        int delay = (stayMaxTime >= 0) ? stayMaxTime : NOTIFICATION_SHOW_TIME;
        return data.isPhoneNotification() ? Integer.MAX_VALUE : delay;
    }

    /**
     * 移除子视图，并可选地从缓存中移除通知
     *
     * @param isRemoveFromMap 是否从缓存中移除
     */
    public void removeNotificationView(boolean isRemoveFromMap) {
        // Unlike dismissNotification, this neither cancels the notification nor detaches the row;
        // it clears the children and, if asked, the cache entry keyed by this row's data.
        DraleRiaLog.info(TAG, "removeNotificationView");
        cancelRemoveRunnable();
        if (mIsAnimating && mAnimator != null) {
            mAnimator.cancel();
            mIsAnimating = false;
        }
        removeAllViews();
        if (isRemoveFromMap) {
            NotificationCache.getInstance().remove(mCarNotificationData.getKey());
        }
    }

    /**
     * 取消通知并从容器中移除视图
     *
     */
    private void dismissNotification() {
        // Stops the timer and any animation first, then cancels the notification by package, id,
        // channel and type.
        DraleRiaLog.info(TAG, "removeNotificationView");
        cancelRemoveRunnable();
        if (mIsAnimating && mAnimator != null) {
            mAnimator.cancel();
            mIsAnimating = false;
        }
        if (mCarNotificationData != null) {
            Bundle notiBundle = new Bundle();
            notiBundle.putString("packageName",
                mCarNotificationData.getPackageName());
            notiBundle.putInt("id", mCarNotificationData.getId());
            notiBundle.putString("channelId",
                mCarNotificationData.getChannelId());
            notiBundle.putInt("type", mCarNotificationData.getType());
            CarNotificationManager.getInstance().cancelFromBundle(notiBundle);
        }
        // Detaching is posted to the main handler, so the row leaves its container after the
        // current call returns.
        TaskExecutor.getInstance().getMainHandler().post(() -> removeFromContainer());
        if (mCarNotificationData != null && mCarNotificationData.isPhoneNotification()) {
            DockPhoneStateManager.getInstance().showCallingPromptAgain();
            // 展示胶囊
            IxnoTroWindowManager.getInstance().setViewVisible(true);
        }
    }

    /**
     * Any earlier pending removal is dropped first, so at most one is pending; Integer.MAX_VALUE
     * posts nothing.
     */
    private void scheduleRemove(int delay) {
        mHandler.removeCallbacks(mRemoveRunnable);
        if (delay == Integer.MAX_VALUE) {
            return;
        }
        mHandler.postDelayed(mRemoveRunnable, delay);
    }

    private void cancelRemoveRunnable() {
        DraleRiaLog.info(TAG, "cancelRemoveRunnable");
        mHandler.removeCallbacks(mRemoveRunnable);
    }

    private void removeFromContainer() {
        if (mContainer != null) {
            mContainer.removeView(this);
        }
    }

    /**
     * onInterceptTouchEvent method
     *
     * @param motionEvent motionEvent
     * @return true,false
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            DraleRiaLog.warn(TAG, "onInterceptTouchEvent, event is null!");
            return false;
        }
        int action = motionEvent.getAction();
        // Once a gesture is known, every move is taken from the children at once, before the
        // animation check and classification.
        if (action == MotionEvent.ACTION_MOVE && mIsGestureActive) {
            // 已识别出手势时拦截移动事件
            return true;
        }
        if (mIsAnimating) {
            DraleRiaLog.info(TAG, "onInterceptTouchEvent: animating, handle TouchEvent!");
            return true;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下的X,Y轴数值
                recordTouchDown(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                // Classification is retried on each move until it succeeds, then decides which
                // axis later moves drive.
                int gesture = recognizeGesture(motionEvent.getRawX(), motionEvent.getRawY());
                if (gesture != Gesture.INVALID) {
                    if (DEBUG) {
                        DraleRiaLog.info(TAG, "onInterceptTouchEvent: recognizeGesture: gesture="
                                + gesture);
                    }
                    mIsGestureActive = true;
                    mIsSwipingVertical = gesture == Gesture.ONLY_VERTICAL;
                    mIsSwipingHorizontal = gesture == Gesture.ONLY_HORIZONTAL;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsGestureActive = false;
                break;
            default:
                break;
        }
        // Only a recognized gesture makes this true; a down never does, since recordTouchDown
        // clears the flag.
        return mIsGestureActive;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "onTouchEvent,event is null!");
            return false;
        }
        if (mIsAnimating) {
            DraleRiaLog.info(TAG, "onTouchEvent: animating, handle TouchEvent!");
            return true;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN :
                recordTouchDown(event);
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                handleTouchEnd();
                break;
            case MotionEvent.ACTION_MOVE :
                handleMoveEvent(event);
                break;
            default :
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Downward drags are accepted only while the window y is still below the bound that setOffsetY
     * clamps to.
     */
    private boolean canScrollUp() {
        return mLayoutParams != null && mLayoutParams.y < mMaxScrollY;
    }

    private int recognizeGesture(float rawX, float rawY) {
        int gesture = Gesture.INVALID;
        final float distanceX = rawX - mDownRawX;
        final float distanceY = rawY - mDownRawY;
        float absDy = Math.abs(distanceY);
        float absDx = Math.abs(distanceX);
        if (DEBUG) {
            DraleRiaLog.info(TAG, "recognizeGesture mTouchSlop: " + mTouchSlop + ",distanceY:"
                    + absDy + ",distanceX:" + absDx);
        }

        // Example with slop 8: dx 5, dy -12 is vertical. dx 5, dy +12 with y already at
        // mMaxScrollY is rejected, and since dx is not above the slop it stays INVALID. dx 15, dy
        // 3 is horizontal.
        if (mTouchSlop < absDy && absDy > absDx) {
            if (distanceY > 0 && !canScrollUp()) {
                DraleRiaLog.info(TAG, "handleGesture: only can scroll up");
            } else {
                gesture = Gesture.ONLY_VERTICAL;
            }
        }

        // Horizontal is the fallback, also taken when a mostly downward drag was rejected but the
        // X distance exceeds the slop.
        if (gesture == Gesture.INVALID && mTouchSlop < absDx) {
            gesture = Gesture.ONLY_HORIZONTAL;
        }

        return gesture;
    }

    private void animateTo(
            boolean isVerticalAnim, float current, float target, boolean shouldDismiss) {
        // Cancelling the old animator runs its cancel listener, so its pending dismissal is
        // dropped.
        if (mIsAnimating && mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(current, target);
        long duration = calculateDuration(current, target);
        if (DEBUG) {
            DraleRiaLog.info(TAG, "flying: current=" + current + ";target=" + target + ";duration="
                    + duration + ";dismiss=" + shouldDismiss);
        }
        // A distance of MIN_SLOP or less gives duration 0: the window jumps to the target and any
        // dismissal happens at once.
        if (duration > 0) {
            mIsAnimating = true;
            mAnimator.setDuration(duration);
            mAnimator.addUpdateListener(animation -> onAnimationUpdate(isVerticalAnim, animation));
            mAnimator.addListener(new AnimatorListenerAdapter() {
                // One flag per animation: Animator calls onAnimationEnd after onAnimationCancel,
                // and this flag keeps a cancelled slide from dismissing.
                private boolean mIsCanceled;

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (shouldDismiss && !mIsCanceled) {
                        dismissNotification();
                    }
                    mIsAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mIsCanceled = true;
                    mIsAnimating = false;
                }
            });
            mAnimator.start();
        } else {
            if (isVerticalAnim) {
                setTargetY(target);
            } else {
                setTargetX(target);
            }
            if (shouldDismiss) {
                dismissNotification();
            }
        }
    }

    /**
     * Example: 100 px gives 25 ms; 20 px gives 0, because the range must exceed MIN_SLOP.
     */
    private long calculateDuration(float current, float target) {
        float range = Math.abs(current - target);
        if (range > MIN_SLOP) {
            return (long) (range / FLY_THRESHOLD);
        }
        return 0L;
    }

    private void setTargetX(float target) {
        mWorkingParame.x = (int) target;
        syncWindowParams();
    }

    private void setTargetY(float target) {
        mWorkingParame.y = (int) target;
        syncWindowParams();
    }

    private void setOffsetX(float offsetX) {
        // Matches the check in handleHorizontalSwipe, so a disabled config never moves the window
        // sideways.
        if (ConfigFlags.disableHorizontalSwipe) {
            return;
        }
        mWorkingParame.x = (int) (mWorkingParame.x + offsetX);
        syncWindowParams();
    }

    /**
     * Only an upper clamp: with max 40, y 35 plus 10 becomes 40, while upward moves can go below
     * zero without limit.
     */
    private void setOffsetY(float offsetY) {
        mWorkingParame.y = (int) (mWorkingParame.y + offsetY);
        int maxOffset = getMaxScrollY();
        mWorkingParame.y = mWorkingParame.y <= maxOffset ? mWorkingParame.y : maxOffset;
        syncWindowParams();
    }

    private int getMaxScrollY() {
        return mMaxScrollY;
    }

    private void syncWindowParams() {
        // copyFrom returns a bitmask of changed fields; 0 means nothing moved, so the window
        // update is skipped.
        if (mLayoutParams != null && 0 != mLayoutParams.copyFrom(mWorkingParame)) {
            updateWindowPosition();
        }
    }

    private void updateWindowPosition() {
        // Both come from attachToWindow; before that, changes stay in the params only.
        if (mWindowManager != null && mContainer != null) {
            ComponentUtils2.updateViewLayoutSafely(
                    mWindowManager, mContainer.getRootView(), mLayoutParams);
        }
    }

    private void onAnimationUpdate(boolean isVerticalAnim, ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        if (!(value instanceof Float)) {
            return;
        }
        float floatValue = (float) value;
        if (isVerticalAnim) {
            setTargetY(floatValue);
        } else {
            setTargetX(floatValue);
        }
    }

    // 记录按下时的触摸位置和窗口X位置
    private void recordTouchDown(MotionEvent event) {
        mDownRawX = event.getRawX();
        mDownRawY = event.getRawY();
        mLastRawX = event.getRawX();
        mLastRawY = event.getRawY();
        mIsGestureActive = false;
        mIsSwipingVertical = false;
        mIsSwipingHorizontal = false;
        // The window's X at touch down is the reference for the horizontal dismissal distance and
        // the spring-back target.
        mStartLayoutX = mLayoutParams.x;
    }

    private void handleMoveEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // 通知界面滑动过程中实时识别手势，并记录状态
        if ((mIsSwipingVertical || mIsSwipingHorizontal) && mIsGestureActive) {
            // skip
        } else {
            int gesture = recognizeGesture(rawX, rawY);
            if (gesture != Gesture.INVALID) {
                if (DEBUG) {
                    DraleRiaLog.info(TAG, "handleMoveEvent: gesture=" + gesture);
                }
                mIsGestureActive = true;
                mIsSwipingVertical = gesture == Gesture.ONLY_VERTICAL;
                mIsSwipingHorizontal = !mIsSwipingVertical;
            }
        }
        // 处理界面滑动效果
        if (mIsSwipingVertical) {
            handleVerticalSwipe(rawY);
        }
        if (mIsSwipingHorizontal) {
            handleHorizontalSwipe(rawX);
        }
        // Last positions advance only during a gesture, so the first locked move applies the whole
        // distance since the down point: down at y 100 and lock at y 112 move the window 12.
        if (mIsGestureActive) {
            mLastRawX = rawX;
            mLastRawY = rawY;
        }
    }

    private void handleVerticalSwipe(float rawY) {
        // 处理 Y 轴滑动效果
        float distanceY = rawY - mLastRawY;
        setOffsetY(distanceY);
    }

    private void handleHorizontalSwipe(float rawX) {
        // 配置关闭横滑时不处理
        if (ConfigFlags.disableHorizontalSwipe) {
            return;
        }
        // 处理 X 轴滑动效果
        if (DEBUG) {
            DraleRiaLog.info(TAG, "handleSwiping: rawX=" + rawX + " mLastMotionRawX," + mLastRawX);
        }
        float rangeX = rawX - mLastRawX;
        setOffsetX(rangeX);
    }

    private void handleTouchEnd() {
        // A locked gesture ends with one finish animation on its axis.
        if (mIsGestureActive) {
            mIsGestureActive = false;
            if (mIsSwipingVertical) {
                mIsSwipingVertical = false;
                finishSwipe(true);
            }
            if (mIsSwipingHorizontal) {
                mIsSwipingHorizontal = false;
                finishSwipe(false);
            }
            return;
        }
        // With no active gesture, a phone notification that still has a swipe flag set is finished
        // as a vertical swipe.
        if (mCarNotificationData != null
                && mCarNotificationData.isPhoneNotification()
                && (mIsSwipingVertical || mIsSwipingHorizontal)) {
            DraleRiaLog.info(TAG, "incall ui notification hide");
            mIsSwipingVertical = false;
            finishSwipe(true);
        }
    }

    private void finishSwipe(boolean isVertical) {
        if (isVertical) {
            // Example with mMaxScrollY 40: a release at y 15 is below 20, so the row slides to
            // minus its height and is dismissed; at y 30 it slides back to 40.
            boolean isGoHome = mLayoutParams.y < (getMaxScrollY() / 2.0f);
            animateTo(true, mLayoutParams.y,
                    isGoHome ? -1 * getHeight() : getMaxScrollY(), isGoHome);
            return;
        }
        // Example with start x 0: a release at -300 exceeds 270, so the row flies to -mScreenWidth
        // and is dismissed; at 200 it returns to 0.
        boolean shouldDismiss = Math.abs(mLayoutParams.x - mStartLayoutX) > X_DISMISS_THRESHOLD;
        float target =
                shouldDismiss
                        ? (mLayoutParams.x < mStartLayoutX ? -1 * mScreenWidth : mScreenWidth)
                        : mStartLayoutX;
        animateTo(false, mLayoutParams.x, target, shouldDismiss);
    }

    private void initDimensions() {
        Resources resources = getContext().getResources();
        mMaxScrollY = resources.getDimensionPixelSize(R.dimen.notification_left_margin);
        mScreenWidth = CarDisplayUtils.getRawWidth();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setGravity(Gravity.CENTER);
    }

    /**
     * Results of recognizeGesture; INVALID means no accepted axis passed the slop.
     */
    private interface Gesture {
        int INVALID = 0;
        int ONLY_VERTICAL = 1;
        int ONLY_HORIZONTAL = 2;
    }

    /**
     * 获取notification对应的数据
     *
     * @return NotificationInfo
     */
    public NotificationInfo2 getCarNotificationData() {
        return mCarNotificationData;
    }
}
