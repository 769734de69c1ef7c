/*
 * Base for phone cards that clips itself to rounded corners: onLayout stores the current size, and
 * onDraw traces a rounded rectangle of that size as the clip before drawing. After inflation it
 * calls the subclass hooks in a fixed order: initCardDataPresenter, then initViews. updateDayNight
 * replaces the context used for color lookups and recolors the divider, so colors a subclass reads
 * later come from the new theme.
 */
package com.huawei.draleria.mobile.split.cardview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.huawei.draleria.R;

import app.theme.ThemeManager;
import app.util3.DraleRiaLog;

public abstract class BasePhoneCardView extends CardView implements ViewChangeListener {
    private static final String TAG = "BasePhoneCardView ";

    /**
     * Context for color lookups; it starts as a themed context and is replaced on each valid
     * updateDayNight call.
     */
    protected Context mColorResourceContext = ThemeManager.getInstance().createThemedContext();
    private final float mDefaultRadius;
    private int mLayoutWidth;
    private int mLayoutHeight;
    private Path mPath;

    public BasePhoneCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultRadius =
                getResources().getDimensionPixelSize(R.dimen.circular_border_card_mobile_radius);
        initParams();
        // A fully transparent background, so only the clipped content shows.
        setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * onDraw时裁剪出圆角
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping happens only when both sides exceed the radius; before the first layout both
        // are 0, so nothing is clipped.
        if (mLayoutWidth > mDefaultRadius && mLayoutHeight > mDefaultRadius) {
            if (mPath == null) {
                // The path is kept between draws and reset rather than allocated again on each
                // frame.
                mPath = new Path();
            } else {
                mPath.reset();
            }
            mPath.moveTo(mDefaultRadius, 0);
            mPath.lineTo(mLayoutWidth - mDefaultRadius, 0);
            // Each corner is a quadratic curve whose control point is the true corner; example
            // with radius 24 and width 300: the top edge runs from x 24 to 276, then curves to
            // (300, 24).
            mPath.quadTo(mLayoutWidth, 0, mLayoutWidth, mDefaultRadius);
            mPath.lineTo(mLayoutWidth, mLayoutHeight - mDefaultRadius);
            mPath.quadTo(mLayoutWidth, mLayoutHeight, mLayoutWidth - mDefaultRadius,
                    mLayoutHeight);
            mPath.lineTo(mDefaultRadius, mLayoutHeight);
            mPath.quadTo(0, mLayoutHeight, 0, mLayoutHeight - mDefaultRadius);
            mPath.lineTo(0f, mDefaultRadius);
            mPath.quadTo(0f, 0f, mDefaultRadius, 0f);
            canvas.clipPath(mPath);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        DraleRiaLog.info(TAG, "view onFinishInflate");
        super.onFinishInflate();
        // The presenter is initialized before initViews, so views set up by a subclass can rely on
        // it.
        initCardDataPresenter();
        initViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mLayoutWidth = getWidth();
        // The size is stored after layout so the next onDraw clips to the current bounds.
        mLayoutHeight = getHeight();
    }

    /**
     * 卡片收到theme变化时更新颜色资源
     */
    protected void updateDayNight(Context contextAfterChange) {
        DraleRiaLog.info(TAG, "updateDayNight");
        if (contextAfterChange == null) {
            DraleRiaLog.warn(TAG, "null contextAfterChange");
            return;
        }
        // The night-mode bits are extracted only for the log line; they do not change what
        // follows.
        int currentFlags = contextAfterChange.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        DraleRiaLog.info(TAG, "isDarkMode: " + (currentFlags == Configuration.UI_MODE_NIGHT_YES));
        // Stored before the divider lookup so the new color and any later lookups use the new
        // theme.
        mColorResourceContext = contextAfterChange;
        View divider = findViewById(R.id.divider);
        if (divider != null) {
            divider.setBackgroundColor(
                    ContextCompat.getColor(mColorResourceContext, R.color.split_screen_divider_color));
        }
    }

    private void initParams() {
        setElevation(getResources().getDimensionPixelSize(R.dimen.emui_dynamic_radius_7));
    }

    /**
     * 初始化CardDataPresenter
     */
    protected abstract void initCardDataPresenter();

    /**
     * 初始化View
     */
    protected abstract void initViews();
}
