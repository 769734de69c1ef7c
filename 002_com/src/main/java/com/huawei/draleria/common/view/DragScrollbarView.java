/*
 * Attaches this scrollbar to a list, recycler or scroll view. The target id can come from the
 * layout attribute, which is read once at construction. When the view is attached to a window, it
 * looks that id up through its parent and hands the found view to bindScrollView. bindScrollView
 * picks the HwScrollbarHelper bind call that matches the view's type, and it can also be called
 * directly. initLayoutParams is a separate step that pins the bar to the end edge of a FrameLayout
 * parent.
 */
package com.huawei.draleria.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.uikit.hwscrollbarview.R;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import app.util3.DraleRiaLog;

/**
 * Customized HwScrollbarView
 *
 */
public class DragScrollbarView extends HwScrollbarView {

    private static final String TAG = "DragScrollbarView";

    // Bind scroll view
    private int mScrollViewId = 0;

    public DragScrollbarView(@NonNull Context context) {
        this(context, null);
    }

    public DragScrollbarView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragScrollbarView(@NonNull Context context, int defStyleAttr) {
        this(context, null, defStyleAttr);
    }

    /**
     * All shorter constructors end here with null attrs or a zero style, and attributes are read
     * only after the superclass has set itself up.
     */
    public DragScrollbarView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(@NonNull Context context, AttributeSet attrs) {
        // Views created in code have no attrs, so the id stays 0 and nothing binds until
        // bindScrollView is called by hand.
        if (attrs == null) {
            DraleRiaLog.w(TAG, "initAttrs attrs is null");
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                com.huawei.draleria.R.styleable.DragScrollbarView);
        if (typedArray != null) {
            // Reads the styleable's first attribute. The default 0 means no target was given,
            // which onAttachedToWindow treats as nothing to bind.
            mScrollViewId = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScrollViewId == 0) {
            DraleRiaLog.w(TAG, "onAttachedToWindow mScrollViewId is null");
            return;
        }
        ViewParent parent = getParent();
        // Searching from the parent finds sibling views. A parent that is not a View, such as a
        // view root, leaves the scrollbar unbound.
        if (parent instanceof View) {
            bindScrollView(((View) parent).findViewById(mScrollViewId));
        }
    }

    /**
     * bind this view on scroll view
     * @param scrollView the list, recycler or scroll view to bind to
     */
    public void bindScrollView(View scrollView) {
        if (scrollView == null) {
            DraleRiaLog.w(TAG, "bindScrollView is null");
            return;
        }
        // The id is kept before the type check, so an unsupported view's id is still stored and
        // looked up again on the next attach.
        mScrollViewId = scrollView.getId();
        if (scrollView instanceof AbsListView) {
            HwScrollbarHelper.bindListView((AbsListView) scrollView, this);
        }else if (scrollView instanceof RecyclerView) {
            HwScrollbarHelper.bindRecyclerView((RecyclerView) scrollView, this);
        } else if (scrollView instanceof ScrollView) {
            HwScrollbarHelper.bindScrollView((ScrollView) scrollView, this);
        } else {
            DraleRiaLog.w(TAG, "bind view warning");
        }
    }

    /**
     * Apply FrameLayout.LayoutParams with wrap_content width, match_parent height and end gravity
     */
    public void initLayoutParams() {
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Raises the minimum width this view reports to the library's scrollbar dimension, so a
        // wrap_content width has a floor.
        setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.hwscrollbarview_min_width));
        // END resolves to the right edge in left-to-right layouts and to the left edge in
        // right-to-left ones.
        layoutParam.gravity = Gravity.END;
        setLayoutParams(layoutParam);
    }
}
