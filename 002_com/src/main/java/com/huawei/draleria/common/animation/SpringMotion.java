/*
 * Plays press and release animations from HwClickAnimationUtils on the touched view. onTouch picks
 * an integer animation type from the view's id, or falls back to the DefaultType given to the
 * constructor. On ACTION_DOWN it cancels a running release animator and starts a press animator.
 * On ACTION_UP or ACTION_CANCEL it does the reverse.
 */
package com.huawei.draleria.common.animation;

import android.animation.AnimatorSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.hwclickanimation.anim.HwClickAnimationUtils;

import log.LogUtil;

/**
 * Implement spring motion when user press some views.
 *
 */
public class SpringMotion implements View.OnTouchListener {
    /**
     * Default spring type
     *
     */
    public enum DefaultType {
        /**
         * Light spring motion by default.
         */
        LIGHT(0),
        /**
         * Middle spring motion by default.
         */
        MIDDLE(1),
        /**
         * Heavy spring motion by default.
         */
        HEAVY(2);

        private final int mValue;

        /**
         * Get value for type
         *
         * @return value
         */
        public int getValue() {
            return mValue;
        }

        DefaultType(int value) {
            this.mValue = value;
        }
    };

    /**
     * Kept between calls so the next opposite event can cancel it; this field is shared by every
     * view this listener instance is attached to.
     */
    private AnimatorSet downAnimator = null;

    private AnimatorSet upAnimator = null;

    /**
     * Stays LIGHT when the constructor receives null.
     */
    private DefaultType defaultType = DefaultType.LIGHT;

    /**
     * Set default type for views that have no specific spring motion type
     *
     * @param type DefaultType enum type
     */
    public SpringMotion(DefaultType type) {
        if (type == null) {
            LogUtil.warn("SpringMotion ", "SpringMotion, defaultType is null");
            return;
        }
        defaultType = type;
    }

    /**
     * Views with the listed ids get a fixed type; any other id uses the constructor's DefaultType
     * through getDefaultAnimationType.
     */
    private int getAnimationType(View target) {
        switch (target.getId()) {
            case R.id.media_play_pic_frame:
            case R.id.media_home_album_rec_item:
                return 0;
            case R.id.media_home_album_rec_item_play_button_layout:
                return 2;
            case R.id.media_list_first_linear_layout:
                return 1;
            default:
                return getDefaultAnimationType();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            LogUtil.warn("SpringMotion ", "onTouch, view or event is null!");
            return false;
        }
        int animationType = getAnimationType(view);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (upAnimator != null && upAnimator.isRunning()) {
                    upAnimator.cancel();
                }

                // Type 1 passes an extra 0.98f argument; the other types use the two-argument
                // overload.
                if (animationType == 1) {
                    downAnimator = HwClickAnimationUtils.getActionDownAnimation(view, animationType, 0.98f);
                } else {
                    downAnimator = HwClickAnimationUtils.getActionDownAnimation(view, animationType);
                }
                downAnimator.start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downAnimator != null && downAnimator.isRunning()) {
                    downAnimator.cancel();
                }
                upAnimator = HwClickAnimationUtils.getActionUpAnimation(view, animationType);
                upAnimator.start();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }

    /**
     * LIGHT maps to 2 and MIDDLE to 1. HEAVY takes the default branch and keeps 0, the same value
     * the fixed ids use.
     */
    private int getDefaultAnimationType() {
        int type = 0;
        switch (defaultType){
            case LIGHT:
                type = 2;
                break;
            case MIDDLE:
                type = 1;
                break;
            default:
                break;
        }
        return type;
    }
}
