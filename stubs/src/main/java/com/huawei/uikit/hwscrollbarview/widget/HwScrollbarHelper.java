/*
 * Stand-in for the maker UI kit's scroll bar binder (com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper):
 * a scroll bar bound to a scrolling view follows its scroll state.
 */
package com.huawei.uikit.hwscrollbarview.widget;

import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class HwScrollbarHelper {
    private HwScrollbarHelper() {
    }

    /** Binds the scroll bar to the recycler view. */
    public static boolean bindRecyclerView(RecyclerView recyclerView, HwScrollbarView scrollbarView) {
        if (recyclerView == null || scrollbarView == null) {
            return false;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                scrollbarView.onScrollChanged(view.computeVerticalScrollOffset(),
                        view.computeVerticalScrollExtent(), view.computeVerticalScrollRange());
            }
        });
        recyclerView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                scrollbarView.onScrollChanged(recyclerView.computeVerticalScrollOffset(),
                        recyclerView.computeVerticalScrollExtent(), recyclerView.computeVerticalScrollRange()));
        return true;
    }

    /** Binds the scroll bar to the list view. */
    public static boolean bindListView(AbsListView listView, HwScrollbarView scrollbarView) {
        if (listView == null || scrollbarView == null) {
            return false;
        }
        listView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> updateFromListView(listView, scrollbarView));
        listView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                updateFromListView(listView, scrollbarView));
        return true;
    }

    /** Binds the scroll bar to the scroll view. */
    public static boolean bindScrollView(ScrollView scrollView, HwScrollbarView scrollbarView) {
        if (scrollView == null || scrollbarView == null) {
            return false;
        }
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> updateFromScrollView(scrollView, scrollbarView));
        scrollView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                updateFromScrollView(scrollView, scrollbarView));
        return true;
    }

    private static void updateFromListView(AbsListView listView, HwScrollbarView scrollbarView) {
        int count = listView.getCount();
        int visible = listView.getChildCount();
        scrollbarView.onScrollChanged(listView.getFirstVisiblePosition(), visible, count);
    }

    private static void updateFromScrollView(ScrollView scrollView, HwScrollbarView scrollbarView) {
        int range = scrollView.getChildCount() == 0 ? 0 : scrollView.getChildAt(0).getHeight();
        scrollbarView.onScrollChanged(scrollView.getScrollY(), scrollView.getHeight(), range);
    }
}
