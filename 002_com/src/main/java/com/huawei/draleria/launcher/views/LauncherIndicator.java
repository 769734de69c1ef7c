/*
 * Draws a row or column of dot ImageViews that marks the current page of an icon or card pager,
 * acting as the page-change listener for both HorizontalLayoutManager and CardLayoutManager.
 * Page-count callbacks rebuild the dots through updatePageCount, and current-page callbacks
 * restyle them through selectPage. Both kinds of callback are moved onto the main thread first
 * when they arrive on another thread. currentPage is shared state: updatePageCount reads it to
 * choose which new dot is selected, and selectPage updates it. Orientation and card mode should be
 * set before the first page count arrives, because createDot reads the size fields when each dot
 * is built.
 */
package com.huawei.draleria.launcher.views;

import app.broadcast.BroadcastSender;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.launcher.util.CardLayoutManager;
import com.huawei.draleria.launcher.util.HorizontalLayoutManager;

/**
 * Launcher indicator
 *
 */
public class LauncherIndicator extends LinearLayout implements HorizontalLayoutManager.PageChangeListener,
        CardLayoutManager.CardPageChangeListener {
    private static final String TAG = "LauncherIndicator ";

    /**
     * Index of the selected dot; it is not reset when the dots are removed, so a rebuilt row
     * selects the same index again.
     */
    private int currentPage = 0;

    /**
     * A window focus change reaches cardIndicator only when this is true.
     */
    private boolean isCardIndicator = false;

    /**
     * Created by setIsCardIndicator and null until then, which the focus and detach handlers check
     * for.
     */
    private BroadcastSender cardIndicator;

    /**
     * This field and the next four hold pixel sizes from dimension resources: the horizontal set
     * is loaded on construction, and setIsVertical can replace it.
     */
    private int selectedWidth = 0;

    private int selectedHeight = 0;

    private int dotSpacing = 0;

    private int normalWidth = 0;

    private int normalHeight = 0;

    private boolean isVertical = false;

    public LauncherIndicator(Context context) {
        this(context, null);
    }

    public LauncherIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here, so every instance starts with the horizontal dimensions.
     */
    public LauncherIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadDimensions();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus is forwarded only for a card indicator whose sender has been created.
        if (!isCardIndicator || cardIndicator == null) {
            return;
        }
        DraleRiaLog.debug(TAG, "onWindowFocusChanged");
        cardIndicator.updateFocusState(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the sender once the view leaves its window.
        if (this.cardIndicator != null) {
            cardIndicator.stop();
        }
    }

    /**
     * set indicator whether is card indicator
     *
     * @param isCardIndicator whether is card indicator
     */
    public void setIsCardIndicator(boolean isCardIndicator) {
        this.isCardIndicator = isCardIndicator;
        // Each call builds a new BroadcastSender, whether the flag is true or false, and replaces
        // any earlier one.
        cardIndicator = new BroadcastSender(getContext());
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
        // Dots that already exist keep their old sizes until updateDotStyle restyles them on the
        // next page change. In horizontal mode the normal width and height come from the same
        // dimension.
        if (isVertical) {
            this.selectedWidth = getResources().getDimensionPixelSize(R.dimen.super_small_vertical_selected_width);
            this.selectedHeight = getResources().getDimensionPixelSize(R.dimen.super_small_vertical_selected_height);
            this.dotSpacing = getResources().getDimensionPixelSize(R.dimen.super_small_vertical_dot_spacing);
            this.normalWidth = getResources().getDimensionPixelSize(R.dimen.super_small_vertical_normal_width);
            this.normalHeight = getResources().getDimensionPixelSize(R.dimen.super_small_vertical_normal_height);
        } else {
            this.selectedWidth = getResources().getDimensionPixelSize(R.dimen.super_small_selected_width);
            this.selectedHeight = getResources().getDimensionPixelSize(R.dimen.super_small_selected_height);
            this.dotSpacing = getResources().getDimensionPixelSize(R.dimen.super_small_dot_spacing);
            this.normalWidth = getResources().getDimensionPixelSize(R.dimen.super_small_normal_dimension);
            this.normalHeight = getResources().getDimensionPixelSize(R.dimen.super_small_normal_dimension);
        }
    }

    @Override
    public void onIconPageChange(int currentPage) {
        DraleRiaLog.debug(TAG, "onPageChange, page:" + currentPage);
        updateCurrentPage(currentPage);
    }

    @Override
    public void onCardCurrentPage(int currentPageIndex) {
        updateCurrentPage(currentPageIndex);
    }

    @Override
    public void onCardPageSize(int pageCount) {
        // Page sizes may arrive off the UI thread, and adding or removing views must run on the
        // main thread, so the work is posted to its handler.
        if (isMainThread()) {
            applyCardPageSize(pageCount);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> applyCardPageSize(pageCount));
        }
    }

    @Override
    public void onIconPageSize(int pageCount) {
        if (isMainThread()) {
            applyIconPageSize(pageCount);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> applyIconPageSize(pageCount));
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private ImageView createDot(boolean isSelected, int index) {
        int dotResId;
        LinearLayout.LayoutParams params;

        if (isVertical) {
            dotResId = isSelected ? R.drawable.launcher_icon_indicator_rect_vertical_selected :
                R.drawable.launcher_icon_indicator_rect_vertical_unselected;
            params = new LinearLayout.LayoutParams(isSelected ? selectedWidth : normalWidth,
                isSelected ? selectedHeight : normalHeight);
            // Index 0 gets no spacing, so gaps appear only between dots.
            if (index != 0) {
                params.setMargins(0, dotSpacing, 0, 0);
            }
        } else {
            dotResId = isSelected ? R.drawable.launcher_icon_indicator_rect_horizontal_selected :
                R.drawable.launcher_icon_indicator_rect_horizontal_unselected;
            // When it is created, a horizontal dot is selectedHeight tall in both states.
            params = new LinearLayout.LayoutParams(isSelected ? selectedWidth : normalWidth, selectedHeight);
            if (index != 0) {
                params.setMarginStart(dotSpacing);
            }
        }
        // The dot and its drawable use the car display context when one is present, and this
        // view's own context otherwise.
        Context context = CarDisplayUtils.getCarDisplayContext().isPresent() ?
            CarDisplayUtils.getCarDisplayContext().get() : getContext();
        ImageView newDot = new ImageView(context);
        newDot.setImageDrawable(context.getDrawable(dotResId));
        newDot.setLayoutParams(params);
        return newDot;
    }

    private void loadDimensions() {
        this.selectedWidth = getResources().getDimensionPixelSize(R.dimen.super_small_selected_width);
        this.selectedHeight = getResources().getDimensionPixelSize(R.dimen.super_small_selected_height);
        this.dotSpacing = getResources().getDimensionPixelSize(R.dimen.super_small_dot_spacing);
        this.normalWidth = getResources().getDimensionPixelSize(R.dimen.super_small_normal_dimension);
        this.normalHeight = getResources().getDimensionPixelSize(R.dimen.super_small_normal_dimension);
    }

    private void applyIconPageSize(int pageCount) {
        updatePageCount(pageCount);
    }

    private void applyCardPageSize(int pageCount) {
        updatePageCount(pageCount);
    }

    private void updateCurrentPage(int pageIndex) {
        if (isMainThread()) {
            applyCurrentPage(pageIndex);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> applyCurrentPage(pageIndex));
        }
    }

    private void applyCurrentPage(int pageIndex) {
        selectPage(pageIndex);
    }

    private void updateDotStyle(int index, int selectedIndex) {
        View child = getChildAt(index);
        // Children that are not ImageViews with LinearLayout parameters are left untouched.
        if (!(child instanceof ImageView)) {
            return;
        }
        ImageView dotView = (ImageView) child;
        if (!(dotView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotView.getLayoutParams();
        if (index == selectedIndex) {
            dotView.setImageResource(isVertical ? R.drawable.launcher_icon_indicator_rect_vertical_selected :
                R.drawable.launcher_icon_indicator_rect_horizontal_selected);
            params.width = selectedWidth;
            params.height = selectedHeight;
        } else {
            dotView.setImageResource(isVertical ? R.drawable.launcher_icon_indicator_rect_vertical_unselected :
                R.drawable.launcher_icon_indicator_rect_horizontal_unselected);
            params.width = normalWidth;
            params.height = normalHeight;
        }
        // Setting the parameters again requests a new layout, so the changed size takes effect.
        dotView.setLayoutParams(params);
    }

    /**
     * Select the page corresponding to index
     *
     * @param index index
     */
    private void selectPage(int index) {
        // Negative indices are clamped to 0, but the early return compares the raw index: with
        // currentPage 0 and index -1 the dots are still restyled for page 0. No upper bound is
        // applied, so with three dots and index 5 no dot is styled as selected and currentPage
        // becomes 5.
        int newIndex = index;
        if (newIndex < 0) {
            newIndex = 0;
        }
        if (this.currentPage == index) {
            return;
        }
        for (int i = 0; i < getChildCount(); ++i) {
            updateDotStyle(i, newIndex);
        }
        this.currentPage = newIndex;
    }

    /**
     * Update page count
     *
     * @param count page count
     */
    private void updatePageCount(int count) {
        // Fewer than two pages shows no dots at all, and an unchanged count keeps the existing
        // dots and selection.
        if (count < 2) {
            removeAllViews();
            return;
        }
        if (count == getChildCount()) {
            return;
        }
        DraleRiaLog.debug(TAG, "onCardPageSize,size:" + count + " mCurrentPage:" + currentPage);
        // The old dots are cleared so the row is rebuilt from index 0 at the new count.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        int i = 0;
        do {
            // A dot is selected when its index equals currentPage, or when it is the last dot and
            // currentPage equals count. Example: count 3 with currentPage 3 selects dot 2 and
            // resets currentPage to 2, while currentPage 5 selects no dot.
            boolean isDotSelected = ((count == i + 1) && (this.currentPage == count) && (this.currentPage > 0))
                || (this.currentPage == i);
            ImageView dotView = createDot(isDotSelected, i);
            if (isDotSelected) {
                this.currentPage = i;
            }
            addView(dotView, i);
            ++i;
        } while (i < count);
    }
}
