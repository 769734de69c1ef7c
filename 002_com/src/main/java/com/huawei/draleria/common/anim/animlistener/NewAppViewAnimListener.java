/*
 * Runs the opening or closing transition between a view on screen and the app windows handed over
 * as remote animation targets, moving each window's surface leash and the view together. Each
 * frame, onAnimationUpdate turns the animator fraction into a ProgressParams, built on the first
 * frame and reused. Its scaleRatio and centre drive applyProgress, which builds one SurfaceParams
 * per target and schedules them on the applier bound to the view. Outside recents mode they also
 * drive updateCurRect, which moves, scales and fades the view. In recents mode the fraction is
 * remapped and windows are anchored to the dock side or bottom edge instead of moving the view. On
 * end or cancel the targets are released and the view's pivot, alpha, translation and scale are
 * restored.
 */
package com.huawei.draleria.common.anim.animlistener;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.PathInterpolator;

import app.display6.CarDisplayUtils;
import app.dpi.MoreAppManager;
import app.util3.DraleRiaLog;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import java.util.Locale;

/**
 * 拟态动画类
 */
public class NewAppViewAnimListener extends BaseLeashAnimListener {

    private static final String TAG = "NewAppViewAnimListener ";

    /**
     * The opening size curve gives 0.93 of its output to the first half of progress and adds the
     * remaining 0.07 in the second half.
     */
    private static final float NEW_CORNER_IN_DISPLAY = 0.07f;

    private static final float NEW_DISPLAY_PORTION_IN_TOTAL = 0.93f;

    /**
     * Progress fractions that bound the phases. Opening alpha and view fade run between
     * startFraction and endFraction: 0.1 to 0.2, or 0.05 to 0.15 for animation type 3. The closing
     * phases meet at 0.4, and the closing fade ends at 0.5.
     */
    private static final float DEFAULT_OPENING_START_PRO = 0.1f;

    private static final float DEFAULT_OPENING_START_APP_PRO = 0.05f;

    private static final float DEFAULT_OPENING_END_PRO = 0.2f;

    private static final float RTL_OPENING_END_PRO = 0.15f;

    private static final float CLOSING_END_PRO = 0.4f;

    private static final float LEFT_TOP_PRO_IN_DISPLAY = 0.5f;

    private static final float UN_WINDOW_DISPLAY_SCALE = 1.0f;

    /**
     * Lower bound applied to the view scale in applyViewTransform.
     */
    private static final float MIN_WINDOW_DISPLAY_SCALE = 0.7f;

    private static final float DEFAULT_WINDOW_ALPHA = 1.0f;

    /**
     * Size-curve value at the boundary between the fade and move phases, fixed in the constructor.
     * computeScaleRatio uses it for the corner radius.
     */
    private final float endProgress;

    private final PathInterpolator zoomInterpolator = new PathInterpolator(0.21f, 0, 0.05f, 0);

    private final PathInterpolator positionInterpolator = new PathInterpolator(0.2f, 0, 0.2f, 1f);

    private final PathInterpolator alphaInterpolator = new PathInterpolator(0.32f, 0.94f, 0.6f, 1f);

    private final PathInterpolator leadInInterpolator = new PathInterpolator(0.28f, 0, 0.3f, 0.79f);

    private final PathInterpolator leadOutInterpolator = new PathInterpolator(0.23f, 0.9f, 0.55f, 1f);

    /**
     * Closing size curve f(x) = 2^(-10·x^1.5)·sin((x^1.5 - 0.375)·2π/1.5) + 1. At x = 0 the sine
     * is sin(-π/2) = -1, so f is 0. At x = 1 it is 1 + 0.5/1024, about 1.0005, with damped swings
     * in between.
     */
    private final TimeInterpolator bounceInterpolator = new TimeInterpolator() {
        @Override
        public float getInterpolation(float input) {
            double transformedInput = Math.pow(input, 1.5);
            return (float) (Math.pow(2.0, -10.0 * transformedInput)
                    * Math.sin((transformedInput - 0.375) * 2.0 * Math.PI / 1.5) + 1.0);
        }
    };

    private View originView;

    private RectF originRectF;

    /**
     * Base corner radius supplied through setProgress, not the animation fraction.
     * computeCornerRadius scales it each frame.
     */
    private float progress;

    private boolean isRecentsMode = false;

    private boolean isOpening = true;

    private float startFraction;

    private float endFraction;

    /**
     * Set in recents mode when an opening target's top-activity package is selected in
     * MoreAppManager. In the landscape layout it lets the dock offset shrink as the window grows.
     */
    private boolean isPackageMatched = false;

    /**
     * Holds the landscape flag from CarDisplayUtils and is read only in recents mode.
     */
    private boolean isRtlLayout;

    private float dockOffset = 0.0f;

    /**
     * Created on the first frame from the view rect and app rect, then reused. Changes to those
     * rects after that frame are not picked up.
     */
    private ProgressParams progressParams = null;

    public NewAppViewAnimListener(View originView, RectF targetRectF, RemoteAnimationTargetCompat[] targets,
            int animationType, boolean isOpening) {
        // Animation type 2 selects recents mode, and type 3 selects the shorter opening phase.
        isRecentsMode = (animationType == 2);
        boolean isRTLAnim = (animationType == 3);
        startFraction = isRTLAnim ? DEFAULT_OPENING_START_APP_PRO : DEFAULT_OPENING_START_PRO;
        endFraction = isRTLAnim ? RTL_OPENING_END_PRO : DEFAULT_OPENING_END_PRO;
        this.originView = originView;
        mTargets = targets;
        mRemoteAnimationTargetSet = new RemoteAnimationTargetSet(mTargets,
                isOpening ? RemoteAnimationTargetCompat.MODE_OPENING : RemoteAnimationTargetCompat.MODE_CLOSING);
        // The applier is bound to the origin view and registered with the target set, so every
        // scheduled SurfaceParams goes through it.
        mSyncRtTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(this.originView);
        mRemoteAnimationTargetSet.addApplier(mSyncRtTransactionApplier);

        originRectF = targetRectF;
        // A closing animation has no opening target to measure, so it starts from the default app
        // rect.
        mAppRectF = isOpening ? makeAppRectF(mTargets, RemoteAnimationTargetCompat.MODE_OPENING)
                : defaultAppRectF();
        // isOpening must be assigned before endProgress is computed, because
        // getInterpolatedProgress branches on it.
        this.isOpening = isOpening;
        // When opening this is the lead-in value at endFraction. When closing it is 1 -
        // bounce(0.4), about 1 - 0.915 = 0.085.
        endProgress = isOpening ? getInterpolatedProgress(endFraction)
                : (1.0f - getInterpolatedProgress(CLOSING_END_PRO));
        // 多任务场景下新增需要特殊处理
        if (isRecentsMode) {
            checkTopActivityPackage(targets);
            dockOffset = DockSizeManager.getInstance().getEffectiveDockSize();
            isRtlLayout = CarDisplayUtils.isLandscape();
        }
    }

    /**
     * Sizes a rect as the view rect times getViewScale and centres it at viewX, viewY;
     * applyViewTransform then moves the view onto it. Example: a 100x80 view with viewScale 5.5
     * gives a 550x440 rect.
     */
    private void updateCurRect(ProgressParams progressParams) {
        float viewScale = getViewScale(progressParams);
        float viewWidth = originRectF.width() * viewScale;
        float viewHeight = originRectF.height() * viewScale;

        if (mCurRectF == null) {
            mCurRectF = new RectF();
        }
        mCurRectF.set(progressParams.viewX - viewWidth / 2f, progressParams.viewY - viewHeight / 2f,
                progressParams.viewX + viewWidth / 2f, progressParams.viewY + viewHeight / 2f);

        float transitionProgress = getTransitionProgress(progressParams.progress);
        applyViewTransform(mCurRectF, transitionProgress);
    }

    /**
     * Opening uses the same startFraction..endFraction window as the window alpha in
     * getAlphaProgress, but inverted and without the curve, so the view's alpha moves against the
     * window's. Closing uses the 0.4 to 0.5 window with the alpha curve, uninverted.
     */
    private float getTransitionProgress(float progress) {
        float rawTransition;
        if (isOpening) {
            rawTransition = convertPercent(progress, startFraction, endFraction);
        } else {
            rawTransition = convertInterpolatorPercent(progress, CLOSING_END_PRO, 0.5f, alphaInterpolator);
        }
        return isOpening ? (1.0f - rawTransition) : rawTransition;
    }

    // 缩放函数
    private float getZoomProgress(float progress) {
        // The zoom phase follows the fade phase when opening (endFraction to 1) and precedes it
        // when closing (0 to 0.4).
        return isOpening
                ? convertInterpolatorPercent(progress, endFraction, 1.0f, zoomInterpolator)
                : convertInterpolatorPercent(progress, 0.0f, CLOSING_END_PRO, zoomInterpolator);
    }

    // 位移函数
    private float getDisplacementProgress(float progress) {
        float rawDisplacement;
        if (isOpening) {
            rawDisplacement = convertInterpolatorPercent(progress, endFraction, 1.0f, positionInterpolator);
        } else {
            rawDisplacement = convertInterpolatorPercent(progress, 0.0f, CLOSING_END_PRO, positionInterpolator);
        }
        return isOpening ? 1.0f - rawDisplacement : rawDisplacement;
    }

    // 计算圆角
    private float computeCornerRadius(float progress, ProgressParams progressParams, float positionRatio) {
        // In the move phase (opening past endFraction, or closing before 0.4) the radius is base
        // radius × computeScaleRatio × displacement ÷ positionRatio. Otherwise it is base radius ×
        // getViewScale ÷ positionRatio. positionRatio is the factor the window matrix scales by. A
        // zero base width or height, or null params, gives 0.
        float cornerRadius = 0.0f;
        if (progressParams != null && progressParams.baseWidth != 0 && progressParams.baseHeight != 0) {
            if ((isOpening && progress > endFraction) || (!isOpening && progress < CLOSING_END_PRO)) {
                float scaleRatio = computeScaleRatio(progressParams);
                float displacement = getDisplacementProgress(progress);
                cornerRadius = (this.progress * scaleRatio * displacement) / positionRatio;
            } else {
                float viewScale = getViewScale(progressParams);
                cornerRadius = (this.progress * viewScale) / positionRatio;
            }
        }
        return cornerRadius;
    }

    private void applyProgress(ProgressParams progressParams) {
        // Builds one SurfaceParams per target in the same index order and hands them all to the
        // applier in one call.
        SurfaceParams[] surfaceParamsList = new SurfaceParams[mTargets.length];
        for (int i = mTargets.length - 1; i >= 0; i--) {
            surfaceParamsList[i] = buildSurfaceParams(mTargets[i], progressParams);
        }
        scheduleApply(mSyncRtTransactionApplier, surfaceParamsList);
    }

    /**
     * build SurfaceParams
     */
    private SurfaceParams buildSurfaceParams(final RemoteAnimationTargetCompat targetCompat,
            final ProgressParams progressParams) {
        final float progress = progressParams.progress;
        float cornerRadius = 0.0f;
        // The crop is rebuilt from the app rect on every call, because insetWindowCrop and
        // applyMatrixTransform edit mAppCropRect in place. Without this, insets would pile up
        // across targets and frames.
        mAppRectF.round(mAppCropRect);
        mMatrix.reset();
        float alpha;
        // Only targets moving in the animation's direction are cropped, rounded, scaled and faded.
        // All others keep alpha 1 and get only correctPosition.
        if ((targetCompat.mode == RemoteAnimationTargetCompat.MODE_OPENING && isOpening)
                || (targetCompat.mode == RemoteAnimationTargetCompat.MODE_CLOSING && !isOpening)) {
            calculateWindowCrop(mAppCropRect, progressParams, targetCompat, mAppRectF);
            cornerRadius = computeCornerRadius(progress, progressParams, getPositionRatio(progressParams));
            applyMatrixTransform(mAppCropRect, mAppRectF, mMatrix, targetCompat, progressParams);
            alpha = getAlphaProgress(progress);
            // An alpha of exactly 1 is lowered to 0.99, so the animated window is not passed as
            // fully opaque.
            if (Float.compare(alpha, DEFAULT_WINDOW_ALPHA) == 0) {
                alpha = alpha - 0.01f;
            }
        } else {
            alpha = DEFAULT_WINDOW_ALPHA;
            correctPosition(mAppCropRect, targetCompat, mMatrix);
        }

        return new SurfaceParams.Builder(targetCompat.leash).withMatrix(mMatrix)
                .withWindowCrop(mAppCropRect)
                .withAlpha(alpha)
                .withCornerRadius(cornerRadius)
                .build();
    }

    /**
     * Returns the animated size on the dominant axis divided by the window size. Example, width
     * dominant, view 100 wide, window 1000, scaleRatio 0.5: opening gives (100 + 900×0.5)/1000 =
     * 0.55. When closing the ratio runs from 1 at scaleRatio 0 down to 0.1 at 1.
     */
    private float getPositionRatio(ProgressParams progressParams) {
        float widthRatio = (progressParams.targetWidth - progressParams.baseWidth) * progressParams.scaleRatio;
        float widthChange = isOpening
                ? progressParams.baseWidth + widthRatio
                : progressParams.targetWidth - widthRatio;
        float heightRatio = (progressParams.targetHeight - progressParams.baseHeight) * progressParams.scaleRatio;
        float heightChange = isOpening
                ? progressParams.baseHeight + heightRatio
                : progressParams.targetHeight - heightRatio;
        return progressParams.isWidthDominant
                ? widthChange / progressParams.targetWidth
                : heightChange / progressParams.targetHeight;
    }

    private void applyMatrixTransform(Rect windowCrop, RectF appRect, Matrix matrix,
            RemoteAnimationTargetCompat targetCompat, ProgressParams progressParams) {
        float positionRatio = getPositionRatio(progressParams);
        // preScale followed by preTranslate yields scale(p - centre), so the window centre goes to
        // the origin and is scaled uniformly. The post-translate then places it.
        matrix.preScale(positionRatio, positionRatio);
        matrix.preTranslate(-appRect.centerX(), -appRect.centerY());
        // In recents mode the window is not centred on viewX, viewY. The landscape branch puts the
        // scaled crop's left edge at the dock width and keeps viewY. The other branch keeps viewX
        // and puts the crop's bottom edge at the app rect height.
        if (isRecentsMode) {
            if (isRtlLayout) {
                // With a matched package the dock offset falls to 0 as positionRatio reaches 1;
                // otherwise the full offset is kept.
                float dockWidth = isPackageMatched ? (dockOffset * (1 - positionRatio)) : dockOffset;
                matrix.postTranslate((windowCrop.width() * positionRatio / 2.0f) + dockWidth,
                        progressParams.viewY);
            } else {
                matrix.postTranslate(progressParams.viewX, appRect.height() -
                       (windowCrop.height() * positionRatio / 2.0f));
            }
        } else {
            matrix.postTranslate(progressParams.viewX, progressParams.viewY);
        }

        // A positive target position adds that offset, scaled by positionRatio, to the matrix. It
        // then rebases the crop's top and bottom (or left and right below) on the original top or
        // left edge.
        if (targetCompat.position.y > 0) {
            int cropTop = windowCrop.top;
            matrix.postTranslate(0.0f, targetCompat.position.y * positionRatio);
            windowCrop.top = cropTop - targetCompat.position.y;
            windowCrop.bottom = windowCrop.bottom - cropTop;
        }
        if (targetCompat.position.x > 0) {
            int cropLeft = windowCrop.left;
            matrix.postTranslate(targetCompat.position.x * positionRatio, 0.0f);
            windowCrop.left = cropLeft - targetCompat.position.x;
            windowCrop.right = windowCrop.right - cropLeft;
        }
    }

    private ProgressParams obtainProgressParams(final float progress, final RectF baseRectF, final RectF targetRectF) {
        // The curved value becomes scaleRatio, while the raw fraction stays as progress for the
        // phase windows.
        float interpolatedProgress = getInterpolatedProgress(progress);

        if (progressParams == null) {
            progressParams = new ProgressParams(baseRectF, targetRectF, isOpening);
        }
        progressParams.updatePosition(progress, interpolatedProgress);
        return progressParams;
    }

    /**
     * Ends true if any opening target's top-activity package is selected for display. Targets with
     * missing task info or package are skipped, and the flag is left false if none match or
     * targets is null.
     */
    private void checkTopActivityPackage(RemoteAnimationTargetCompat[] targets) {
        if (targets == null) {
            return;
        }
        for (RemoteAnimationTargetCompat target : targets) {
            if (target == null || target.taskInfo == null || target.taskInfo.topActivity == null
                    || target.taskInfo.topActivity.getPackageName() == null) {
                continue;
            }
            if (target.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                isPackageMatched = MoreAppManager.getInstance()
                        .isAppSelectedForDisplay(target.taskInfo.topActivity.getPackageName());
                if (isPackageMatched) {
                    return;
                }
            }
        }
    }

    /**
     * 设置窗口圆角半径
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    // 中间值插值
    private float getInterpolatedProgress(float progress) {
        // Opening splits at 0.5 into 0.93 × the lead-in conversion of 0..0.5, then 0.93 + 0.07 ×
        // the lead-out conversion of 0.5..1. Closing uses the bounce curve.
        if (isOpening) {
            if (progress < 0.5f) {
                // position+zoom easeIn
                return NEW_DISPLAY_PORTION_IN_TOTAL
                        * convertInterpolatorPercent(progress, 0, 0.5f, leadInInterpolator);
            } else {
                // position+zoom easeOut
                return NEW_CORNER_IN_DISPLAY
                        * convertInterpolatorPercent(progress, 0.5f, 1.0f, leadOutInterpolator)
                        + NEW_DISPLAY_PORTION_IN_TOTAL;
            }
        } else {
            return bounceInterpolator.getInterpolation(progress);
        }
    }

    /**
     * Returns the view's scale relative to its own size on the dominant axis: 1 + (target -
     * base)/base × scaleRatio when opening, or × (1 - scaleRatio) when closing. Example: base 100,
     * target 1000, scaleRatio 0.5 gives 1 + 9×0.5 = 5.5. A zero base size returns 1 instead of
     * dividing by zero.
     */
    private float getViewScale(ProgressParams progressParams) {
        if (progressParams.isWidthDominant) {
            if (Float.compare(progressParams.baseWidth, 0.0f) == 0) {
                DraleRiaLog.debug(TAG, "getViewScale, progressParams.mViewBaseWidth == 0");
                return UN_WINDOW_DISPLAY_SCALE;
            }
            float total = (progressParams.targetWidth - progressParams.baseWidth) / progressParams.baseWidth;
            return UN_WINDOW_DISPLAY_SCALE + total
                    * (isOpening ? progressParams.scaleRatio : (1.0f - progressParams.scaleRatio));
        } else {
            if (Float.compare(progressParams.baseHeight, 0.0f) == 0) {
                DraleRiaLog.debug(TAG, "getViewScale, progressParams.mViewBaseHeight == 0");
                return UN_WINDOW_DISPLAY_SCALE;
            }
            float total = (progressParams.targetHeight - progressParams.baseHeight) / progressParams.baseHeight;
            return UN_WINDOW_DISPLAY_SCALE + total
                    * (isOpening ? progressParams.scaleRatio : (1.0f - progressParams.scaleRatio));
        }
    }


    /**
     * Releases the remote targets, then resets the view, with its pivot back at the centre of its
     * measured size.
     */
    private void resetOriginView() {
        if (mRemoteAnimationTargetSet != null) {
            mRemoteAnimationTargetSet.releaseTargets();
        }
        if (originView != null) {
            originView.setPivotX(originView.getMeasuredWidth() / 2.0f);
            originView.setPivotY(originView.getMeasuredHeight() / 2.0f);
            originView.setAlpha(1.0f);
            originView.setTranslationX(0.0f);
            originView.setTranslationY(0.0f);
            originView.setScaleX(1.0f);
            originView.setScaleY(1.0f);
        }
    }

    /**
     * Returns the size factor at endProgress on the dominant axis: 1 + (target - base) ×
     * endProgress / base. It has no zero check of its own; computeCornerRadius checks both base
     * sizes before calling it.
     */
    private float computeScaleRatio(ProgressParams progressParams) {
        if (progressParams.isWidthDominant) {
            return UN_WINDOW_DISPLAY_SCALE
                    + (progressParams.targetWidth - progressParams.baseWidth) * endProgress / progressParams.baseWidth;
        }
        return UN_WINDOW_DISPLAY_SCALE
                + (progressParams.targetHeight - progressParams.baseHeight) * endProgress / progressParams.baseHeight;
    }

    /**
     * Crops the window to the view's aspect ratio, then opens it up to the full window. When width
     * dominant, the visible height is targetWidth ÷ (baseWidth/baseHeight) plus scaleProgress of
     * the rest, and half of what is left is inset from top and bottom. Example: view 200x100,
     * window 1000x2000: at scaleProgress 0 the height is 500 with 750 inset on each edge, and at 1
     * nothing is inset.
     */
    private void insetWindowCrop(Rect rect, ProgressParams progressParams, RectF appRect) {
        float scale = getZoomProgress(isOpening ? progressParams.scaleRatio : progressParams.progress);
        float scaleProgress = isOpening ? scale : (1.0f - scale);

        float appRatio = progressParams.baseWidth / progressParams.baseHeight;
        float appOffsetHeight = appRatio * progressParams.targetHeight;
        float appOffsetWidth = progressParams.targetWidth / appRatio;

        int remainWidth;
        int remainHeight;
        if (progressParams.isWidthDominant) {
            remainHeight = (int) (appOffsetWidth + (appRect.height() - appOffsetWidth) * scaleProgress);
            remainWidth = 0;
            remainHeight = (int) appRect.height() - remainHeight;
        } else {
            remainWidth = (int) (appOffsetHeight + (appRect.width() - appOffsetHeight) * scaleProgress);
            remainHeight = 0;
            remainWidth = (int) appRect.width() - remainWidth;
        }
        // Integer halving drops an odd pixel of inset.
        rect.inset(remainWidth / 2, remainHeight / 2);
    }

    private void calculateWindowCrop(Rect rect, ProgressParams progressParams, RemoteAnimationTargetCompat compat,
            RectF appRect) {
        // If any argument is null, it logs and leaves the crop as the full rounded app rect.
        if (rect == null || progressParams == null || compat == null || appRect == null) {
            DraleRiaLog.info(TAG, String.format(Locale.ENGLISH,
                    "calculateWindowCrop rect=%s,progressParams=%s,target=%s,windowRect=%s",
                    rect, progressParams, compat, appRect));
            return;
        }
        insetWindowCrop(rect, progressParams, appRect);
    }

    /**
     * Moves the view's centre to the rect's centre and scales it by the smaller of the rect's
     * width and height over the view's shorter side, clamped to at least 0.7. Example: view 100x80
     * (shorter side 80) and rect 550x440 give min(6.875, 5.5) = 5.5.
     */
    private void applyViewTransform(RectF curRect, float transitionProgress) {
        originView.setAlpha(transitionProgress);
        float translateX = curRect.centerX() - originRectF.centerX();
        float translateY = curRect.centerY() - originRectF.centerY();
        originView.setTranslationX(translateX);
        originView.setTranslationY(translateY);

        float minSize = Math.min(originRectF.width(), originRectF.height());
        float scale = Math.min(curRect.width() / minSize, curRect.height() / minSize);
        float newScale = Math.max(MIN_WINDOW_DISPLAY_SCALE, scale);
        originView.setScaleX(newScale);
        originView.setScaleY(newScale);
        originView.invalidate();
        originView.invalidateOutline();
    }

    /**
     * Gives the window alpha. Opening follows the alpha curve over startFraction..endFraction.
     * Closing is 1 minus the linear conversion of 0.4..0.5, the same window in which
     * getTransitionProgress brings the view back.
     */
    float getAlphaProgress(float progress) {
        float factor = isOpening
                ? convertInterpolatorPercent(progress, startFraction, endFraction, alphaInterpolator)
                : convertPercent(progress, CLOSING_END_PRO, LEFT_TOP_PRO_IN_DISPLAY);
        return isOpening ? factor : (1.0f - factor);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
        resetOriginView();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        resetOriginView();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        DraleRiaLog.info(TAG, "remote animation start");
    }


    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (valueAnimator == null || originView == null) {
            DraleRiaLog.warn(TAG, "onAnimationUpdate, valueAnimator or mOriginView is null.");
            return;
        }
        // Both rects need a positive size because the scale and ratio math divides by their width
        // and height.
        if (!isValidRect(originRectF) || !isValidRect(mAppRectF)) {
            DraleRiaLog.warn(TAG, "onAnimationUpdate, mViewRectF or mAppRectF is null.");
            return;
        }
        float progress = valueAnimator.getAnimatedFraction();
        // In recents mode the fraction starts at startFraction (opening) or endFraction (closing),
        // and the rest is mapped linearly. With the default opening values, 0 maps to 0.1 and 0.5
        // to 0.55.
        if (isRecentsMode) {
            progress = (isOpening ? startFraction : endFraction) + (1f - (isOpening
                    ? startFraction : endFraction)) * progress;
        }
        ProgressParams progressParams = obtainProgressParams(progress, originRectF, mAppRectF);
        applyProgress(progressParams);
        // In recents mode only the windows move; the view is left as it is.
        if (!isRecentsMode) {
            updateCurRect(progressParams);
        }
    }

    private boolean isValidRect(RectF rect) {
        if (rect == null) {
            return false;
        }
        if (rect.width() <= 0) {
            return false;
        }
        return !(rect.height() <= 0);
    }
}
