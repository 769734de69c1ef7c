package com.huawei.draleria.launcher.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.core.widget.EdgeEffectCompat;

import com.huawei.hicar.launcher.adapter.BasePagerAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The base of the launcher's vertical pager: it keeps the pages that the adapter gives, lays them
 * out one below the other and tells its listeners of page changes. Scrolling, measuring and the
 * choice of pages are the subclass's (HomePageView).
 */
public abstract class BaseViewPager extends ViewGroup {
    /**
     * Eases the settle of a page: fast at first, slow at the end.
     */
    public static final Interpolator sInterpolator = input -> {
        float value = input - 1.0F;
        return value * value * value * value * value + 1.0F;
    };

    /**
     * Orders the pages by their position, for the drawing order.
     */
    public static final Comparator<View> sPositionComparator = (lhs, rhs) -> {
        LayoutParams llp = (LayoutParams) lhs.getLayoutParams();
        LayoutParams rlp = (LayoutParams) rhs.getLayoutParams();
        if (llp.isDecor != rlp.isDecor) {
            return llp.isDecor ? 1 : -1;
        }
        return llp.position - rlp.position;
    };

    protected final List<ItemInfo> items = new ArrayList<>();

    protected BasePagerAdapter adapter;

    protected int currentItem;

    protected int restoredCurItem = -1;

    protected Parcelable restoredAdapterState;

    protected ClassLoader restoredClassLoader;

    protected int pageMargin;

    protected boolean firstLayout = true;

    protected boolean inLayout;

    protected boolean scrollingCacheEnabled;

    protected int offscreenPageLimit = 1;

    protected float firstOffset = -Float.MAX_VALUE;

    protected float lastOffset = Float.MAX_VALUE;

    protected int expectedAdapterCount;

    protected int decorChildCount;

    protected int drawingOrder;

    protected ArrayList<View> drawingOrderedChildren;

    protected List<OnPageChangeListener> pageChangeListeners;

    protected OnPageChangeListener internalPageChangeListener;

    protected List<OnAdapterChangeListener> adapterChangeListeners;

    protected PageTransformer pageTransformer;

    protected EdgeEffectCompat leftEdge;

    protected EdgeEffectCompat rightEdge;

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuild the pages around the current item.
     */
    protected abstract void populate();

    /**
     * Scroll to a page.
     *
     * @param item the page
     * @param smooth true to animate
     * @param velocity the velocity of the fling that led here, 0 for none
     * @param dispatchSelected true to tell the listeners of the selected page
     */
    protected abstract void scrollToItemWithVelocity(int item, boolean smooth, int velocity, boolean dispatchSelected);

    /**
     * Make a page the current one.
     *
     * @param position the page
     * @param smooth true to animate
     * @param always true to scroll even when the page is current
     */
    protected abstract void scrollToItem(int position, boolean smooth, boolean always);

    /**
     * Show a page.
     *
     * @param item the page
     */
    public abstract void setCurrentItem(int item);

    /**
     * Called by the subclass's constructor once its own parts are set.
     */
    protected void initViewPager() {
        if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public BasePagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Add a listener of page changes.
     *
     * @param listener the listener
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (pageChangeListeners == null) {
            pageChangeListeners = new ArrayList<>();
        }
        pageChangeListeners.add(listener);
    }

    /**
     * Remove a listener of page changes.
     *
     * @param listener the listener
     */
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        if (pageChangeListeners != null) {
            pageChangeListeners.remove(listener);
        }
    }

    /**
     * Create the page of a position and keep it among the items.
     *
     * @param position the page
     * @param index where the page goes among the items
     * @return the page's info
     */
    protected ItemInfo addNewItem(int position, int index) {
        ItemInfo info = new ItemInfo();
        info.position = position;
        info.object = adapter.instantiateItem(this, position);
        info.widthFactor = adapter.getPageWidth(position);
        if (index < 0 || index >= items.size()) {
            items.add(info);
        } else {
            items.add(index, info);
        }
        return info;
    }

    /**
     * The info of the page that a child shows.
     *
     * @param child a child of this view
     * @return the info, null when the child is no page
     */
    protected ItemInfo infoForChild(View child) {
        for (ItemInfo info : items) {
            if (adapter != null && adapter.isViewFromObject(child, info.object)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The adapter's pages changed: take its new count and rebuild the pages.
     */
    protected void dataSetChanged() {
        if (adapter == null) {
            return;
        }
        expectedAdapterCount = adapter.getCount();
        if (currentItem >= expectedAdapterCount) {
            currentItem = Math.max(0, expectedAdapterCount - 1);
        }
        populate();
        requestLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ViewGroup.LayoutParams childParams = checkLayoutParams(params) ? params : generateLayoutParams(params);
        LayoutParams lp = (LayoutParams) childParams;
        if (inLayout) {
            lp.needsMeasure = true;
            addViewInLayout(child, index, childParams);
        } else {
            super.addView(child, index, childParams);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int scrollY = getScrollY();
        int decorCount = 0;
        int childCount = getChildCount();
        // Decor views sit at their gravity's edge and take that room from the pages.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || !lp.isDecor) {
                continue;
            }
            int childLeft = paddingLeft;
            int childTop;
            switch (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    childTop = paddingTop;
                    paddingTop += child.getMeasuredHeight();
                    break;
                case Gravity.BOTTOM:
                    childTop = height - paddingBottom - child.getMeasuredHeight();
                    paddingBottom += child.getMeasuredHeight();
                    break;
                default:
                    childTop = Math.max((height - child.getMeasuredHeight()) / 2, paddingTop);
                    break;
            }
            childTop += scrollY;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            decorCount++;
        }
        int childWidth = width - paddingLeft - paddingRight;
        int clientHeight = height - paddingTop - paddingBottom;
        // Each page is placed at its offset, in client heights, below the first.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            ItemInfo info = child.getVisibility() == GONE || lp.isDecor ? null : infoForChild(child);
            if (info == null) {
                continue;
            }
            int childTop = paddingTop + (int) (clientHeight * info.offset);
            if (lp.needsMeasure) {
                lp.needsMeasure = false;
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (clientHeight * lp.widthFactor), MeasureSpec.EXACTLY));
            }
            child.layout(paddingLeft, childTop, paddingLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
        }
        decorChildCount = decorCount;
        if (firstLayout) {
            scrollToItemWithVelocity(currentItem, false, 0, false);
        }
        firstLayout = false;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        if (drawingOrder == 0 || drawingOrderedChildren == null || drawingPosition >= drawingOrderedChildren.size()) {
            return drawingPosition;
        }
        int index = drawingOrder == 2 ? childCount - 1 - drawingPosition : drawingPosition;
        return ((LayoutParams) drawingOrderedChildren.get(index).getLayoutParams()).childIndex;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return generateDefaultLayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams && super.checkLayoutParams(params);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * A page that the pager holds.
     */
    public static class ItemInfo {
        public Object object;

        public int position;

        public boolean scrolling;

        public float widthFactor;

        public float offset;
    }

    /**
     * The layout of a child: a page, or a decor view fixed at an edge.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public boolean isDecor;

        public int gravity;

        public float widthFactor;

        public boolean needsMeasure;

        public int position;

        public int childIndex;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            gravity = Gravity.TOP;
        }

        public boolean isDecor() {
            return isDecor;
        }

        public int getGravity() {
            return gravity;
        }
    }

    /**
     * Rebuilds the pages when the adapter's data changes.
     */
    public class PagerObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    }

    /**
     * Told of page scrolls and selections.
     */
    public interface OnPageChangeListener {
        /**
         * A page scrolled.
         *
         * @param position the first page shown
         * @param positionOffset how far the next page has come in, 0 to 1
         * @param positionOffsetPixels the same in pixels
         */
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * A page became the current one.
         *
         * @param position the page
         */
        default void onPageSelected(int position) {
        }

        /**
         * The scroll state changed: 0 idle, 1 dragged, 2 settling.
         *
         * @param state the state
         */
        default void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Changes a page's look as it scrolls.
     */
    public interface PageTransformer {
        /**
         * Apply the change.
         *
         * @param page the page
         * @param position where the page is: 0 shown, 1 one page below, -1 one page above
         */
        void transformPage(View page, float position);
    }

    /**
     * Told when the pager's adapter changes.
     */
    public interface OnAdapterChangeListener {
        /**
         * The adapter changed.
         *
         * @param viewPager the pager
         * @param oldAdapter the adapter before
         * @param newAdapter the adapter now
         */
        void onAdapterChanged(BaseViewPager viewPager, BasePagerAdapter oldAdapter, BasePagerAdapter newAdapter);
    }
}
