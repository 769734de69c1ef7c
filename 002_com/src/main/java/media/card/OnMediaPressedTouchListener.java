/*
 * Gives the player's play and next buttons a press animation by scaling their views on touch,
 * without consuming the event. The play button shrinks to 0.8 on press. On release or cancel, it
 * grows past full size to 1.01 and then settles at 1.0. The next button shrinks to 0.3 while
 * fading out, and on release it fades back in, grows to 1.01 and then settles. Touches on other
 * views start no animation.
 */
package media.card;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.huawei.draleria.R;
import com.huawei.draleria.common.anim.AnimInterpolators;

import app.util3.DraleRiaLog;

/**
 * On media pressed touch listener.
 */
public class OnMediaPressedTouchListener implements View.OnTouchListener {
    private static final String TAG = "OnMediaPressedTouchListener ";

    /**
     * Button Zoom Scale.
     */
    private static final float BUTTON_ANIMATION_SCALE = 1.01f; // press button, do zoom animation

    private static final float BUTTON_REDUCE_SCALE = 0.8f; // press button, do reduction animation

    /**
     * Always returns false, so the view still gets the touch and its click handling runs; the
     * animation is only a side effect. ACTION_MOVE starts nothing, so a held finger keeps the
     * button at its pressed size until up or cancel.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            DraleRiaLog.warn(TAG, "error view");
            return false;
        }

        // The raw action is compared without masking pointer bits, so multi-touch pointer events
        // match none of the branches.
        int motionState = event.getAction();
        switch (view.getId()) {
            case R.id.mobile_player_control_play_button:
                // The user presses the button for the first time.
                if (motionState == MotionEvent.ACTION_DOWN) {
                    // Reduce the button
                    animatePressDown(view);
                }
                // The user lifts the button.
                if (motionState == MotionEvent.ACTION_UP || motionState == MotionEvent.ACTION_CANCEL) {
                    // Zoom in on the button.
                    animatePressRelease(view);
                }
                break;

            case R.id.mobile_player_control_next_button:
                // The user presses the button for the first time.
                if (motionState == MotionEvent.ACTION_DOWN) {
                    // Reduction.
                    animateShrink(view);
                }
                // The user lifts the button.
                if (motionState == MotionEvent.ACTION_UP || motionState == MotionEvent.ACTION_CANCEL) {
                    // Restored to normal size.
                    animateRestore(view);
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Starts from a fixed 1.0 rather than the current scale, so a press during a running release
     * animation snaps the button back to full size first. Both axes run together for 100 ms.
     */
    private void animatePressDown(View view) {
        if (view == null) {
            return;
        }

        ObjectAnimator scaleXAnimatorDown = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, BUTTON_REDUCE_SCALE);
        ObjectAnimator scaleYAnimatorDown = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, BUTTON_REDUCE_SCALE);
        AnimatorSet upAnimation = new AnimatorSet();
        upAnimation.playTogether(scaleXAnimatorDown, scaleYAnimatorDown);
        upAnimation.setInterpolator(AnimInterpolators.secondaryInterpolator);
        upAnimation.setDuration(100);
        upAnimation.start();
    }

    /**
     * Each axis grows for 200 ms from 0.8 to 1.01, then settles to 1.0 over 100 ms. The play-after
     * chaining orders the settle after the growth, so a release takes about 300 ms in total.
     */
    private void animatePressRelease(View view) {
        if (view == null) {
            return;
        }

        ObjectAnimator scaleXAnimatorUpMax = ObjectAnimator.ofFloat(view, "scaleX", BUTTON_REDUCE_SCALE, BUTTON_ANIMATION_SCALE);
        scaleXAnimatorUpMax.setDuration(200);
        ObjectAnimator scaleYAnimatorUpMax = ObjectAnimator.ofFloat(view, "scaleY", BUTTON_REDUCE_SCALE, BUTTON_ANIMATION_SCALE);
        scaleYAnimatorUpMax.setDuration(200);
        ObjectAnimator scaleXAnimatorUpFinal = ObjectAnimator.ofFloat(view, "scaleX", BUTTON_ANIMATION_SCALE, 1.0f);
        scaleXAnimatorUpFinal.setDuration(100);
        ObjectAnimator scaleYAnimatorUpFinal = ObjectAnimator.ofFloat(view, "scaleY", BUTTON_ANIMATION_SCALE, 1.0f);
        scaleYAnimatorUpFinal.setDuration(100);
        AnimatorSet upAnimation = new AnimatorSet();
        upAnimation.playTogether(scaleXAnimatorUpMax, scaleYAnimatorUpMax);
        upAnimation.playTogether(scaleXAnimatorUpFinal, scaleXAnimatorUpFinal);
        upAnimation.play(scaleXAnimatorUpFinal).after(scaleXAnimatorUpMax);
        upAnimation.play(scaleYAnimatorUpFinal).after(scaleYAnimatorUpMax);
        upAnimation.setInterpolator(AnimInterpolators.secondaryInterpolator);
        upAnimation.start();
    }

    /**
     * Scale and alpha run together for 100 ms. Alpha uses its own decelerating interpolator, while
     * the scales use the shared one.
     */
    private void animateShrink(View view) {
        if (view == null) {
            return;
        }

        // Set the scale of the button to 0.3.
        ObjectAnimator scaleXAnimatorDown = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.3f);
        scaleXAnimatorDown.setInterpolator(AnimInterpolators.secondaryInterpolator);
        ObjectAnimator scaleYAnimatorDown = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.3f);
        scaleYAnimatorDown.setInterpolator(AnimInterpolators.secondaryInterpolator);
        // set the transparency of the button to 0
        ObjectAnimator imageLeftAlphaUp = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        imageLeftAlphaUp.setInterpolator(new LinearOutSlowInInterpolator());
        AnimatorSet upAnimation = new AnimatorSet();
        upAnimation.playTogether(scaleXAnimatorDown, scaleYAnimatorDown, imageLeftAlphaUp);
        upAnimation.setDuration(100);
        upAnimation.start();
    }

    /**
     * The fade-in lasts 100 ms while the growth from 0.3 to 1.01 takes 250 ms. Each axis then
     * settles to 1.0 over another 100 ms, so the button reaches full size about 350 ms after
     * release. The 1.01 here matches BUTTON_ANIMATION_SCALE.
     */
    private void animateRestore(View view) {
        if (view == null) {
            return;
        }

        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        alphaAnimation.setInterpolator(new LinearOutSlowInInterpolator());
        alphaAnimation.setDuration(100);
        ObjectAnimator scaleXAnimatorUpAlpha = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1.01f);
        scaleXAnimatorUpAlpha.setInterpolator(new LinearOutSlowInInterpolator());
        scaleXAnimatorUpAlpha.setDuration(250);
        ObjectAnimator scaleYAnimatorUpAlpha = ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1.01f);
        scaleYAnimatorUpAlpha.setInterpolator(new LinearOutSlowInInterpolator());
        scaleYAnimatorUpAlpha.setDuration(250);
        ObjectAnimator scaleXAnimatorUp = ObjectAnimator.ofFloat(view, "scaleX", 1.01f, 1.0f);
        scaleXAnimatorUp.setInterpolator(AnimInterpolators.secondaryInterpolator);
        scaleXAnimatorUp.setDuration(100);
        ObjectAnimator scaleYAnimatorUp = ObjectAnimator.ofFloat(view, "scaleY", 1.01f, 1.0f);
        scaleYAnimatorUp.setInterpolator(AnimInterpolators.secondaryInterpolator);
        scaleYAnimatorUp.setDuration(100);

        AnimatorSet upAnimation = new AnimatorSet();
        upAnimation.playTogether(alphaAnimation, scaleXAnimatorUpAlpha, scaleYAnimatorUpAlpha);
        upAnimation.play(scaleXAnimatorUp).after(scaleXAnimatorUpAlpha);
        upAnimation.play(scaleYAnimatorUp).after(scaleYAnimatorUpAlpha);
        upAnimation.start();
    }
}
