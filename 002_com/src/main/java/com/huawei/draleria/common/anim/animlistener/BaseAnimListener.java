/*
 * Holds the shared base for animation listeners that receive both lifecycle and per-frame
 * callbacks. It provides timing constants and interpolators, plus helpers that compute the app's
 * default screen rect, pick a target's bounds, and remap overall progress into a sub-range.
 * defaultAppRectF reserves the dock area: on the left in landscape and at the bottom otherwise.
 */
package com.huawei.draleria.common.anim.animlistener;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.animation.BaseInterpolator;
import android.view.animation.PathInterpolator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import app.display6.CarDisplayUtils;

/**
 * BaseAnimListener
 *
 */
public abstract class BaseAnimListener extends AnimatorListenerAdapter
        implements ValueAnimator.AnimatorUpdateListener {
    /**
     * 透明动画起始点为0
     */
    protected static final float ALPHA_ANIM_START_POINT = 0;

    /**
     * 半透明
     */
    protected static final float ALPHA_ANIM_END_POINT = 0.6f;

    /**
     * 透明动画误差矫正
     */
    protected static final float APP_ANIMATION_ALPHA_OFFSET = 0.01f;

    /**
     * 除数二
     */
    protected static final float DIVISION_HALF = 2.0f;

    protected static final int DIVIDE_HALF_INT = 2;

    /**
     * 初始化初始值1.0
     */
    protected static final float VIEW_INIT_SCALE = 1.0f;

    /**
     * 视图初始alpha值
     */
    protected static final float VIEW_INIT_ALPHA = 1.0f;

    /**
     * 插值器0.2,0,0.2,1
     */
    protected static final PathInterpolator CUBIC_BEZIER_INTERPOLATOR_20_80 =
            new PathInterpolator(0.2f, 0f, 0.2f, 1f);

    /**
     * 贝塞尔曲线0.33,0,0.67,1.0
     */
    protected static final PathInterpolator CUBIC_BEZIER_INTERPOLATOR_33_33 =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    private static final String TAG = "BaseAnimListener ";

    /**
     * 默认的app Rect
     *
     * @return 默认的app Rect
     */
    protected static RectF defaultAppRectF() {
        // A landscape screen of 1920x720 with a 100 px dock gives (100, 0, 1920, 720). A portrait
        // screen of 1080x1920 with a 150 px dock gives (0, 0, 1080, 1770).
        RectF rectF;
        int width = CarDisplayUtils.getRawWidth();
        int height = CarDisplayUtils.getRawHeight();
        boolean isLand = CarDisplayUtils.isLandscape();
        int size = DockSizeManager.getInstance().getEffectiveDockSize();
        float left = isLand ? size : 0;
        if (isLand) {
            rectF = new RectF(left, 0, width, height);
        } else {
            rectF = new RectF(left, 0, width, height - size);
        }
        return rectF;
    }

    /**
     * 根据百分比和拟合插值的取值百分比取值
     *
     * @param value 百分比
     * @param start 开始值
     * @param end 结束值
     * @return 百分比取值在插值器对应的取值
     */
    protected final float convertInterpolatorPercent(
            float value, float start, float end, BaseInterpolator interpolator) {
        // A null interpolator leaves the remapped progress linear.
        return interpolator != null
                ? interpolator.getInterpolation(convertPercent(value, start, end))
                : convertPercent(value, start, end);
    }

    /**
     * 做app的rect
     *
     * @param targets 应用的targets
     * @param mode 模式信息
     * @return 做好的app的rect
     */
    protected RectF makeAppRectF(RemoteAnimationTargetCompat[] targets, int mode) {
        // Null or empty targets fall back to the dock-adjusted screen rect.
        if (targets == null || targets.length == 0) {
            return defaultAppRectF();
        }
        RectF targetRectF;
        // The first target whose mode matches and whose bounds have positive width and height
        // wins; if none qualifies, the default rect is used.
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == mode) {
                targetRectF = new RectF(target.getBounds());
            } else {
                targetRectF = null;
            }
            if (targetRectF != null && targetRectF.width() > 0 && targetRectF.height() > 0) {
                return targetRectF;
            }
        }
        return defaultAppRectF();
    }

    /**
     * 根据不同的动画节点信息  返回最终的百分比
     *
     * @param value 百分比
     * @param start 开始值
     * @param end 结束值
     * @return 返回百分比
     */
    protected final float convertPercent(float value, float start, float end) {
        // Values up to start, and any empty or inverted range, give 0. Values from end on give 1.
        // Otherwise the result is linear: start 0.2, end 0.6 and value 0.4 give 0.5.
        if (start >= value || start >= end) {
            return 0.0f;
        }
        if (value >= end) {
            return 1.0f;
        }
        return (value - start) / (end - start);
    }
}
