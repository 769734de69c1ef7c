/*
 * Moves D-pad focus around an app gallery grid, between item views and the focusable layouts
 * inside them: the app focus layout and the progress-button focus layout. Each doDpad override
 * first asks findNextFocusView for a target among the children already laid out; if one is found,
 * scrollToAndFocus brings it fully into view and focuses it. If none is laid out,
 * scrollThenFocusNext scrolls by two item heights and retries the same search after 160 ms. At the
 * grid's edge the key goes to a focus search or to the listener from setOnNextFocusListener. Left
 * and right depend on which kind of view holds focus; up and down keep the same span column.
 */
package com.huawei.draleria.externalapps.appgallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.base.carfocus.IOnNextFocusListener;
import com.huawei.draleria.common.BaseRecyclerView;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * RecyclerView for app gallery
 *
 */
public class AppGalleryRecyclerView extends BaseRecyclerView {
    /**
     * Receives keys that leave the grid at an edge; while it is null, those keys return false so
     * the key is not consumed here.
     */
    private IOnNextFocusListener nextFocusListener;

    public AppGalleryRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AppGalleryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppGalleryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnNextFocusListener(IOnNextFocusListener onNextFocusListener) {
        nextFocusListener = onNextFocusListener;
    }

    /**
     * Gives the item's app focus layout only when it exists and is VISIBLE; a null item also gives
     * empty, so callers may pass unresolved positions straight in.
     */
    private Optional<View> findAppFocusView(View focusView) {
        if (focusView == null) {
            return Optional.empty();
        }
        View appFocusView = focusView.findViewById(R.id.app_focus_layout);
        if (appFocusView == null || appFocusView.getVisibility() != VISIBLE) {
            return Optional.empty();
        }
        return Optional.of(appFocusView);
    }

    /**
     * Same rule as findAppFocusView, for the progress-button focus layout.
     */
    private Optional<View> findProgressFocusView(View focusView) {
        if (focusView == null) {
            return Optional.empty();
        }
        View progressFocusView = focusView.findViewById(R.id.progress_btn_focus_layout);
        if (progressFocusView == null || progressFocusView.getVisibility() != VISIBLE) {
            return Optional.empty();
        }
        return Optional.of(progressFocusView);
    }

    /**
     * Resolves a target only among attached children, because findViewByPosition gives null for
     * positions that are not laid out; an empty result makes the callers scroll or hand the key
     * off.
     */
    private Optional<View> findNextFocusView(RecyclerView.LayoutManager layoutManager, int position, int direction) {
        if (layoutManager == null) {
            DraleRiaLog.warn("AppGalleryRecyclerView ", "findNextFocus, layoutManager is null");
            return Optional.empty();
        }
        View currentFoucsedView = findFocus();
        switch (direction) {
            case View.FOCUS_LEFT:
                // The type checks run in this order, so a focused DownloadAppProgressButton is
                // handled before the RelativeLayout test.
                if (currentFoucsedView instanceof DownloadAppProgressButton) {
                    // From the progress button, left goes back to the whole item view at the
                    // current position.
                    return Optional.ofNullable(layoutManager.findViewByPosition(position));
                } else if (currentFoucsedView instanceof RelativeLayout) {
                    return findAppFocusView(layoutManager.findViewByPosition(position));
                } else {
                    // Steps back one position, or two if the neighbour is not an
                    // AppGalleryItemView; for example, from position 5 with a non-item view at 4,
                    // it tries 3.
                    View nextItemView = layoutManager.findViewByPosition(position - 1);
                    if (!(nextItemView instanceof AppGalleryItemView)) {
                        nextItemView = layoutManager.findViewByPosition(position - 2);
                    }
                    // From a whole item, landing on the previous item's progress button takes
                    // priority when that button's focus layout is visible.
                    if (currentFoucsedView instanceof AppGalleryItemView && isProgressButtonShown(nextItemView)) {
                        return findProgressFocusView(nextItemView);
                    } else {
                        return findAppFocusView(nextItemView);
                    }
                }
            case View.FOCUS_RIGHT:
                // From a whole item, right first goes inside the same item to its app focus
                // layout.
                if (currentFoucsedView instanceof AppGalleryItemView) {
                    return findAppFocusView(currentFoucsedView);
                } else if (currentFoucsedView instanceof DownloadAppProgressButton
                        && isProgressButtonShown(currentFoucsedView)) {
                    return findProgressFocusView(currentFoucsedView);
                } else {
                    // Otherwise moves to the next item, skipping one non-item position as on the
                    // left; a null result here is returned as empty.
                    View nextItemView = layoutManager.findViewByPosition(position + 1);
                    if (!(nextItemView instanceof AppGalleryItemView)) {
                        nextItemView = layoutManager.findViewByPosition(position + 2);
                    }
                    return Optional.ofNullable(nextItemView);
                }
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                return findNextGridFocusView(layoutManager, position, direction);
            default:
                return Optional.empty();
        }
    }

    /**
     * Walks one position at a time up or down until it finds an AppGalleryItemView with the same
     * span size and span index, which is the cell in the same column of the nearest row; a
     * detached position or non-grid layout params stop the walk with empty.
     */
    private Optional<View> findNextGridFocusView(RecyclerView.LayoutManager layoutManager,
        int currentPosition, int direction) {
        View currentView = layoutManager.findViewByPosition(currentPosition);
        if (currentView == null || !(currentView.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return Optional.empty();
        }
        GridLayoutManager.LayoutParams layoutParams =
            (GridLayoutManager.LayoutParams) currentView.getLayoutParams();
        int spanSize = (layoutParams).getSpanSize();
        int spanIndex = (layoutParams).getSpanIndex();
        int step = direction == View.FOCUS_UP ? -1 : 1;
        int nextPosition = currentPosition + step;

        // Ends because every step either returns or moves one position, and positions past the
        // attached children give a null view.
        while (true) {
            View nextView = layoutManager.findViewByPosition(nextPosition);
            if (nextView == null) {
                return Optional.empty();
            }

            if (!(nextView.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
                return Optional.empty();
            }
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) nextView.getLayoutParams();
            int nextSpanSize = lp.getSpanSize();
            int nextSpanIndex = lp.getSpanIndex();
            if (nextView instanceof AppGalleryItemView && nextSpanSize == spanSize && nextSpanIndex == spanIndex) {
                return Optional.ofNullable(nextView);
            }

            nextPosition += step;
        }
    }

    private boolean isProgressButtonShown(View nextItemView) {
        if (nextItemView == null) {
            return false;
        }

        View progressBar = nextItemView.findViewById(R.id.progress_btn_focus_layout);

        return progressBar != null && progressBar.getVisibility() == VISIBLE;
    }

    /**
     * Gives the signed vertical scroll that brings the view fully inside this list, or 0 when it
     * already fits; with height 800, a top of -50 gives -50 and a bottom of 900 gives 100.
     */
    private int getScrollDistance(View view) {
        if (view == null) {
            return 0;
        }
        int containerTop = 0;
        int containerBottom = getHeight();

        int targetTop = view.getTop();
        int targetBottom = view.getBottom();

        if (targetTop >= containerTop && targetBottom <= containerBottom) {
            return 0;
        }

        // The top edge is checked first, so a view taller than the list aligns to its top.
        if (targetTop < containerTop) {
            return targetTop - containerTop;
        } else {
            return targetBottom - containerBottom;
        }
    }

    /**
     * Reruns the same search with the original position after scrolling has laid out more
     * children, and does nothing if it still finds no target.
     */
    private void focusNextView(RecyclerView.LayoutManager layoutManager, int step, int direction) {
        findNextFocusView(layoutManager, step, direction).ifPresent(View::requestFocus);
    }

    /**
     * Returns true once a scroll has started, even if the delayed focus later finds nothing, so
     * the key counts as handled.
     */
    private boolean scrollThenFocusNext(RecyclerView.LayoutManager layoutManager, int position, int direction) {
        View currentView = layoutManager.findViewByPosition(position);
        if (currentView == null) {
            return false;
        }
        // Twice the current item's height, measured from its top and bottom, is enough to bring
        // the next off-screen row into the layout; left and right scroll vertically too.
        int height = (currentView.getBottom() - currentView.getTop()) * 2;
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_UP:
                smoothScrollBy(0, -height);
                break;
            case View.FOCUS_RIGHT:
            case View.FOCUS_DOWN:
                smoothScrollBy(0, height);
                break;
            default:
                break;
        }
        // The 160 ms delay lets the smooth scroll attach new children before focusNextView looks
        // them up.
        postDelayed(() -> focusNextView(layoutManager, position, direction), 160);
        return true;
    }

    /**
     * Measures the item that contains the target, so a partly hidden item is scrolled into full
     * view even when the focused child inside it is visible.
     */
    private void scrollToAndFocus(RecyclerView.LayoutManager layoutManager, View targetView) {
        View targetItemView = layoutManager.findContainingItemView(targetView);
        int scrollDistance = getScrollDistance(targetItemView);
        if (scrollDistance != 0) {
            smoothScrollBy(0, scrollDistance);
            postDelayed(targetView::requestFocus, 160);
        } else {
            targetView.requestFocus();
        }
    }

    /**
     * Returns false for a layout manager that is not a grid, leaving the key to other handlers.
     */
    @Override
    protected boolean doDpadDown(RecyclerView.LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.info("AppGalleryRecyclerView ", "doDpadDown");
        if (!(layoutManager instanceof GridLayoutManager)) {
            return false;
        }
        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        Optional<View> nextView = findNextFocusView(layoutManager, currentPosition, View.FOCUS_DOWN);
        if (nextView.isPresent()) {
            scrollToAndFocus(layoutManager, nextView.get());
            return true;
        }
        // Positions before the last spanCount items still have a row below; with 10 items and 2
        // spans, positions 0 to 7 scroll and 8 and 9 go to the listener.
        if (currentPosition < (layoutManager.getItemCount() - spanCount)) {
            return scrollThenFocusNext(layoutManager, currentPosition, View.FOCUS_DOWN);
        } else {
            return nextFocusListener != null ? nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_DOWN) : false;
        }
    }

    /**
     * Unlike the other directions, this skips the grid check, since left does not need the span
     * count.
     */
    @Override
    protected boolean doDpadLeft(RecyclerView.LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.info("AppGalleryRecyclerView ", "doDpadLeft");
        Optional<View> nextView = findNextFocusView(layoutManager, currentPosition, View.FOCUS_LEFT);
        if (nextView.isPresent()) {
            scrollToAndFocus(layoutManager, nextView.get());
            return true;
        }
        // Position 1 is treated as the first reachable item, so only positions above it scroll
        // backward; position 1 asks the focus search for the view to the left, and 0 goes to the
        // listener.
        if (currentPosition > 1) {
            return scrollThenFocusNext(layoutManager, currentPosition, View.FOCUS_LEFT);
        }
        if (currentPosition == 1) {
            View navigationBarView = focusSearch(View.FOCUS_LEFT);
            if (navigationBarView != null) {
                navigationBarView.requestFocus();
                return true;
            }
        }
        return nextFocusListener != null ? nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_LEFT) : false;
    }

    @Override
    protected boolean doDpadRight(RecyclerView.LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.info("AppGalleryRecyclerView ", "doDpadRight");
        if (!(layoutManager instanceof GridLayoutManager)) {
            return false;
        }
        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        View currentFoucsedView = findFocus();
        // Marks focus on a layout inside an item, apart from a progress button whose focus layout
        // is shown, while that item fills the right edge.
        boolean fillSpan = currentFoucsedView instanceof RelativeLayout
                || currentFoucsedView instanceof DownloadAppProgressButton && !isProgressButtonShown(
                        currentFoucsedView);
        // On the last item of a two-column grid with such focus, the key is consumed without
        // moving focus, so nothing beyond the list takes it.
        if (fillSpan && currentPosition == layoutManager.getItemCount() - 1 && spanCount == 2) {
            return true;
        }

        Optional<View> nextView = findNextFocusView(layoutManager, currentPosition, View.FOCUS_RIGHT);
        if (nextView.isPresent()) {
            scrollToAndFocus(layoutManager, nextView.get());
            return true;
        }
        // Every item but the last can still scroll forward to find a target.
        if (currentPosition < layoutManager.getItemCount() - 1) {
            return scrollThenFocusNext(layoutManager, currentPosition, View.FOCUS_RIGHT);
        }
        return nextFocusListener != null ? nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_RIGHT) : false;
    }

    @Override
    protected boolean doDpadUp(RecyclerView.LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.info("AppGalleryRecyclerView ", "doDpadUp");
        if (!(layoutManager instanceof GridLayoutManager)) {
            return false;
        }
        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        Optional<View> nextView = findNextFocusView(layoutManager, currentPosition, View.FOCUS_UP);
        if (nextView.isPresent()) {
            scrollToAndFocus(layoutManager, nextView.get());
            return true;
        }
        // Only items past the first row plus one position scroll upward; the rest try the focus
        // search above before the listener.
        if (currentPosition > spanCount) {
            return scrollThenFocusNext(layoutManager, currentPosition, View.FOCUS_UP);
        }
        View navigationBarView = focusSearch(View.FOCUS_UP);
        if (navigationBarView != null) {
            navigationBarView.requestFocus();
            return true;
        }
        return nextFocusListener != null ? nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_UP) : false;
    }

    /**
     * Return first focus view in this view
     *
     * @return view can be take focus
     */
    public Optional<View> getFirstFocusView() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager is a LinearLayoutManager, so grids take the lookup below; any other
        // manager returns the list itself.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return Optional.of(this);
        }
        // With no visible item the position is RecyclerView.NO_POSITION, no view matches it, and
        // the result is empty.
        return Optional.ofNullable(layoutManager.findViewByPosition(
                ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition()));
    }

    /**
     * Return last focus view in this view
     *
     * @return view can be take focus
     */
    public Optional<View> getLastFocusView() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return Optional.of(this);
        }
        // Same fallback as getFirstFocusView, using the last visible position.
        return Optional.ofNullable(layoutManager.findViewByPosition(
                ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition()));
    }
}
