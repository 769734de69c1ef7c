package com.huawei.draleria.common.anim.leashanim;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.common.anim.animlistener.BaseAnimListener;
import com.huawei.draleria.common.anim.animlistener.LauncherPagerAnimListener;
import com.huawei.draleria.common.anim.animlistener.WallpaperAnimListener;

import java.util.Optional;

/**
 * base anim creator
 */
public abstract class BaseLeashAnimCreator {
    private static final int POSITION_SIZE = 2;

    /**
     * Leash动画动画的方法
     *
     * @param targets leash的对象
     * @return AnimatorSet 生成的动画
     */
    public abstract Optional<AnimatorSet> createLeashAnim(RemoteAnimationTargetCompat[] targets);

    /**
     * Add anim listener to animator
     *
     * @param animator listener will add
     * @param listener listener
     * @return if listener add successfully or not
     */
    protected static boolean addAnimListener(ValueAnimator animator, BaseAnimListener listener) {
        // Returns false and adds nothing if either argument is null. The listener receives both
        // lifecycle and per-frame callbacks.
        if (animator == null || listener == null) {
            return false;
        }
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        return true;
    }

    /**
     * Get LauncherPagerAnimListener
     *
     * @param scaleChangeRatio specified by caller
     * @param isSpringBack specified by caller
     * @param isScaleDown specified by caller
     * @return LauncherPagerAnimListener
     */
    protected static Optional<LauncherPagerAnimListener> getLauncherPagerAnimListener(
            float scaleChangeRatio, boolean isSpringBack, boolean isScaleDown) {
        // Empty unless the launcher root view exists and contains the workspace; callers then skip
        // the pager animation.
        View view = CarApplication.getLauncherRootView().orElse(null);
        if (view != null) {
            view = view.findViewById(R.id.workspace);
        }
        return view == null ? Optional.empty()
                : Optional.of(new LauncherPagerAnimListener(view,
                        scaleChangeRatio, isSpringBack, isScaleDown));
    }

    /**
     * get view rect
     *
     * @param view the spe view
     * @return rect
     */
    protected static Optional<RectF> getViewRectF(View view) {
        if (view == null) {
            return Optional.empty();
        }
        // The rect is the screen position plus the view size. A view at (100, 200) sized 80x80
        // gives (100, 200, 180, 280).
        int[] positionOnScreen = new int[POSITION_SIZE];
        view.getLocationOnScreen(positionOnScreen);
        float x = view.getWidth();
        float y = view.getHeight();
        RectF tempRect = new RectF(positionOnScreen[0], positionOnScreen[1], positionOnScreen[0] + x,
                positionOnScreen[1] + y);
        return Optional.of(tempRect);
    }

    /**
     * get wallpaper anim listener
     *
     * @param isOpening open or close
     * @return wallpaper anim listener
     */
    protected static Optional<WallpaperAnimListener> getWallpaperAnimListener(boolean isOpening) {
        // Empty unless the launcher root view contains the page-switch wallpaper view.
        View wallpaperView = CarApplication.getLauncherRootView().orElse(null);
        if (wallpaperView != null) {
            wallpaperView = wallpaperView.findViewById(R.id.page_switch_wallpaper);
        }
        return wallpaperView == null ? Optional.empty()
                : Optional.of(new WallpaperAnimListener(wallpaperView, isOpening));
    }

    /**
     * make value animator
     *
     * @param durationMillis time for animation
     * @param isReverse run from 1 to 0 instead of from 0 to 1
     * @return ValueAnimator for percent
     */
    protected ValueAnimator makePercentValueAnimator(long durationMillis, boolean isReverse) {
        // isReverse runs 1 to 0. The interpolator is linear, so listeners receive the plain time
        // fraction and apply their own easing.
        float start = isReverse ? 1.0f : 0.0f;
        float end = 1.0f - start;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(durationMillis);
        return valueAnimator;
    }
}
