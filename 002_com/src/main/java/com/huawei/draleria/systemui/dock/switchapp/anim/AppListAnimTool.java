/*
 * Builds the enter and exit animations for the app list view as AnimatorSets that the caller
 * starts. Each set plays three animators together: a slide by the status-bar padding dimension, an
 * alpha fade, and an integer animation of one edge of the view. The slide uses translationX and
 * the right edge in landscape, and translationY and the top edge in portrait. Portrait replaces
 * the passed width with the app_list_height_rotate dimension and derives the other end from
 * canvasHeight. A private listener writes exact start and end values for translation and alpha as
 * each animator starts and ends.
 */
package com.huawei.draleria.systemui.dock.switchapp.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.common.anim.AnimInterpolators;

import app.util3.DraleRiaLog;

/**
 * 应用切换的动画工具
 *
 */
public class AppListAnimTool {
    private static final String TAG = "AppListAnimTool ";
    /**
     * ObjectAnimator resolves these names to View setters, so "right" and "top" move the view's
     * bound edges directly while the translation names change its offset.
     */
    private static final String WIDTH_PROPERTY_NAME = "right";
    private static final String HEIGHT_PROPERTY_NAME = "top";
    private static final String ALPHA_PROPERTY_NAME = "alpha";
    private static final String TRANS_X_PROPERTY_NAME = "translationX";
    private static final String TRANS_Y_PROPERTY_NAME = "translationY";
    /**
     * Durations are in milliseconds; the exit fade starts 100 ms in and ends at 200 ms, before the
     * 300 ms slide and edge animations finish.
     */
    private static final int ALPHA_ANIM_DURATION = 100;
    private static final int OUTLINE_ANIM_DURATION = 300;
    private static final int TRANSLATION_ANIM_DURATION = 300;
    private static final int ALPHA_DELAY_DURATION = 100;
    private static final int TRANS_VALUE_DEFAULT_PREFIX = -1;
    /**
     * Fractions of the full edge value at which the edge animation starts or ends; which fraction
     * applies depends on the method and the orientation.
     */
    private static final float START_WIDTH_RATIO_LAND = 0.75f;
    private static final float START_WIDTH_RATIO_PROT = 0.25f;

    /**
     * Exit animation: slides the list from 0 by the padding value, fades it from 1 to 0 and pulls
     * the moving edge back. Example in landscape with appListWidth 800 and a 40 px padding:
     * translationX goes from 0 to -40 and right goes from 800 to 200 (800 × 0.25). In portrait,
     * translationY goes from 0 to +40 and top goes from the rotate dimension to canvasHeight ×
     * 0.75.
     */
    public static AnimatorSet getCloseAnimatorSet(Context context, View listView,
                                                  int appListWidth, int canvasHeight, boolean isLandscape) {
        // Invalid input returns an empty AnimatorSet, so callers can always start the result or
        // attach listeners to it without a null check.
        if (listView == null || appListWidth <= 0 || context == null) {
            DraleRiaLog.warn(TAG, "view is null or width is not valid.");
            return new AnimatorSet();
        }
        String property = TRANS_X_PROPERTY_NAME;
        String outlineProperty = WIDTH_PROPERTY_NAME;
        int startWidth = (int) (appListWidth * START_WIDTH_RATIO_PROT);
        int prefix = TRANS_VALUE_DEFAULT_PREFIX;
        if (!isLandscape) {
            property = TRANS_Y_PROPERTY_NAME;
            outlineProperty = HEIGHT_PROPERTY_NAME;
            prefix = 1;
            appListWidth = context.getResources().getDimensionPixelSize(R.dimen.app_list_height_rotate);
            startWidth = (int) (canvasHeight * START_WIDTH_RATIO_LAND);
        }
        int statusBarHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.layout_screen_workspace_switch_top_padding);
        float translateEndValue = (float) prefix * statusBarHeight;
        float[] values = new float[]{0.0f, translateEndValue};
        ObjectAnimator transAni = ObjectAnimator.ofFloat(listView, property, values)
                .setDuration(TRANSLATION_ANIM_DURATION);
        transAni.setInterpolator(AnimInterpolators.primaryInterpolator);
        // The listener stores the same two values, so the view is set exactly to them at start and
        // at end.
        transAni.addListener(
                new ApplistAnimationListener(listView, property, values[0], values[1]));

        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(listView, ALPHA_PROPERTY_NAME,
                new float[]{1.0f, 0.0f}).setDuration(ALPHA_ANIM_DURATION);
        alphaAni.setInterpolator(AnimInterpolators.tertiaryInterpolator);
        alphaAni.setStartDelay(ALPHA_DELAY_DURATION);
        alphaAni.addListener(new ApplistAnimationListener(listView, ALPHA_PROPERTY_NAME, 1.0f, 0.0f));

        // The exit edge animation has no listener, so nothing here restores the edge afterwards;
        // its value stays until the view is laid out again.
        ObjectAnimator outlineAni = ObjectAnimator.ofInt(listView, outlineProperty,
                appListWidth, startWidth).setDuration(OUTLINE_ANIM_DURATION);
        outlineAni.setInterpolator(AnimInterpolators.secondaryInterpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(outlineAni, alphaAni, transAni);
        return animatorSet;
    }

    /**
     * Enter animation, the mirror of the exit: translation runs from the padding value to 0, alpha
     * runs from 0 to 1 with no delay, and the edge grows to its full value. Example in landscape
     * with appListWidth 800 and a 40 px padding: right goes from 600 (800 × 0.75) to 800 and
     * translationX from -40 to 0. In portrait, top goes from canvasHeight × 0.25 to the rotate
     * dimension.
     */
    public static AnimatorSet getStartAnimatorSet(Context context, View listView,
                                                  int appListWidth, int canvasHeight, boolean isLandscape) {
        if (listView == null || appListWidth <= 0 || context == null) {
            DraleRiaLog.warn(TAG, "view is null or width is not valid.");
            return new AnimatorSet();
        }
        String property = TRANS_X_PROPERTY_NAME;
        String outlineProperty = WIDTH_PROPERTY_NAME;
        int startWidth = (int) (appListWidth * START_WIDTH_RATIO_LAND);
        int prefix = TRANS_VALUE_DEFAULT_PREFIX;
        if (!isLandscape) {
            property = TRANS_Y_PROPERTY_NAME;
            outlineProperty = HEIGHT_PROPERTY_NAME;
            prefix = 1;
            startWidth = (int) (canvasHeight * START_WIDTH_RATIO_PROT);
            appListWidth = context.getResources().getDimensionPixelSize(R.dimen.app_list_height_rotate);
        }
        int statusBarHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.layout_screen_workspace_switch_top_padding);
        float translateStartValue = (float) prefix * statusBarHeight;
        float[] values = new float[]{translateStartValue, 0.0f};
        ObjectAnimator transAni = ObjectAnimator.ofFloat(listView, property, values)
                .setDuration(TRANSLATION_ANIM_DURATION);
        transAni.setInterpolator(AnimInterpolators.secondaryInterpolator);
        transAni.addListener(new ApplistAnimationListener(listView, property, values[0], values[1]));

        ObjectAnimator outlineAni = ObjectAnimator.ofInt(listView, outlineProperty,
                startWidth, appListWidth).setDuration(TRANSLATION_ANIM_DURATION);
        outlineAni.setInterpolator(AnimInterpolators.secondaryInterpolator);
        outlineAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // empty implementation
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Requesting layout when the edge animation ends lets the next layout pass set the
                // view's bounds again, replacing the last animated right or top value.
                listView.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // empty implementation
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // empty implementation
            }

        });

        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(listView, ALPHA_PROPERTY_NAME,
                new float[]{0.0f, 1.0f}).setDuration(ALPHA_ANIM_DURATION);
        alphaAni.setInterpolator(AnimInterpolators.tertiaryInterpolator);
        alphaAni.addListener(new ApplistAnimationListener(listView, ALPHA_PROPERTY_NAME, 0.0f, 1.0f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(outlineAni, alphaAni, transAni);
        return animatorSet;
    }

    private AppListAnimTool() {
    }


    /**
     * applist的装载动画监听器
     *
     */
    private static class ApplistAnimationListener implements Animator.AnimatorListener {
        private String mProperty;
        private float mStartValue;
        private float mEndValue;
        private View view;

        ApplistAnimationListener(View view, String property, float startValue, float endValue) {
            this.view = view;
            mProperty = property;
            mStartValue = startValue;
            mEndValue = endValue;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Only translationX, translationY and alpha are handled; any other property name falls
            // through to default and nothing is written.
            if (view == null || TextUtils.isEmpty(mProperty)) {
                return;
            }
            switch (mProperty) {
                case TRANS_X_PROPERTY_NAME:
                    view.setTranslationX(mStartValue);
                    break;
                case TRANS_Y_PROPERTY_NAME:
                    view.setTranslationY(mStartValue);
                    break;
                case ALPHA_PROPERTY_NAME:
                    view.setAlpha(mStartValue);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (view == null || TextUtils.isEmpty(mProperty)) {
                return;
            }
            switch (mProperty) {
                case TRANS_X_PROPERTY_NAME:
                    view.setTranslationX(mEndValue);
                    break;
                case TRANS_Y_PROPERTY_NAME:
                    view.setTranslationY(mEndValue);
                    break;
                case ALPHA_PROPERTY_NAME:
                    view.setAlpha(mEndValue);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            //empty implementation
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            //empty implementation
        }
    }
}
