/*
 * Animates a CommonVideoView from where it was on screen, and at what width, to its new layout in
 * one 350 ms move-and-scale with a fast-out-slow-in curve. captureStartValues and captureEndValues
 * both store the view's screen position and measured width in its TransitionValues under the same
 * three keys. createAnimator then reads both sets and turns the position change into translation
 * animators and the width change into scale animators, all played together. Views of any other
 * type get no stored values and no animator.
 */
package ui.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.draleria.settings.app.widget.CommonVideoView;

public class CommonVideoTransition extends Transition {
    /**
     * Holds the set built by the latest createAnimator call; it is reset to null at the start of
     * each call, so it stays null whenever no animation is made.
     */
    private AnimatorSet animatorSet;

    private void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (!(view instanceof CommonVideoView)) {
            return;
        }
        // Screen coordinates rather than parent-relative ones, so the before and after positions
        // compare correctly even if the view moved to another parent. Only the width is stored
        // because both scale axes use the width ratio.
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        transitionValues.values.put("pos_x", Integer.valueOf(iArr[0]));
        transitionValues.values.put("pos_y", Integer.valueOf(iArr[1]));
        transitionValues.values.put("width", Integer.valueOf(view.getMeasuredWidth()));
    }

    @Override // android.transition.Transition
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        this.animatorSet = null;
        // One side is missing when the view only appears or only disappears; with no start or end
        // position there is no offset to animate.
        if (startValues == null || endValues == null) {
            return null;
        }
        View view = endValues.view;
        if (!(view instanceof CommonVideoView)) {
            return null;
        }
        view.setPivotX(0.5f);
        view.setPivotY(0.5f);
        this.animatorSet = new AnimatorSet();
        this.animatorSet.setDuration(350L);
        this.animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        // Example: startX 100, endX 300 and translationX 0 give a start of -200 and an end of 0,
        // so the view first shows where it was and then slides to its new place.
        int endX = ((Integer) endValues.values.get("pos_x")).intValue();
        int startX = ((Integer) startValues.values.get("pos_x")).intValue();
        int endY = ((Integer) endValues.values.get("pos_y")).intValue();
        int startY = ((Integer) startValues.values.get("pos_y")).intValue();
        // Start from the old on-screen position and move back to the current translation
        float startTranslationX = view.getTranslationX() - (endX - startX);
        float endTranslationX = view.getTranslationX();
        float startTranslationY = view.getTranslationY() - (endY - startY);
        float endTranslationY = view.getTranslationY();
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, "translationX", startTranslationX, endTranslationX);
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(view, "translationY", startTranslationY, endTranslationY);
        int endWidth = ((Integer) endValues.values.get("width")).intValue();
        // Example: a start width of 200 and an end width of 400 give 0.5, so the view grows from
        // half size to full size. The same factor is used for Y, so the aspect ratio is kept.
        float startScale = ((float) ((Integer) startValues.values.get("width")).intValue()) / endWidth;
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", startScale, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", startScale, 1.0f);
        this.animatorSet.playTogether(translationXAnim, translationYAnim, scaleXAnim, scaleYAnim);
        return this.animatorSet;
    }

    @Override // android.transition.Transition
    public void captureEndValues(TransitionValues transitionValues) {
        // The transition framework can hand over null values, so this returns before captureValues
        // reads .view.
        if (transitionValues == null) {
            return;
        }
        captureValues(transitionValues);
    }

    @Override // android.transition.Transition
    public void captureStartValues(TransitionValues transitionValues) {
        if (transitionValues == null) {
            return;
        }
        captureValues(transitionValues);
    }
}
