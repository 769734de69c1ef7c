/*
 * Helpers for a paged home view. They hit-test whether a touch point lies over content that can
 * scroll vertically, find which page child holds a view, measure a page child from its layout
 * params, and turn a focus move that does not advance on the current page into a page flip.
 * handlePageFocus builds root-relative rects with getRectInRoot and asks the HomePageView to
 * change page. The other methods stand alone, and none of them keeps state.
 */
package com.huawei.draleria.launcher.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.hicar.launcher.views.HomePageView;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 主页工具类
 */
public class HomePageViewUtil {
    /**
     * view能否在x,y照在可以竖向滑动左边，如果能，dir代表了滑动的方向
     *
     * @param view 可以滑动的视图
     * @param checkV 是否检测view自身
     * @param dir 滑动趋势
     * @param x 待测试的X坐标，单位:像素
     * @param y 待测试的Y坐标，单位:像素
     * @return true:view能滑动, false:不能滑动
     */
    public static boolean canScrollView(
            View view, boolean checkV, int dir, int x, int y) {
        // Children are tested from last to first, so views drawn on top are checked before the
        // views beneath them. The first hit that can scroll ends the search.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();
            final int count = group.getChildCount();

            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                // The point is moved into this group's content space by adding its scroll, then
                // tested against each child's bounds. The recursive call gets the point relative
                // to the child: for example, x 30 with scrollX 0 and child left 20 gives 10.
                boolean isContainX = x + scrollX >= child.getLeft() && x + scrollX < child.getRight();
                boolean isContainY = y + scrollY >= child.getTop() && y + scrollY < child.getBottom();
                if (isContainX && isContainY
                        && canScrollView(child, true, dir, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        // A null view gives false. The sign of dir is flipped before asking canScrollVertically,
        // so a positive dir checks scrolling up. With checkV false the root itself is never
        // tested, only its descendants.
        return checkV && view != null && view.canScrollVertically(-dir);
    }

    /**
     * check whether the view lies inside the paged home view.
     *
     * @param homePageView paged home view.
     * @param viewParent viewParent
     * @return the direct child of the page view that holds the view, empty if the view is not inside it.
     */
    public static Optional<View> findChildOfPage(HomePageView homePageView, View viewParent) {
        // Passing the page view itself, or null, yields empty at once.
        View current = viewParent == homePageView ? null : viewParent;
        if (current == null) {
            return Optional.empty();
        }

        boolean isFound = false;
        // current stays one step behind the walk up the tree, so when the page view is reached it
        // holds the page's direct child. For example, page > frame > button starting at button
        // returns frame, and a view whose parent is the page returns itself.
        for (ViewParent parent = current.getParent(); parent instanceof ViewGroup;
                parent = parent.getParent()) {
            if (parent == homePageView) {
                isFound = true;
                break;
            }
            if (parent instanceof View) {
                current = (View) parent;
            }
        }

        if (isFound) {
            return Optional.ofNullable(current);
        }

        // When the view is not found, the chain of ancestor class names up to the first
        // non-ViewGroup parent goes to the log.
        StringBuilder builder = new StringBuilder(512);
        builder.append(current.getClass().getSimpleName());
        for (ViewParent parent = current.getParent(); parent instanceof ViewGroup;
                parent = parent.getParent()) {
            builder.append(" => ");
            builder.append(parent.getClass().getSimpleName());
        }
        DraleRiaLog.info("HomePageViewUtil ", "arrowScroll tried to find focus based on non-child "
                        + "current focused view " + builder);
        return Optional.empty();
    }

    /**
     * Adds each ancestor's left/top offsets to the view's own edges. Example: a view at left 10,
     * right 50 inside a parent at left 100, right 400 gives left 110, right 150. Scroll offsets
     * are not taken into account. A null view yields an all-zero rect, never null.
     */
    private static Rect getRectInRoot(View view) {
        Rect rect = new Rect();
        if (view == null) {
            rect.set(0, 0, 0, 0);
            return rect;
        }
        rect.left = view.getLeft();
        rect.right = view.getRight();
        rect.top = view.getTop();
        rect.bottom = view.getBottom();

        ViewParent viewParent = view.getParent();
        while (viewParent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) viewParent;
            rect.left = rect.left + group.getLeft();
            rect.right = rect.right + group.getLeft();
            rect.top = rect.top + group.getTop();
            rect.bottom = rect.bottom + group.getTop();
            viewParent = viewParent.getParent();
        }
        return rect;
    }

    /**
     * 测量视图
     *
     * @param child 填充布局的视图
     * @param pageWidthSpec 建议子视图宽度信息
     * @param pageHeightSpec 建议子视图高度信息
     * @param widthSize 测量的页面宽度
     * @param heightSize 测量的页面高度
     */
    public static void measureView(
            View child,
            int pageWidthSpec,
            int pageHeightSpec,
            int widthSize,
            int heightSize) {
        // Wrap-content keeps the page size with the page spec as mode. Match-parent uses the page
        // size with EXACTLY, and a fixed size uses that size with EXACTLY. For example, width 200
        // gives 200 EXACTLY, while a wrap-content height gives heightSize in pageHeightSpec's
        // mode.
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        int childWidthSize = widthSize;
        int childHeightSize = heightSize;
        int childWidthMode = pageWidthSpec;
        int childHeightMode = pageHeightSpec;

        if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                childWidthSize = lp.width;
            }
            childWidthMode = View.MeasureSpec.EXACTLY;
        }

        if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                childHeightSize = lp.height;
            }
            childHeightMode = View.MeasureSpec.EXACTLY;
        }

        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode);

        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * pageFocus变换时，是否移动了指定View
     *
     * @param homePageView 页面视图
     * @param previous 上一焦点
     * @param target 当前焦点
     * @param direction 方向
     * @return boolean true时移动了视图，false时未移动视图
     */
    public static boolean handlePageFocus(final HomePageView homePageView, final View previous,
            final View target, final int direction) {
        if (homePageView == null) {
            return false;
        }
        // Both rects are in root coordinates, so views inside different pages or containers can be
        // compared.
        Rect targetRect = getRectInRoot(target);
        Rect previousRect = getRectInRoot(previous);
        if (targetRect == null || previousRect == null) {
            return false;
        }
        // Left edges are compared by default, which covers FOCUS_LEFT and any other direction
        // value. Right, up and down each pick the edge on that side.
        int targetCompareValue = targetRect.left;
        int previousCompareValue = previousRect.left;
        if (direction == View.FOCUS_RIGHT) {
            targetCompareValue = targetRect.right;
            previousCompareValue = previousRect.right;
        }
        if (direction == View.FOCUS_UP) {
            targetCompareValue = targetRect.top;
            previousCompareValue = previousRect.top;
        }
        if (direction == View.FOCUS_DOWN) {
            targetCompareValue = targetRect.bottom;
            previousCompareValue = previousRect.bottom;
        }
        boolean isHandled = false;
        // If the target is not further in the move direction than previous, focus did not advance
        // on this page, so the page flips instead. For example, FOCUS_LEFT with previous left 100
        // and target left 600 moves to the previous page. Equal edges also flip. With previous
        // null nothing moves and false is returned.
        if (previous != null && targetCompareValue >= previousCompareValue
                && (direction == View.FOCUS_LEFT || direction == View.FOCUS_UP)) {
            isHandled = homePageView.moveToPreviousPage();
        }
        if (previous != null && targetCompareValue <= previousCompareValue
                && (direction == View.FOCUS_RIGHT || direction == View.FOCUS_DOWN)) {
            isHandled = homePageView.moveToNextPage();
        }
        DraleRiaLog.info("HomePageViewUtil ", "pageFocusLeft nextRect: " + targetCompareValue
                + " currRect: " + previousCompareValue + " isHandled: " + isHandled + " direction: "
                + direction);
        return isHandled;
    }
}
