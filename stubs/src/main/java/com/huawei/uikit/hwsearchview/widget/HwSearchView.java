/*
 * Stand-in for the maker UI kit search view (com.huawei.uikit.hwsearchview.widget.HwSearchView): a SearchView
 * that keeps the colour of its focus outline.
 */
package com.huawei.uikit.hwsearchview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

public class HwSearchView extends SearchView {
    private int focusPathColor = 0xFF256FFF;
    private int focusMode;

    public HwSearchView(Context context) {
        super(context);
    }

    public HwSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The kit's search bar sits beside the text field: when the layout adds a bar that wraps its content (a search
     * text button), the field takes the rest of the row and the bar keeps its own width.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View field = getChildAt(0);
        if (getChildCount() > 1 && getChildAt(1).getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            field.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public int getFocusPathColor() {
        return focusPathColor;
    }

    /** Sets the colour of the focus outline. */
    public void setFocusPathColor(int focusPathColor) {
        this.focusPathColor = focusPathColor;
        invalidate();
    }

    public int getFocusMode() {
        return focusMode;
    }

    /** Sets how the view takes focus: 0 as a whole, 1 straight into its text. */
    public void setFocusMode(int focusMode) {
        this.focusMode = focusMode;
    }

    /** The text field of the search view. */
    public static class HwSearchAutoComplete extends AutoCompleteTextView {
        public HwSearchAutoComplete(Context context) {
            super(context);
        }

        public HwSearchAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HwSearchAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
