/*
 * Reads the pattern card's grid, ring, line, dot, icon and label dimensions from the deviceai
 * resource set. Unlike the home and list calculators, it multiplies each value by the scale once,
 * at construction, and stores the truncated result, so the getters return stored values unchanged.
 * initialize fills the grid-related fields first and then the card and label fields; the two steps
 * read no field of each other's. If the context is null, the constructor returns with scale 1 and
 * all sizes zero.
 */
package app.layout;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.draleria.deviceai.R;

import app.util3.DraleRiaLog;

/**
 * 计算卡片多行布局的部分尺寸参数
 * 所有尺寸在计算时已乘以缩放系数
 */
public class PatternLayoutCalculator {
    /**
     * Scale is applied only in the compute methods. Callers must not scale the getter results
     * again.
     */
    private float scale;

    /**
     * cardMargin through labelOffset come from computeCardSizes; outerSpacing, innerSpacing,
     * minSize and innerSize from computeGridSizes.
     */
    private int cardMargin;
    private int cardPadding;
    private int cardBorder;
    private int cardInset;
    private int labelSpacing;
    private int labelOffset;
    private int outerSpacing;
    private int innerSpacing;
    private int minSize;
    private int innerSize;

    /**
     * These line, ring, dot and outer sizes are set by computeGridSizes, already scaled.
     */
    private int lineWidth;
    private int lineSpacing;
    private int ringSpacing;
    private int ringWidth;
    private int dotSpacing;
    private int dotSize;
    private int outerSize;

    /**
     * Grid measurements, also scaled and truncated in computeGridSizes.
     */
    private int gridPadding;
    private int gridInset;
    private int gridSize;
    private int gridSpacing;
    private int gridEdge;
    private int gridGap;

    /**
     * Icon, label and corner sizes, set by computeCardSizes.
     */
    private int iconWidth;
    private int iconSpacing;
    private int iconHeight;
    private int labelWidth;
    private int labelHeight;
    private int cornerRadius;
    /**
     * This stays null when no context was given. initialize is then skipped, so nothing
     * dereferences it.
     */
    private Resources resources;

    /**
     * @param context context to read resources from
     * @param scaleFactor  scale factor; values below 1e-6 fall back to 1.0
     */
    public PatternLayoutCalculator(Context context, float scaleFactor) {
        if (context == null) {
            DraleRiaLog.warn(":MediaPatternCal ", "context is null");
            scale = 1.0f;
            return;
        }
        resources = context.getResources();
        // A factor of zero or below is replaced by 1, so a 24 px dimension stays 24 instead of
        // collapsing to 0.
        if (scaleFactor < 1e-6f) {
            scale = 1.0f;
        } else {
            scale = scaleFactor;
        }
        initialize();
    }

    /**
     * The two steps are independent; their order only decides which fields are filled first.
     */
    private void initialize() {
        computeGridSizes();
        computeCardSizes();
    }

    private void computeGridSizes() {
        // Each value is truncated on its own. Example: 25 px at 0.75 stores 18, so two such values
        // add up to 36 where scaling their 50 px sum would give 37.
        dotSize = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_dot_size) * scale);
        dotSpacing = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_dot_spacing) * scale);
        ringWidth = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_ring_width) * scale);
        ringSpacing = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_ring_spacing) * scale);
        lineWidth = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_line_width) * scale);
        lineSpacing = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_line_spacing) * scale);
        gridGap = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_grid_gap) * scale);
        gridPadding = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_grid_padding) * scale);
        gridInset = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_grid_inset) * scale);
        gridSize = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_grid_size) * scale);
        gridSpacing = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_grid_spacing) * scale);
        gridEdge = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_grid_edge) * scale);
        outerSpacing = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_outer_spacing) * scale);
        innerSpacing = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_inner_spacing) * scale);
        innerSize = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_inner_size) * scale);
        outerSize = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_outer_size) * scale);
        minSize = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_min_size) * scale);
    }

    private void computeCardSizes() {
        // The corner radius is read from a shared car dimension rather than a pattern_layout one,
        // so it follows that shared value.
        cornerRadius = (int) (resources.getDimensionPixelSize(R.dimen.car_corner_radius_mediums) * scale);
        cardMargin = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_card_margin) * scale);
        cardPadding = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_card_padding) * scale);
        cardBorder = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_card_border) * scale);
        cardInset = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_card_inset) * scale);
        iconHeight = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_icon_height) * scale);
        iconWidth = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_icon_width) * scale);
        iconSpacing = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_icon_spacing) * scale);
        labelWidth = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_label_width) * scale);
        labelHeight = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_label_height) * scale);
        labelSpacing = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_label_spacing) * scale);
        labelOffset = (int) (resources.getDimensionPixelSize(R.dimen.pattern_layout_calculator_label_offset) * scale);
    }

    /**
     * This and the other getters return stored values that are already scaled, with no further
     * rounding.
     */
    public int getLabelSpacing() {
        return labelSpacing;
    }

    public int getLabelOffset() {
        return labelOffset;
    }

    public int getCardPadding() {
        return cardPadding;
    }

    public int getCardMargin() {
        return cardMargin;
    }

    public int getCardBorder() {
        return cardBorder;
    }

    public int getCardInset() {
        return cardInset;
    }

    public int getInnerSize() {
        return innerSize;
    }

    public int getInnerSpacing() {
        return innerSpacing;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getRingSpacing() {
        return ringSpacing;
    }

    public int getRingWidth() {
        return ringWidth;
    }

    public int getDotSpacing() {
        return dotSpacing;
    }

    public int getDotSize() {
        return dotSize;
    }

    public int getOuterSize() {
        return outerSize;
    }

    public int getOuterSpacing() {
        return outerSpacing;
    }

    public int getGridPadding() {
        return gridPadding;
    }

    public int getGridInset() {
        return gridInset;
    }

    public int getGridSize() {
        return gridSize;
    }

    public int getGridSpacing() {
        return gridSpacing;
    }

    public int getGridEdge() {
        return gridEdge;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconSpacing() {
        return iconSpacing;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    public int getLabelHeight() {
        return labelHeight;
    }
}
