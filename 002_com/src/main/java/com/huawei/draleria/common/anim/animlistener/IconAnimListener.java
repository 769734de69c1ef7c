/*
 * Drives the app surfaces of an icon-to-app transition. The constructor binds the icon view, the
 * targets, a RemoteAnimationTargetSet holding the mode-0 targets, and a
 * SyncRtSurfaceTransactionApplierCompat tied to the icon view. The applier is also registered with
 * the set, so releasing the targets waits for it. On every frame, applyAnimationFraction hands off
 * to the inherited applySurfaceParams. buildSurfaceParams gives each target its matrix and alpha:
 * mode 0 fades in, mode 1 fades out, and any other mode is cropped to the destination and kept
 * near-opaque.
 */
package com.huawei.draleria.common.anim.animlistener;

import android.graphics.RectF;
import android.view.View;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;

/**
 * Icon to app animation listener.
 */
public class IconAnimListener extends PageSwitchAnimListener {
    /**
     * IconAnimListener constructor.
     *
     * @param iconView View start click
     * @param targets  The RemoteAnimationTargetCompat
     */
    public IconAnimListener(View iconView, RemoteAnimationTargetCompat[] targets) {
        super();
        originView = iconView;
        mTargets = targets;
        // Mode 0 keeps only the targets whose mode is 0 in the set's filtered copy. The set still
        // keeps the full array for releasing.
        mRemoteAnimationTargetSet = new RemoteAnimationTargetSet(mTargets, 0);
        mSyncRtTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(originView);
        // With this applier queued, a later releaseTargets call defers the real release until the
        // applier's next apply.
        mRemoteAnimationTargetSet.addApplier(mSyncRtTransactionApplier);
        // computeInsetRect reads mAppRectF on every frame, so it must be set before the animator
        // starts.
        mAppRectF = BaseAnimListener.defaultAppRectF();
    }

    /**
     * Writes into rectF a copy of mAppRectF shrunk on each side by up to 2.5% of its shorter side.
     * It overwrites whatever the caller passed in. Example: for a 1000x600 app, minLen is 600 and
     * the full inset is 600 * 0.05 / 2 = 15 px per side. Opening scales that by (1 - curve),
     * closing by the curve value.
     */
    private void computeInsetRect(float percent, RectF rectF, boolean isOpen) {
        float minLen = Math.min(mAppRectF.width(), mAppRectF.height());
        float offset = CUBIC_BEZIER_INTERPOLATOR_20_80.getInterpolation(percent);
        float insetOffset = minLen * 0.05f / 2.0f;
        if (isOpen) {
            insetOffset = (1 - offset) * insetOffset;
        } else {
            insetOffset = offset * insetOffset;
        }
        rectF.set(mAppRectF.left + insetOffset, mAppRectF.top + insetOffset,
                mAppRectF.right - insetOffset, mAppRectF.bottom - insetOffset);
    }

    /**
     * Build SurfaceParams for animation
     *
     * @param app      The RemoteAnimationTargetCompat
     * @param srcRectF The source icon view area
     * @param dstRectF The destination app view area
     * @param percent  The animation fraction which is between 0 and 1
     * @return SurfaceParams
     */
    @Override
    protected SurfaceParams buildSurfaceParams(RemoteAnimationTargetCompat app, RectF srcRectF,
            RectF dstRectF, float percent) {
        boolean isOpen;
        float alpha;
        float cornerRadius = 0.0f;
        // mMatrix is a shared field reused for every target and frame, so leftover transforms must
        // be cleared first.
        mMatrix.reset();
        if (app.mode == 0) {
            isOpen = true;
            computeInsetRect(percent, srcRectF, isOpen);
            // Alpha comes from convertInterpolatorPercent, with bounds 0 and 0.6 and the 33_33
            // curve. The mode-1 branch sends the complement of the same value.
            alpha = convertInterpolatorPercent(percent, 0f, 0.6f, CUBIC_BEZIER_INTERPOLATOR_33_33);
            applyAlignmentMatrix(srcRectF, dstRectF, mMatrix, app);
        } else if (app.mode == 1) {
            isOpen = false;
            computeInsetRect(percent, srcRectF, isOpen);
            alpha = 1.0f - convertInterpolatorPercent(percent, 0f, 0.6f, CUBIC_BEZIER_INTERPOLATOR_33_33);
            applyAlignmentMatrix(srcRectF, dstRectF, mMatrix, app);
        } else {
            // Any mode other than 0 or 1 gets no inset and no alignment. Only the rounded
            // destination crop and a position correction are applied.
            alpha = 1.0f;
            dstRectF.round(mAppCropRect);
            correctPosition(mAppCropRect, app, mMatrix);
        }
        // An exactly opaque alpha is sent as 0.99. For example, the third branch always sends
        // 0.99.
        if (Float.compare(alpha, 1.0f) == 0) {
            alpha -= 0.01f;
        }
        // Params are built against the target's own leash. The corner radius is always 0 here.
        return new SurfaceParams.Builder(app.leash)
                .withMatrix(mMatrix)
                .withAlpha(alpha)
                .withCornerRadius(cornerRadius)
                .build();
    }

    /**
     * Apply animation fraction
     *
     * @param fraction The animation fraction which is between 0 and 1
     */
    @Override
    protected void applyAnimationFraction(float fraction) {
        // This is the per-frame entry point; all surface work goes through the inherited
        // applySurfaceParams.
        applySurfaceParams(fraction);
    }
}
