/*
 * Plays press and release spring animations on touched views, and after enable() is called also
 * turns a tap that did not move into a click. The animation type comes from the view id, or else
 * from the DefaultType given to the constructor. A down event cancels any running release
 * animation and starts the press animation; up and cancel stop a running press animation and start
 * the release one. Movement beyond the system touch slop from the down position marks the gesture
 * as moved, which suppresses the click.
 */
package com.huawei.draleria.base.animation;

import android.animation.AnimatorSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.huawei.draleria.R;
import com.huawei.uikit.hwclickanimation.anim.HwClickAnimationUtils;

import app.util3.DraleRiaLog;

public class SpringMotion implements View.OnTouchListener {
    /**
     * Stays LIGHT when the constructor is given null.
     */
    private DefaultType defaultType = DefaultType.LIGHT;
    private float downX;
    private float downY;
    /**
     * Starts at 0, so the first tap is never held back by the 500 ms limit.
     */
    private long lastClickTime;
    /**
     * Reset only on a down event while clicks are enabled; once true, it stays true for the rest
     * of the gesture.
     */
    private boolean moved = false;
    private AnimatorSet pressAnimator = null;
    private AnimatorSet releaseAnimator = null;
    private int touchSlop;
    private boolean touchEnabled = false;

    public enum DefaultType {
        LIGHT(0),
        MIDDLE(1),
        HEAVY(2);
        
        private final int mValue;

        private DefaultType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public SpringMotion(DefaultType type) {
        if (type == null) {
            DraleRiaLog.warn("SpringMotion ", "SpringMotion, defaultType is null");
        } else {
            this.defaultType = type;
        }
    }

    /**
     * The bound is inclusive: with a slop of 8 px, a 10 px move in x sets moved, while exactly 8
     * px does not.
     */
    private void checkMove(MotionEvent event) {
        if (!this.moved) {
            boolean exceeded = true;
            if (Math.abs(event.getRawX() - this.downX) <= ((float) this.touchSlop) && Math.abs(event.getRawY() - this.downY) <= ((float) this.touchSlop)) {
                exceeded = false;
            }
            this.moved = exceeded;
        }
    }

    /**
     * Maps specific view ids to fixed animation types 2, 0 and 1; every other view uses the value
     * mapped from the constructor's type.
     */
    private int getButtonType(View view) {
        int id = view.getId();
        if (id == R.id.media_home_album_rec_item_play_button_layout) {
            return 2;
        }
        if (id == R.id.media_play_pic_frame || id == R.id.media_home_album_rec_item) {
            return 0;
        }
        if (id == R.id.media_list_first_linear_layout) {
            return 1;
        }
        return getDefaultTypeValue();
    }

    private void playReleaseAnimation(View view, int type) {
        AnimatorSet animatorSet = this.pressAnimator;
        if (animatorSet != null && animatorSet.isRunning()) {
            this.pressAnimator.cancel();
        }
        this.releaseAnimator = HwClickAnimationUtils.getActionUpAnimation(view, type);
        this.releaseAnimator.start();
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            DraleRiaLog.warn("SpringMotion ", "onTouch, view or event is null!");
            return false;
        }
        int type = getButtonType(view);
        int action = event.getAction();
        // Action values 0, 1, 2 and 3 are the MotionEvent down, up, move and cancel actions.
        if (action == 0) {
            AnimatorSet animatorSet = this.releaseAnimator;
            if (animatorSet != null && animatorSet.isRunning()) {
                this.releaseAnimator.cancel();
            }
            if (type == 1) {
                this.pressAnimator = HwClickAnimationUtils.getActionDownAnimation(view, type, 0.98f);
            } else {
                this.pressAnimator = HwClickAnimationUtils.getActionDownAnimation(view, type);
            }
            this.pressAnimator.start();
            // The slop and down position are captured only when clicks are enabled, since only
            // checkMove reads them.
            if (this.touchEnabled) {
                this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                this.moved = false;
                this.downX = event.getRawX();
                this.downY = event.getRawY();
            }
        } else if (action == 1) {
            playReleaseAnimation(view, type);
            if (this.touchEnabled) {
                long clickTime = System.currentTimeMillis();
                checkMove(event);
                // click only on a tap that did not move, at most once per 500 ms
                if (!this.moved && clickTime - this.lastClickTime > 500) {
                    this.lastClickTime = clickTime;
                    // The click is posted so it runs after this touch handling returns; onTouch
                    // returns the result of post, true when queued, which consumes the up event.
                    return view.post(() -> view.performClick());
                }
            }
        } else if (action == 2) {
            if (this.touchEnabled) {
                checkMove(event);
            }
        } else if (action == 3) {
            playReleaseAnimation(view, type);
        }
        // Returning false lets the view's own touch handling also see every other event.
        return false;
    }

    /**
     * Maps LIGHT to 2, MIDDLE to 1 and HEAVY to 0, the reverse of the numbers getValue reports.
     */
    private int getDefaultTypeValue() {
        switch (this.defaultType) {
            case LIGHT:
                return 2;
            case MIDDLE:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Without this call the listener only animates and never performs a click.
     */
    public void enable() {
        this.touchEnabled = true;
    }
}
