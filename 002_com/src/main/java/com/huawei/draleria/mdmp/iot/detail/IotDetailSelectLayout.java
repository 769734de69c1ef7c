/*
 * Shows a list of strings as a grid of single-line buttons and keeps one of them selected. The
 * outer layout is vertical, and each child is a horizontal row. An item's index maps to a row and
 * column through maxColumnCount, and items that fall in rows at or past maxRowCount are never
 * built. Styling comes from styled attributes read in the constructor or from setters, but most
 * setters only store values that are read when rows and buttons are next built. setData and
 * refreshData rebuild every row. A selection change restyles only the old and new buttons. Clicks
 * go to OnItemClickListener first, and the listener can veto the selection change.
 */
package com.huawei.draleria.mdmp.iot.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

public class IotDetailSelectLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "IotDetailSelectGridLayout ";
    private static final int DEFAULT_BACKGROUND_RADIUS = 0;

    /**
     * Option texts. A string's list index is its position, the tag on its button, and the value
     * held in currentSelectPos.
     */
    private List<String> items = new ArrayList<>(0);

    private Drawable selectViewBackground;

    private OnItemClickListener itemClickListener;

    private Typeface selectedTypeface;

    private Typeface unselectedTypeface;

    private Drawable selectedBackground;

    private Drawable unselectedBackground;

    /**
     * Zero means no wrapping: every item goes in row 0 with column equal to its index.
     */
    private int maxColumnCount;

    /**
     * Items whose computed row is at or past this value are skipped in addItem.
     */
    private int maxRowCount = 1;

    private int selectedTextColor;

    private int unselectedTextColor;

    private int textSize;

    private int minTextSize;

    private float cornerRadius;

    private int itemSpace;

    private int itemHeight;

    /**
     * When true, the selected button requests focus every time it is restyled.
     */
    private boolean isRequestFocus;

    /**
     * When false, touches are swallowed, buttons become non-focusable as they are restyled, and no
     * item is drawn as selected.
     */
    private boolean selectorEnabled = true;

    /**
     * Starts at 0, so the first item is drawn selected after the first build.
     */
    private int currentSelectPos;

    private int margin;

    /**
     * Inner padding that every row applies on all four sides; setMargin subtracts it from the
     * outer padding.
     */
    private int padding;

    public IotDetailSelectLayout(Context context) {
        this(context, null);
    }

    /**
     * 构造函数，初始化布局和属性
     *
     * @param context 上下文
     * @param attrs 属性集
     */
    public IotDetailSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数，初始化布局和属性
     *
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyle 默认样式
     */
    public IotDetailSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        // Vertical because each direct child is one row container.
        setOrientation(LinearLayout.VERTICAL);
        padding = getContext().getResources().getDimensionPixelOffset(R.dimen.iot_detail_select_layout_padding);
    }

    /**
     * 当视图从布局inflate完成时调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drops any children declared in XML and adds one button per current item.
        rebuildViews();
    }

    /**
     * 点击事件回调
     *
     * @param v 点击的视图
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The tag is the item index written by updateItemView; views without an Integer tag are
        // ignored.
        Object tagObj = v.getTag();
        if (!(tagObj instanceof Integer)) {
            return;
        }
        int position = (int) tagObj;
        // A listener that returns true consumes the click and keeps the current selection. With no
        // listener, or when it returns false, the selection moves to the clicked item.
        if (itemClickListener == null || !itemClickListener.onItemClick(v, position)) {
            setCurrentSelectPos(position);
        }
    }

    /**
     * 拦截触摸事件
     *
     * @param ev 触摸事件
     * @return 是否拦截
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the selector is disabled, every touch event is reported as handled without reaching
        // the buttons, so neither clicks nor the SpringMotion press effect happen.
        if (selectorEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    public int getCurrentSelectPos() {
        return currentSelectPos;
    }

    public void setCurrentSelectPos(int currentSelectPos) {
        // Re-selecting the same position does nothing, so the button is not restyled and focus is
        // not requested again.
        if (this.currentSelectPos == currentSelectPos) {
            return;
        }
        // Out-of-range positions are ignored; with 3 items, 5 or -1 leaves the selection
        // unchanged.
        if (currentSelectPos < 0 || currentSelectPos >= items.size()) {
            return;
        }

        int lastSelectPos = this.currentSelectPos;
        this.currentSelectPos = currentSelectPos;
        // Only the previous and new buttons are restyled. refreshItem builds a button if it is not
        // yet present.
        refreshItem(lastSelectPos);
        refreshItem(this.currentSelectPos);
    }

    public void setData(List<String> options) {
        // Replaces the contents of the list that is kept, rather than storing the caller's list.
        items.clear();
        items.addAll(options);
        refreshData();
    }

    public void setIsRequestFocus(boolean isRequestFocus) {
        this.isRequestFocus = isRequestFocus;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    public void setItemUnSelectBackground(int backgroundRes) {
        // Zero or a negative id clears it, and updateItemView then falls back to the default
        // unselected drawable.
        unselectedBackground = backgroundRes > 0 ? getContext().getDrawable(backgroundRes) : null;
    }

    public void setMargin(int margin) {
        this.margin = margin;
        // Each row already pads by padding, so the outer padding is reduced by that amount to keep
        // the button edges at margin. For example, margin 24 with padding 8 gives 16 outer plus 8
        // in the row.
        int realPadding = margin - padding;
        setPaddingRelative(realPadding, 0, realPadding, 0);
    }

    public void setMaxColumnCount(int maxColumnCount) {
        this.maxColumnCount = maxColumnCount;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setSelectViewBackground(int backgroundRes) {
        selectViewBackground = backgroundRes > 0 ? getContext().getDrawable(backgroundRes) : null;
    }

    public void setSelectorEnable(boolean selectorEnabled) {
        this.selectorEnabled = selectorEnabled;
        // Only the selected button is restyled here, so its focusability and selected look follow
        // the flag. The other buttons keep their focusable state until they are rebuilt or
        // refreshed.
        refreshItem(currentSelectPos);
    }


    public void refreshData() {
        if (CommonUtil.isCollectionEmpty(items)) {
            return;
        }
        rebuildViews();
    }

    private void rebuildViews() {
        // Items are re-added in index order. addViewToRow creates a row only when its index equals
        // the child count, and setupFocusLinks needs the previous button to exist already.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addItem(i);
        }
    }

    private void addItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }

        int row = 0;
        int col = index;
        // Example: with maxColumnCount 4, index 6 maps to row 1, column 2.
        if (maxColumnCount != 0) {
            row = index / maxColumnCount;
            col = index % maxColumnCount;
        }

        // With 2 rows of 4 columns, index 8 maps to row 2 and is not shown.
        if (row >= maxRowCount) {
            return;
        }

        // Focus links must come after addViewToRow, because they look the row up among the
        // children.
        HwTextView element = createItemButton(col, row);
        updateItemView(element, index);
        addViewToRow(element, row);
        setupFocusLinks(element, col, row);
    }

    /**
     * Uses the same index-to-cell mapping as addItem. It returns empty when the row does not exist
     * or has no child at that column.
     */
    private Optional<View> findItemView(int index) {
        int row = 0;
        int col = index;
        if (maxColumnCount != 0) {
            row = index / maxColumnCount;
            col = index % maxColumnCount;
        }

        View childView = getChildAt(row);
        if (!(childView instanceof ViewGroup)) {
            return Optional.empty();
        }
        ViewGroup container = (ViewGroup) childView;
        return Optional.ofNullable(container.getChildAt(col));
    }

    private void initAttrs(@NonNull Context context, AttributeSet attrs) {
        if (attrs == null) {
            DraleRiaLog.warn(TAG, "initAttrs attrs is null");
            return;
        }
        // The numeric arguments below are indices into this styleable array; each getter's second
        // argument is the fallback used when the attribute is absent.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                com.huawei.draleria.R.styleable.SelectGridLayout);
        if (attributes != null) {
            itemHeight = attributes.getDimensionPixelOffset(2,
                    getResources().getDimensionPixelOffset(R.dimen.iot_detail_select_layout_item_height));

            cornerRadius = attributes.getDimensionPixelOffset(1,
                    DEFAULT_BACKGROUND_RADIUS);

            minTextSize = attributes.getDimensionPixelSize(12,
                    getResources().getDimensionPixelOffset(R.dimen.iot_detail_select_layout_text_size));

            textSize = attributes.getDimensionPixelSize(15,
                    getResources().getDimensionPixelOffset(R.dimen.iot_detail_select_layout_text_size));

            selectedTextColor = attributes.getColor(
                    10,
                    getContext().getColor(R.color.emui_color_fg_inverse)
            );

            unselectedTextColor = attributes.getColor(
                    13,
                    getContext().getColor(R.color.emui_color_fg_inverse)
            );

            // A missing attribute yields a null family name, and Typeface.create then uses the
            // default family.
            selectedTypeface = Typeface.create(
                    attributes.getString(11),
                    Typeface.NORMAL);

            unselectedTypeface = Typeface.create(
                    attributes.getString(14),
                    Typeface.NORMAL);

            itemSpace = attributes.getDimensionPixelOffset(5, 0);

            // These three drawables may stay null. updateItemView substitutes default drawables
            // for the item backgrounds, and addViewToRow skips a null row background.
            selectedBackground = attributes.getDrawable(
                    4
            );

            unselectedBackground = attributes.getDrawable(
                    6
            );

            selectViewBackground = attributes.getDrawable(
                    9
            );

            maxColumnCount = attributes.getInt(7, 0);
            maxRowCount = attributes.getInt(8, 1);
            // Returns the TypedArray to the system once every value has been read.
            attributes.recycle();
        }
    }

    private void addViewToRow(View element, int rowIndex) {
        // A new row is appended at the end, so this relies on row indices arriving in order: 0,
        // then 1, and so on.
        if (rowIndex >= getChildCount()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            // For multi-row grids, the weight sum fixes each column's share. With 4 columns, a
            // last row of 2 items keeps buttons a quarter wide instead of stretching to halves.
            if (maxRowCount > 1) {
                row.setWeightSum(maxColumnCount);
            }
            if (selectViewBackground != null) {
                row.setBackground(selectViewBackground);
            }
            addView(row,
                    new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        }

        View rowView = getChildAt(rowIndex);
        if (rowView instanceof ViewGroup) {
            ((ViewGroup) rowView).addView(element);
        }
    }

    private HwTextView createItemButton(int columnIndex, int rowIndex) {
        // Inflated without a parent, so the template's own layout params are dropped and replaced
        // below. A plain HwButton is used if the root is not an HwButton.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.iot_detail_select_layout_root_view, null);
        HwButton button = (rootView instanceof HwButton) ? (HwButton) rootView : new HwButton(getContext());
        // A generated id is needed so setupFocusLinks can refer to this button through next-focus
        // ids.
        button.setId(View.generateViewId());
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        
        int realHeight = itemHeight;
        // Zero width with weight 1 splits the row width evenly among buttons.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, realHeight);
        layoutParams.weight = 1.0f;
        if (columnIndex > 0) {
            layoutParams.setMarginStart(itemSpace);
        }
        if (rowIndex > 0) {
            // The visible gap between rows is the row above's bottom padding, plus this row's top
            // padding, plus this margin. For example, itemSpace 12 with padding 4 gives a margin
            // of 4 and a total gap of 12.
            layoutParams.setMargins(0, itemSpace - padding * 2, 0, 0);
        }
        button.setLayoutParams(layoutParams);

        button.setAutoSizeTextTypeWithDefaults(HwTextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Auto-sizing uses the min_text_size dimension as the lower bound and minTextSize as the
        // upper bound, stepping by 1 px.
        button.setAutoSizeTextTypeUniformWithConfiguration(
                getResources().getDimensionPixelSize(R.dimen.iot_detail_select_layout_min_text_size),
                minTextSize,
                1,
                TypedValue.COMPLEX_UNIT_PX);
        button.setMaxLines(1);
        button.setEllipsize(TextUtils.TruncateAt.END);

        int paddingValue = getResources().getDimensionPixelOffset(R.dimen.iot_detail_select_layout_padding_value);
        button.setPaddingRelative(paddingValue, 0, paddingValue, 0);

        // The touch listener supplies the press animation, and the click listener routes taps into
        // onClick.
        button.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        button.setOnClickListener(this);
        return button;
    }

    private void refreshItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }

        // A button missing from the grid is built instead of restyled. For an index past
        // maxRowCount, addItem still skips it.
        Optional<View> optionalView = findItemView(index);
        if (!optionalView.isPresent()) {
            addItem(index);
            return;
        }
        updateItemView(optionalView.get(), index);
    }

    /**
     * Chains left and right focus in index order across rows. A button at column 0 of a later row
     * links to the last column of the row above; with 4 columns, index 4 links left to index 3.
     * Index 0 finds no previous button and gets no link.
     */
    private void setupFocusLinks(View focusView, int columnIndex, int rowIndex) {
        // The row must already hold this button, which addViewToRow ensures.
        if (rowIndex >= getChildCount()) {
            return;
        }

        View lastRow = (rowIndex > 0 && columnIndex == 0) ? getChildAt(rowIndex - 1) : getChildAt(rowIndex);
        if (!(lastRow instanceof ViewGroup)) {
            return;
        }

        ViewGroup lastRowView = (ViewGroup) lastRow;
        View lastItemView = (rowIndex > 0 && columnIndex == 0) ? lastRowView.getChildAt(maxColumnCount - 1) :
                lastRowView.getChildAt(columnIndex - 1);
        if (lastItemView == null) {
            return;
        }

        focusView.setNextFocusLeftId(lastItemView.getId());
        lastItemView.setNextFocusRightId(focusView.getId());
    }

    private void updateItemView(View itemView, int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        if (!(itemView instanceof HwButton)) {
            return;
        }
        HwButton option = (HwButton) itemView;

        String itemName = items.get(index);
        option.setText(itemName);
        option.setContentDescription(itemName);
        option.setFocusable(selectorEnabled);
        // onClick reads this tag back as the clicked position.
        option.setTag(index);

        // While the selector is disabled, every button, including the one at currentSelectPos,
        // takes the unselected styling.
        if (selectorEnabled && currentSelectPos == index) {
            Drawable itemBackground = selectedBackground;
            if (itemBackground == null) {
                itemBackground = getContext().getDrawable(R.drawable.iot_detail_select_layout_item_background_2);
            }
            option.setBackground(itemBackground);
            option.setTextColor(selectedTextColor);
            option.setTypeface(selectedTypeface);
            // The two branches pass the same radius and differ only in the first boolean flag.
            CarKnobUtils.applyCustomFocusDrawable(getContext(), option, cornerRadius, true, false);
            if (isRequestFocus) {
                option.requestFocus();
            }
        } else {
            Drawable itemBackground = unselectedBackground;
            if (itemBackground == null) {
                itemBackground = getContext().getDrawable(R.drawable.iot_detail_select_layout_item_background);
            }

            option.setBackground(itemBackground);
            CarKnobUtils.applyCustomFocusDrawable(getContext(), option, cornerRadius, false, false);
            option.setTextColor(unselectedTextColor);
            option.setTypeface(unselectedTypeface);
        }
    }

    /**
     * Allows up to 5 items in one row with no gaps. These values are only stored, so the rows
     * built by the next setData or refreshData use them.
     */
    public void applySingleRowStyle() {
        setMaxRowCount(1);
        setMaxColumnCount(5);
        setSelectViewBackground(R.drawable.iot_detail_select_layout_select_view_background);
        setItemUnSelectBackground(0);
        setItemSpace(0);
    }

    /**
     * Allows up to 8 items in two rows of four. The background colour applies to this layout at
     * once; the other values take effect on the next rebuild.
     */
    public void applyDefaultStyle() {
        setMaxRowCount(2);
        setMaxColumnCount(4);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.card_content_view_background_color));
        setItemUnSelectBackground(R.drawable.iot_detail_select_layout_item_un_select_background);
        setSelectViewBackground(0);
        setItemSpace(getResources().getDimensionPixelSize(R.dimen.iot_detail_select_layout_padding_value));
    }

    /**
     * IOT详情页的选择布局列表点击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * IOT详情页的选择布局列表项被点击
         *
         * @param view 被点击的项
         * @param position 被点击项的位置
         * @return true表示已处理，不再更新选中项，否则false
         */
        boolean onItemClick(@NonNull View view, int position);
    }
}
