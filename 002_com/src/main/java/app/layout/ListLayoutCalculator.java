/*
 * Computes list-item, margin and padding sizes from a screen width and a scale factor. Several of
 * its values are read from the home layout's dimensions. initLayout runs the edge-margin,
 * item-size and header steps in that order, because item sizes use sideMargin. Values are held in
 * unscaled units, and every getter multiplies by scale and truncates. A null context leaves scale
 * at 1 and every size at zero.
 */
package app.layout;

import android.content.Context;
import android.content.res.Resources;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;

/**
 * 计算列表布局的参数
 */
public class ListLayoutCalculator {
    private int screenWidth;
    private float scale;

    private int headerHeight;
    private int sideMargin;
    private int itemGap;
    private int cardRadius;
    private int offsetY;
    private int itemHeight;
    private int verticalMargin;
    private int footerHeight;
    private int contentHeight;
    private int paddingSum;
    private int contentPadding;
    private int innerPadding;
    private int titlePadding;
    private int bottomPadding;
    private int trailingPadding;
    private Resources resources;

    /**
     * @param context   context to read resources from
     * @param screenWidthPx current screen width in pixels
     * @param screenHeightPx    current screen height in pixels (unused)
     * @param scaleFactor  scale factor; values below 1e-6 fall back to 1.0
     */
    public ListLayoutCalculator(Context context, int screenWidthPx, int screenHeightPx, float scaleFactor) {
        if (context == null) {
            DraleRiaLog.warn(":MediaListCal ", "context is null");
            scale = 1.0f;
            return;
        }
        resources = context.getResources();
        screenWidth = screenWidthPx;
        // This guards the division in computeItemSizes. A factor of zero or below is treated as 1.
        if (scaleFactor < 1e-6f) {
            scale = 1.0f;
        } else {
            scale = scaleFactor;
        }
        initLayout();
    }

    /**
     * Uses the same three width bands and the same margin dimensions as the home calculator, so
     * both layouts share their side inset.
     */
    private void computeEdgeMargin() {
        if (screenWidth < resources.getDimensionPixelSize(R.dimen.home_small_screen_width)) {
            sideMargin = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_edge_margin);
        } else if (screenWidth < resources.getDimensionPixelSize(R.dimen.home_medium_screen_width)) {
            sideMargin = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_edge_margin_3);
        } else {
            sideMargin = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_edge_margin_2);
        }
    }

    private void computeItemSizes() {
        itemHeight = resources.getDimensionPixelSize(R.dimen.list_layout_calculator_item_height);
        itemGap = resources.getDimensionPixelSize(R.dimen.list_layout_calculator_item_gap);
        // Integer division halves the difference. Example: sideMargin 40, itemHeight 100 and
        // itemGap 20 give 40 - 40 = 0, and a taller item makes this negative.
        offsetY = sideMargin - (itemHeight - itemGap) / 2;
        cardRadius = resources.getDimensionPixelSize(R.dimen.list_layout_calculator_card_radius);

        // padding values
        verticalMargin = resources.getDimensionPixelSize(R.dimen.list_layout_calculator_vertical_margin);
        footerHeight = resources.getDimensionPixelSize(R.dimen.list_layout_calculator_footer_height);

        // These five paddings come from the home calculator's dimensions under different names, so
        // changing those dimens changes both layouts.
        contentPadding = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_right_padding);
        innerPadding = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_icon_spacing);
        titlePadding = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_content_spacing);
        bottomPadding = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_trailing_spacing);
        trailingPadding = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_bottom_spacing);
        // innerPadding is counted twice, matching the two icon spacings the home calculator
        // subtracts.
        paddingSum = contentPadding + innerPadding * 2 + titlePadding + bottomPadding;

        // This turns the width back into unscaled units; scale is at least 1e-6 here.
        int maxWidth = (int) (screenWidth / scale);
        // space left after the side margins and the item gap
        int heightSpace = maxWidth - sideMargin * 2 - itemGap;
        // Despite its name, contentHeight comes from the width. Example: 1800 / 0.75 = 2400, minus
        // 2*60 and a gap of 20 gives 2260. With verticalMargin 30 twice and paddingSum 100, the
        // result is 2100.
        contentHeight = heightSpace - verticalMargin - paddingSum - verticalMargin;
    }

    private void computeHeaderHeight() {
        headerHeight = resources.getDimensionPixelSize(R.dimen.list_layout_calculator_header_height);
    }

    private void initLayout() {
        computeEdgeMargin();
        computeItemSizes();
        computeHeaderHeight();
    }

    /**
     * @param includeAll when false, the title and bottom padding are added to the content size
     * @return available size in display pixels
     */
    public int getAvailableHeight(boolean includeAll) {
        // Passing false adds the title and bottom paddings back into the size, since paddingSum
        // had already removed them. Example: 2100 + 24 + 16 = 2140, then scaled.
        if (!includeAll) {
            return (int) ((contentHeight + titlePadding + bottomPadding) * scale);
        }
        return (int) (contentHeight * scale);
    }

    public int getInnerPadding() {
        return (int) (innerPadding * scale);
    }

    public int getContentPadding() {
        return (int) (contentPadding * scale);
    }

    public int getBottomPadding() {
        return (int) (bottomPadding * scale);
    }

    public int getTrailingPadding() {
        return (int) (trailingPadding * scale);
    }

    public int getTitlePadding() {
        return (int) (titlePadding * scale);
    }

    public int getHeaderHeight() {
        return (int) (headerHeight * scale);
    }

    public int getSideMargin() {
        return (int) (sideMargin * scale);
    }

    public int getItemGap() {
        return (int) (itemGap * scale);
    }

    public int getCardRadius() {
        return (int) (cardRadius * scale);
    }

    public int getOffsetY() {
        return (int) (offsetY * scale);
    }

    public int getItemHeight() {
        return (int) (itemHeight * scale);
    }

    public int getFooterHeight() {
        return (int) (footerHeight * scale);
    }
}
