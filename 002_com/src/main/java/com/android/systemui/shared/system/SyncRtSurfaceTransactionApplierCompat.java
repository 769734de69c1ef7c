/*
 * Stand-in for the system UI shared library's surface applier (com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat):
 * applies the matrix, crop, alpha and corner radius of each animation step to the leashes in one transaction.
 */
package com.android.systemui.shared.system;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SurfaceControl;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SyncRtSurfaceTransactionApplierCompat {
    private final View targetView;

    private final List<Runnable> afterApplyCallbacks = new ArrayList<>();

    public SyncRtSurfaceTransactionApplierCompat(View targetView) {
        this.targetView = targetView;
    }

    /**
     * Applies the parameters of one frame, then runs the callbacks waiting for an apply.
     *
     * @param params the parameters of each surface
     */
    public void scheduleApply(SurfaceParams... params) {
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        float[] values = new float[9];
        for (SurfaceParams param : params) {
            if (param == null || param.surface == null || !param.surface.isValid()) {
                continue;
            }
            param.matrix.getValues(values);
            transaction.setMatrix(param.surface, values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y],
                    values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y]);
            transaction.setPosition(param.surface, values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
            transaction.setAlpha(param.surface, param.alpha);
            transaction.setCornerRadius(param.surface, param.cornerRadius);
            if (param.windowCrop != null) {
                transaction.setCrop(param.surface, param.windowCrop);
            }
        }
        transaction.apply();
        List<Runnable> callbacks = new ArrayList<>(afterApplyCallbacks);
        afterApplyCallbacks.clear();
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    /**
     * Runs a callback after the next apply.
     *
     * @param callback the callback
     */
    public void addAfterApplyCallback(Runnable callback) {
        afterApplyCallbacks.add(callback);
    }

    /**
     * The parameters of one surface in one frame.
     */
    public static class SurfaceParams {
        final SurfaceControl surface;
        final Matrix matrix;
        final Rect windowCrop;
        final float alpha;
        final float cornerRadius;

        SurfaceParams(Builder builder) {
            surface = builder.surface;
            matrix = builder.matrix;
            windowCrop = builder.windowCrop;
            alpha = builder.alpha;
            cornerRadius = builder.cornerRadius;
        }

        /**
         * Builds the parameters of one surface.
         */
        public static class Builder {
            private final SurfaceControl surface;
            private Matrix matrix = new Matrix();
            private Rect windowCrop;
            private float alpha = 1f;
            private float cornerRadius;

            public Builder(SurfaceControl surface) {
                this.surface = surface;
            }

            public Builder withMatrix(Matrix value) {
                matrix = new Matrix(value);
                return this;
            }

            public Builder withWindowCrop(Rect value) {
                windowCrop = value == null ? null : new Rect(value);
                return this;
            }

            public Builder withAlpha(float value) {
                alpha = value;
                return this;
            }

            public Builder withCornerRadius(float value) {
                cornerRadius = value;
                return this;
            }

            public SurfaceParams build() {
                return new SurfaceParams(this);
            }
        }
    }
}
