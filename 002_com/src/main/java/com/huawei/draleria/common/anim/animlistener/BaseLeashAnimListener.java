/*
 * Adds the state that surface-level animations share to BaseAnimListener: the remote targets,
 * their target set, the transaction applier, and reusable rects and a matrix. A subclass fills
 * these per frame and passes the resulting surface params to scheduleApply. Both onAnimationEnd
 * and onAnimationCancel release the target set.
 */
package com.huawei.draleria.common.anim.animlistener;

import android.animation.Animator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;

import app.util3.DraleRiaLog;

/**
 * BaseLeashAnimListener
 *
 */
public abstract class BaseLeashAnimListener extends BaseAnimListener {
    private static final String TAG = "BaseLeashAnimListener ";

    protected RemoteAnimationTargetCompat[] mTargets;

    protected RemoteAnimationTargetSet mRemoteAnimationTargetSet;

    protected SyncRtSurfaceTransactionApplierCompat mSyncRtTransactionApplier;

    /**
     * 动画内部的Rect
     */
    protected RectF mCurRectF = new RectF();

    /**
     * 传参到应用的Rect
     */
    protected Rect mAppCropRect = new Rect();

    /**
     * Reused for every target, so it must be reset before each target is built.
     */
    protected Matrix mMatrix = new Matrix();

    /**
     * Full app rect that the animation moves relative to; subclasses set it in their constructors.
     */
    protected RectF mAppRectF;

    /**
     * correctPosition
     *
     * @param taskRect taskRect
     * @param app app
     * @param matrix matrix
     */
    protected void correctPosition(Rect taskRect, RemoteAnimationTargetCompat app, Matrix matrix) {
        // Positive offsets are added to the matrix and subtracted from the crop, so the crop stays
        // in the surface's own coordinates. With position.y 80 and a crop from 0 to 720, the crop
        // becomes -80 to 640. Zero or negative offsets are left alone.
        if (app.position.y > 0) {
            int top = taskRect.top;
            matrix.postTranslate(0, app.position.y);
            taskRect.top = top - app.position.y;
            taskRect.bottom -= app.position.y;
        }
        if (app.position.x > 0) {
            int left = taskRect.left;
            matrix.postTranslate(app.position.x, 0);
            taskRect.left = left - app.position.x;
            taskRect.right -= app.position.x;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        // An Animator that is cancelled also reports its end, so releaseTargets can be reached
        // twice in one run.
        if (mRemoteAnimationTargetSet != null) {
            mRemoteAnimationTargetSet.releaseTargets();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (mRemoteAnimationTargetSet != null) {
            mRemoteAnimationTargetSet.releaseTargets();
        }
    }

    protected void scheduleApply(SyncRtSurfaceTransactionApplierCompat transactionApplier,
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params) {
        if (transactionApplier != null && params != null) {
            try {
                // Any exception from the applier is logged and swallowed, so that frame is dropped
                // without stopping the animation.
                transactionApplier.scheduleApply(params);
            } catch (Exception e) {
                DraleRiaLog.error(TAG, "Surface throw exception.");
            }
        } else {
            DraleRiaLog.warn(TAG, "Applier or params is null.");
        }
    }
}
