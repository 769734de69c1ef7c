/*
 * Lays out app icons in a paged grid sized to the screen. At construction it reads scaled
 * dimensions and the screen, status bar and navigation bar heights to work out how tall the pager
 * may be, how many rows of icons fit, and how the spare height splits between a top margin and a
 * gap per row. setPageDataSet later posts to the main thread, where a GridPagerAdapter is built
 * with those rows, three or four columns and the per-row gap, then bound to a drag helper and a
 * dots indicator. Each time data is set or updated, setDate inserts two entries at the front and
 * one at the end of the caller's list.
 */
package com.huawei.draleria.mobile.split.icon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.display3.DensityUtils;
import app.display4.FoldScreenUtils;
import app.display4.ScreenUtils;
import app.display6.DisplayMetricsUtils;
import app.thread.TaskExecutor;
import app.touchstate.IntTriple;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.mobile.split.icon.adapter.BasePagerAdapter;
import com.huawei.draleria.mobile.split.icon.adapter.GridPagerAdapter;
import com.huawei.draleria.mobile.split.icon.adapter.RecyclerViewPager;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;
import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;

import java.util.ArrayList;
import java.util.List;

import window.WindowHelper;

/**
  * 应用显示界面
  */
public class IconAppLayoutView extends FrameLayout {
    private static final String TAG = "IconMenuLayout ";

    /**
     * 自定义的recyclerView分页
     */
    private RecyclerViewPager viewPager;

    private GridPagerAdapter gridPagerAdapter;

    private HwDotsPageIndicator pageIndicator;

    /**
     * minTopHeight is the fallback top margin when the spare height is less than topHeight.
     */
    private int minTopHeight;

    private int topHeight;

    /**
     * Gap per row, passed to the adapter as the third value of the IntTriple.
     */
    private int iconTop;

    /**
     * recyclerview距离顶部高度
     */
    private int iconMarginTop;

    /**
     * 页面显示行数
     */
    private int rowCount;

    /**
     * viewpager的高度
     */
    private int viewPagerHeight;

    private int bottomMargin;

    /**
     * Scale factor taken from the real display size. Together with density it rescales every value
     * read through getDimensionScaled, so both must be set before the first such call.
     */
    private float proportion;

    private float density;

    public IconAppLayoutView(Context context) {
        this(context, null);
    }

    public IconAppLayoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconAppLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reads a pixel dimension from the application's resources and rescales it with the stored
     * density and proportion.
     */
    private int getDimensionScaled(int resId) {
        Context context = CarApplication.getAppContext();
        int dimension = context.getResources().getDimensionPixelSize(resId);
        return DensityUtils.adjustPixels(dimension, density, proportion);
    }

    /**
     * Splits the spare height between a top margin and a per-row gap. With spare 100, topHeight 40
     * and 3 rows, the margin is 40 and the gap is (100 - 40) / 3 = 20. If the spare lies between
     * minTopHeight and topHeight, the margin is minTopHeight and the gap may be 0. Below
     * minTopHeight, the whole spare becomes the margin and the gap is 0.
     */
    private void calculateIconTop(int itemHeightAndTopHeight) {
        int realTopHeight = 0;
        int realIconTop = 0;
        if (itemHeightAndTopHeight >= topHeight) {
            realIconTop = rowCount != 0 ? (itemHeightAndTopHeight - topHeight) / rowCount : 0;
            // In this first case the gap is at least 1, even when the division gives 0 or rowCount
            // is 0.
            realIconTop = realIconTop > 0 ? realIconTop : 1;
            realTopHeight = topHeight;
        } else if (itemHeightAndTopHeight >= minTopHeight) {
            realIconTop = rowCount != 0 ? (itemHeightAndTopHeight - minTopHeight) / rowCount : 0;
            realTopHeight = minTopHeight;
        } else {
            realTopHeight = itemHeightAndTopHeight;
        }

        iconTop = realIconTop;
        iconMarginTop = realTopHeight;
        DraleRiaLog.info(TAG, "getIconTopAndMarginTop topHeight: " + iconMarginTop + " mIconTop: " + iconTop);
    }

    private void initLayoutParamsHeight() {
        int tabHeight = getDimensionScaled(R.dimen.icon_app_layout_view_tab_height);
        int splitIconTextHeight = getDimensionScaled(R.dimen.mask_frame_layout_dimen);
        int navigationBarMarginTop = getDimensionScaled(R.dimen.icon_app_layout_view_navigation_bar_margin_top);

        Context appContext = CarApplication.getAppContext();
        int screenHeight = ScreenUtils.getScreenHeight(appContext);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(appContext);
        int navigationHeight = ScreenUtils.getNavigationBarHeight(appContext);
        bottomMargin = getDimensionScaled(R.dimen.other_drasa_fen_view_total_padding);
        // The pager gets whatever height is left after the status bar, tab, text, bottom padding
        // and navigation bar.
        viewPagerHeight = screenHeight - statusBarHeight - tabHeight - splitIconTextHeight
                - bottomMargin - navigationBarMarginTop - navigationHeight;

        topHeight = getDimensionScaled(R.dimen.icon_app_layout_view_top_height);

        minTopHeight = getDimensionScaled(R.dimen.icon_app_layout_view_min_top_height);
        int itemHeight = getItemViewHeight();
        // Integer division counts only rows that fit completely. For example, 1000 px with 300 px
        // items gives 3 rows and a remainder of 100, and half of that, 50, goes to
        // calculateIconTop. The item height must be positive or the division throws.
        int realRowCount = viewPagerHeight / itemHeight;
        int realItemHeight = realRowCount * itemHeight;
        int differenceHeight = viewPagerHeight - realItemHeight;

        rowCount = realRowCount;

        calculateIconTop(differenceHeight / 2);
        DraleRiaLog.info(TAG, "initLayoutParamsHeight itemViewHeight: " + itemHeight + " viewPagerHeight: " + viewPagerHeight);
    }

    private void initView(Context context) {
        inflate(context, R.layout.icon_app_layout_view_layout, this);
        // proportion and density are set here, before any getDimensionScaled call below.
        proportion = DensityUtils.getScaleFactor(DisplayMetricsUtils.getRealDisplaySize(CarApplication.getAppContext()));
        DraleRiaLog.info(TAG, "mProportion : " + proportion);
        density = this.getResources().getDisplayMetrics().density;
        viewPager = findViewById(R.id.pager);
        viewPager.setSensitivity(3f);
        pageIndicator = findViewById(R.id.page_indicator);
        int indicatorMarginTop =
                getDimensionScaled(R.dimen.icon_app_layout_view_dimen);
        // The dimension is applied as the indicator's bottom margin, and only when its layout
        // params are RelativeLayout params.
        if (pageIndicator.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) pageIndicator.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, indicatorMarginTop);
            pageIndicator.setLayoutParams(layoutParams);
        }
        initLayoutParamsHeight();
    }

    private void setPageDataSetInternal(@NonNull List<AppIconInfo> dataSet) {
        // Uses four columns when the device is half-folded and three otherwise.
        int columnCount = FoldScreenUtils.isHalfFoldedMode() ? 4 : 3;
        setPageData(rowCount, columnCount, dataSet);
    }

    private int getItemViewHeight() {
        final int gridViewSpacing = getDimensionScaled(R.dimen.icon_app_layout_view_dimen);
        final int tipBarBottomHeight = getDimensionScaled(R.dimen.other_drasa_fen_view_total_padding);
        final int tipBarHeight =
                getDimensionScaled(R.dimen.icon_app_layout_view_tip_bar_height)
                        + getDimensionScaled(R.dimen.icon_app_layout_view_tip_bar_height_2);
        // Height of one grid row: both tip bar heights, the grid spacing and the bottom padding.
        return tipBarHeight + gridViewSpacing + tipBarBottomHeight;
    }

    private void updateIndicatorVisibility() {
        if (gridPagerAdapter == null || pageIndicator == null) {
            DraleRiaLog.warn(TAG, "setPageDataSet mGridPagerAdapter or mIndicator is null.");
            return;
        }
        // A single page hides the dots; zero pages or several pages show them.
        if (gridPagerAdapter.getCount() == 1) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void initPageChangeListener() {
        if (gridPagerAdapter == null) {
            return;
        }
        // The listener is attached to whichever adapter is current, so setPageData attaches it
        // again after each new adapter.
        gridPagerAdapter.setOnPageChangeListener(new BasePagerAdapter.OnPagesUpdateListener() {
            @Override
            public void onPageAdded(int pageCount) {
                updateIndicatorVisibility();
                DraleRiaLog.info(TAG, "setPageDataSet onPageAdded");
            }

            @Override
            public void onPageRemoved() {
                DraleRiaLog.info(TAG, "setPageDataSet onPageRemoved");
                updateIndicatorVisibility();
            }
        });
    }

    private void setPageData(final int row, final int col, final List<AppIconInfo> dataSet) {
        if (viewPager == null || pageIndicator == null) {
            DraleRiaLog.warn(TAG, "setPageDataSet mRecyclerViewPager or mIndicator is null.");
            return;
        }
        // The list is padded before the adapter is built, so the adapter sees the added entries.
        setDate(dataSet);

        WindowHelper windowHelper = new WindowHelper(viewPager);
        // Rows, columns and the per-row gap computed at construction.
        IntTriple threeRest = new IntTriple(row, col, iconTop);
        gridPagerAdapter = new GridPagerAdapter(getContext(), dataSet, windowHelper, threeRest);

        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(gridPagerAdapter);
        // Sets 35 dp margins on the drag helper, which also receives the pager's drag events.
        windowHelper.setMarginX(DisplayMetricsUtils.dpToPx(getContext(), 35.0F));
        windowHelper.setMarginY(DisplayMetricsUtils.dpToPx(getContext(), 35.0F));
        viewPager.setOnDragListener(windowHelper);
        pageIndicator.setViewPager(viewPager);
        updateIndicatorVisibility();

        final int gridViewMarginTop = getDimensionScaled(R.dimen.icon_app_layout_view_grid_view_margin_top);
        if (viewPager.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            // The pager sits below the computed top margin plus a fixed grid margin.
            layoutParams.setMargins(0, iconMarginTop + gridViewMarginTop, 0, 0);
            viewPager.setLayoutParams(layoutParams);
        }
        initPageChangeListener();
    }

    private void setDate(List<AppIconInfo> dataSet) {
        if (dataSet == null) {
            DraleRiaLog.warn(TAG, " dataSet is null.");
            return;
        }
        // Changes the caller's list: [A, B] becomes [first, second, A, B, third]. The added
        // entries have app id 0, are unchecked and have a null package name, so equals treats them
        // as equal to each other. Calling this twice on the same list adds them twice.
        dataSet.add(0, new AppIconInfo(getContext().getString(R.string.icon_app_layout_view_string_2),
                0, false, null));
        dataSet.add(1, new AppIconInfo(getContext().getString(R.string.icon_app_layout_view_string),
                0, false, null));
        dataSet.add(dataSet.size(),
                new AppIconInfo(getContext().getString(R.string.icon_app_layout_view_string_3),
                0, false, null));
    }

    /**
     * 获取所有数据
     *
     * @return 所有数据
     */
    public List<AppIconInfo> getAllDate() {
        // Before any adapter exists, a new empty list is returned rather than null.
        if (gridPagerAdapter != null) {
            return gridPagerAdapter.getAllData();
        }
        return new ArrayList<>();
    }

    public void notifyPageDataChanged() {
        if (gridPagerAdapter != null) {
            gridPagerAdapter.notifyDataSetChanged();
        }
    }

    public void updatePageChanged(List<AppIconInfo> dataSet) {
        if (dataSet == null) {
            DraleRiaLog.warn(TAG, " updatePageChanged dataSet is null.");
            return;
        }
        // The list is padded even when no adapter exists yet, and the update is then dropped.
        setDate(dataSet);
        DraleRiaLog.info(TAG, "updatePageChanged dataSet size " + dataSet.size());
        if (gridPagerAdapter == null) {
            DraleRiaLog.warn(TAG, "setPageDataSet mGridPagerAdapter is null.");
            return;
        }
        gridPagerAdapter.setData(dataSet);
    }

    public void setPageDataSet(@NonNull List<AppIconInfo> pageDataEntry) {
        // Posting moves the build to the main thread. The list is read only when the post runs, so
        // changes the caller makes before then are included.
        TaskExecutor.getInstance().getMainHandler().post(() -> setPageDataSetInternal(pageDataEntry));
    }
}
