/*
 * Car version of the sub-tab container that gives its tab strip a client which reports text
 * padding for measuring and layout. For a sub-tab view, the client returns that view's own text
 * padding. For any other child, it falls back to the view's ordinary left or right padding.
 */
package com.huawei.uikit.car.hwsubtab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * The container contains {@link HwSubTabWidget} and {@link SlidingTabStrip}.
 */
public class HwSubTabViewContainer extends com.huawei.uikit.hwsubtab.widget.HwSubTabViewContainer {
    public HwSubTabViewContainer(@NonNull Context context) {
        super(context);
    }

    public HwSubTabViewContainer(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSubTabViewContainer(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initSlidingTabStripClient() {
        // Runs whenever the parent calls this hook. The client is an inner class, so it keeps a
        // reference to this container.
        getTabStrip().setSlidingTabStripClient(new SlidingTabStripCarClient());
    }


    /**
     * The client used to measure or layout.
     */
    public class SlidingTabStripCarClient extends SlidingTabStripClient {
        @Override
        public int getTextPaddingLeft(@NonNull View tabView) {
            // The check targets the parent's SubTabView type, so the car SubTabView subclass
            // matches as well.
            if (tabView instanceof com.huawei.uikit.hwsubtab.widget.HwSubTabWidget.SubTabView) {
                return ((com.huawei.uikit.hwsubtab.widget.HwSubTabWidget.SubTabView) tabView).getTextPaddingLeft();
            }
            // Any other view reports its plain padding, so measuring never fails on an unknown
            // child.
            return tabView.getPaddingLeft();
        }

        @Override
        public int getTextPaddingRight(@NonNull View tabView) {
            if (tabView instanceof com.huawei.uikit.hwsubtab.widget.HwSubTabWidget.SubTabView) {
                return ((com.huawei.uikit.hwsubtab.widget.HwSubTabWidget.SubTabView) tabView).getTextPaddingRight();
            }
            return tabView.getPaddingRight();
        }
    }
}
