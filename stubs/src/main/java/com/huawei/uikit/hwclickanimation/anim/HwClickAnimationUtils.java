/*
 * Stand-in for the maker UI kit's press animations (com.huawei.uikit.hwclickanimation.anim.HwClickAnimationUtils):
 * a press scales the view down, a release scales it back.
 */
package com.huawei.uikit.hwclickanimation.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.huawei.dynamicanimation.interpolator.PhysicalInterpolatorBase;
import com.huawei.dynamicanimation.interpolator.b_2;

public class HwClickAnimationUtils {
    private static final float DEFAULT_PRESS_SCALE = 0.95f;
    private static final float LARGE_PRESS_SCALE = 0.98f;
    private static final long DURATION_MS = 100L;
    private static final float SPRING_STIFFNESS = 228f;
    private static final float SPRING_DAMPING = 30f;
    private static final float LARGE_SPRING_STIFFNESS = 350f;

    private HwClickAnimationUtils() {
    }

    /** Returns the press animation of the type (1 for large views, which shrink less). */
    public static AnimatorSet getActionDownAnimation(View view, int type) {
        return getActionDownAnimation(view, type, type == 1 ? LARGE_PRESS_SCALE : DEFAULT_PRESS_SCALE);
    }

    /** Returns the press animation to the scale. */
    public static AnimatorSet getActionDownAnimation(View view, int type, float scale) {
        return scaleTo(view, scale);
    }

    /** Returns the release animation. */
    public static AnimatorSet getActionUpAnimation(View view, int type) {
        return scaleTo(view, 1f);
    }

    /** Returns the spring that moves a press of the type from start to end (1 for large views, which move slower). */
    public static PhysicalInterpolatorBase getSpringInterpolatorByType(float start, float end, int type) {
        float stiffness = type == 1 ? SPRING_STIFFNESS : LARGE_SPRING_STIFFNESS;
        return new b_2(stiffness, SPRING_DAMPING, Math.abs(end - start), 0f);
    }

    private static AnimatorSet scaleTo(View view, float scale) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scale));
        set.setDuration(DURATION_MS);
        set.setInterpolator(new PathInterpolator(0.2f, 0f, 0.2f, 1f));
        return set;
    }
}
