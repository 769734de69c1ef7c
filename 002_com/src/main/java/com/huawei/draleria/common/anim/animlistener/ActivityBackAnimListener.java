/*
 * Drives a per-frame surface animation for remote animation targets. On each ValueAnimator update,
 * it builds one SurfaceParams entry per target and hands them to the synchronized transaction
 * applier. A target with mode 0 is treated as opening: it slides right from a 20%-of-width offset
 * into place, its crop widens from 20% to full width, and its alpha rises from 0.9 to 1. A target
 * with mode 1 is treated as closing: it slides right by up to half the width while its crop's left
 * edge follows. Any other target stays at the full app rect, corrected only for its position. The
 * base class releases the targets when the animation ends or is cancelled.
 */
package com.huawei.draleria.common.anim.animlistener;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.huawei.uikit.animations.interpolator.HwFastOutSlowInInterpolator;

import app.util3.DraleRiaLog;

/**
 * ActivityBackAnimListener
 *
 */
public class ActivityBackAnimListener extends BaseLeashAnimListener {
    /**
     * Eases the raw progress for the opening and closing targets before it reaches alpha,
     * translation and crop.
     */
    private final HwFastOutSlowInInterpolator interpolator =
            new HwFastOutSlowInInterpolator();

    /**
     * 构造方法
     *
     * @param transactionLayout 用于同步Surface事务的View
     * @param targets 应用的targets信息
     */
    public ActivityBackAnimListener(
            View transactionLayout, RemoteAnimationTargetCompat[] targets) {
        this.mTargets = targets;
        // The target set is linked to the same applier used for frames; onAnimationEnd and
        // onAnimationCancel release it.
        mRemoteAnimationTargetSet = new RemoteAnimationTargetSet(mTargets, 1);
        this.mSyncRtTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(
                transactionLayout);
        mRemoteAnimationTargetSet.addApplier(mSyncRtTransactionApplier);
        // The app rect comes from the screen size minus the dock, not from the targets' bounds.
        mAppRectF = defaultAppRectF();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            DraleRiaLog.warn("ActivityBackAnimListener ", "onAnimationUpdate, valueAnimator is null.");
            return;
        }
        if (mTargets == null) {
            DraleRiaLog.warn("ActivityBackAnimListener ", "onAnimationUpdate, mTargets is null.");
            return;
        }
        // The animator must produce Float values, because this cast assumes them.
        applyAnimationFrame((Float) animation.getAnimatedValue());
    }

    /**
     * applyAnimationFrame
     *
     * @param valueProgress 动画百分比
     */
    private void applyAnimationFrame(float valueProgress) {
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params =
                new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[mTargets.length];
        // mCurRectF, mMatrix and mAppCropRect are shared scratch objects, so each target's values
        // are computed and copied into its own SurfaceParams before the next target reuses them.
        mCurRectF.set(mAppRectF);
        // params长度与mTargets长度一样，不可能出现越界
        for (int i = mTargets.length - 1; i >= 0; i--) {
            // Each index of params is filled once, so no null entry is passed to scheduleApply.
            params[i] = buildSurfaceParams(mTargets[i], mCurRectF, mAppRectF, valueProgress);
        }
        scheduleApply(mSyncRtTransactionApplier, params);
    }

    private SyncRtSurfaceTransactionApplierCompat.SurfaceParams buildSurfaceParams(
            RemoteAnimationTargetCompat target, RectF curRectF, RectF appRectF, float value) {
        // 计算SurfaceParams参数内容Rect、Matrix，用于系统刷新显示
        mMatrix.reset();
        // Targets in neither mode keep full opacity.
        float alpha = 1.0f;
        if (target.mode == 0) {
            value = interpolator.getInterpolation(value);
            alpha = computeAlpha(value, true);
            updateRectTranslation(curRectF, value, true);
            updateMatrixAndRect(curRectF, appRectF, mMatrix, target);
            setCropForOpen(mAppCropRect, value);
        } else if (target.mode == 1) {
            value = interpolator.getInterpolation(value);
            alpha = computeAlpha(value, false);
            updateRectTranslation(curRectF, value, false);
            updateMatrixAndRect(curRectF, appRectF, mMatrix, target);
            setCropForClose(mAppCropRect, value);
        } else {
            // Other modes get a crop of the whole app rect, shifted by the target's position
            // offset.
            appRectF.round(mAppCropRect);
            correctPosition(mAppCropRect, target, mMatrix);
        }
        return new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(target.leash)
                .withMatrix(mMatrix)
                .withWindowCrop(mAppCropRect)
                .withAlpha(Float.compare(alpha, VIEW_INIT_ALPHA) == 0
                        ? alpha - APP_ANIMATION_ALPHA_OFFSET
                        : alpha)
                .withCornerRadius(0f)
                .build();
    }

    private void setCropForClose(Rect appRect, float value) {
        // 从capture开始画
        appRect.set((int) (mAppRectF.width() * 0.5f * value), 0, (int) mAppRectF.width(),
                (int) mAppRectF.height());
    }

    private void setCropForOpen(Rect appRect, float value) {
        // Interpolates the crop width from 20% to 100% of the app width. At width 1000 and
        // progress 0.5: 500 + 200 * 0.5 = 600.
        int width = (int) (mAppRectF.width() * value + (mAppRectF.width() * 0.2f)
                * (1f - value));
        // 裁剪动效, 左边从capture开始画
        appRect.set(0, 0, width, (int) mAppRectF.height());
    }

    private void updateRectTranslation(RectF curRectF, float x, boolean isActivityOpenMode) {
        // 计算动画过程矩形Rect偏移，isActivityOpenMode为true表示APP view启动, view从capture移动到原位置
        float translation;
        float offset;
        if (isActivityOpenMode) {
            // Opening starts 20% of the width to the left and moves back to its place. At width
            // 1000 and progress 0.5, the rect is shifted by -200 + 100 = -100.
            translation = (mAppRectF.width() * 0.2f) * x;
            offset = -mAppRectF.width() * 0.2f;
        } else {
            // 由original位置向右移50%
            translation = (mAppRectF.width() * 0.5f) * x;
            // No starting offset is applied when closing.
            offset = 0f;
        }
        curRectF.set(
                mAppRectF.left + offset + translation, mAppRectF.top,
                mAppRectF.right + offset + translation, mAppRectF.bottom);
    }

    private void updateMatrixAndRect(RectF curRectF, RectF appRectF,
            Matrix matrix, RemoteAnimationTargetCompat target) {
        matrix.preTranslate(-appRectF.centerX(), -appRectF.centerY());
        // Both rects share the app rect's size, so this pair of translations moves the app rect's
        // center onto the animated rect's center.
        matrix.postTranslate(curRectF.centerX(), curRectF.centerY());

        // A positive position offset of the target is added to the matrix, and the animated rect
        // is shifted back by the same amount.
        if (target.position.y > 0) {
            float top = curRectF.top;
            matrix.postTranslate(0, target.position.y);
            curRectF.top = top - target.position.y;
            curRectF.bottom -= top;
        }
        if (target.position.x > 0) {
            float left = curRectF.left;
            matrix.postTranslate(target.position.x, 0);
            curRectF.left = left - target.position.x;
            curRectF.right -= left;
        }
    }

    private float computeAlpha(float value, boolean isActivityOpenMode) {
        // Progress 0.5 gives 0.95; closing targets always return 1.0, which buildSurfaceParams
        // then lowers.
        if (isActivityOpenMode) {
            // alpha从90%渐变到100%，value为动画进度百分比
            return 0.9f + 0.1f * value;
        }
        return VIEW_INIT_ALPHA;
    }
}
