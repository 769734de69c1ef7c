/*
 * A single quick-control button made of a title, an icon, a clickable background and a ring
 * progress view that spins while an action is loading. Once inflation finishes, it builds the
 * rotation animation and then finds its child views. That order is required because the animation
 * listener toggles the progress view's visibility. The owner attaches the click listener and a tag
 * to the background view, calls startLoading after a click, and later calls setActionHighlight to
 * show the result and stop the spinner.
 */
package com.huawei.draleria.client.view.carcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.media.ui.RingProgressView;

/**
 * Action quickly control view
 */
public class ActionItem extends LinearLayout {
    private TextView titleText;

    private ImageView iconView;

    private ImageView actionView;

    private RingProgressView progressView;

    /**
     * Shared by every startLoading call; it is created once in onFinishInflate, so calls before
     * inflation finishes have no animation to run.
     */
    private RotateAnimation rotateAnimation;

    public ActionItem(Context context) {
        super(context);
    }

    public ActionItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActionItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAnimation() {
        // A full turn around the view's own center, repeated without end at 1750 ms per turn with
        // ease-in/ease-out pacing, so only clearing the animation stops it.
        rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new FastOutSlowInInterpolator());
        rotateAnimation.setDuration(1750L);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The ring is shown only while the rotation runs and hidden again when it ends, so
                // an idle item shows no progress ring.
                if (progressView != null) {
                    progressView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (progressView != null) {
                    progressView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void findViews() {
        titleText = findViewById(R.id.car_control_action_title);
        iconView = findViewById(R.id.car_control_action_icon);
        progressView = findViewById(R.id.car_control_action_progress);
        actionView = findViewById(R.id.car_control_action_background);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAnimation();
        findViews();
    }

    /**
     * highlight the button when clicking.
     *
     * @param highlight activity status.
     */
    public void setActionHighlight(boolean highlight) {
        // Marks the background as activated for its state drawable and stops any rotation started
        // by startLoading.
        actionView.setActivated(highlight);
        progressView.clearAnimation();
    }

    public void startLoading() {
        progressView.startAnimation(rotateAnimation);
    }

    public ImageView getActionIcon() {
        return iconView;
    }

    /**
     * Set action icon.
     *
     * @param Icon the bitmap of the icon.
     */
    public void setActionIcon(Bitmap Icon) {
        if (Icon != null) {
            // A null bitmap is ignored, so the current icon stays rather than being blanked.
            iconView.setImageBitmap(Icon);
        }
    }

    public void setActionTag(String tag) {
        // The tag goes on the background view, which is also the view that gets the click
        // listener, so a click handler can read it back from the clicked view.
        actionView.setTag(tag);
    }

    public void setActionTitle(String title) {
        titleText.setText(title);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        // Only the background view is clickable; taps on the title elsewhere in the item do not
        // reach this listener.
        actionView.setOnClickListener(onClickListener);
    }
}
