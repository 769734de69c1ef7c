/*
 * Stand-in for the maker UI kit's sub tab bar (com.huawei.uikit.hwsubtab.widget.HwSubTabWidget):
 * a row of titled tabs, one of them selected; selecting a tab tells the listeners of the tabs
 * that lose and gain the selection.
 */
package com.huawei.uikit.hwsubtab.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HwSubTabWidget extends LinearLayout {
    private static final int DEFAULT_FOCUS_COLOR = Color.rgb(0x25, 0x6F, 0xFF);

    /** The row of tabs. */
    protected HwSubTabViewContainer mSubTabContainer;

    /** The view at the end of the row, or null when there is none. */
    protected View mFunctionView;

    private final List<HwSubTab> subTabs = new ArrayList<>();
    private final int subTabItemMargin;
    private int selectedPosition = -1;
    private int focusPathColor = DEFAULT_FOCUS_COLOR;

    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        subTabItemMargin = Math.round(8 * context.getResources().getDisplayMetrics().density);
        mSubTabContainer = new HwSubTabViewContainer(context);
        addView(mSubTabContainer, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /** Makes a tab with the title; add it with {@link #addSubTab}. */
    public HwSubTab newSubTab(CharSequence text) {
        return new HwSubTab(this, text);
    }

    /** Adds the tab at the end, selected if asked. */
    public void addSubTab(HwSubTab subTab, boolean setSelected) {
        addSubTab(subTab, subTabs.size(), setSelected);
    }

    /** Adds the tab at the position, selected if asked. */
    public void addSubTab(HwSubTab subTab, int position, boolean setSelected) {
        subTabs.add(position, subTab);
        SubTabView tabView = getSubTabView(subTab);
        tabView.setOnClickListener(view -> selectSubTab(tabView.getSubTab()));
        getSubTabContentView().addView(tabView, position,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        updatePositions();
        if (position <= selectedPosition) {
            selectedPosition++;
        }
        if (setSelected || selectedPosition < 0) {
            selectSubTab(subTab);
        }
    }

    /** Removes every tab. */
    public void removeAllSubTabs() {
        subTabs.clear();
        getSubTabContentView().removeAllViews();
        selectedPosition = -1;
    }

    public int getSubTabCount() {
        return subTabs.size();
    }

    /** Returns the tab at the position, or null. */
    public HwSubTab getSubTabAt(int position) {
        return position >= 0 && position < subTabs.size() ? subTabs.get(position) : null;
    }

    /** Returns the view of the tab at the position, or null. */
    public SubTabView getSubTabViewAt(int position) {
        View child = getSubTabContentView().getChildAt(position);
        return child instanceof SubTabView ? (SubTabView) child : null;
    }

    /** Returns the position of the selected tab, or -1. */
    public int getSelectedSubTabPostion() {
        return selectedPosition;
    }

    /** Selects the tab and tells the listeners. */
    public void selectSubTab(HwSubTab subTab) {
        int position = subTab == null ? -1 : subTabs.indexOf(subTab);
        if (position < 0) {
            return;
        }
        HwSubTab previous = getSubTabAt(selectedPosition);
        if (previous == subTab) {
            if (subTab.getSubTabListener() != null) {
                subTab.getSubTabListener().onSubTabReselected(subTab, null);
            }
            return;
        }
        setSubTabSelected(position);
        if (previous != null && previous.getSubTabListener() != null) {
            previous.getSubTabListener().onSubTabUnselected(previous, null);
        }
        if (subTab.getSubTabListener() != null) {
            subTab.getSubTabListener().onSubTabSelected(subTab, null);
        }
    }

    /** Shows the tab at the position as selected, without telling the listeners. */
    public void setSubTabSelected(int position) {
        if (position < 0 || position >= subTabs.size()) {
            return;
        }
        selectedPosition = position;
        HwSubTabViewContainer.SlidingTabStrip strip = getSubTabContentView();
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        strip.setSelectedPosition(position);
        mSubTabContainer.scrollToTab(position);
    }

    /** Shows the tab at the position with its current title. */
    void updateSubTabView(int position) {
        SubTabView view = getSubTabViewAt(position);
        if (view != null) {
            view.update();
        }
    }

    /** Makes the view of a tab; subclasses give their own. */
    protected SubTabView getSubTabView(HwSubTab subTab) {
        return new SubTabView(getContext(), subTab);
    }

    /** Returns the width past which the tabs are laid out to scroll. */
    protected int getAdjustTriggerWidth() {
        return getMeasuredWidth();
    }

    /** Returns the strip that holds the tab views. */
    public HwSubTabViewContainer.SlidingTabStrip getSubTabContentView() {
        return mSubTabContainer.getTabStrip();
    }

    /** Returns the row of tabs. */
    public HwSubTabViewContainer getSubTabViewContainer() {
        return mSubTabContainer;
    }

    /** Returns the margin on each side of a tab. */
    public int getSubTabItemMargin() {
        return subTabItemMargin;
    }

    public int getFocusPathColor() {
        return focusPathColor;
    }

    /** Sets the colour of the focus outline and of the selection line. */
    public void setFocusPathColor(int focusPathColor) {
        this.focusPathColor = focusPathColor;
        getSubTabContentView().setSelectedIndicatorColor(focusPathColor);
    }

    private void updatePositions() {
        for (int i = 0; i < subTabs.size(); i++) {
            subTabs.get(i).setPosition(i);
        }
    }

    /** The view of one tab: its title. */
    public class SubTabView extends TextView {
        private final HwSubTab subTab;

        protected SubTabView(Context context, HwSubTab subTab) {
            super(context);
            this.subTab = subTab;
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            int margin = getSubTabItemMargin();
            setPadding(margin, 0, margin, 0);
            update();
        }

        public HwSubTab getSubTab() {
            return subTab;
        }

        /** Shows the tab's title. */
        public void update() {
            setText(subTab.getText());
        }

        /** Returns the space left of the text. */
        public int getTextPaddingLeft() {
            return getPaddingLeft();
        }

        /** Returns the space right of the text. */
        public int getTextPaddingRight() {
            return getPaddingRight();
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }

        @Override
        protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            responseToFocusChanged();
        }

        /** Called when the view gains or loses focus: the focused tab is selected. */
        protected void responseToFocusChanged() {
            if (isFocused()) {
                selectSubTab(subTab);
            }
        }
    }
}
