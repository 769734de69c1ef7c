/*
 * Computes the icon grid geometry of the extra-app area in pixels from the shared base layout
 * attributes: icon size, columns and rows per page, item size, gaps and centring margins. These
 * values are derived only by init, in a fixed order, and their getters return zero before it runs.
 * The other getters forward to the base attributes on each call.
 */
package com.huawei.draleria.launcher.extraapp.view;

import app.display.DisplayInfo;

import androidx.annotation.NonNull;

import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.draleria.common.layout.CarLayoutBaseAttr;

/**
 * layout of extra app area on DraleRiaLauncher.
 */
public class ExtraCarAppLayoutAttrImpl implements CarAppLayoutAttr {
    private static final int MIN_COL_NUM = 1;

    private static final int MAX_COL_NUM = 20;

    private static final int MIN_CHANGE_HEIGHT_DP = 480;

    private static final int EXTRA_ICON_WEIGHT_NORMAL_DP = 102;

    private static final int EXTRA_ICON_WEIGHT_SMALL_DP = 90;

    private static final int EXTRA_MAX_GUTTER_DP = 102;

    private static final int EXTRA_MIN_GUTTER_DP = 26;

    private static final int EXTRA_OUT_RECYCLER_VIEW_HEIGHT_144_DP = 144;

    private static final int EXTRA_APP_NAME_TEXT_SIZE_SP = 21;

    private static final int EXTRA_APP_NAME_TEXT_MARGIN_TOP_DP = 6;

    private static final int DEFAULT_ICON_NUM = 4;

    private static final int ROWGAP_PROPORT_4 = 4;

    private static final int ROWGAP_PROPORT_5 = 5;

    private static final int EXTRA_ROW_GAP_26_DP = 26;

    private static final int EXTRA_ROW_GAP_PORT_48_DP = 48;

    private static final int EXTRA_TEXT_VIEW_32_DP = 32;

    private static final int EXTRA_TEXT_VIEW_26_DP = 26;

    private static final float TOP_MARGIN_PROPORTION = 1.5f;

    private static final int VERTICAL_MARGIN_NUM = 2;

    private static final int NUMBER_DOUBLE = 2;

    private static final int ROW_NUM_3 = 3;

    private static final int ROW_NUM_2 = 2;

    private CarLayoutBaseAttr mBaseLayoutAttr;

    private int mAppRowNumPerPage;

    private int mAppColNumPerPage;

    private int mTopMargin;

    private int mStartEndMargin;

    private int mIconSize;

    private int mIconGutter;

    private int mItemHeight;

    private int mItemWidth;

    private int mRowGap;

    private int mGutterSize;

    private int mRecyclerViewWidth;

    private int mRecyclerViewHeight;

    public ExtraCarAppLayoutAttrImpl(@NonNull CarLayoutBaseAttr baseAttr) {
        mBaseLayoutAttr = baseAttr;
    }

    /**
     * Call this only after the column search. gapSize is cols * gutter + iconGutter: with a width
     * of 1000 px, 5 columns, a gutter of 24 and an iconGutter of 81 it is 201, so each item is 799
     * / 5 = 159 px wide.
     */
    private void calItemWidthAndGutterSize() {
        mGutterSize = mBaseLayoutAttr.getGutterSize();
        int gapSize = (getColumnNum() - 1) * mGutterSize + (mIconGutter + mGutterSize);
        mItemWidth = (mRecyclerViewWidth - gapSize) / getColumnNum();
    }

    /**
     * Centres the grid by splitting the leftover height evenly above and below it and the leftover
     * width evenly at its two sides. In the 1000 px case, 1000 - 5 * 159 - 4 * 24 = 109, so the
     * start margin is 54.
     */
    private void calTopAndStartMargin() {
        // calculate top and start margin
        mTopMargin = (mRecyclerViewHeight - mItemHeight * mAppRowNumPerPage - mRowGap * (mAppRowNumPerPage - 1)) / 2;
        mStartEndMargin = (mRecyclerViewWidth - mItemWidth * mAppColNumPerPage
                - (mAppColNumPerPage - 1) * mGutterSize) / 2;
    }

    private int calculateAppColNumPerPage(int itemsAreaWidth, float scale) {
        // maxGutterSize is the upper bound (102dp) and minGutterSize the lower bound (26dp),
        // both rounded to the nearest pixel.
        int maxGutterSize = (int) (scale * EXTRA_MAX_GUTTER_DP + 0.5f);
        int minGutterSize = (int) (scale * EXTRA_MIN_GUTTER_DP + 0.5f);
        // The recycler width is the items area minus twice CommonUtil.getWindowWidthLevel(); the
        // icon gutter spreads what the icons leave over colNum + 1 spaces.
        mRecyclerViewWidth = itemsAreaWidth - 2 * CommonUtil.getWindowWidthLevel();
        int colNum = DEFAULT_ICON_NUM;
        mIconGutter = (mRecyclerViewWidth - mIconSize * colNum) / (colNum + 1);
        // The search starts at four columns and drops columns, never below one, while the gutter
        // is under the minimum, or adds them, up to twenty, while it is at or above the maximum.
        // With 102 px icons and a width of 1000 px, four columns leave 592 / 5 = 118, so five are
        // tried: 490 / 6 = 81 ends the search at five.
        if (mIconGutter < minGutterSize) {
            while (colNum > MIN_COL_NUM && mIconGutter < minGutterSize) {
                colNum--;
                mIconGutter = (mRecyclerViewWidth - mIconSize * colNum) / (colNum + 1);
            }
        } else if (mIconGutter >= maxGutterSize) {
            while (colNum < MAX_COL_NUM && mIconGutter >= maxGutterSize) {
                colNum++;
                mIconGutter = (mRecyclerViewWidth - mIconSize * colNum) / (colNum + 1);
            }
        }
        return colNum;
    }

    /**
     * An item is the icon plus the 32dp text view and its 6dp margin. A LEFT dock starts with a
     * 26dp gap and needs 78dp of slack; other dock positions start with a 48dp gap and need the
     * 144dp reserve as slack.
     */
    private int calculateAppRowNumPerPage(float scale, int paddingBottom) {
        mItemHeight = mIconSize
                + (int) ((EXTRA_TEXT_VIEW_32_DP + EXTRA_APP_NAME_TEXT_MARGIN_TOP_DP) * scale + 0.5f);
        float recyclerViewPadding = EXTRA_OUT_RECYCLER_VIEW_HEIGHT_144_DP * scale;
        int minRowGap = 0;
        int rowNum = ROW_NUM_3;
        mRecyclerViewHeight = getCarAttr().getHeight() - getStatusBarHeight()
                - (int) (paddingBottom + recyclerViewPadding + 0.5f);
        if (getDockPosition() == CarLayoutBaseAttr.DockPosition.LEFT) {
            mRowGap = (int) (scale * EXTRA_ROW_GAP_26_DP + 0.5f);
            minRowGap = (int) (ROW_NUM_3 * EXTRA_ROW_GAP_26_DP * scale + 0.5f);
        } else {
            mRowGap = (int) (scale * EXTRA_ROW_GAP_PORT_48_DP + 0.5f);
            minRowGap = (int) (recyclerViewPadding + 0.5f);
        }

        // The options are tried from most to least room: three rows with slack, three rows that
        // fit, then the same two tests for two rows, then two rows at half the gap, and else one
        // row. With slack, the gap is a fifth of what the items leave: a 800 px height with 140 px
        // items leaves 380, so the gap is 76 and the top margin is 114.
        if (mRecyclerViewHeight - mItemHeight * ROW_NUM_3 - mRowGap * (ROW_NUM_3 - 1) >= minRowGap) {
            mRowGap = (int) (getRemainHeight(ROW_NUM_3) / (ROWGAP_PROPORT_5 * 1f) + 0.5f);
        } else if (mRecyclerViewHeight - mItemHeight * ROW_NUM_3 - mRowGap * (ROW_NUM_3 - 1) >= 0) {
            // 3排都能显示的情况
        } else if (mRecyclerViewHeight - mItemHeight * ROW_NUM_2 - mRowGap * (ROW_NUM_2 - 1) >= minRowGap) {
            rowNum = ROW_NUM_2;
            // With two rows the single gap takes a quarter of the remaining height, and each
            // margin takes three eighths.
            mRowGap = (int) (getRemainHeight(rowNum) / (ROWGAP_PROPORT_4 * 1f) + 0.5f);
        } else if (mRecyclerViewHeight - mItemHeight * ROW_NUM_2 - mRowGap * (ROW_NUM_2 - 1) >= 0) {
            rowNum = ROW_NUM_2;
        } else if (mRecyclerViewHeight - mItemHeight * ROW_NUM_2 - mRowGap / NUMBER_DOUBLE >= 0) {
            rowNum = ROW_NUM_2;
            mRowGap = mRowGap / NUMBER_DOUBLE;
            // The shorter item, without its text margin, is set only after the fit test, which
            // used the taller item.
            mItemHeight = mIconSize
                + (int) (EXTRA_TEXT_VIEW_32_DP * scale + 0.5f);
        } else {
            rowNum = MIN_COL_NUM;
            mRowGap = 0;
        }
        return rowNum;
    }

    /**
     * The base attributes are refreshed first, and the column search sets the widths that later
     * steps read; rows must come before the margins.
     */
    @Override
    public void init() {
        mBaseLayoutAttr.init();
        float scale = getCarAttr().getScale();
        mIconSize = calculateIconSize(scale);
        mAppColNumPerPage = calculateAppColNumPerPage(mBaseLayoutAttr.getItemsAreaWidth(), scale);
        int paddingBottom = getDockPosition() == CarLayoutBaseAttr.DockPosition.LEFT ? 0 : getDockSize();
        mAppRowNumPerPage = calculateAppRowNumPerPage(scale, paddingBottom);
        calItemWidthAndGutterSize();
        calTopAndStartMargin();
    }

    /**
     * Displays shorter than 480dp get 90dp icons; at scale 1.5 a 700 px display is under 720, so
     * its icons are 135 px.
     */
    private int calculateIconSize(float scale) {
        int scaledIconSize;
        if (getCarAttr().getHeight() < (int) (MIN_CHANGE_HEIGHT_DP * scale + 0.5f)) {
            scaledIconSize = EXTRA_ICON_WEIGHT_SMALL_DP;
        } else {
            scaledIconSize = EXTRA_ICON_WEIGHT_NORMAL_DP;
        }
        return (int) (scale * scaledIconSize + 0.5f);
    }

    /**
     * The gaps are not subtracted here; the float result keeps the callers' division from
     * truncating before rounding.
     */
    private float getRemainHeight(int rowNum) {
        return mRecyclerViewHeight - mItemHeight * rowNum;
    }

    @Override
    public int getAppNameTextMarginTop() {
        float scale = getCarAttr().getScale();
        return (int) (scale * EXTRA_APP_NAME_TEXT_MARGIN_TOP_DP + 0.5f);
    }

    @Override
    public int getAppNameTextSize() {
        return EXTRA_APP_NAME_TEXT_SIZE_SP;
    }

    @Override
    public DisplayInfo getCarAttr() {
        return mBaseLayoutAttr.getCarAttr();
    }

    @Override
    public int getColumnNum() {
        return mAppColNumPerPage;
    }

    @Override
    public CarLayoutBaseAttr.DockPosition getDockPosition() {
        return mBaseLayoutAttr.getDockPosition();
    }

    @Override
    public int getDockSize() {
        return mBaseLayoutAttr.getDockSize();
    }

    @Override
    public int getGutterSize() {
        return mGutterSize;
    }

    @Override
    public int getIconSize() {
        return mIconSize;
    }

    @Override
    public int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public int getItemWidth() {
        return mItemWidth;
    }

    @Override
    public int getItemsAreaHeight() {
        return mBaseLayoutAttr.getItemsAreaHeight();
    }

    @Override
    public int getItemsAreaWidth() {
        return mBaseLayoutAttr.getItemsAreaWidth();
    }

    @Override
    public int getRowGap() {
        return mRowGap;
    }

    @Override
    public int getRowNum() {
        return mAppRowNumPerPage;
    }

    @Override
    public int getStartMargin() {
        return mStartEndMargin;
    }

    @Override
    public int getStatusBarHeight() {
        return mBaseLayoutAttr.getStatusBarHeight();
    }

    @Override
    public int getTopGap() {
        return 0;
    }

    @Override
    public int getTopMargin() {
        return mTopMargin;
    }
}
