/*
 * Derives the home grid's column count, card sizes and spacings from a screen width and a scale
 * factor, reading every base dimension from resources. The constructor divides the width by the
 * scale to get an unscaled content width, then runs the edge-margin, padding and spacing steps in
 * that order. Spacing needs the edge margin, and card sizing needs the column width that spacing
 * produces. Fields are held in unscaled units, and every getter except getColumnCount and
 * getScreenWidth multiplies by scale and truncates to int. If the context is null, the constructor
 * returns with scale 1 and all sizes left at zero.
 */
package app.layout;

import android.content.Context;
import android.content.res.Resources;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;

/**
 * 计算卡片麻雀布局的各种边距等参数
 */
public class HomeLayoutCalculator {
    private int screenWidth;
    /**
     * Screen width divided by the scale. The grid is laid out in these unscaled units and the
     * getters scale the results back.
     */
    private int contentWidth;
    private float scale;

    private int edgeMargin;
    private int horizontalPadding;
    private int rightPadding;
    private int iconSpacing;
    private int contentSpacing;
    private int trailingSpacing;
    private int bottomSpacing;
    /**
     * contentWidth minus an edge margin on each side; it is the width the columns must fit into.
     */
    private int innerWidth;

    /** Column spacing (width between columns of cards). */
    private int cellSpacing;
    private int topSpacing;
    private int columnWidth;
    /**
     * Number of columns that fit in innerWidth. It is 0 when even one target-width item is too
     * wide, and at most 30; getColumnCount reports 0 as 1.
     */
    private int columnCount;
    /**
     * Per-column share of whatever innerWidth is left after the column widths, computed with
     * integer division.
     */
    private int cellWidth;
    private int startOffset;
    private int endOffset;

    /**
     * Card width: column width plus two extra dimensions, in content pixels.
     */
    private int cardWidth;

    /**
     * Card height in content pixels.
     */
    private int cardHeight;
    private int cornerRadius;
    private int iconMargin;
    private int iconSize;
    private int titleSpacing;
    private int titleHeight;
    private int innerMargin;
    private int contentAvailableWidth;
    private int buttonHeight;
    private int buttonSpacing;
    private int buttonWidth;
    private int textWidth;
    private Resources resources;

    /**
     * @param context   context to read resources from
     * @param screenWidthPx current screen width in pixels
     * @param scaleFactor  scale factor; values below 1e-6 fall back to 1.0
     */
    public HomeLayoutCalculator(Context context, int screenWidthPx, float scaleFactor) {
        // Without a context no resources can be read, so only scale is set. That keeps the getters
        // multiplying by 1 instead of 0.
        if (context == null) {
            DraleRiaLog.warn(":MediaHomeCal ", "context is null");
            scale = 1.0f;
            return;
        }
        resources = context.getResources();
        screenWidth = screenWidthPx;
        // A zero or negative factor would break the division below, so it falls back to 1.
        // Example: 1800 px at 0.75 gives contentWidth 2400, and 1800 px at 0 keeps 1800.
        if (scaleFactor < 1e-6f) {
            contentWidth = screenWidthPx;
            scale = 1.0f;
        } else {
            contentWidth = (int) (screenWidthPx / scaleFactor);
            scale = scaleFactor;
        }
        // The offsets are read before initialize but take no part in its calculations. They are
        // only scaled by their getters.
        startOffset = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_start_offset);
        endOffset = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_end_offset);
        initialize();
    }

    /**
     * The order matters: computeSpacing reads edgeMargin, and computeCardSizes (called from
     * computeSpacing) reads columnWidth.
     */
    private void initialize() {
        computeEdgeMargin();
        computePadding();
        computeSpacing();
    }

    private void computeSpacing() {
        int maxColumns = 30;
        innerWidth = contentWidth - edgeMargin * 2;
        cellSpacing = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_cell_spacing);
        topSpacing = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_top_spacing);
        int targetItemWidth = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_target_item_width);
        int guessCount = 1;
        // The loop grows the count until n target-width items plus n-1 spacings reach innerWidth.
        // An exact match keeps n; an overshoot steps back to n-1. Example: innerWidth 1000, target
        // 300, spacing 20 gives widths 300, 620, 940 and then 1260, so columnCount is 3. If
        // nothing overshoots, the loop ends with columnCount 30.
        for (columnCount = guessCount; columnCount < maxColumns; columnCount = guessCount) {
            guessCount = columnCount + 1;
            int gridWidth = columnCount * targetItemWidth + (columnCount - 1) * cellSpacing;
            if (gridWidth == innerWidth) {
                break;
            }
            if (gridWidth > innerWidth) {
                columnCount = columnCount - 1;
                break;
            }
        }
        // The columns share what the spacings leave. With the example above, 1000 - 2*20 = 960, so
        // columnWidth is 320. cellWidth is then (1000 - 960) / 3 = 13. The ternaries avoid
        // dividing by zero when columnCount is 0.
        int columnGap = innerWidth - (columnCount - 1) * cellSpacing;
        columnWidth = columnGap / (columnCount > 0 ? columnCount : 1);
        cellWidth = innerWidth - columnWidth * columnCount;
        cellWidth = cellWidth / (columnCount > 0 ? columnCount : 1);
        computeCardSizes();
    }

    private void computeCardSizes() {
        // The card adds two fixed dimensions to the column width. buttonWidth and buttonHeight
        // below read those same two dimensions.
        cardWidth = columnWidth
                + resources.getDimensionPixelSize(R.dimen.home_layout_calculator_card_width_2)
                + resources.getDimensionPixelSize(R.dimen.home_layout_calculator_card_width);
        cardHeight = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_card_height);
        cornerRadius = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_corner_radius);
        innerMargin = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_inner_margin);
        iconSize = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_icon_size);
        iconMargin = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_icon_margin);
        titleSpacing = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_title_spacing);
        // This is the column width left beside the icon and its two margins. textWidth differs
        // from it only by also subtracting innerMargin.
        contentAvailableWidth = columnWidth - iconSize - iconMargin * 2 - titleSpacing;
        titleHeight = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_title_height);
        textWidth = columnWidth - iconSize - iconMargin * 2 - innerMargin - titleSpacing;
        buttonWidth = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_card_width_2);
        buttonHeight = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_card_width);
        buttonSpacing = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_button_spacing);
    }

    /**
     * The band is chosen from the raw screen width rather than contentWidth: below the small
     * threshold, then below the medium threshold, otherwise the widest margin.
     */
    private void computeEdgeMargin() {
        if (screenWidth < resources.getDimensionPixelSize(R.dimen.home_small_screen_width)) {
            edgeMargin = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_edge_margin);
        } else if (screenWidth < resources.getDimensionPixelSize(R.dimen.home_medium_screen_width)) {
            edgeMargin = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_edge_margin_3);
        } else {
            edgeMargin = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_edge_margin_2);
        }
    }

    private void computePadding() {
        horizontalPadding = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_horizontal_padding);
        rightPadding = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_right_padding);
        iconSpacing = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_icon_spacing);
        contentSpacing = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_content_spacing);
        trailingSpacing = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_trailing_spacing);
        bottomSpacing = resources.getDimensionPixelSize(R.dimen.home_layout_calculator_bottom_spacing);
    }

    /**
     * @param includeElements true to also subtract one more icon spacing, the content spacing and the trailing spacing
     * @return available width in display pixels
     */
    public int getAvailableWidth(boolean includeElements) {
        // The subtraction is done in unscaled units and scaled only at the end. Example:
        // contentWidth 2400 minus 40, 60 and 20 gives 2280. With iconSpacing 16 and false, (2280 -
        // 32) * 0.75 = 1686. With true, one more icon spacing and the content and trailing
        // spacings are also removed.
        int available = contentWidth - horizontalPadding - edgeMargin - rightPadding;
        if (includeElements) {
            return (int) ((available - iconSpacing * 2 - iconSpacing - contentSpacing - trailingSpacing) * scale);
        }
        return (int) ((available - iconSpacing * 2) * scale);
    }

    public int getContentSpacing() {
        return (int) (contentSpacing * scale);
    }

    public int getStartOffset() {
        return (int) (startOffset * scale);
    }

    public int getEndOffset() {
        return (int) (endOffset * scale);
    }

    public int getCellWidth() {
        return (int) (cellWidth * scale);
    }

    public int getEdgeMargin() {
        return (int) (edgeMargin * scale);
    }

    public int getHorizontalPadding() {
        return (int) (horizontalPadding * scale);
    }

    public int getTextWidth() {
        return (int) (textWidth * scale);
    }

    public int getColumnCount() {
        // This value is not scaled, and it never falls below 1, so callers can divide by it.
        return columnCount > 0 ? columnCount : 1;
    }

    public int getCellSpacing() {
        return (int) (cellSpacing * scale);
    }

    public int getCardWidth() {
        return (int) (cardWidth * scale);
    }

    public int getIconMargin() {
        return (int) (iconMargin * scale);
    }

    public int getIconSize() {
        return (int) (iconSize * scale);
    }

    public int getCornerRadius() {
        return (int) (cornerRadius * scale);
    }

    public int getTitleSpacing() {
        return (int) (titleSpacing * scale);
    }

    public int getTitleHeight() {
        return (int) (titleHeight * scale);
    }

    public int getContentAvailableWidth() {
        return (int) (contentAvailableWidth * scale);
    }

    public int getInnerMargin() {
        return (int) (innerMargin * scale);
    }

    public int getButtonHeight() {
        return (int) (buttonHeight * scale);
    }

    public int getButtonSpacing() {
        return (int) (buttonSpacing * scale);
    }

    public int getButtonWidth() {
        return (int) (buttonWidth * scale);
    }

    public int getCardHeight() {
        return (int) (cardHeight * scale);
    }

    public int getTopSpacing() {
        return (int) (topSpacing * scale);
    }

    public int getColumnWidth() {
        return (int) (columnWidth * scale);
    }

    /**
     * This returns the width passed to the constructor, unscaled.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public int getIconSpacing() {
        return (int) (iconSpacing * scale);
    }

    public int getRightPadding() {
        return (int) (rightPadding * scale);
    }

    public int getTrailingSpacing() {
        return (int) (trailingSpacing * scale);
    }

    public int getBottomSpacing() {
        return (int) (bottomSpacing * scale);
    }
}
