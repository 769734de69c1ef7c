package com.huawei.hicar.launcher.rebound;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

/**
 * 列表越界回弹：拖过列表边缘时列表随手指偏移，松手后弹回原位
 */
public final class ReboundManager {
    private static final String TAG = "ReboundManager ";

    /**
     * The list follows this part of the pull distance.
     */
    private static final float PULL_RATIO = 0.3f;

    private static final long REBOUND_DURATION_MS = 300L;

    private ReboundManager() {
    }

    /**
     * 为列表添加越界回弹效果，替代边缘光晕
     *
     * @param recyclerView 列表
     */
    public static void attach(RecyclerView recyclerView) {
        if (recyclerView == null) {
            DraleRiaLog.warn(TAG, "attach: recyclerView is null");
            return;
        }
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                return new ReboundEdgeEffect(view, direction);
            }
        });
    }

    private static class ReboundEdgeEffect extends EdgeEffect {
        private final RecyclerView view;
        private final boolean isHorizontal;
        private final int sign;

        ReboundEdgeEffect(RecyclerView view, int direction) {
            super(view.getContext());
            this.view = view;
            isHorizontal = direction == RecyclerView.EdgeEffectFactory.DIRECTION_LEFT
                    || direction == RecyclerView.EdgeEffectFactory.DIRECTION_RIGHT;
            // Pulling past the start edge moves the list forward, past the end edge backward.
            sign = (direction == RecyclerView.EdgeEffectFactory.DIRECTION_LEFT
                    || direction == RecyclerView.EdgeEffectFactory.DIRECTION_TOP) ? 1 : -1;
        }

        @Override
        public void onPull(float deltaDistance, float displacement) {
            super.onPull(deltaDistance, displacement);
            float size = isHorizontal ? view.getWidth() : view.getHeight();
            float delta = sign * size * deltaDistance * PULL_RATIO;
            if (isHorizontal) {
                view.setTranslationX(view.getTranslationX() + delta);
            } else {
                view.setTranslationY(view.getTranslationY() + delta);
            }
        }

        @Override
        public void onRelease() {
            super.onRelease();
            view.animate().translationX(0f).translationY(0f).setDuration(REBOUND_DURATION_MS).start();
        }

        @Override
        public boolean draw(Canvas canvas) {
            // The rebound replaces the glow, so nothing is drawn.
            return false;
        }
    }
}
