/*
 * Shows a list of strings as tappable chips that wrap into rows. The view is a vertical
 * LinearLayout whose children are horizontal row layouts of a fixed item height. setDataList
 * clears the view; until the first onMeasure records a width it posts the layout for later,
 * otherwise it lays the chips out at once. Each chip is measured at its natural width, added to
 * the current row or to a new row, and each finished row is stretched to fill the width. A click
 * highlights one chip, clears the others and reports its list index, while focusSearch makes left
 * and right keys step chip by chip across rows.
 */
package com.huawei.draleria.voicemodule.ui.bigmodel.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import java.util.ArrayList;

/**
 * 流式布局类
 *
 */
public class FlowLayoutView extends LinearLayout {
    /**
     * Taken once from the first measure and never updated, so later size changes do not reflow
     * existing rows.
     */
    private int viewWidth;

    /**
     * Total chip width plus spacing in the current row; 0 means no row has been started for the
     * current list.
     */
    private int lineUsedWidth;

    private int horizontalSpacing;

    private int verticalSpacing;

    private int itemHeight;

    private int itemTextSize;

    private int itemMinWidth;

    private int itemPadding;

    private Typeface typeface;

    /**
     * The selected chip's list index, or -1 for none; a new list resets it.
     */
    private int selectedIndex = -1;

    /**
     * setDataList does not reset this field, but the first chip of a new list still starts a new
     * row, because lineUsedWidth is 0. The adjustLineWidths call made at that point returns early,
     * so the old row is left alone.
     */
    private LinearLayout currentLine = null;

    private OnItemClickListener itemClickListener;

    /**
     * One listener shared by all chips; the chip's index comes from its tag.
     */
    private View.OnClickListener childClickListener = v -> onItemClicked(v);

    /**
     * The layout of a list posted before the first measure, dropped when a newer list is set.
     */
    private Runnable pendingLayout;

    /**
     * 构造方法
     *
     * @param context context
     */
    public FlowLayoutView(Context context) {
        super(context);
        initAttributes(context);
    }

    /**
     * 构造方法
     *
     * @param context context
     * @param attrs attrs
     */
    public FlowLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context);
    }

    /**
     * 构造方法
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public FlowLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context);
    }

    /**
     * 构造方法
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    public FlowLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context);
    }

    /**
     * Measures the chip unconstrained to get its natural width. The chip joins the current row
     * only if the row is non-empty and used + spacing + width fits in viewWidth. For example, with
     * a width of 600, 400 used and a spacing of 20, a 150-pixel chip fits (570), but a 200-pixel
     * chip (620) starts a new row. The first chip of a row is placed even if it is wider than the
     * view.
     */
    private void layoutItem(TextView child) {
        child.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int childWidth = child.getMeasuredWidth();
        ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
        LinearLayout.LayoutParams layoutParams;
        if (childLayoutParams instanceof LinearLayout.LayoutParams) {
            layoutParams = (LinearLayout.LayoutParams) childLayoutParams;
        } else {
            layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (lineUsedWidth + horizontalSpacing + childWidth <= viewWidth && lineUsedWidth != 0) {
            lineUsedWidth += horizontalSpacing + childWidth;
            layoutParams.setMarginStart(horizontalSpacing);
        } else {
            // Stretches the row being closed before it is replaced.
            adjustLineWidths();
            currentLine = new LinearLayout(getContext());
            LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            flParams.height = itemHeight;
            currentLine.setOrientation(LinearLayout.HORIZONTAL);
            // A non-zero lineUsedWidth means a previous row exists, so only rows after the first
            // get the top gap.
            if (lineUsedWidth != 0) {
                flParams.topMargin = verticalSpacing;
            }
            currentLine.setLayoutParams(flParams);
            addView(currentLine);
            lineUsedWidth = childWidth;
            layoutParams.setMarginStart(0);
        }
        layoutParams.height = itemHeight;
        child.setLayoutParams(layoutParams);
        if (currentLine != null) {
            currentLine.addView(child);
        }
    }

    private TextView createItemView(String text, int position) {
        TextView childView = new TextView(getContext());
        childView.setText(text);
        childView.setContentDescription(text);
        int tag = position;
        // The list position stored here is what onItemClicked reports.
        childView.setTag(tag);
        childView.setSingleLine(true);
        childView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
        childView.setTypeface(typeface);
        childView.setGravity(Gravity.CENTER);
        childView.setPadding(itemPadding, 0, itemPadding, 0);
        childView.setMinWidth(itemMinWidth);
        setItemSelected(childView, false);
        childView.setTextColor(ContextCompat.getColor(getContext(), R.color.emui_color_text_primary));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = itemHeight;
        childView.setLayoutParams(layoutParams);
        setFocusedForeground(childView);
        childView.setFocusable(true);
        childView.setOnClickListener(childClickListener);
        return childView;
    }

    private void initAttributes(Context context) {
        typeface = Typeface.create(
                getResources().getString(R.string.emui_text_font_family_regular), Typeface.NORMAL);
        horizontalSpacing =
                context
                        .getResources()
                        .getDimensionPixelOffset(R.dimen.large_flow_item_dis_x);
        verticalSpacing =
                context
                        .getResources()
                        .getDimensionPixelOffset(R.dimen.large_flow_item_dis_y);
        itemTextSize =
                context
                        .getResources()
                        .getDimensionPixelOffset(R.dimen.large_flow_item_textSize);
        itemMinWidth =
                context
                        .getResources()
                        .getDimensionPixelOffset(R.dimen.large_flow_item_minWidth);
        itemHeight =
                context
                        .getResources()
                        .getDimensionPixelOffset(R.dimen.large_flow_item_height);
        itemPadding =
                context
                        .getResources()
                        .getDimensionPixelOffset(R.dimen.large_flow_item_paddingHorizontal);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Clears every chip's background only when something was selected before, then highlights the
     * clicked chip.
     */
    private void onItemClicked(View view) {
        DraleRiaLog.info("FlowLayoutView ", "OnClickListener");
        if (selectedIndex != -1) {
            resetItemBackground(this);
        }
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            selectedIndex = (Integer) tag;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(selectedIndex);
            }
        }
        setItemSelected(view, true);
    }

    private void addItemsDeferred(ArrayList<String> items) {
        layoutItems(items);
    }

    /**
     * The direct children are rows. The step goes to the next chip in the same row, else to the
     * first chip of the next row, else null, and focusSearch then falls back to a downward search.
     * The non-ViewGroup branch covers a direct child that is not a row.
     */
    private View getNextFocusView() {
        View focusedView = getFocusedChild();
        if (focusedView == null) {
            return null;
        }
        int viewIndex = indexOfChild(focusedView);
        int lastIndex = getChildCount() - 1;
        // focused on a simple view
        if (!(focusedView instanceof ViewGroup)) {
            return viewIndex != lastIndex ? getChildAt(viewIndex + 1) : null;
        }
        // focused on the linearlayout in FlowLayoutView
        ViewGroup lastLayout = (ViewGroup) focusedView;
        int childIndex = lastLayout.indexOfChild(lastLayout.getFocusedChild());
        if (childIndex != lastLayout.getChildCount() - 1) {
            return lastLayout.getChildAt(childIndex + 1);
        }
        if (viewIndex == lastIndex) {
            return null;
        }
        View viewReq = getChildAt(viewIndex + 1);
        if (viewReq instanceof ViewGroup) {
            return ((ViewGroup) viewReq).getChildAt(0);
        }
        return viewReq;
    }

    /**
     * Mirrors getNextFocusView: the previous chip in the row, else the last chip of the previous
     * row, else null.
     */
    private View getPreviousFocusView() {
        View focusedView = getFocusedChild();
        if (focusedView == null) {
            return null;
        }
        int viewIndex = indexOfChild(focusedView);
        // focused on a simple view
        if (!(focusedView instanceof ViewGroup)) {
            return viewIndex != 0 ? getChildAt(viewIndex - 1) : null;
        }
        // focused on the linearlayout in FlowLayoutView
        ViewGroup lastLayout = (ViewGroup) focusedView;
        int childIndex = lastLayout.indexOfChild(lastLayout.getFocusedChild());
        if (childIndex != 0) {
            return lastLayout.getChildAt(childIndex - 1);
        }
        if (viewIndex == 0) {
            return null;
        }
        View viewReq = getChildAt(viewIndex - 1);
        if (viewReq instanceof ViewGroup) {
            return ((ViewGroup) viewReq).getChildAt(((ViewGroup) viewReq).getChildCount() - 1);
        }
        return viewReq;
    }

    /**
     * Recurses into row layouts so that only the chips themselves get the unselected background.
     */
    private void resetItemBackground(LinearLayout layout) {
        int size = layout.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = layout.getChildAt(i);
            if (view instanceof LinearLayout) {
                resetItemBackground((LinearLayout) view);
            } else {
                setItemSelected(view, false);
            }
        }
    }

    private void setItemSelected(View view, boolean isSelected) {
        if (isSelected) {
            view.setBackgroundResource(R.drawable.shape_large_flow_item_bg_selected);
        } else {
            view.setBackgroundResource(R.drawable.shape_large_flow_item_bg);
        }
    }

    private void layoutItems(ArrayList<String> items) {
        for (int i = 0; i < items.size(); i++) {
            TextView child = createItemView(items.get(i), i);
            layoutItem(child);
        }
        adjustLineWidths();
    }

    /**
     * Shares the row's leftover width evenly, and the last chip takes the remainder of the integer
     * division. For example, with a width of 600, 530 used and 3 chips, the average is 23, so the
     * first two chips grow by 23 and the last by 70 − 46 = 24. A row with a single chip keeps its
     * natural width. The new widths build on the measured widths, not on earlier layout widths.
     */
    private void adjustLineWidths() {
        if (currentLine == null) {
            DraleRiaLog.warn("FlowLayoutView ", "linearLayout is null");
            return;
        }
        if (lineUsedWidth == 0 || viewWidth == 0) {
            DraleRiaLog.warn("FlowLayoutView ", "lineWidth or ViewWidth is zero");
            return;
        }
        int childCount = currentLine.getChildCount();
        if (childCount <= 1) {
            DraleRiaLog.info("FlowLayoutView ", "one childView, not update");
            return;
        }
        int childAvgWidth = (viewWidth - lineUsedWidth) / childCount;
        for (int i = 0; i < childCount; i++) {
            View child = currentLine.getChildAt(i);
            ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
            if (i != childCount - 1) {
                childLayoutParams.width = child.getMeasuredWidth() + childAvgWidth;
            } else {
                childLayoutParams.width = child.getMeasuredWidth() + viewWidth - lineUsedWidth
                        - (childCount - 1) * childAvgWidth;
            }
            child.setLayoutParams(childLayoutParams);
        }
    }

    private void setFocusedForeground(View view) {
        HwFocusedOutlineDrawable focusedOutlineDrawable =
                new HwFocusedOutlineDrawable(getContext(), null, view, view, false);
        focusedOutlineDrawable.setWindowFocusSensitive(false);
        view.setForeground(focusedOutlineDrawable);
    }

    /**
     * At either end of the chips, left and right fall back to the parent's search upward or
     * downward.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        DraleRiaLog.info("FlowLayoutView ", "focusSearch direction: " + direction);
        if (direction == View.FOCUS_LEFT) {
            View viewPre = getPreviousFocusView();
            return viewPre != null ? viewPre : super.focusSearch(focused, View.FOCUS_UP);
        } else if (direction == View.FOCUS_RIGHT) {
            View viewNext = getNextFocusView();
            return viewNext != null ? viewNext : super.focusSearch(focused, View.FOCUS_DOWN);
        } else {
            return super.focusSearch(focused, direction);
        }
    }

    /**
     * 获取当前选中的index
     *
     * @return index
     */
    public int getCurrentIndex() {
        return selectedIndex;
    }

    /**
     * 让第一行的第一个item获取焦点
     */
    public void requestFirstFocus() {
        // Does nothing while there are no rows yet, for example while the layout is still
        // deferred.
        View view = getChildAt(0);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        View focusView = ((ViewGroup) view).getChildAt(0);
        if (focusView != null) {
            focusView.requestFocus();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records only the first measured width, which setDataList uses to choose between an
        // immediate and a deferred layout.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
        }
    }

    /**
     * 设置流式布局内的数据，更新view
     *
     * @param items items
     */
    public void setDataList(ArrayList<String> items) {
        // before setDataList, reset this flow layout and drop a list still waiting for the measure
        removeCallbacks(pendingLayout);
        removeAllViews();
        // A null or empty list leaves the view empty and returns before lineUsedWidth and
        // selectedIndex are reset.
        if (items == null || items.isEmpty()) {
            return;
        }
        lineUsedWidth = 0;
        selectedIndex = -1;
        if (viewWidth == 0) {
            // The posted task runs later from the view's message queue. If viewWidth is still 0 by
            // then, no chip after the first passes the fit test, so each chip gets its own row and
            // no row is stretched.
            pendingLayout = () -> addItemsDeferred(items);
            post(pendingLayout);
            return;
        }
        layoutItems(items);
    }

    /**
     * 当点击item时，调用回调对index做出响应
     *
     * @param listener listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * 流式布局view的OnItemClickListener
     *
     */
    public interface OnItemClickListener {
        /**
         * 点击上调用数据
         *
         * @param position 当前按中的数据在list中的index
         */
        void onItemClick(int position);
    }
}
