/*
 * Concrete home-page row that inflates a title and subtitle layout and fills it from the action.
 * Subclasses append their own controls to the right-hand layout through addExtraViews; by default
 * an icon button is added. Start and end margins are mirrored for right-to-left layouts, and
 * syncViewStatus does nothing here.
 */
package com.huawei.draleria.settings.carsetting.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;

import com.huawei.draleria.R;
import com.huawei.draleria.common.carfocus.CarKnobUtils;

import app.display3.DensityUtils;
import app.ui.util.ViewHelper2;

/**
 * 车机设置首页基础项的view
 *
 */
public class BaseHomeView extends AbsHomeView {
    /**
     * 1 初始化构造
     *
     * @param context 上下文
     */
    public BaseHomeView(Context context) {
        super(context);
    }

    /**
     * The button is focusable but not clickable, so it can take focus without handling clicks
     * itself. The two dimension resources become its start and end margins.
     */
    protected ImageButton createIconButton(@DimenRes int startMargin, @DimenRes int endMargin) {
        ImageButton iconButton = new ImageButton(getContext());
        iconButton.setClickable(false);
        iconButton.setBackgroundColor(getContext().getColor(R.color.base_home_view_background_color));
        iconButton.setFocusable(true);
        iconButton.setDefaultFocusHighlightEnabled(false);
        iconButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconButton.setImageDrawable(getContext().getDrawable(R.drawable.base_home_view_image_drawable));
        // Wrap-content params are used and only horizontal margins are set; top and bottom stay 0.
        MarginLayoutParams layoutParams = ViewHelper2.setWrapContentParams(iconButton.getLayoutParams());
        applyMargins(layoutParams, getContext().getResources().getDimensionPixelSize(
                startMargin), 0, getContext().getResources().getDimensionPixelSize(
                endMargin), 0);
        iconButton.setLayoutParams(layoutParams);
        return iconButton;
    }

    protected void addExtraViews(LinearLayout rightLayout) {
        if (rightLayout == null) {
            return;
        }
        rightLayout.addView(createIconButton(R.dimen.base_home_view_dimen, R.dimen.base_home_view_dimen));
    }

    /**
     * Maps start and end margins to left and right based on layout direction. For example, start 8
     * and end 16 give left 8 and right 16 in LTR, but left 16 and right 8 in RTL. Null params are
     * ignored.
     */
    protected void applyMargins(MarginLayoutParams layoutParams,
            int startMargin, int topMargin, int endMargin, int bottomMargin) {
        if (layoutParams == null) {
            return;
        }
        if (DensityUtils.isRtlLayout()) {
            layoutParams.setMargins(endMargin, topMargin, startMargin, bottomMargin);
        } else {
            layoutParams.setMargins(startMargin, topMargin, endMargin, bottomMargin);
        }
    }

    @Override
    protected void initView() {
        // Inflating with this as the root attaches the layout's children directly to this row.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_base_home_view_606,
                this);
        setFocusable(true);
        TextView titleView = (TextView) findViewById(R.id.base_home_view_title_view);
        TextView statusView = (TextView) findViewById(R.id.base_home_view_status_view);
        // Relies on init having set mAction first; calling initView directly would dereference a
        // null action.
        titleView.setText(mAction.getTitle());
        String subTitle = mAction.getContent();
        // A null or empty subtitle hides the status view with GONE, so it also takes no space.
        if (TextUtils.isEmpty(subTitle)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText(subTitle);
        }
        LinearLayout rightLayout = findViewById(R.id.base_home_view_right_layout);
        // Hook point for subclass controls; the base version adds a single icon button.
        addExtraViews(rightLayout);
        // The pixel size is widened to float for the custom focus drawable's corner radius.
        float cornerRadius = getContext().getResources().getDimensionPixelSize(
                R.dimen.base_home_view_corner_radius);
        CarKnobUtils.applyCustomFocusDrawable(getContext(), this, cornerRadius, false, false);
    }

    @Override
    public void syncViewStatus() {
        // 不需要实现
    }
}
