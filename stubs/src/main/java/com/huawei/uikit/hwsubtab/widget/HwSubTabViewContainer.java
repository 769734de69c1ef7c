/*
 * Stand-in for the maker UI kit's sub tab row (com.huawei.uikit.hwsubtab.widget.HwSubTabViewContainer):
 * a horizontal scroller around the strip of tab views, which underlines the selected tab's text.
 */
package com.huawei.uikit.hwsubtab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HwSubTabViewContainer extends HorizontalScrollView {
    private final SlidingTabStrip tabStrip;

    public HwSubTabViewContainer(Context context) {
        this(context, null);
    }

    public HwSubTabViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSubTabViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        initSlidingTabStripClient();
    }

    /** Gives the strip the client that measures the tabs' text; subclasses give their own. */
    protected void initSlidingTabStripClient() {
        tabStrip.setSlidingTabStripClient(new SlidingTabStripClient());
    }

    /** Returns the strip that holds the tab views. */
    public SlidingTabStrip getTabStrip() {
        return tabStrip;
    }

    /** Tells whether the tabs are wider than the row. */
    public boolean canScroll() {
        View child = getChildAt(0);
        return child != null && child.getWidth() + getPaddingLeft() + getPaddingRight() > getWidth();
    }

    /** Tells the row whether its tabs run past the screen. */
    public void setOverScreen(boolean isOverScreen) {
        setHorizontalFadingEdgeEnabled(isOverScreen);
    }

    /** Sets the length of the fading edges. */
    public void setFadingMargin(int fadingMargin) {
        setFadingEdgeLength(fadingMargin);
    }

    /** Sets the padding at the start and end of the tab strip. */
    public void setItemPadding(int startPadding, int endPadding) {
        tabStrip.setPaddingRelative(startPadding, tabStrip.getPaddingTop(), endPadding, tabStrip.getPaddingBottom());
    }

    /** Scrolls so that the tab at the position shows. */
    public void scrollToTab(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    /** Measures the text of tab views for the selection line. */
    public static class SlidingTabStripClient {
        /** Returns the space left of the tab's text. */
        public int getTextPaddingLeft(View tabView) {
            return tabView.getPaddingLeft();
        }

        /** Returns the space right of the tab's text. */
        public int getTextPaddingRight(View tabView) {
            return tabView.getPaddingRight();
        }
    }

    /** The strip of tab views; it underlines the text of the selected one. */
    public static class SlidingTabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int indicatorHeight;
        private SlidingTabStripClient client = new SlidingTabStripClient();
        private int selectedPosition;

        public SlidingTabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            indicatorHeight = Math.round(2 * context.getResources().getDisplayMetrics().density);
            indicatorPaint.setColor(Color.rgb(0x25, 0x6F, 0xFF));
        }

        public void setSlidingTabStripClient(SlidingTabStripClient client) {
            this.client = client == null ? new SlidingTabStripClient() : client;
            invalidate();
        }

        public SlidingTabStripClient getSlidingTabStripClient() {
            return client;
        }

        /** Moves the line under the tab at the position. */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            invalidate();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /** Sets the colour of the line. */
        public void setSelectedIndicatorColor(int color) {
            indicatorPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selectedPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft() + client.getTextPaddingLeft(tab);
            float right = tab.getRight() - client.getTextPaddingRight(tab);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
