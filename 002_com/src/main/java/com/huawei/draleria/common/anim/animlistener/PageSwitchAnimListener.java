/*
 * Runs a page-switch remote animation that fades the windows moving in the animation's direction.
 * When scaling is enabled, it also grows an opening window from slightly inset to the full app
 * rect, or shrinks a closing one. Each frame, applyAnimationFraction first recomputes mCurRectF
 * from the fraction. It then builds one SurfaceParams per target, mapping the app rect onto a copy
 * of mCurRectF, and schedules them on the applier bound to the origin view. Targets moving the
 * other way keep alpha 0.99 and only get correctPosition.
 */
package com.huawei.draleria.common.anim.animlistener;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import app.util3.DraleRiaLog;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;

/**
 * 页面切换动画类
 */

public class PageSwitchAnimListener extends BaseLeashAnimListener {

    private static final String TAG = "PageSwitchAnimListener ";

    private static final float SCALE_UP_IN_DISPLAY = 0.05f;

    /**
     * Alpha given to the targets that are not animated in this direction.
     */
    private static final float ALPHA_IN_TOTAL = 0.99f;

    protected View originView;

    private boolean isOpening;

    private boolean isScaleEnabled;

    /**
     * Leaves every field unset, so onAnimationUpdate skips frames until originView and mAppRectF
     * are assigned.
     */
    protected PageSwitchAnimListener() {
    }

    public PageSwitchAnimListener(View originView, RemoteAnimationTargetCompat[] targets,
            boolean isOpening, boolean isScaleEnabled) {
        this.originView = originView;
        mTargets = targets;
        mRemoteAnimationTargetSet = new RemoteAnimationTargetSet(
                targets, isOpening ? RemoteAnimationTargetCompat.MODE_OPENING :
                RemoteAnimationTargetCompat.MODE_CLOSING);
        mSyncRtTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(this.originView);
        mRemoteAnimationTargetSet.addApplier(mSyncRtTransactionApplier);
        mAppRectF = makeAppRectF(targets, isOpening ? RemoteAnimationTargetCompat.MODE_OPENING :
                RemoteAnimationTargetCompat.MODE_CLOSING);
        mAppRectF = isOpening ? makeAppRectF(targets, RemoteAnimationTargetCompat.MODE_OPENING) :
                defaultAppRectF();
        this.isOpening = isOpening;

        this.isScaleEnabled = isScaleEnabled;
    }

    /**
     * Insets the app rect on every side by half of 5% of its shorter side, scaled by the curved
     * progress. Opening shrinks the inset to 0 and closing grows it. Example: a 1000x2000 rect has
     * a full inset of 25, so an opening frame at curve 0.5 uses 12.5. Without scaling, the rect
     * equals the app rect.
     */
    private void updateCurRect(float progress) {
        float endInset = 0.0f;
        if (isScaleEnabled) {
            float appSize = Math.min(mAppRectF.width(), mAppRectF.height());
            progress = CUBIC_BEZIER_INTERPOLATOR_20_80.getInterpolation(progress);
            endInset = appSize * SCALE_UP_IN_DISPLAY / 2.0f;
            if (isOpening) {
                endInset = endInset * (1.0f - progress);
            } else {
                endInset = endInset * progress;
            }
        }
        mCurRectF.set(mAppRectF.left + endInset, mAppRectF.top + endInset,
                mAppRectF.right - endInset, mAppRectF.bottom - endInset);
    }

    /**
     * Fills one SurfaceParams per target, then applies them all in a single schedule call.
     */
    protected void applySurfaceParams(float progress) {
        int len = mTargets.length;
        SurfaceParams[] params = new SurfaceParams[len];
        for (int i = len - 1; i >= 0; i--) {
            params[i] = buildSurfaceParams(mTargets[i], new RectF(mCurRectF), mAppRectF, progress);
        }
        scheduleApply(mSyncRtTransactionApplier, params);
    }

    protected void applyAnimationFraction(float progress) {
        updateCurRect(progress);
        applySurfaceParams(progress);
    }

    protected SurfaceParams buildSurfaceParams(final RemoteAnimationTargetCompat target,
            final RectF curRectF, final RectF appRect, float progress) {
        float alpha;
        mMatrix.reset();
        if ((target.mode == RemoteAnimationTargetCompat.MODE_OPENING && isOpening) ||
                (target.mode == RemoteAnimationTargetCompat.MODE_CLOSING && !isOpening)) {
            // With scaling, the alpha completes within the first 60% of progress while the inset
            // runs the whole time. Without scaling, the alpha curve spans the whole animation.
            // Closing inverts it.
            if (isScaleEnabled) {
                alpha = convertInterpolatorPercent(progress, 0.0f, 0.6f,
                        CUBIC_BEZIER_INTERPOLATOR_33_33);
            } else {
                alpha = CUBIC_BEZIER_INTERPOLATOR_33_33.getInterpolation(progress);
            }
            alpha = isOpening ? alpha : (1f - alpha);
            applyAlignmentMatrix(curRectF, appRect, mMatrix, target);
            // An alpha of exactly 1 becomes 0.99, matching ALPHA_IN_TOTAL used for the other
            // targets.
            if (Float.compare(alpha, 1.0f) == 0) {
                alpha = alpha - 0.01f;
            }
        } else {
            alpha = ALPHA_IN_TOTAL;
            // No window crop is passed to the builder; mAppCropRect here only feeds
            // correctPosition.
            appRect.round(mAppCropRect);
            correctPosition(mAppCropRect, target, mMatrix);
        }

        return new SurfaceParams.Builder(target.leash)
                .withMatrix(mMatrix)
                .withAlpha(alpha)
                .withCornerRadius(0)
                .build();
    }

    /**
     * Scales the app rect per axis to curRect and centres it there. Example: app 1000x2000 and
     * curRect inset 25 per side (950x1950) give scales 0.95 and 0.975.
     */
    protected void applyAlignmentMatrix(final RectF curRect, final RectF appRect,
            final Matrix matrix, final RemoteAnimationTargetCompat target) {
        matrix.preScale(curRect.width() / appRect.width(), curRect.height() / appRect.height());
        matrix.preTranslate(-appRect.centerX(), -appRect.centerY());
        matrix.postTranslate(curRect.centerX(), curRect.centerY());
        // Edits curRect in place; applySurfaceParams passes each target its own copy, so changes
        // do not carry across targets or frames.
        if (target.position.y > 0) {
            // Position offsets are scaled by the height or width ratio, and curRect's edges are
            // rebased on the original top or left.
            float top = curRect.top;
            matrix.postTranslate(0.0f,
                    curRect.height() / appRect.height() * target.position.y);
            curRect.top = top - target.position.y;
            curRect.bottom = curRect.bottom - top;
        }
        if (target.position.x > 0) {
            float left = curRect.left;
            matrix.postTranslate(
                    curRect.width() / appRect.width() * target.position.x, 0.0f);
            curRect.left = left - target.position.x;
            curRect.right = curRect.right - left;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (valueAnimator == null) {
            DraleRiaLog.warn(TAG, "onAnimationUpdate, valueAnimator is null.");
            return;
        }
        if (originView == null || mAppRectF == null) {
            DraleRiaLog.warn(TAG, "onAnimationUpdate, mOriginView is null or mAppRectF is null.");
            return;
        }
        float progress = valueAnimator.getAnimatedFraction();
        applyAnimationFraction(progress);
    }
}
