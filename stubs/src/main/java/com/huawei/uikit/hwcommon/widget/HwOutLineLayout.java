/*
 * Stand-in for the maker UI kit outline layout (com.huawei.uikit.hwcommon.widget.HwOutLineLayout):
 * a frame that does not clip its children and, after drawing them, lets each child that is an
 * {@link OutLineCallback} draw on it, e.g. an outline that lies outside the child.
 */
package com.huawei.uikit.hwcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class HwOutLineLayout extends FrameLayout {
    public HwOutLineLayout(Context context) {
        this(context, null);
    }

    public HwOutLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwOutLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OutLineCallback && child.getVisibility() == VISIBLE) {
                int save = canvas.save();
                canvas.translate(child.getLeft(), child.getTop());
                ((OutLineCallback) child).onParentDraw(canvas);
                canvas.restoreToCount(save);
            }
        }
    }

    /** A child that draws on its parent outline layout. */
    public interface OutLineCallback {
        /**
         * Draws on the parent, in the child's coordinates.
         *
         * @param canvas the parent's canvas
         */
        void onParentDraw(Canvas canvas);
    }
}
