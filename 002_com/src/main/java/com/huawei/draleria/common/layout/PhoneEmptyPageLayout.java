/*
 * A full-size empty-state page for phones that fills itself from one of two inflated layouts, one
 * for portrait and one for landscape or half-folded screens. The icon and text come from XML
 * attributes read in the constructor. An optional button is remembered by setButton so it can be
 * shown again after the content is rebuilt. refreshContent inflates the layout, applies the icon,
 * text and large-font scaling, replays the button and sizes the content box. In portrait it then
 * posts a task that moves the box off vertical center once the view has a height. When the
 * orientation changes, the children are removed and refreshContent runs again.
 */
package com.huawei.draleria.common.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.display4.FoldScreenUtils;
import app.display4.ScreenUtils;
import app.display6.DisplayMetricsUtils;
import app.font.FontScaleUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

/**
 * 手机端空页面的布局
 *
 */
public class PhoneEmptyPageLayout extends LinearLayout {
    private static final String TAG = "PhoneEmptyPageLayout ";

    @DrawableRes private int iconRes;

    @StringRes private int textRes;

    private View.OnClickListener buttonClickListener;

    private String buttonText;

    /**
     * Starts at -1 so it matches no real orientation until refreshContent records the current one.
     */
    private int orientation = -1;

    /**
     * Kept so a posted adjustment can be cancelled when the content is rebuilt.
     */
    private Runnable pendingLayoutTask;

    public PhoneEmptyPageLayout(Context context) {
        this(context, null);
    }

    public PhoneEmptyPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneEmptyPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        // The attributes must be read first because refreshContent applies iconRes and textRes.
        refreshContent();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            DraleRiaLog.warn(TAG, "context or attrs is null");
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PhoneEmptyContentPage);
        // Zero means not set, and refreshContent then leaves the inflated image or text unchanged.
        iconRes = array.getResourceId(0, 0);
        textRes = array.getResourceId(1, 0);
        array.recycle();
    }

    private void refreshContent() {
        // Cancels an adjustment posted for content that is about to be replaced, so it cannot run
        // against removed views.
        if (pendingLayoutTask != null) {
            removeCallbacks(pendingLayoutTask);
        }
        boolean isNeedShowInlandscape =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        || FoldScreenUtils.isHalfFoldedMode();
        orientation = getResources().getConfiguration().orientation;
        View view =
                LayoutInflater.from(getContext())
                        .inflate(
                                isNeedShowInlandscape
                                        ? R.layout.phone_empty_layout_landscape
                                        : R.layout.phone_empty_layout,
                                this);

        ImageView imageView = view.findViewById(R.id.image);
        if (imageView != null && iconRes != 0) {
            imageView.setImageResource(iconRes);
        }

        TextView textView = view.findViewById(androidx.loader.R.id.text);

        if (textView != null && textRes != 0) {
            textView.setText(textRes);
        }
        // Above font scale 2 the text and a visible button are resized to size * 2 / scale, so
        // 48px at scale 3 becomes 32px.
        if (FontScaleUtils.getFontScale() > 2) {
            setBigFontTextScale(textView);
            HwButton button = findViewById(R.id.irc_button);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.setAutoTextSize(0,
                    button.getTextSize() * 2 / (Float.compare(FontScaleUtils.getFontScale(), 0) == 0
                        ? 1 : FontScaleUtils.getFontScale()));
            }
        }
        // Replays the stored button after inflation; before any successful setButton both values
        // are null, so it only logs and returns.
        setButton(buttonText, buttonClickListener);
        setContentParams(isNeedShowInlandscape);
    }

    private void setContentParams(boolean isNeedShowInlandscape) {
        RelativeLayout relativeLayout = findViewById(R.id.linear_layout);
        if (relativeLayout == null) {
            DraleRiaLog.warn(TAG, "error init layout");
            return;
        }
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        int systemWidth = getResources().getDimensionPixelSize(R.dimen.dp_667);
        Point realSize = DisplayMetricsUtils.getRealDisplaySize(getContext());
        // A box sized to dp_456 is used only when the shorter side of the real display is larger
        // than dp_667; otherwise it uses dp_328. Width and height are the same in both cases.
        boolean isAdaptWidth = Math.min(realSize.x, realSize.y) > systemWidth;
        int widthFactor = getResources().getDimensionPixelSize(R.dimen.dp_456);
        int heightFactor = getResources().getDimensionPixelSize(R.dimen.dp_328);
        params.width = isAdaptWidth ? widthFactor : heightFactor;
        params.height = isAdaptWidth ? widthFactor : heightFactor;
        ScrollView scrollView = findViewById(R.id.scroll_bg_empty_view);
        // Returning true in portrait consumes every touch, so the scroll view does not scroll; in
        // landscape touches pass through and it scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return !isNeedShowInlandscape;
            }
        });

        // Landscape and half-folded layouts keep the inflated position and get no posted
        // adjustment.
        if (isNeedShowInlandscape) {
            return;
        }
        // 定义要在post中执行的Runnable对象
        pendingLayoutTask = () -> postAdjustLayout(relativeLayout, params);
        // Posted so the adjustment runs after layout, when getHeight and the box height are no
        // longer zero.
        post(pendingLayoutTask);
    }


    private void postAdjustLayout(RelativeLayout relativeLayout, ViewGroup.LayoutParams params) {
        adjustLayoutTopMargin(relativeLayout, params);
    }

    private void adjustLayoutTopMargin(RelativeLayout relativeLayout, ViewGroup.LayoutParams params) {
        int statusBarHeight = ScreenUtils.getActionBarHeight(getContext());
        // Replaces vertical centering with a top margin that puts the box center at 40% of height
        // plus bar height, less the bar; height 1000, bar 100 and box 300 give 440 - 150 - 100 =
        // 190.
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) params).topMargin =
                (int) ((getHeight() + statusBarHeight) * 0.4f - relativeLayout.getHeight() / 2.0 - statusBarHeight);
        }
        relativeLayout.setLayoutParams(params);
    }

    private void setBigFontTextScale(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * 2 /
            (Float.compare(FontScaleUtils.getFontScale(), 0) == 0 ? 1 : FontScaleUtils.getFontScale()));
    }

    /**
     * 设置按钮
     *
     * @param buttonText text内容
     * @param clickListener button的点击事件
     */
    public void setButton(String buttonText, View.OnClickListener clickListener) {
        // Empty text or a null listener leave the button and the stored values unchanged.
        if (TextUtils.isEmpty(buttonText) || clickListener == null) {
            DraleRiaLog.warn(TAG, "empty btn");
            return;
        }
        HwButton button = findViewById(R.id.irc_button);
        if (button == null) {
            DraleRiaLog.warn(TAG, "init view error");
            return;
        }
        // Stored only after the button is found, so refreshContent can show the same button again
        // after a rebuild.
        this.buttonText = buttonText;
        this.buttonClickListener = clickListener;
        button.setText(buttonText);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(clickListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            DraleRiaLog.warn(TAG, "config is null");
            return;
        }
        super.onConfigurationChanged(newConfig);
        // Only an orientation change rebuilds the content; other configuration changes keep the
        // current views.
        if (newConfig.orientation == orientation) {
            return;
        }
        // Removing the old children first keeps the rebuild from adding a second copy, because
        // refreshContent inflates into this layout.
        removeAllViews();
        refreshContent();
    }
}
