/*
 * Stand-in for the maker platform's search animations (huawei.android.view.HwSearchAnimationUtils): the mask fades in
 * or out.
 */
package huawei.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

public class HwSearchAnimationUtils {
    private static final long DURATION_MS = 200L;

    private HwSearchAnimationUtils() {
    }

    /** Returns the animation that opens the search over the mask: the mask fades in. */
    public static Animator getSearchFixedOpenAnimator(Context context, View maskView) {
        return maskView == null ? null : ObjectAnimator.ofFloat(maskView, View.ALPHA, 0f, 1f).setDuration(DURATION_MS);
    }

    /** Returns the animation that closes the search: the mask fades out. */
    public static Animator getSearchFixedCloseAnimator(Context context, View maskView) {
        return maskView == null ? null : ObjectAnimator.ofFloat(maskView, View.ALPHA, 1f, 0f).setDuration(DURATION_MS);
    }
}
