/*
 * Stand-in for the maker UI kit column linear layout (com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout):
 * once configured for a screen, it is as wide as its column type suggests, at most as wide as its parent allows.
 */
package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

public class HwColumnLinearLayout extends LinearLayout {
    private final HwColumnSystem columnSystem;
    private boolean isConfigured;

    public HwColumnLinearLayout(Context context) {
        this(context, null);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        columnSystem = new HwColumnSystem(context, 0);
    }

    /** Sets the column type (see {@link HwColumnSystem#setColumnType}). */
    public void setColumnType(int columnType) {
        columnSystem.setColumnType(columnType);
        requestLayout();
    }

    /**
     * Lays the column grid over a screen of the size in pixels at the density.
     *
     * @param width the width
     * @param height the height
     * @param density the density
     */
    public void configureColumn(int width, int height, float density) {
        columnSystem.updateConfigation(getContext(), width, height, density);
        isConfigured = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isConfigured) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = columnSystem.getSuggestWidth();
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode != MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
