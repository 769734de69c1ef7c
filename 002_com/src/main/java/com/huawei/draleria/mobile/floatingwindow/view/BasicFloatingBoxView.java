/*
 * Shows a draggable floating ball in its own overlay window. The ball's position lives in a
 * WindowManager.LayoutParams, and the view docks it against the left or right screen edge. The
 * constructor inflates the layout, measures the display, builds the window params and picks a
 * starting position. Touches go through a GestureDetectorCompat: scrolling moves the window
 * directly, while fling and release are handed to the FloatingBallAnimator, and a tap on the icon
 * calls the presenter. The shared mPositionStatus decides the edge offset, alpha, clipped drawing
 * and whether touches are ignored. setBoxAnimatorManager must be called before touches or
 * configuration changes arrive, because onScroll, onFling and onConfigurationChanged call the
 * animator without a null check.
 */
package com.huawei.draleria.mobile.floatingwindow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.IntProperty;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

import com.huawei.android.os.BuildEx;
import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.report.helper.FloatingBoxOperationReporterHelper;
import com.huawei.draleria.common.report.helper.FloatingBoxOperationReporterHelper.FloatingBoxLocation;
import com.huawei.draleria.common.report.helper.FloatingBoxOperationReporterHelper.FloatingBoxOperation;
import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager;
import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager.FloatingBallAdjustFlag;
import com.huawei.draleria.mobile.floatingwindow.notify.HideFloatBallTimerNotify;
import com.huawei.draleria.mobile.floatingwindow.presenter.IFloatingBoxPresenter;

import floatingwindow.FloatingBallAnimator;
import app.briveno.FloatingBoxModelImpl;
import app.floatingwindow.FloatingBoxPresenterImpl;
import app.config.ConfigurationStatusManager;
import app.display3.DensityUtils;
import app.display4.ScreenUtils;
import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Objects;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * The only constructor takes a WindowManager and always inflates from the application context, so
 * this view cannot be created from XML.
 */
@SuppressLint("ViewConstructor")
public class BasicFloatingBoxView extends RelativeLayout implements IFloatingBoxView {
    private static final String TAG = "BasicFloatingBoxView ";

    /**
     * Target height share used by adjustLocation; on a 2000 px high screen the window top goes to
     * 1500 minus status bar height, window height and top padding.
     */
    private static final float LOCATION_RATIO = 0.75F;

    /**
     * Same formula as LOCATION_RATIO, applied by resetLayoutLocation on first placement when no
     * saved location exists.
     */
    private static final float INITIAL_LOCATION_RATIO = 0.75F;

    /**
     * getOffset pushes the docked x outward by this share of the ball size, so a 100 px ball is
     * shifted 30 px past the edge in HALF and DEFAULT states.
     */
    private static final float PART_BALL_VISIBLE_RATIO = 0.3F;

    /**
     * onFling needs horizontal travel above screen width divided by this; on a 1080 px wide screen
     * that is more than 135 px.
     */
    private static final float MIN_FLING_DISTANCE_DIV = 8.0F;

    /**
     * Minimum absolute horizontal fling velocity, in the units GestureDetector reports, for
     * onFling to start the fling animation.
     */
    private static final float MIN_FLING_VELOCITY = 500.0F;

    /**
     * The fling velocity is divided by this before it is passed to animateFling, so 2000 becomes
     * 200.
     */
    private static final float FLING_VELOCITY_SCALE = 10.0F;

    /**
     * Property names that AxisIntProperty matches in get and setValue to choose the window x or y
     * field.
     */
    private static final String X_AXIS_PROP_NAME = "x";

    private static final String Y_AXIS_PROP_NAME = "y";

    /**
     * The icon inside the ball; handleHomeClick uses its on-screen rect as the tap target.
     */
    private ImageView mBallIcon;

    /**
     * Real display size in pixels from getRealSize, system bars included; it is the reference for
     * edges, thresholds and the saved resolution.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Ball diameter in pixels after density and proportion scaling; it equals the container size.
     */
    private int mBallSize;

    /**
     * Half the diameter, rounded down by integer division; used to centre the ball under the
     * finger and to draw the circle.
     */
    private int mBallRadius;

    /**
     * May be null; initScreenParams and resetLayoutLocation check for that, and several window
     * updates are skipped without it.
     */
    private WindowManager mWindowManager;

    /**
     * 圆点是否正在滑动中.
     */
    private boolean isScrolling = false;

    /**
     * Read from ScreenUtils in initScreenParams; getToPositionPoint clamps y against it and shifts
     * x by it in landscape.
     */
    private int mStatusBarHeight;

    private int mNavigationHeight;

    /**
     * Unlike mScreenSize, this includes the system bars. When the app width plus the status bar
     * height is less than the real width, the code treats a navigation bar as present in
     * landscape.
     */
    private Point mRealScreenSize = new Point();

    /**
     * Shown while dragging; when the ball overlaps it on release, the animator's combined
     * animation runs instead of docking.
     */
    private DeleteView mDeleteView;

    /**
     * Scale factor that DensityUtils derives from the real screen size; it stays 1 if
     * initScreenParams returns early.
     */
    private float mProportion = 1.0f;

    /**
     * Orientation cached at the last initScreenParams; isOrientationChanged compares the new
     * configuration with it.
     */
    private int mScreenOrientation;

    /**
     * Display rotation; in landscape getToPositionPoint uses it to tell which side the status bar
     * is on.
     */
    private int mScreenRotation;

    /**
     * App display size from getSize, refreshed on every configuration change.
     */
    private Point mScreenSize = new Point();

    private float mDensity;

    /**
     * The ball background; updateBackground recolours it and blur is enabled or disabled on it.
     */
    private RelativeLayout mContainer;

    /**
     * The x and y axis properties are created lazily and cached, so every animator gets the same
     * instance.
     */
    private AxisIntProperty xAxisProp;

    private AxisIntProperty yAxisProp;

    /**
     * The paddings are set once in initPadding as fixed pixel values. The window is larger than
     * the ball by these amounts, and the ball is drawn at the left and top offsets.
     */
    private int mPaddingLeft;

    private int mPaddingRight;

    private int mPaddingTop;

    private int mPaddingBottom;

    /**
     * The resolution that mInitialLocation was saved under; resetLayoutLocation rescales the
     * location when the current size differs in both dimensions.
     */
    private Point mOriginalScreenSize;

    /**
     * Supplied through setInitialLocation; null means first placement at the default spot.
     */
    private Point mInitialLocation;

    /**
     * Corner radius of the rounded rect drawn in KEEP_TO_SIDE. When it equals mBallRadius, the
     * rect draws the same circle; PositionIntProperty animates it.
     */
    private int mCornerRadius;

    private PositionIntProperty radiusProp;

    /**
     * Window position and size; x and y are offsets from the top-left corner because
     * resetLayoutLocation sets gravity to START|TOP.
     */
    private WindowManager.LayoutParams mWinLayoutParams;

    private FloatingBallAnimator mBoxAnimatorManager;

    /**
     * Built with this view, and onInit is called first in the constructor.
     */
    private final IFloatingBoxPresenter mPresenter = new FloatingBoxPresenterImpl(this, new FloatingBoxModelImpl());

    /**
     * Starts as DEFAULT, so the first dock uses the partial offset and 0.38 alpha.
     */
    private PositionStatus mPositionStatus = PositionStatus.DEFAULT;

    private final GestureDetectorCompat mGestureDetectorCompat;

    /**
     * Set by onFling and cleared by handleTouchUp, so a fling does not also run the release
     * docking animation.
     */
    private boolean isFling = false;

    /**
     * Both paints are created lazily in onDraw; applyColors updates them only once they exist.
     */
    private Paint mPaint;

    /**
     * Rebuilt whenever the status becomes KEEP_TO_SIDE. With left and right padding both 20, it
     * covers the half of the ball that faces the docked edge.
     */
    private Rect mClipRect;

    private Paint mClipPaint;

    public BasicFloatingBoxView(WindowManager windowManager) {
        super(CarApplication.getAppContext());
        mWindowManager = windowManager;
        // RelativeLayout skips onDraw by default, and the ball circle is drawn only there.
        setWillNotDraw(false);
        LayoutInflater.from(CarApplication.getAppContext()).inflate(R.layout.layout_floating_box, this);
        mContainer = findViewById(R.id.layout_container);
        mBallIcon = findViewById(R.id.box_icon);
        // The presenter is initialised before the gesture detector and the window setup.
        mPresenter.onInit();
        mGestureDetectorCompat = new GestureDetectorCompat(getContext(), new BoxGestureListener());
        updateBackground();
        // Padding must be set before initWindowParams, which adds it to the window size and uses
        // it in the start position.
        initPadding();
        // Screen sizes, bar heights and ball size must be known before initWindowParams computes
        // size and location.
        initScreenParams();
        initWindowParams();
        // Blur needs the window params that initWindowParams just created.
        applyBlur(mWinLayoutParams, mContainer);
        // Uses the initial window x to choose the clip half, so it must run after the location is
        // set.
        updateTouchRect();
        // 0.84 is the resting scale; autoMoveToEdge sets it again, and onScroll asks the animator
        // to reset it once a drag starts.
        setScaleX(0.84f);
        setScaleY(0.84f);
    }

    private void updateTouchRect() {
        // The side comes from isOnRight on the current window x. The left and right bounds split
        // the ball at its centre, mPaddingLeft + mBallRadius.
        if (isOnRight(mWinLayoutParams.x)) {
            int left = mBallRadius + mPaddingLeft;
            int top = mPaddingTop;
            int right = mBallSize + mPaddingRight;
            int bottom = mBallSize + mPaddingBottom;
            mClipRect = new Rect(left, top, right, bottom);
        } else {
            int left = mPaddingLeft;
            int top = mPaddingTop;
            int right = mBallRadius + mPaddingRight;
            int bottom = mBallSize + mPaddingBottom;
            mClipRect = new Rect(left, top, right, bottom);
        }
    }

    private void initPadding() {
        // The fixed pixel values are not scaled by density, unlike the ball size.
        mPaddingLeft = 20;
        mPaddingRight = 20;
        mPaddingTop = 10;
        mPaddingBottom = 30;
        this.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    private void initScreenParams() {
        // Without a window manager every size stays zero, which reportOperation and
        // onConfigurationChanged guard against.
        if (mWindowManager == null) {
            DraleRiaLog.warn(TAG, "initScreenParams -< mWindowManager is null");
            return;
        }
        mScreenRotation = mWindowManager.getDefaultDisplay().getRotation();
        mWindowManager.getDefaultDisplay().getSize(mScreenSize);
        mWindowManager.getDefaultDisplay().getRealSize(mRealScreenSize);
        // The proportion and density feed every DensityUtils.adjustPixels call below, so they must
        // be read first.
        mProportion = DensityUtils.getScaleFactor(mRealScreenSize);
        DraleRiaLog.info(TAG, "mProportion : " + mProportion);
        mScreenWidth = mRealScreenSize.x;
        mScreenHeight = mRealScreenSize.y;
        mDensity = getResources().getDisplayMetrics().density;
        int iconSize = DensityUtils.adjustPixels(
                getResources().getDimensionPixelSize(R.dimen.float_box_icon_size), mDensity, mProportion);
        ViewGroup.LayoutParams iconParam = mBallIcon.getLayoutParams();
        iconParam.height = iconSize;
        iconParam.width = iconSize;
        mBallIcon.setLayoutParams(iconParam);
        int containerSize = DensityUtils.adjustPixels(
                getResources().getDimensionPixelSize(R.dimen.floating_ball_diameter), mDensity, mProportion);
        ViewGroup.LayoutParams containerParam = mContainer.getLayoutParams();
        containerParam.height = containerSize;
        containerParam.width = containerSize;
        mContainer.setLayoutParams(containerParam);
        DraleRiaLog.info(TAG, "initScreenParams -< point = " + mRealScreenSize);
        // Uses the same dimension and scaling as the container, so the drawn circle matches the
        // container background.
        mBallSize = DensityUtils.adjustPixels(
                getResources().getDimensionPixelSize(R.dimen.floating_ball_diameter), mDensity, mProportion);
        this.mBallRadius = mBallSize / 2;
        // Resets the corner radius to a full circle each time the screen params are recomputed.
        this.mCornerRadius = mBallRadius;
        mStatusBarHeight = ScreenUtils.getStatusBarHeightPx(getViewContext());
        mNavigationHeight = ScreenUtils.getNavigationBarHeightPx(getViewContext());
        DraleRiaLog.info(TAG,
                "statusBarHeight is " + mStatusBarHeight + " navigationHeight is " + mNavigationHeight);
        // Cached here so isOrientationChanged and isOnRight use the orientation the sizes were
        // measured in.
        mScreenOrientation = getResources().getConfiguration().orientation;
    }

    /**
     * Does nothing when blur is unsupported. Otherwise it sets a window flag and blur style
     * through a wrapper around the given params and enables blur on the view; show calls it again
     * after hideFloatingBall removes it.
     */
    private void applyBlur(WindowManager.LayoutParams layoutParams, View blurView) {
        if (!isBlurSupported()) {
            return;
        }
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.addHwFlags(33554432);
        layoutParamsEx.setBlurStyle(6);
        ViewEx.setBlurEnabled(blurView, true);
    }

    private void initWindowParams() {
        // Order matters: the size needs the padding and scaled diameter, and the location formula
        // uses the window height set by updateLayoutSize.
        createLayoutParams();
        updateLayoutSize();
        resetLayoutLocation();
    }

    private boolean isBlurSupported() {
        // Blur requires both a minimum vendor SDK level and the runtime blur switch.
        if (BuildEx.VERSION.EMUI_SDK_INT < 25 || !WindowManagerEx.getBlurFeatureEnabled()) {
            DraleRiaLog.info(TAG, "system not supported blur.");
            return false;
        }
        return true;
    }

    /**
     * Only writes the fields; callers push the params to the window themselves.
     */
    private void applyLocation(Point point) {
        mWinLayoutParams.x = point.x;
        mWinLayoutParams.y = point.y;
    }

    private void removeBlur(View removeView) {
        if (!isBlurSupported()) {
            return;
        }
        DraleRiaLog.info(TAG, "remove floating ball blur.");
        ViewEx.setBlurEnabled(removeView, false);
    }

    /**
     * Sends the window position together with the current real resolution, so a later
     * setInitialLocation can be rescaled if the resolution changes.
     */
    private void saveLocation() {
        if (mPresenter != null && mWinLayoutParams != null) {
            mPresenter.onLocationAndResolutionChanged(new Point(mWinLayoutParams.x, mWinLayoutParams.y),
                    new Point(mScreenWidth, mScreenHeight));
        } else {
            DraleRiaLog.warn(TAG, "saveLocation error.");
        }
    }

    private boolean isOrientationChanged(Configuration newConfig) {
        // Any difference in orientation, or in width or height converted from dp, counts as a
        // change and triggers a full recompute.
        return mScreenOrientation != newConfig.orientation
                || DensityUtils.dpToPx(newConfig.screenWidthDp) != mScreenWidth
                || DensityUtils.dpToPx(newConfig.screenHeightDp) != mScreenHeight;
    }

    private void applyColors(GradientDrawable gradientDrawable, int contentColorRes, int strokeColorRes) {
        int contentColor = getResources().getColor(contentColorRes);
        gradientDrawable.setColor(contentColor);
        // The stroke is 1 px wide. Only the paints are checked for null, since onDraw creates both
        // in the same pass.
        gradientDrawable.setStroke(1, getResources().getColor(strokeColorRes));
        if (mPaint != null) {
            mPaint.setColor(contentColor);
            mClipPaint.setColor(contentColor);
        }
    }

    private void createLayoutParams() {
        mWinLayoutParams = new WindowManager.LayoutParams();
        mWinLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows behind it.
        // LAYOUT_NO_LIMITS allows negative x, so the padding can sit off-screen, as with x =
        // -mPaddingLeft.
        mWinLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Zero is LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT.
        mWinLayoutParams.layoutInDisplayCutoutMode = 0;
        ComponentUtils2.addHwFlag(mWinLayoutParams);
        mWinLayoutParams.format = PixelFormat.RGBA_8888;
    }

    private void adjustLocation() {
        if (mWinLayoutParams == null) {
            DraleRiaLog.warn(TAG, "adjust floating ball location failed");
            return;
        }
        int currentYLocation = mWinLayoutParams.y;
        // 如果悬浮球位于屏幕中间以下，不做处理
        if (currentYLocation + mStatusBarHeight + mPaddingTop > mScreenHeight / 2) {
            DraleRiaLog.info(TAG, "floating ball is located below the middle of the screen");
            return;
        }
        // With a 140 px window, this gives 1500 - 80 - 140 - 10 = 1270.
        mWinLayoutParams.y =
                (int) (mScreenHeight * LOCATION_RATIO) - mStatusBarHeight - mWinLayoutParams.height - mPaddingTop;
        saveLocation();
        // The location is saved before the window update, so the presenter holds the moved
        // position even if the update is skipped.
        ComponentUtils2.updateViewLayoutSafely(mWindowManager, this, mWinLayoutParams);
    }

    private void reportOperation(int winOpXLocation, int winOpYLocation, boolean isClickOperation) {
        if (mWinLayoutParams == null) {
            DraleRiaLog.warn(TAG, "setFloatingBoxOperationBdReporter -< mWinLayoutParams is null");
            return;
        }
        // Zero sizes mean initScreenParams never measured the screen, and the thirds below would
        // be meaningless.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            DraleRiaLog.warn(TAG, "setFloatingBoxOperationBdReporter -< error screen width or height");
            return;
        }
        int location;
        int yopLocation = winOpYLocation;
        // 横屏时不能超出屏幕边界
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Clamps so the window bottom minus its bottom padding stays on screen and the top
            // padding does not rise above zero.
            if (yopLocation + mWinLayoutParams.height - mPaddingBottom > mScreenHeight) {
                yopLocation = mScreenHeight - mWinLayoutParams.height + mPaddingBottom;
            } else if (yopLocation + mPaddingTop < 0) {
                yopLocation = -mPaddingTop;
            }
        }
        // 计算GV坐标的y
        yopLocation += mBallRadius + mPaddingTop;
        // The ball centre y is bucketed into thirds: on an 1800 px screen, below 600 is TOP, below
        // 1200 is CENTER, and otherwise BOTTOM. The int is widened to float for Float.compare.
        if (isOnRight(winOpXLocation)) {
            location = (Float.compare(yopLocation, (float) mScreenHeight / 3) < 0)
                    ? FloatingBoxLocation.RIGHT_TOP.getValue()
                    : (Float.compare(yopLocation, (float) mScreenHeight * 2 / 3) < 0)
                            ? FloatingBoxLocation.RIGHT_CENTER.getValue()
                            : FloatingBoxLocation.RIGHT_BOTTOM.getValue();
        } else {
            location = (Float.compare(yopLocation, (float) mScreenHeight / 3) < 0)
                    ? FloatingBoxLocation.LEFT_TOP.getValue()
                    : (Float.compare(yopLocation, (float) mScreenHeight * 2 / 3) < 0)
                            ? FloatingBoxLocation.LEFT_CENTER.getValue()
                            : FloatingBoxLocation.LEFT_BOTTOM.getValue();
        }
        // CLICK when the release followed neither a scroll nor a fling, as decided in
        // handleTouchUp.
        int operation = isClickOperation ? FloatingBoxOperation.CLICK.getValue() : FloatingBoxOperation.DRAG.getValue();
        FloatingBoxOperationReporterHelper.reportFloatingBoxOperation(operation, location);
    }

    private void resetLayoutLocation() {
        // Gravity must be START|TOP so that x and y are plain offsets from the top-left corner.
        mWinLayoutParams.gravity = Gravity.START | Gravity.TOP;
        if (mInitialLocation != null) {
            mWinLayoutParams.x = mInitialLocation.x;
            mWinLayoutParams.y = mInitialLocation.y;
            // Rescales only when both width and height differ. Example: 540,1500 saved on
            // 1080x2340 becomes 720,2000 on 1440x3120.
            if (mOriginalScreenSize != null && Float.compare(mOriginalScreenSize.x, mScreenWidth) != 0 && Float
                    .compare(mOriginalScreenSize.y, mScreenHeight) != 0) {
                mWinLayoutParams.x = (int) (mWinLayoutParams.x * ((float) mScreenWidth / mOriginalScreenSize.x));
                mWinLayoutParams.y = (int) (mWinLayoutParams.y * ((float) mScreenHeight / mOriginalScreenSize.y));
            }
            // Forced mode snaps the fields but skips the window update, which suits construction
            // before the view is added; refreshLocation follows up with an unforced dock.
            autoMoveToEdge(true);
        } else {
            if (mWindowManager != null) {
                // x = -mPaddingLeft puts the ball's left edge exactly at the screen's left edge.
                mWinLayoutParams.x = -mPaddingLeft;
                // 第一次进入的判断,初始化为屏幕左下角
                mWinLayoutParams.y = (int) (mScreenHeight * INITIAL_LOCATION_RATIO) - mStatusBarHeight
                        - mWinLayoutParams.height - mPaddingTop;
            } else {
                // Without a window manager, the screen sizes are zero, so the ball falls back to
                // the top-left corner.
                mWinLayoutParams.x = -mPaddingLeft;
                mWinLayoutParams.y = -mPaddingTop;
            }
        }
    }

    private void updateLayoutSize() {
        int boxSize = DensityUtils.adjustPixels(
                getResources().getDimensionPixelSize(R.dimen.floating_ball_diameter), mDensity, mProportion);
        // Example: a 100 px ball gives a window 140 wide (20+20) and 140 tall (10+30).
        mWinLayoutParams.width = boxSize + mPaddingLeft + mPaddingRight;
        mWinLayoutParams.height = boxSize + mPaddingTop + mPaddingBottom;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void updateBackground() {
        // Returns silently when there is no background or when its current drawable is not a
        // GradientDrawable.
        if (mContainer == null || mContainer.getBackground() == null) {
            return;
        }
        Drawable background = mContainer.getBackground().getCurrent();
        if (!(background instanceof GradientDrawable)) {
            return;
        }
        GradientDrawable gradientDrawable = (GradientDrawable) background;
        // Special UI mode picks the dark colour pair; the same test chooses the paint colours in
        // onDraw.
        if (CommonUtil.isSpecialUiMode()) {
            applyColors(gradientDrawable, R.color.float_content_color_dark, R.color.float_stroke_color_dark);
        } else {
            applyColors(gradientDrawable, R.color.float_content_color_light, R.color.float_stroke_color_light);
        }
        mContainer.setBackground(gradientDrawable);
    }

    private void handleAdjustFlag() {
        // Only FLAG_PAYMENT reaches adjustLocation; FLAG_NO and every other flag return without
        // moving.
        switch (FloatingBoxManager.getInstance().getAdjustFlag()) {
            case FLAG_PAYMENT:
                break;
            case FLAG_NO:
            default:
                return;
        }
        adjustLocation();
    }

    private void autoMoveToEdge(boolean isForceMove) {
        if (mWinLayoutParams == null) {
            DraleRiaLog.warn(TAG, "autoMoveToEdge -< mWinLayoutParams is null");
            return;
        }
        // 悬浮球自动吸附
        getToPositionPoint().ifPresent(this::applyLocation);
        if (isOnRight(mWinLayoutParams.x)) {
            // The pivot sits at the bottom corner on the docked side, so the 0.84 scale shrinks
            // the ball toward that corner.
            setPivotX(mPaddingLeft + mBallSize);
            setPivotY(mPaddingTop + mBallSize);
        } else {
            setPivotX(mPaddingLeft);
            setPivotY(mPaddingTop + mBallSize);
        }
        setScaleX(0.84f);
        setScaleY(0.84f);
        // Fully opaque only when KEEP_TO_SIDE; every other state docks at 0.38 alpha.
        if (mPositionStatus == PositionStatus.KEEP_TO_SIDE) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.38f);
        }
        // With isForceMove true, only the fields change; the window sees them on its next update.
        if (mWindowManager != null && !isForceMove) {
            ComponentUtils2.updateViewLayoutSafely(mWindowManager, this, mWinLayoutParams);
            DraleRiaLog.info(TAG, "autoMoveToEdge end -< mWinLayoutParams is " + mWinLayoutParams);
        }
    }

    private int getOffset(boolean onRight) {
        int offset = 0;
        // KEEP_TO_SIDE, MOVE and MOVE_TO_SIDE return 0. HALF and DEFAULT return +30 on the right
        // and -30 on the left for a 100 px ball.
        if (mPositionStatus == PositionStatus.HALF || mPositionStatus == PositionStatus.DEFAULT) {
            offset = (int) (mBallSize * PART_BALL_VISIBLE_RATIO);
            offset = onRight ? offset : -offset;
        }
        return offset;
    }

    public void hideFloatingBall() {
        // Acts only when visible, so repeated calls do nothing.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            removeBlur(mContainer);
            cancelHideTimer();
            // Any running move is finished and the state drops to DEFAULT, so the ball re-docks
            // partly tucked and dimmed for its next show.
            if (mPositionStatus != PositionStatus.DEFAULT) {
                if (mBoxAnimatorManager != null) {
                    mBoxAnimatorManager.finishMoveAnimation();
                }
                mPositionStatus = PositionStatus.DEFAULT;
                autoMoveToEdge(false);
            }
        }
    }

    /**
     * Compares the ball centre (x + radius + left padding) with the screen midpoint. In portrait
     * on 1080 px, a centre of 540 or more counts as right.
     */
    public boolean isOnRight(int currentX) {
        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int temp;
            // In landscape the midpoint excludes the status bar, and also the navigation bar when
            // mScreenSize shows one is present.
            if (mScreenSize.x + mStatusBarHeight < mScreenWidth) {
                temp = (mScreenWidth - mStatusBarHeight - mNavigationHeight) / 2;
            } else {
                temp = (mScreenWidth - mStatusBarHeight) / 2;
            }
            return currentX + mBallRadius + mPaddingLeft >= temp;
        }
        return currentX + mBallRadius + mPaddingLeft >= mScreenWidth / 2;
    }

    public boolean isAnimatorRunning() {
        return mBoxAnimatorManager != null && mWindowManager != null && mBoxAnimatorManager.isCombinedRunning();
    }

    public void show() {
        // The adjust request in FloatingBoxManager is consumed once and cleared before the ball
        // becomes visible.
        if (FloatingBoxManager.getInstance().isNeedAdjustLocation()) {
            handleAdjustFlag();
            FloatingBoxManager.getInstance().setAdjustLocation(false, FloatingBallAdjustFlag.FLAG_NO);
        }
        setVisibility(VISIBLE);
        // Reapplied because hideFloatingBall disables blur on the container.
        applyBlur(mWinLayoutParams, mContainer);
    }

    public void showToSide() {
        if (mBoxAnimatorManager == null) {
            return;
        }
        // Acts only when hidden. KEEP_TO_SIDE is set before docking, so the ball docks flush with
        // no offset and at full alpha.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            mPositionStatus = PositionStatus.KEEP_TO_SIDE;
            autoMoveToEdge(false);
            mBoxAnimatorManager.scheduleKeepToSide();
            mBoxAnimatorManager.animateDockScale(mWinLayoutParams.x, mBallSize, mScreenWidth);
        }
    }

    public void cancelAnimations() {
        // Skipped when either the animator or the window manager is missing, as in
        // isAnimatorRunning.
        if (mBoxAnimatorManager != null && mWindowManager != null) {
            mBoxAnimatorManager.cancelCombined();
        }
    }

    public void updateWindowLayout() {
        // Only attached views are updated. Property animations run before attachment just change
        // the params, which apply on the next update.
        if (isAttachedToWindow()) {
            Object windowService = getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowService instanceof WindowManager) {
                ComponentUtils2.updateViewLayoutSafely((WindowManager) windowService, this, mWinLayoutParams);
            }
        }
    }

    public Optional<Point> getToPositionPoint() {
        if (mWinLayoutParams == null) {
            return Optional.empty();
        }
        Point point = new Point();
        int statusBarHeight = mStatusBarHeight;
        // The lowest allowed window y: with height 2340, navigation bar 130, ball 100 and padding
        // 40, it is 2070.
        int navigationBarHeight = mScreenHeight - mNavigationHeight - mBallSize - mPaddingTop - mPaddingBottom;
        if (mWinLayoutParams.y <= statusBarHeight) {
            point.y = statusBarHeight;
        } else if (mWinLayoutParams.y >= navigationBarHeight) {
            point.y = navigationBarHeight;
        } else {
            point.y = mWinLayoutParams.y;
        }
        boolean isOnEdge = isOnRight(mWinLayoutParams.x);
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, right docking sets x = width - ball - right padding, and left docking
            // sets x = -left padding; the state offset is then added.
            point.x = isOnEdge ? mScreenWidth - mBallSize - mPaddingRight : -mPaddingLeft;
            int offset = getOffset(isOnEdge);
            point.x += offset;
            return Optional.of(point);
        }
        DraleRiaLog.info(TAG, "not orientation_portrait, screen rotation = " + mScreenRotation);
        // In landscape ROTATION_90 the left dock clears the status bar, and in ROTATION_270 the
        // right dock does. Any other rotation leaves x at 0, and no offset is applied.
        if (mScreenRotation == Surface.ROTATION_90) {
            point.x = isOnEdge ? mScreenWidth - mBallSize - mPaddingRight
                    : mStatusBarHeight - mPaddingLeft;
        } else if (mScreenRotation == Surface.ROTATION_270) {
            point.x = isOnEdge ? mScreenWidth - mBallSize - mPaddingRight - mStatusBarHeight
                    : -mPaddingLeft;
        }
        // 在横屏的时候,并且悬浮球在右侧时，如果有导航栏，则悬浮球避开导航栏
        if (mScreenSize.x + mStatusBarHeight < mScreenWidth && isOnEdge) {
            point.x -= mNavigationHeight;
        }
        return Optional.of(point);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DraleRiaLog.info(TAG, "onConfigurationChanged current uiMode: "
                + ConfigurationStatusManager.getInstance().getUiMode());
        // The background, app size and rotation are refreshed on every call, even when the
        // orientation check returns next.
        updateBackground();
        mWindowManager.getDefaultDisplay().getSize(mScreenSize);
        mScreenRotation = mWindowManager.getDefaultDisplay().getRotation();
        if (!isOrientationChanged(newConfig)) {
            DraleRiaLog.info(TAG, "screen orientation not change");
            return;
        }
        if (mWinLayoutParams == null || mScreenWidth == 0 || mScreenHeight == 0) {
            DraleRiaLog.warn(TAG, "onConfigurationChanged fail.");
            return;
        }
        // The position is kept proportionally: x 540 on a 1080 px width is 0.5, which maps to 1170
        // on 2340 after initScreenParams.
        float xFactor = (float) mWinLayoutParams.x / mScreenWidth;
        float yFactor = (float) mWinLayoutParams.y / mScreenHeight;
        DraleRiaLog.info(TAG,
                "mScreenWidth = " + mScreenWidth + ",mScreenHeight = " + mScreenHeight + ",mWinLayoutParams = "
                        + mWinLayoutParams);
        initScreenParams();
        mWinLayoutParams.x = (int) (xFactor * mScreenWidth);
        mWinLayoutParams.y = (int) (yFactor * mScreenHeight);
        updateLayoutSize();
        // Any running move is finished before docking, so its pending updates do not overwrite the
        // new position.
        mBoxAnimatorManager.finishMoveAnimation();
        autoMoveToEdge(false);
        // A side-kept ball in portrait gets corner radius 0, so onDraw squares off its edge half.
        if (mPositionStatus == PositionStatus.KEEP_TO_SIDE && mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRoundRectRadiusAnimProp(0);
        }
        saveLocation();
        if (mDeleteView != null) {
            mDeleteView.hide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the hide timer so it does not act on a detached view.
        cancelHideTimer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            if (CommonUtil.isSpecialUiMode()) {
                mPaint.setColor(getContext().getColor(R.color.float_content_color_dark));
            } else {
                mPaint.setColor(getContext().getColor(R.color.float_content_color_light));
            }
            // Only the circle paint gets the shadow; the clip paint draws the squared half without
            // one.
            mPaint.setShadowLayer(20, 0, 10, getContext().getColor(R.color.float_shadow_color));
        }
        if (mClipPaint == null) {
            mClipPaint = new Paint();
            mClipPaint.setAntiAlias(true);
            if (CommonUtil.isSpecialUiMode()) {
                mClipPaint.setColor(getContext().getColor(R.color.float_content_color_dark));
            } else {
                mClipPaint.setColor(getContext().getColor(R.color.float_content_color_light));
            }
        }
        canvas.save();
        // The circle is centred at the padding offset plus the radius, inside the window's
        // padding.
        canvas.drawCircle(mPaddingLeft + mBallRadius, mPaddingTop + mBallRadius,
                mBallRadius, mPaint);
        // In KEEP_TO_SIDE, a rect clipped to mClipRect is drawn over the edge half with the
        // current corner radius; radius 0 gives a square edge.
        if (mClipRect != null && mPositionStatus == PositionStatus.KEEP_TO_SIDE) {
            canvas.clipRect(mClipRect);
            canvas.drawRoundRect(mPaddingLeft, mPaddingTop, mPaddingLeft + mBallSize,
                    mPaddingTop + mBallSize, mCornerRadius, mCornerRadius, mClipPaint);
        }
        // Restoring drops the clip before children are drawn.
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Null and non-primary events are consumed and ignored; during MOVE_TO_SIDE every touch is
        // swallowed so the dock animation is not disturbed.
        if (event == null) {
            return true;
        }
        if (!isPrimaryPointer(event)) {
            return true;
        }
        if (mPositionStatus == PositionStatus.MOVE_TO_SIDE) {
            return true;
        }
        // The detector sees every remaining event before the action switch, so onScroll and
        // onFling have set their flags by the time handleTouchUp runs.
        mGestureDetectorCompat.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                cancelHideTimer();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchUp(event.getAction());
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void setInitialLocation(Point location, Point originalScreenSize) {
        if (location != null) {
            this.mInitialLocation = location;
        }
        if (originalScreenSize != null) {
            this.mOriginalScreenSize = originalScreenSize;
        }
    }

    public void setKeepToSideStatus(PositionStatus status) {
        mPositionStatus = status;
        // The clip half is recomputed only on KEEP_TO_SIDE, using the x at that moment.
        if (mPositionStatus == PositionStatus.KEEP_TO_SIDE) {
            updateTouchRect();
        }
        // The delete view is hidden for every resting state (KEEP_TO_SIDE, HALF, DEFAULT), but not
        // for MOVE or MOVE_TO_SIDE.
        if (status == PositionStatus.KEEP_TO_SIDE || status == PositionStatus.HALF || status == PositionStatus.DEFAULT) {
            if (mDeleteView != null) {
                mDeleteView.hide();
            }
        }
        if (mPositionStatus == PositionStatus.DEFAULT) {
            saveLocation();
        }
    }

    /**
     * 设置圆角值.
     *
     * @param roundRectValueInt 属性动画值.
     */
    public void setRoundRectRadiusAnimProp(int roundRectValueInt) {
        // Does nothing until getRoundRectRadiusAnimProp has created the property.
        if (radiusProp == null) {
            return;
        }
        radiusProp.setValue(this, roundRectValueInt);
    }

    public void refreshLocation() {
        // resetLayoutLocation may snap in forced mode without updating the window, so the unforced
        // dock here pushes the result.
        resetLayoutLocation();
        autoMoveToEdge(false);
    }

    private boolean isPrimaryPointer(MotionEvent event) {
        if (event == null) {
            return false;
        }
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        // Only the pointer with id 0 counts, so multi-touch from later fingers is ignored.
        return pointerId == 0;
    }

    private void handleTouchUp(int action) {
        if (mBoxAnimatorManager != null) {
            // Every release or cancel first reschedules the animator's keep-to-side step.
            mBoxAnimatorManager.scheduleKeepToSide();
        }
        // Literals 1 and 6 are the values of ACTION_UP and ACTION_POINTER_UP, so a cancel is never
        // reported.
        int action_up = 1;
        int action_pointer_up = 6;
        if (action == action_up || action == action_pointer_up) {
            boolean isClick = !isScrolling && !isFling;
            reportOperation(mWinLayoutParams.x, mWinLayoutParams.y, isClick);
        }
        // A fling already started its own animation in onFling, so only the flag is cleared.
        if (isFling) {
            isFling = false;
            return;
        }
        // No scroll means a tap, which onSingleTapUp handles.
        if (!isScrolling) {
            return;
        }
        isScrolling = false;
        boolean isDeleteOverlapping = mBoxAnimatorManager != null && mBoxAnimatorManager.isDeleteOverlapping();
        // On a drop over the delete view, the pivot moves to the ball centre before the combined
        // animation; otherwise the ball animates back to a side.
        if (isDeleteOverlapping && mDeleteView != null) {
            setPivotX(mPaddingLeft + mBallRadius);
            setPivotY(mPaddingTop + mBallRadius);
            mBoxAnimatorManager.startCombinedAnimation();
        } else if (mBoxAnimatorManager != null) {
            mBoxAnimatorManager.animateToSideAfterMove(mBallSize, mScreenWidth);
        }
    }

    private void handleHomeClick(MotionEvent event) {
        if (event == null) {
            return;
        }
        Optional<RectF> rectOptional = CommonWrapperUtil.getViewRect(mBallIcon);
        if (!rectOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "rect no value.");
            return;
        }
        // Raw screen coordinates are compared with the icon's rect, so taps on the padding or the
        // ring outside the icon are ignored.
        if (rectOptional.get().contains(event.getRawX(), event.getRawY())) {
            mPresenter.onHomeBtnClicked();
            mPositionStatus = PositionStatus.KEEP_TO_SIDE;
            autoMoveToEdge(false);
        }
    }

    private void cancelHideTimer() {
        HideFloatBallTimerNotify.getInstance().cancelTimer();
    }

    public AxisIntProperty getAxisAnimPropX() {
        // Created on first use and cached, so repeated calls return the same instance.
        return Optional.ofNullable(xAxisProp).orElseGet(this::createXAxisProp);
    }

    public AxisIntProperty getAxisAnimPropY() {
        return Optional.ofNullable(yAxisProp).orElseGet(this::createYAxisProp);
    }

    private AxisIntProperty createXAxisProp() {
        xAxisProp = new AxisIntProperty(X_AXIS_PROP_NAME);
        return xAxisProp;
    }

    private AxisIntProperty createYAxisProp() {
        yAxisProp = new AxisIntProperty(Y_AXIS_PROP_NAME);
        return yAxisProp;
    }

    /**
     * 获取圆角半径属性.
     *
     * @return 圆角半径属性.
     */
    public PositionIntProperty getRoundRectRadiusAnimProp() {
        return Optional.ofNullable(radiusProp).orElseGet(this::createRadiusProp);
    }

    private PositionIntProperty createRadiusProp() {
        // The name must be "position", because PositionIntProperty's get and setValue act only on
        // that name.
        radiusProp = new PositionIntProperty("position");
        return radiusProp;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        // Returns the live params object, so a caller's change reaches the window on the next
        // update.
        return mWinLayoutParams;
    }

    /**
     * After a cancelled animation the ball docks at the nearest edge again.
     */
    public void resetView() {
        // Uses the current mPositionStatus, so the offset and alpha follow whatever state was set
        // first.
        autoMoveToEdge(false);
    }

    public void setBoxAnimatorManager(FloatingBallAnimator manager) {
        this.mBoxAnimatorManager = manager;
    }

    public void setDeleteView(DeleteView deleteView) {
        this.mDeleteView = deleteView;
    }

    /**
     * Every callback returns false, and onTouchEvent ignores the detector's result anyway.
     */
    private class BoxGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (event1 == null || event2 == null) {
                return false;
            }
            // No fling while the ball overlaps the delete view, so the release can run the
            // combined animation.
            if (mBoxAnimatorManager != null && mBoxAnimatorManager.isDeleteOverlapping() && mDeleteView != null) {
                return false;
            }
            int moveX = (int) (event2.getRawX() - event1.getRawX());
            // Example on 1080 px with a 100 px ball: travel over 135 px, speed over 500, and a
            // finishing raw x between 100 and 980.
            if (Math.abs(moveX) > (int) (mScreenWidth / MIN_FLING_DISTANCE_DIV)
                    && Float.compare(Math.abs(velocityX), MIN_FLING_VELOCITY) > 0
                    && Float.compare(event2.getRawX(), mBallSize) >= 0
                    && Float.compare(event2.getRawX(), mScreenWidth - mBallSize) <= 0) {
                // isScrolling is cleared, so handleTouchUp skips the release docking and leaves
                // the fling animation in charge.
                isFling = true;
                isScrolling = false;
                mBoxAnimatorManager.animateFling(moveX, (int) (velocityX / FLING_VELOCITY_SCALE),
                        mBallSize, mScreenWidth);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            if (event1 == null || event2 == null) {
                return false;
            }
            if (mPositionStatus != PositionStatus.MOVE) {
                mPositionStatus = PositionStatus.MOVE;
            }
            // isScrolling becomes true only here, on the first scroll while the ball is still
            // scaled below 1.
            if (!isScrolling && Float.compare(getScaleX(), 1f) < 0) {
                mBoxAnimatorManager.resetScale();
                isFling = false;
                isScrolling = true;
            }
            if (mCornerRadius != mBallRadius) {
                mCornerRadius = mBallRadius;
            }
            // 触点与悬浮球中心对齐
            mWinLayoutParams.x = (int) (event2.getRawX() - mBallRadius - mPaddingLeft);
            mWinLayoutParams.y = (int) (event2.getRawY() - mBallRadius - mPaddingTop);
            ComponentUtils2.updateViewLayoutSafely(mWindowManager, BasicFloatingBoxView.this, mWinLayoutParams);
            // The delete view is shown and faded in on the first move of a drag.
            if (mDeleteView != null && mDeleteView.isHidden()) {
                mDeleteView.show();
                mBoxAnimatorManager.fadeInDeleteView();
            }
            if (mBoxAnimatorManager != null) {
                // Expands while overlapping the delete view and collapses otherwise, re-evaluated
                // on each move.
                if (mBoxAnimatorManager.isDeleteOverlapping()) {
                    mBoxAnimatorManager.toggleExpand();
                } else {
                    mBoxAnimatorManager.collapse();
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            handleHomeClick(event);
            return false;
        }
    }

    /**
     * 用于属性动画更改圆角值.
     */
    public class PositionIntProperty extends IntProperty<BasicFloatingBoxView> {
        PositionIntProperty(String name) {
            super(name);
        }

        @Override
        public Integer get(BasicFloatingBoxView object) {
            if (Objects.equals(getName(), "position")) {
                return mCornerRadius;
            }
            return 0;
        }

        @Override
        public void setValue(BasicFloatingBoxView object, int value) {
            if (Objects.equals(getName(), "position")) {
                mCornerRadius = value;
                invalidate();
            }
        }
    }

    /**
     * 用于属性动画平移更改x、y坐标.
     */
    public class AxisIntProperty extends IntProperty<BasicFloatingBoxView> {
        AxisIntProperty(String name) {
            super(name);
        }

        @Override
        public Integer get(BasicFloatingBoxView object) {
            if (Objects.equals(getName(), "x")) {
                return mWinLayoutParams.x;
            }
            if (Objects.equals(getName(), "y")) {
                return mWinLayoutParams.y;
            }
            return 0;
        }

        @Override
        public void setValue(BasicFloatingBoxView object, int value) {
            if (Objects.equals(getName(), "x")) {
                mWinLayoutParams.x = value;
                updateWindowLayout();
            }

            if (Objects.equals(getName(), "y")) {
                mWinLayoutParams.y = value;
                updateWindowLayout();
            }
        }
    }

    /**
     * DEFAULT and HALF dock with the partial offset, MOVE_TO_SIDE blocks touches, and KEEP_TO_SIDE
     * docks flush at full alpha with the clipped rect.
     */
    public enum PositionStatus {
        DEFAULT(-1),
        MOVE(0),
        MOVE_TO_SIDE(1),
        KEEP_TO_SIDE(2),
        HALF(3);

        /**
         * Exposed through getValue; this class only compares the constants themselves.
         */
        private int mValue;

        PositionStatus(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

}
