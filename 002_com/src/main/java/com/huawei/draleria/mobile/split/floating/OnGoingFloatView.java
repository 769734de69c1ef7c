/*
 * Shows a screen-wide, draggable card in an overlay window with an icon and two lines of text,
 * fading it in and out and tracking its position across drags, rotations, hides and incoming
 * calls. The position lives in windowParams: touch drags write x and y directly, while snapToEdge
 * and onCallRing animate them through the two AxisProperty objects, whose setters push each frame
 * to the window manager. After a snap, rotation or reset, the position and the real screen size go
 * to the presenter, and setInitialLocation hands a stored position back for restorePosition to
 * rescale. The ringing, ringHandled and savedY fields link the call shift with dragging and
 * hiding, and positionStatus blocks touches while a snap runs.
 */
package com.huawei.draleria.mobile.split.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.IntProperty;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.huawei.android.os.BuildEx;
import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mobile.floatingwindow.presenter.IFloatingBoxPresenter;
import com.huawei.draleria.mobile.floatingwindow.view.IFloatingBoxView;
import com.huawei.updatesdk.R;

import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import app.mobile.InterpolatorCache;
import app.mobile.SettingsHelper;
import app.display3.DensityUtils;
import app.display4.ScreenUtils;
import app.briveno.ongoing.FloatingBoxModel;
import app.floatingwindow.FloatingBoxPresenterImpl;
import app.map.image.MapImageGetter;
import report.PhoneEventReporter;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 分屏进行中悬浮框
 *
 */
@SuppressLint("ViewConstructor")
public class OnGoingFloatView extends RelativeLayout implements IFloatingBoxView {
    // 悬浮框可拖动
    private static final int DRAG_FLAG = 0;
    /**
     * Used as the alpha of the icon circle background in applyIconTint, not as a matrix entry;
     * alpha takes values from 0 to 255.
     */
    private static final int COLOR_MATRIX_VALUE = 191;
    /**
     * Saturation factor for the icon background color filter; ColorMatrix treats values above 1 as
     * more saturated than the source.
     */
    private static final float SATURATION_PERCENT = 1.35f;
    /**
     * Zero, so it only names the left edge in restorePosition and cancels out of the bounds in
     * getToPositionPoint.
     */
    private static final float ORIGIN_COORDINATE = 0;
    /**
     * Duration of the call-ring shift that onCallRing animates.
     */
    private static final int PROGRESS_ANIM_DURATION = 400;
    /**
     * Used by both fade directions, and also as the lower bound that computeAnimDuration applies
     * to snap animations.
     */
    private static final int HIDE_ANIM_DURATION = 250;
    /**
     * Serves as both the base and the per-half-screen increment of the snap duration in
     * computeAnimDuration.
     */
    private static final int MOVE_ANIM_BASE_DURATION = 150;
    /**
     * Started in the constructor by onInit; saveLocation reports positions to it through
     * onLocationAndResolutionChanged.
     */
    private final IFloatingBoxPresenter presenter = new FloatingBoxPresenterImpl(this, new FloatingBoxModel());
    /**
     * Full physical display size; its width and height become screenWidth and screenHeight.
     */
    private final Point realSize = new Point();
    /**
     * Usable display size, refreshed on every configuration change and compared with screenWidth
     * by isOnRightSide in landscape.
     */
    private final Point displaySize = new Point();
    private final WindowManager windowManager;
    /**
     * Created in initWindowParams during construction; the only store of the window position.
     */
    private WindowManager.LayoutParams windowParams;
    private MapImageGetter imageLoader;
    private TextView mainTextView;
    private TextView subTextView;
    private ImageView iconView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Status bar height from ScreenUtils, used as the smallest y the card snaps or resets to.
     */
    private float topLimit;
    /**
     * Orientation seen at the last initScreenParams; getToPositionPoint yields a target only in
     * portrait.
     */
    private int orientation;
    private RelativeLayout contentLayout;
    /**
     * Screen size that the stored initialPosition was saved under; restorePosition rescales by it.
     */
    private Point initialResolution;
    private Point initialPosition;
    /**
     * MOVE while dragging, MOVE_TO_SIDE while a snap animates (touches are ignored then), DEFAULT
     * otherwise.
     */
    private PositionStatus positionStatus = PositionStatus.DEFAULT;
    private final GestureDetectorCompat gestureDetector;
    /**
     * Set by onScroll; snapToEdge animates only when it is true and clears it, so a plain tap
     * never snaps.
     */
    private boolean dragging = false;
    /**
     * Horizontal distance from the window's left edge to the finger at ACTION_DOWN, so a drag does
     * not make the card jump under the finger.
     */
    private int touchOffsetX;
    /**
     * Extra downward shift of the top bound while a call rings and the user has not dragged.
     */
    private int ringOffset;
    /**
     * -1 and null mean no card is set; show will not display anything until setOnGoingCard
     * supplies both.
     */
    private int cardId = -1;
    private String pkgName = null;
    /**
     * Whether the card is meant to be visible; updateContent uses it to reveal the view, and the
     * fade-out end listener keeps the view visible while it is true.
     */
    private boolean shown = false;
    /**
     * True from a ring until hang-up, a hide, or a drag during the ring.
     */
    private boolean ringing = false;
    /**
     * The y before the call shift, restored on hang-up or hide; 0 when no shift is pending.
     */
    private int savedY;
    /**
     * Set by a drag during a ring, so hang-up no longer moves the card back and the ring offset
     * stops applying.
     */
    private boolean ringHandled = false;
    private AxisProperty axisPropX;
    private AxisProperty axisPropY;
    /**
     * Shared by snapToEdge and onCallRing; each cancels a running set before replacing it.
     */
    private AnimatorSet positionAnimator;
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator fadeInAnimator;
    /**
     * Navigation bar height from ScreenUtils, subtracted from the lower y bound.
     */
    private float bottomMargin;
    /**
     * Extra gap kept above the lower y bound.
     */
    private float sideMargin;

    /**
     * 构造方法
     *
     * @param windowManager 系统WindowManager
     */
    public OnGoingFloatView(WindowManager windowManager) {
        super(CarApplication.getAppContext());
        this.windowManager = windowManager;
        // Starts GONE; only show and updateContent make it visible.
        setVisibility(GONE);
        setWillNotDraw(false);
        // Views are inflated before initScreenParams because it resizes contentLayout, and screen
        // values come before initLayout because restorePosition reads screenWidth, screenHeight
        // and topLimit.
        initViews();
        // Runs before initLayout, so a location supplied through setInitialLocation is in place
        // when restorePosition reads it.
        presenter.onInit();
        gestureDetector = new GestureDetectorCompat(this.getContext(), new GestureListener());
        initScreenParams();
        initLayout();
        // windowParams exists only after initLayout, so the blur setup must come last.
        applyBlur(windowParams, contentLayout);
    }

    /**
     * 显示函数
     */
    public void show() {
        DraleRiaLog.info("OnGoingFloatView ", "show enter");
        // Recorded even when no card is set yet, so a later updateContent with main text can
        // reveal the view.
        shown = true;
        if (cardId == -1 || TextUtils.isEmpty(pkgName)) {
            return;
        }
        // 如果当前悬浮框已经展示，不做任何处理
        if (isShowable()) {
            return;
        }
        setVisibility(VISIBLE);
        // Blur is applied again because hideWindow switches it off.
        applyBlur(windowParams, contentLayout);
        fadeIn();
    }

    /**
     * 隐藏
     */
    public void hide() {
        hideWindow(null);
    }

    /**
     * 隐藏视图并重置位置到原点
     */
    public void hideAndReset() {
        // The reset runs after the fade-out ends, or at once if the view is not visible.
        hideWindow(this::resetPosition);
    }

    /**
     * 动画渐隐相关动画
     *
     * @param action 回调函数
     */
    private void fadeOut(Runnable action) {
        // The fade-out below always starts from alpha 1, whatever value the cancelled fade-in
        // reached.
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }
        // A fade-out already in progress keeps its own listener, so this action runs at once
        // instead of waiting.
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            runSafely(action);
            return;
        }
        if (fadeOutAnimator == null) {
            fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            fadeOutAnimator.setDuration(HIDE_ANIM_DURATION);
            fadeOutAnimator.setInterpolator(AnimationUtils.loadInterpolator(CarApplication.getAppContext(),
                            R.interpolator.custom_ease_in_out_quint));
        } else {
            // The reused animator drops the previous hide listener so an earlier action is not run
            // again at the next end.
            fadeOutAnimator.removeAllListeners();
        }
        addHideListener(action);
        fadeOutAnimator.start();
    }

    /**
     * 安全执行回调函数
     *
     * @param task 需要执行的回调函数
     */
    private void runSafely(Runnable task) {
        if (task != null) {
            task.run();
        }
    }

    /**
     * 动画渐显对应ObjectAnimator
     */
    private void fadeIn() {
        // Cancelling a running fade-out still fires its onAnimationEnd; show has already set
        // shown, so that listener keeps the view visible and only runs its action.
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }
        if (fadeInAnimator == null) {
            fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
            fadeInAnimator.setDuration(HIDE_ANIM_DURATION);
            fadeInAnimator.setInterpolator(AnimationUtils.loadInterpolator(CarApplication.getAppContext(),
                    R.interpolator.custom_ease_in_out_quint));
        }
        fadeInAnimator.start();
    }

    /**
     * 检查视图是否可显示
     *
     * @return 是否可以显示的结果
     */
    public boolean isShowable() {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        return fadeOutAnimator == null || !fadeOutAnimator.isRunning();
    }

    /**
     * 获取x轴对应属性
     *
     * @return 属性实例对象
     */
    public AxisProperty getAxisAnimPropX() {
        // Lazily creates the property; createAxisPropX stores it in axisPropX so later calls reuse
        // the same instance.
        return Optional.ofNullable(this.axisPropX)
                .orElseGet(this::createAxisPropX);
    }

    /**
     * 获取y轴对应属性
     *
     * @return 属性实例对象
     */
    public AxisProperty getAxisAnimPropY() {
        return Optional.ofNullable(this.axisPropY)
                .orElseGet(this::createAxisPropY);
    }

    /**
     * 内容更新函数
     *
     * @param data 内容
     */
    public void updateContent(Bundle data) {
        if (data == null) {
            return;
        }
        // The icon is replaced only by a live, non-recycled bitmap; otherwise the previous icon
        // stays.
        Bitmap bitmap = this.imageLoader.getTurnImage(data);
        if (bitmap != null && !bitmap.isRecycled()) {
            this.iconView.setImageBitmap(bitmap);
        }
        String subText = BundleUtils2.getString(data, "subText", null);
        if (subText != null) {
            // All spaces are removed, so "1.2 km" is shown as "1.2km".
            this.subTextView.setText(subText.replace(" ", ""));
        }
        String mainText = BundleUtils2.getString(data, "mainText", null);
        // Empty or missing main text leaves the old text and does not reveal the view.
        if (!TextUtils.isEmpty(mainText)) {
            this.mainTextView.setText(mainText);
            if (shown) {
                // Becomes visible without fadeIn, at whatever alpha the view currently has.
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 监听屏幕方向改变的回调函数
     *
     * @param newConfig 新的配置对象
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (windowManager != null) {
            // The usable size is refreshed even when nothing else changed, because isOnRightSide
            // reads it.
            windowManager.getDefaultDisplay().getSize(displaySize);
        }
        if (newConfig == null) {
            DraleRiaLog.warn("OnGoingFloatView ", "onConfigurationChanged failed, newConfig is null");
            return;
        }
        if (!isOrientationChanged(newConfig)) {
            DraleRiaLog.info("OnGoingFloatView ", "screen orientation not change");
            return;
        }
        // Guards the ratios below against a zero divisor.
        if (windowParams == null || screenWidth == 0 || screenHeight == 0) {
            DraleRiaLog.warn("OnGoingFloatView ", "onConfigurationChanged fail.");
            return;
        }
        // The position is kept as a fraction of the old real size: x 540 on a 1080-wide screen is
        // 0.5, which becomes 1170 once initScreenParams reports a width of 2340.
        float positionRatioX = windowParams.x / (float) screenWidth;
        float positionRatioY = windowParams.y / (float) screenHeight;
        initScreenParams();
        windowParams.x = (int) (positionRatioX * screenWidth);
        windowParams.y = (int) (positionRatioY * screenHeight);
        // The width follows the new screenWidth before snapping, so the bounds use the new size.
        updateSize();
        // false pushes the result to the window at once; outside portrait getToPositionPoint is
        // empty, so only the scaled position is applied.
        autoMoveToEdge(false);
        saveLocation();
    }

    /**
     * 触屏事件监听
     *
     * @param event motion事件
     * @return 是否被处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }
        // Only the pointer with id 0 drags the card; other pointers are consumed and ignored.
        int pointerId = event.getPointerId(event.getActionIndex());
        if (pointerId != DRAG_FLAG) {
            return true;
        }
        // Touches are swallowed while a snap animates, so a new drag cannot start mid-snap.
        if (positionStatus == PositionStatus.MOVE_TO_SIDE) {
            return true;
        }
        // The detector sees the event first, so onScroll can set dragging before an up event below
        // calls snapToEdge.
        this.gestureDetector.onTouchEvent(event);
        // 第一根手指抬起时松开屏幕
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Kept for onScroll, which subtracts it from later raw x values.
                touchOffsetX = (int) (event.getRawX() - windowParams.x);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                // snapToEdge does nothing unless onScroll marked a drag.
                snapToEdge();
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }

    /**
     * 获取上下文
     *
     * @return 上下文
     */
    @Override
    public Context getViewContext() {
        return this.getContext();
    }

    /**
     * 获取windowLayoutParams
     *
     * @return LayoutParams
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowParams;
    }

    /**
     * 存储显示的位置和分辨率
     *
     * @param location   位置
     * @param resolution 分辨率
     */
    @Override
    public void setInitialLocation(Point location, Point resolution) {
        // Null arguments keep the previous value; restorePosition, called only from the
        // constructor through initLayout, is the only reader.
        if (resolution != null) {
            this.initialResolution = resolution;
        }
        if (location != null) {
            this.initialPosition = location;
        }
    }

    /**
     * 坐标轴对应属性
     */
    private class AxisProperty extends IntProperty<OnGoingFloatView> {
        /**
         * The name selects the axis: "x" or "y"; any other name reads 0 and ignores writes.
         */
        AxisProperty(String name) {
            super(name);
        }

        @Override
        public Integer get(OnGoingFloatView view) {
            if (Objects.equals(this.getName(), "x")) {
                return windowParams.x;
            } else if (Objects.equals(this.getName(), "y")) {
                return windowParams.y;
            } else {
                return 0;
            }
        }

        @Override
        public void setValue(OnGoingFloatView view, int value) {
            // Each frame writes one coordinate and relays out the window, so X and Y animators
            // playing together cause two layout updates per frame.
            if (Objects.equals(this.getName(), "x")) {
                windowParams.x = value;
                updateWindowLayout();
            }
            if (Objects.equals(this.getName(), "y")) {
                windowParams.y = value;
                updateWindowLayout();
            }
        }
    }

    /**
     * 窗口可能的位置状态
     */
    public enum PositionStatus {
        DEFAULT(-1),

        MOVE(0),

        MOVE_TO_SIDE(1);

        private final int mValue;

        PositionStatus(int value) {
            this.mValue = value;
        }

        /**
         * 获取value值
         *
         * @return 位置状态的int表示
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * 悬浮框相关手势监听器
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * 单击
         *
         * @param e 事件
         * @return 是否被处理
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returns false, so the detector does not report a tap as consumed.
            return false;
        }

        /**
         * 滑动手势监听
         *
         * @param e1        第一个down事件
         * @param e2        当前事件
         * @param distanceX x方向上的滑动距离
         * @param distanceY y方向上的滑动距离
         * @return 是否可以被处理
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Without both events no drag position can be computed.
            if (e1 == null || e2 == null) {
                return false;
            }
            if (getPositionStatus(OnGoingFloatView.this) != PositionStatus.MOVE) {
                setPositionStatus(OnGoingFloatView.this, PositionStatus.MOVE);
            }
            // A drag during a ring cancels the call shift: the offset stops applying, and neither
            // hang-up nor hide restores savedY afterwards.
            if (isRinging(OnGoingFloatView.this) && !isRingHandled(OnGoingFloatView.this)) {
                setRingHandled(OnGoingFloatView.this, true);
                setSavedY(OnGoingFloatView.this, 0);
                setRinging(OnGoingFloatView.this, false);
            }
            setDragging(OnGoingFloatView.this, true);
            // x keeps the finger at its ACTION_DOWN offset from the left edge; y centers the card
            // on the finger, e.g. raw y 900 with height 200 gives y 800.
            windowParams.x = (int) (e2.getRawX() - getTouchOffsetX(OnGoingFloatView.this));
            windowParams.y = (int) (e2.getRawY() - windowParams.height / 2);
            // Reaches the outer view's state through its static accessors.
            ComponentUtils2.updateViewLayoutSafely(getWindowManager(OnGoingFloatView.this), OnGoingFloatView.this,
                    getWindowParams(OnGoingFloatView.this));
            return false;
        }
    }

    private void initScreenParams() {
        // Without a window manager, every screen field and the content size stay as they were
        // (zero on the first call).
        if (windowManager == null) {
            DraleRiaLog.warn("OnGoingFloatView ", "initScreenParams -< mWindowManager is null");
            return;
        }
        windowManager.getDefaultDisplay().getSize(displaySize);
        windowManager.getDefaultDisplay().getRealSize(realSize);
        screenWidth = realSize.x;
        screenHeight = realSize.y;
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.app_ongoing_item_height);
        // Content width follows the real screen width, so the card spans the display.
        params.width = screenWidth;
        contentLayout.setLayoutParams(params);
        // The bar heights from ScreenUtils are used directly as window coordinate offsets.
        topLimit = ScreenUtils.getStatusBarHeightDp(getViewContext());
        bottomMargin = ScreenUtils.getNavigationBarHeightDp(getViewContext());
        sideMargin = getResources().getDimensionPixelSize(R.dimen.floating_window_side_margin);
        this.orientation = getResources().getConfiguration().orientation;
        this.ringOffset = getResources().getDimensionPixelSize(R.dimen.vertical_mode_float_ring_offset);
    }

    private void initViews() {
        setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.transparent_color));
        // Inflated into this layout, so the findViewById calls below look inside it.
        LayoutInflater.from(CarApplication.getAppContext()).inflate(R.layout.app_ongoing_view, this);
        this.imageLoader = new MapImageGetter(CarApplication.getAppContext());
        this.contentLayout = findViewById(R.id.content_layout);
        CommonUtil.clipViewRadius(this.contentLayout,
                getResources().getDimensionPixelSize(com.huawei.draleria.deviceai.R.dimen.emui_corner_radius_card));
        this.iconView = findViewById(R.id.navi_icon);
        this.mainTextView = findViewById(R.id.main_text);
        this.subTextView = findViewById(R.id.sub_text);
        // The close button hides with a reset and turns the setting off through hideAndNotify.
        findViewById(R.id.close_button).setOnClickListener(this::onCloseClicked);
    }

    private void applyBlur(WindowManager.LayoutParams winParams, View blurView) {
        // When blur is unsupported nothing is done, including the icon tint.
        if (!isBlurSupported()) {
            return;
        }
        applyIconTint();
        WindowManagerEx.LayoutParamsEx windowParamsEx = new WindowManagerEx.LayoutParamsEx(winParams);
        windowParamsEx.addHwFlags(33554432);
        windowParamsEx.setBlurStyle(100);
        WindowManagerEx.setBlurMode(blurView, 2);
        ViewEx.setBlurEnabled(blurView, true);
        ViewEx.setBlurCornerRadius(blurView, 0, 0);
    }

    private boolean isBlurSupported() {
        // Both the platform extension SDK level and the blur feature switch must pass.
        if (BuildEx.VERSION.EMUI_SDK_INT < 25 || !WindowManagerEx.getBlurFeatureEnabled()) {
            DraleRiaLog.info("OnGoingFloatView ", "system not supported blur.");
            return false;
        }
        return true;
    }

    private void initLayout() {
        // The window params must exist before updateSize and restorePosition write into them.
        initWindowParams();
        updateSize();
        restorePosition();
    }

    private void setWindowPosition(Point position) {
        windowParams.x = position.x;
        windowParams.y = position.y;
    }

    private void disableBlur(View blurView) {
        if (!isBlurSupported()) {
            return;
        }
        DraleRiaLog.info("OnGoingFloatView ", "remove floating ball blur.");
        // Only the view blur is switched off here; show calls applyBlur again on the next display.
        ViewEx.setBlurEnabled(blurView, false);
    }

    private void saveLocation() {
        if (presenter == null || windowParams == null) {
            DraleRiaLog.warn("OnGoingFloatView ", "saveLocation error.");
            return;
        }
        // The real screen size goes with the position so restorePosition can rescale it on a
        // different resolution.
        presenter.onLocationAndResolutionChanged(new Point(windowParams.x, windowParams.y),
                new Point(screenWidth, screenHeight));
    }

    private boolean isOrientationChanged(Configuration newConfig) {
        // Also true when the new dp size converted to pixels differs from the stored real size, so
        // a resize without rotation is handled too.
        return ((this.orientation != newConfig.orientation)
                || DensityUtils.dpToPx(newConfig.screenWidthDp) != screenWidth
                || DensityUtils.dpToPx(newConfig.screenHeightDp) != screenHeight);
    }

    private void setBackgroundTint(GradientDrawable drawable, int resId) {
        drawable.setColor(ContextCompat.getColor(this.getContext(), resId));
    }

    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        // An overlay window that never takes focus and lets touches outside it reach the windows
        // below; FLAG_LAYOUT_NO_LIMITS allows positions past the screen edges.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        ComponentUtils2.addHwFlag(windowParams);
        windowParams.format = PixelFormat.TRANSPARENT;
    }

    private void restorePosition() {
        // Top-start gravity makes x and y offsets from the top-left corner.
        windowParams.gravity = Gravity.TOP | Gravity.START;
        if (initialPosition != null) {
            windowParams.x = initialPosition.x;
            windowParams.y = initialPosition.y;
            // Rescales only when width and height both differ: saved (540, 300) under 1080x2340
            // becomes (1080, 600) on a 2160x4680 screen, before autoMoveToEdge adjusts it.
            if (initialResolution != null && Float.compare(initialResolution.x, screenWidth) != 0
                    && Float.compare(initialResolution.y, screenHeight) != 0) {
                windowParams.x = (int) (windowParams.x * (screenWidth / (float) initialResolution.x));
                windowParams.y = (int) (windowParams.y * (screenHeight / (float) initialResolution.y));
            }
            // true skips the window manager update, since the view is still being constructed and
            // cannot have been added yet.
            autoMoveToEdge(true);
        } else if (windowManager != null) {
            // Without a stored position the card starts at the left edge, just below the status
            // bar.
            windowParams.x = (int) ORIGIN_COORDINATE;
            windowParams.y = (int) topLimit;
        } else {
            windowParams.x = (int) ORIGIN_COORDINATE;
            windowParams.y = (int) ORIGIN_COORDINATE;
        }
    }

    private void updateSize() {
        int height = getResources().getDimensionPixelSize(R.dimen.app_ongoing_item_height);
        // After this call windowParams.width equals screenWidth.
        windowParams.width = screenWidth;
        windowParams.height = height;
    }

    private void applyIconTint() {
        ImageView imageView = findViewById(R.id.navi_icon_circle);
        if (imageView == null || imageView.getDrawable() == null) {
            return;
        }
        // getCurrent unwraps state-list or level drawables to the one in use; any other drawable
        // kind is left untouched.
        Drawable drawable = imageView.getDrawable().getCurrent();
        if (!(drawable instanceof GradientDrawable)) {
            return;
        }
        GradientDrawable iconBg = (GradientDrawable) drawable;
        iconBg.setAlpha(COLOR_MATRIX_VALUE);
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(SATURATION_PERCENT);
        iconBg.setColorFilter(new ColorMatrixColorFilter(saturation));
        // setColor replaces the gradient color; the alpha and the saturation filter set above
        // still apply.
        setBackgroundTint(iconBg, R.color.draleria_sub_floating_text_color);
        imageView.setImageDrawable(iconBg);
    }

    private void autoMoveToEdge(boolean isExpanded) {
        if (windowParams == null) {
            DraleRiaLog.warn("OnGoingFloatView ", "autoMoveToEdge fail, mWinLayoutParams is null");
            return;
        }
        // With no target, which happens outside portrait, the position is left unchanged.
        getToPositionPoint().ifPresent(this::setWindowPosition);
        // With isExpanded true only the params change, for callers that apply them later.
        if (windowManager != null && !isExpanded) {
            ComponentUtils2.updateViewLayoutSafely(windowManager, this, windowParams);
        }
    }

    private void onCloseClicked(View view) {
        hideAndNotify();
    }

    private void hideAndNotify() {
        hideWindow(this::resetPosition);
        shown = false;
        // Stores false under the key named by string_window_draleria, then reports the event.
        SettingsHelper.putBoolean(CarApplication.getAppContext().getString(R.string.string_window_draleria),
                false);
        PhoneEventReporter.reportCheckedEvent();
    }

    private long computeAnimDuration(int start, int dest, int edge) {
        // The duration grows with the travel as a fraction of half the edge, capped at one: 150 +
        // 150 × min(1, dist / half), then raised to at least 250.
        int dist = Math.abs(start - dest);
        int half = edge >> 1;
        // An edge below 2 gives zero animation time.
        if (half == 0) {
            return 0;
        }
        // Example: edge 1080 and dist 270 give 150 + 75 = 225, raised to 250; a dist of 540 or
        // more gives 300, so results run from 250 to 300.
        return (long) Math.max(new BigDecimal(MOVE_ANIM_BASE_DURATION).add(new BigDecimal(MOVE_ANIM_BASE_DURATION)
                .multiply(new BigDecimal(Math.min(1, (float) dist / half)))).floatValue(), HIDE_ANIM_DURATION);
    }

    /**
     * 拖动结束后以动画将悬浮框移动到目标位置
     */
    private void snapToEdge() {
        // Consumes the drag flag, so a second up or cancel event does not start another snap.
        if (!dragging) {
            return;
        }
        dragging = false;
        Optional<Point> toPositionPoint = getToPositionPoint();
        // Outside portrait there is no target: the card stays where dropped, positionStatus stays
        // MOVE and nothing is saved.
        if (!toPositionPoint.isPresent()) {
            return;
        }
        // Blocks touch handling until the end listener restores DEFAULT.
        positionStatus = PositionStatus.MOVE_TO_SIDE;
        int toX = toPositionPoint.get().x;
        int toY = toPositionPoint.get().y;
        if (positionAnimator != null && positionAnimator.isRunning()) {
            positionAnimator.cancel();
        }
        positionAnimator = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofInt(this, getAxisAnimPropX(),
                windowParams.x, toX);
        ObjectAnimator animatorY = ObjectAnimator.ofInt(this, getAxisAnimPropY(),
                windowParams.y, toY);
        positionAnimator.setInterpolator(InterpolatorCache.getPrimaryInterpolator());
        // The duration depends only on horizontal travel.
        positionAnimator.setDuration(computeAnimDuration(windowParams.x, toX, screenWidth));
        positionAnimator.playTogether(animatorX, animatorY);
        positionAnimator.removeAllListeners();
        positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Cancelling an AnimatorSet also fires onAnimationEnd, so a snap cut short by
                // onCallRing still resets the status and saves its current position.
                setPositionStatus(OnGoingFloatView.this, PositionStatus.DEFAULT);
                saveLocationOf(OnGoingFloatView.this);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }
        });
        positionAnimator.start();
    }

    private void hideWindow(Runnable action) {
        DraleRiaLog.info("OnGoingFloatView ", "hide enter");
        // Without a window manager nothing is hidden; only the callback runs.
        if (windowManager == null) {
            runSafely(action);
            return;
        }
        // Undoes the call shift at once, without animation.
        if (ringing) {
            windowParams.y = savedY;
            ComponentUtils2.updateViewLayoutSafely(windowManager, this, windowParams);
        }
        // 悬浮框隐藏后重置call位移下y的值和ringing状态
        savedY = 0;
        shown = false;
        ringing = false;
        ringHandled = false;
        // When already hidden, the callback runs at once and blur and position status are left as
        // they are.
        if (getVisibility() != VISIBLE) {
            runSafely(action);
            return;
        }
        // fadeOut runs the action only when the fade ends, while the blur is removed right away.
        fadeOut(action);
        disableBlur(contentLayout);
        // 位置状态不是默认状态时，重置状态并移动到边缘
        if (positionStatus != PositionStatus.DEFAULT) {
            positionStatus = PositionStatus.DEFAULT;
            autoMoveToEdge(false);
        }
    }

    /**
     * 获取窗口需要移动到的位置
     *
     * @return 需要移动的位置
     */
    public Optional<Point> getToPositionPoint() {
        if (windowParams == null) {
            return Optional.empty();
        }
        Point point = new Point();
        // The top bound is the status bar height; the bottom one leaves room for the navigation
        // bar, the card height and sideMargin.
        float boundMinY = topLimit - ORIGIN_COORDINATE;
        float boundMaxY = screenHeight - bottomMargin - windowParams.height - sideMargin + ORIGIN_COORDINATE;
        // Example: topLimit 80 and ringOffset 120 give a top bound of 200 during an unhandled
        // ring.
        if (ringing && !ringHandled) {
            // 来电时上边界下移ringOffset
            boundMinY += ringOffset;
        }
        // y is clamped into the bounds; the bottom bound is rounded up and the top one truncated.
        if (windowParams.y <= boundMinY) {
            point.y = (int) boundMinY;
        } else if (windowParams.y >= boundMaxY) {
            point.y = (int) Math.ceil(boundMaxY);
        } else {
            point.y = windowParams.y;
        }
        // The side picks x 0 or screenWidth minus the card width; with the width equal to
        // screenWidth from updateSize, both give 0.
        boolean isOnRightSide = isOnRightSide(windowParams.x);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            point.x = isOnRightSide ? screenWidth - windowParams.width : 0;
            return Optional.of(point);
        }
        // Only portrait yields a target.
        return Optional.empty();
    }

    /**
     * 判断悬浮框是否位于屏幕右侧
     *
     * @param realX 自身的当前坐标
     * @return true 屏幕右侧
     */
    public boolean isOnRightSide(int realX) {
        // In landscape the split is half the real width less the status bar height, and also less
        // the navigation bar height when the usable width is below real width minus the status bar
        // height.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: screenWidth 2340, topLimit 80, bottomMargin 120 and usable width 2140 give
            // 2220 < 2340, so x of 1070 or more counts as right.
            if (((float) this.displaySize.x) + topLimit < screenWidth) {
                if (realX >= (screenWidth - topLimit - bottomMargin) / 2) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (realX >= (screenWidth - topLimit) / 2) {
                    return true;
                }
                return false;
            }
        } else if (realX + windowParams.width / 2 < screenWidth / 2) {
            return false;
        }
        return true;
    }

    /**
     * 监听来电和挂断
     *
     * @param isRing 来电挂断
     */
    public void onCallRing(boolean isRing) {
        DraleRiaLog.info("OnGoingFloatView ", "onCallRing isRing : " + isRing);
        // Only a card near the top reacts: y above topLimit + ringOffset ignores both ring and
        // hang-up.
        int filyY = windowParams.y + 0;
        if (filyY > topLimit + ringOffset) {
            return;
        }
        boolean shouldChanged = false;
        int toX = 0;
        int toY = 0;
        // Example: with topLimit 80 and ringOffset 120, a card at y 80 is saved as savedY 80,
        // moves to 200 on ring and returns to 80 on hang-up.
        if (isRing && !ringing) {
            savedY = filyY;
            ringing = true;
            ringHandled = false;
            Optional<Point> toPositionPoint = getToPositionPoint();
            // Outside portrait, ringing stays set and savedY is stored, but the card does not
            // move.
            if (!toPositionPoint.isPresent()) {
                return;
            }
            toX = toPositionPoint.get().x;
            toY = toPositionPoint.get().y;
            shouldChanged = true;
        }
        // Hang-up moves the card back only if no drag happened during the ring; x follows the edge
        // target and y returns to savedY.
        if (!isRing && ringing && !ringHandled) {
            ringing = false;
            Optional<Point> toPositionPoint = getToPositionPoint();
            if (!toPositionPoint.isPresent()) {
                return;
            }
            toX = toPositionPoint.get().x;
            toY = savedY;
            savedY = 0;
            shouldChanged = true;
        }

        if (!shouldChanged) {
            return;
        }
        // Stops any snap or earlier shift, so two sets never drive the same axes at once.
        if (positionAnimator != null && positionAnimator.isRunning()) {
            positionAnimator.cancel();
        }
        // The animator field is shared with snapToEdge. A fresh set is created here each time with
        // its own interpolator and duration; snapToEdge sets its own values each time it runs.
        positionAnimator = new AnimatorSet();
        positionAnimator.setInterpolator(AnimationUtils.loadInterpolator(CarApplication.getAppContext(),
                R.interpolator.custom_ease_in_out_quint));
        positionAnimator.setDuration(PROGRESS_ANIM_DURATION);
        ObjectAnimator animatorX = ObjectAnimator.ofInt(this, getAxisAnimPropX(), windowParams.x, toX);
        ObjectAnimator animatorY = ObjectAnimator.ofInt(this, getAxisAnimPropY(), windowParams.y, toY);
        positionAnimator.playTogether(animatorX, animatorY);
        positionAnimator.start();
    }

    /**
     * 取消当前正在进行的动画，并重置悬浮框位置
     */
    public void cancelAnimationsAndReset() {
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }
        // Cancelling a fade-out still fires its end listener, which runs any pending hide action.
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }
        shown = false;
        resetPosition();
    }

    /**
     * 窗口位置重置
     */
    public void resetPosition() {
        if (windowParams != null && windowManager != null) {
            // Same spot as a fresh start, left edge just below the status bar, and the new
            // location is saved to the presenter.
            windowParams.x = 0;
            windowParams.y = (int) topLimit;
            ComponentUtils2.updateViewLayoutSafely(windowManager, this, windowParams);
            saveLocation();
        }
    }

    /**
     * 更新window布局
     */
    public void updateWindowLayout() {
        // Frames that arrive before the view is attached only change the params.
        if (!isAttachedToWindow()) {
            return;
        }
        // Looks up the window manager from the context rather than using the field.
        Object object = getContext().getSystemService(Context.WINDOW_SERVICE);
        if (object instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) object;
            ComponentUtils2.updateViewLayoutSafely(windowManager, this, windowParams);
        }
    }

    /**
     * 安全添加动画结束回调
     *
     * @param runnable 回调函数
     */
    private void addHideListener(Runnable runnable) {
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // 不需要实现，空函数
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DraleRiaLog.info("OnGoingFloatView ",
                        "hide flow animation end, float can show: " + isShown(OnGoingFloatView.this)
                                + " action: " + runnable);
                // Checked when the fade ends, so a show during the fade keeps the view visible;
                // the action runs either way.
                if (!isShown(OnGoingFloatView.this)) {
                    setVisibility(GONE);
                }
                runCallback(OnGoingFloatView.this, runnable);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 不需要实现，空函数
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // 不需要实现，空函数
            }
        });
    }

    /**
     * 获取x方向对应属性
     *
     * @return 属性实例
     */
    private AxisProperty createAxisPropX() {
        axisPropX = new AxisProperty("x");
        return axisPropX;
    }

    /**
     * 获取y方向对应属性
     *
     * @return 属性实例
     */
    private AxisProperty createAxisPropY() {
        axisPropY = new AxisProperty("y");
        return axisPropY;
    }

    /**
     * 获取成员变量
     *
     * @return cardId的值
     */
    public int getOnGoingCardId() {
        return cardId;
    }

    /**
     * 获取成员变量
     *
     * @return pkgName的值
     */
    public String getOnGoingPkgName() {
        return pkgName;
    }

    /**
     * 设置卡片
     *
     * @param id 卡片id
     * @param packageName 包名
     */
    public void setOnGoingCard(int id, String packageName) {
        cardId = id;
        pkgName = packageName;
        // An empty package leaves the image loader on its previous package.
        if (!TextUtils.isEmpty(pkgName)) {
            imageLoader.setPackageName(pkgName);
        }
    }

    /**
     * These static accessors let the inner listener classes read and write this view's private
     * state.
     */
    static int getTouchOffsetX(OnGoingFloatView window) {
        return window.touchOffsetX;
    }

    static WindowManager.LayoutParams getWindowParams(OnGoingFloatView window) {
        return window.windowParams;
    }

    static boolean isShown(OnGoingFloatView window) {
        return window.shown;
    }

    static boolean isRingHandled(OnGoingFloatView window) {
        return window.ringHandled;
    }

    static boolean isRinging(OnGoingFloatView window) {
        return window.ringing;
    }

    static PositionStatus getPositionStatus(OnGoingFloatView window) {
        return window.positionStatus;
    }

    static WindowManager getWindowManager(OnGoingFloatView window) {
        return window.windowManager;
    }

    static void setSavedY(OnGoingFloatView window, int value) {
        window.savedY = value;
    }

    static void setDragging(OnGoingFloatView window, boolean isDragging) {
        window.dragging = isDragging;
    }

    static void setRingHandled(OnGoingFloatView window, boolean isHandled) {
        window.ringHandled = isHandled;
    }

    static void setRinging(OnGoingFloatView window, boolean ringing) {
        window.ringing = ringing;
    }

    static void setPositionStatus(OnGoingFloatView window, PositionStatus status) {
        window.positionStatus = status;
    }

    /**
     * Goes through runSafely, so a null action is skipped.
     */
    static void runCallback(OnGoingFloatView window, Runnable action) {
        window.runSafely(action);
    }

    static void saveLocationOf(OnGoingFloatView window) {
        window.saveLocation();
    }
}
