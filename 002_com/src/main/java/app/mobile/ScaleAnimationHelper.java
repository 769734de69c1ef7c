/*
 * Animates a view's scaleX and scaleY toward a pressed or released scale, using a physics-based
 * interpolator that also sets the duration. Three spec rows hold five floats each: the first three
 * go to the b_2 interpolator, and the last two are the pressed and released scales. Each axis
 * keeps its running animator in a view tag, so a new call cancels the previous animator on that
 * axis. Nothing runs when the system animation level property is nonzero.
 */
package app.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.dynamicanimation.interpolator.PhysicalInterpolatorBase;
import com.huawei.dynamicanimation.interpolator.b_2;
import com.huawei.draleria.R;

/**
 * The class used for scale animation.
 *
 */
public class ScaleAnimationHelper {
    private static final float[][] ANIMATION_SPECS = new float[][] {
            {
                    410f, 38f, 1f, 0.9f, 1f
            }, {
            350f, 35f, 0.5f, 0.95f, 1f
    }, {
            240f, 28f, 0f, 0.95f, 1f
    }
    };

    /**
     * Read once at class load, so a nonzero value disables animateScale for the life of the
     * process.
     */
    private static final int ANIMATION_LEVEL = SystemPropertiesEx.getInt("hw_sc.systemui.animation_level", 0);

    /**
     * Creates interpolator of the specified position.
     *
     * @param specs The animation specs.
     * @param initialValue The animation scale initial value.
     * @param finalValue The animation scale target value.
     * @return The physical interpolator.
     */
    private static b_2 createScaleInterpolator(float[] specs, float initialValue, float finalValue) {
        // The distance still to travel is passed to b_2. When the start and target are equal, the
        // row's pressed distance 1 - specs[3] is used instead: 0.1 for row 0, or 0.05 for rows 1
        // and 2.
        float finalOffset = Math.abs(initialValue - finalValue);
        if (finalOffset < 0.000001f) {
            finalOffset = 1f - specs[3];
        }
        b_2 ip = new b_2(specs[0], specs[1], finalOffset, specs[2]);
        return ip;
    }

    /**
     * Do animation to zoom on view.
     *
     * @param position The animation list position.
     * @param view The view that animator acts on.
     * @param forPressed Whether the animator is for pressed state.
     */
    public static synchronized void animateScale(int position, View view, boolean forPressed) {
        if (ANIMATION_LEVEL != 0) {
            return;
        }

        // Null views and positions outside 0..2 are ignored, matching the three spec rows.
        if (view == null || position < 0 || position > 2) {
            return;
        }
        float[] specs = ANIMATION_SPECS[position];
        float targetScale = forPressed ? specs[3] : specs[4];
        animateScaleX(specs, view, targetScale);
        animateScaleY(specs, view, targetScale);
    }

    private static void animateScaleX(float[] specs, @NonNull View view, float targetScale) {
        Object tag = view.getTag(R.id.scale_x_animator_index);
        if (tag instanceof ObjectAnimator) {
            ObjectAnimator animator = (ObjectAnimator) tag;
            // Cancelling a started animator also fires its onAnimationEnd, which clears the tag
            // before the new animator is stored.
            animator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", new float[] {
                specs[3], specs[4]
        });
        PhysicalInterpolatorBase ip = createScaleInterpolator(specs, view.getScaleX(), targetScale);
        // Replaces the spec values passed to ofFloat, so the animation starts from the view's
        // current scale, and an interrupted animation resumes from where it stopped.
        animator.setFloatValues(view.getScaleX(), targetScale);
        // The interpolator's duration is truncated to whole milliseconds.
        animator.setDuration((long) ip.getDuration());
        animator.setInterpolator(ip);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTag(R.id.scale_x_animator_index, null);
            }
        });
        animator.start();
        // Stored after start so the next call on this view can cancel it; the end listener removes
        // it again.
        view.setTag(R.id.scale_x_animator_index, animator);
    }

    private static void animateScaleY(float[] specs, @NonNull View view, float targetScale) {
        Object tag = view.getTag(R.id.scale_y_animator_index);
        if (tag instanceof ObjectAnimator) {
            ObjectAnimator animator = (ObjectAnimator) tag;
            animator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", new float[] {
                specs[3], specs[4]
        });
        PhysicalInterpolatorBase ip = createScaleInterpolator(specs, view.getScaleY(), targetScale);
        // Same steps as for the X axis, using a separate Y tag so the two axes are tracked
        // independently.
        animator.setFloatValues(view.getScaleY(), targetScale);
        animator.setDuration((long) ip.getDuration());
        animator.setInterpolator(ip);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTag(R.id.scale_y_animator_index, null);
            }
        });
        animator.start();
        view.setTag(R.id.scale_y_animator_index, animator);
    }
}
