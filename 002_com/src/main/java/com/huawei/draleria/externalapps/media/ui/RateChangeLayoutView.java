/*
 * Builds a selectable list of rate items from a list of titles, arranged in up to two horizontal
 * rows whose item count and item width come from a suggested width and a minimum item width
 * resource. Each item is a RateItemView whose icon and text color follow its selected state.
 * Clicking an item selects it by title and notifies the listener, and focus changes toggle
 * selection. The item views are kept in three lists (all items, first row, second row), which the
 * directional-key handling uses to move focus between the rows. The last first-row item is
 * focus-linked with a playlist view found near the top of the view hierarchy.
 */
package com.huawei.draleria.externalapps.media.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 自定义线性布局控件
 * <p>
 * 速率选择列表，按一行或两行排列速率选项
 */
public class RateChangeLayoutView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "RateChangeLayoutView";
    private RateChangeListener listener;
    // 所有Item视图
    private List<RateItemView> normalTabItemViews = new ArrayList<>(10);

    // 第一行Item视图
    private List<RateItemView> firstLineItemViews = new ArrayList<>(10);

    // 第二行Item视图
    private List<RateItemView> secondLineItemViews = new ArrayList<>(10);

    // 是否需要展示两行速率排列
    private boolean needShowTwoLine = false;

    // Item底部Margin
    private int itemBottomMargin;

    // Item最小宽度
    private int itemMinWidth;

    // 最大宽度
    private int maxWidth;

    // 每行最多Item数
    private int maxLineCount;

    public RateChangeLayoutView(Context context) {
        this(context, null);
    }

    public RateChangeLayoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateChangeLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RateChangeLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Both sizes are read once here; setRateItems refuses to lay out while the minimum width
        // is 0 or less.
        itemBottomMargin = getResources().getDimensionPixelSize(R.dimen.rate_icon_bottom_margin);
        itemMinWidth = getResources().getDimensionPixelSize(R.dimen.media_view_item_min_width);
    }

    /**
     * Item选中监听
     */
    public interface RateChangeListener {
        /**
         * 选中Item消息回调
         *
         * @param title 选中项文字
         */
        void onItemSelected(String title);
    }

    /**
     * Empties all three lists before a new layout, so selection and focus handling see only the
     * items of the latest call.
     */
    private void clearItemLists() {
        if (normalTabItemViews == null) {
            normalTabItemViews = new ArrayList<>(10);
        }

        if (secondLineItemViews == null) {
            secondLineItemViews = new ArrayList<>(10);
        }

        if (firstLineItemViews == null) {
            firstLineItemViews = new ArrayList<>(10);
        }

        normalTabItemViews.clear();
        secondLineItemViews.clear();
        firstLineItemViews.clear();
    }

    private boolean isNeedShowTwoLine() {
        return needShowTwoLine;
    }

    private void setIsNeedShowTowLine(boolean is) {
        needShowTwoLine = is;
    }

    /**
     * Each item is registered in normalTabItemViews, which setItemSelected iterates, and uses this
     * layout as its click and focus listener.
     */
    private RateItemView createItemView(String title, int checkedColor, int normalColor) {
        RateItemView rateItem = new RateItemView(getContext(), title, checkedColor, normalColor);
        rateItem.setClickable(true);
        rateItem.setContentDescription(title);
        rateItem.setOnClickListener(this);
        rateItem.setOnFocusChangeListener(this);
        normalTabItemViews.add(rateItem);
        return rateItem;
    }

    /**
     * 增加布局View
     *
     * @param titles 标题列表
     */
    private void layoutItems(List<String> titles, int checkedColor, int normalColor, int itemWidth, int maxLineCount) {
        // The maxLineCount parameter receives firstRowItemNumber from setRateItems, so here it is
        // the number of items in the first row, not the capacity computed from the width.
        LinearLayout firstLine = new LinearLayout(getContext());
        firstLine.setOrientation(HORIZONTAL);

        LinearLayout secondLine = new LinearLayout(getContext());
        secondLine.setOrientation(HORIZONTAL);
        // setRateItems sets this flag exactly when some titles do not fit in the first row.
        if (isNeedShowTwoLine()) {
            secondLine.setVisibility(VISIBLE);
        } else {
            secondLine.setVisibility(GONE);
        }

        int i = 0;
        for (String title : titles) {
            if (i > maxLineCount * 2) {
                break;
            }
            RateItemView rateItem = createItemView(title, checkedColor, normalColor);
            // A generated id is needed because linkFocusToPlayList points the playlist's next-left
            // focus at the last first-row item by its id.
            rateItem.setId(View.generateViewId());
            // Every item gets the same computed width, so a full row spans roughly the suggested
            // width.
            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParam.gravity = Gravity.CENTER;
            // Example: with 7 titles and a first-row count of 4, titles 0 to 3 go into firstLine
            // and titles 4 to 6 into secondLine.
            if (i < maxLineCount) {
                firstLine.addView(rateItem, rowParam);
                firstLineItemViews.add(rateItem);
                i++;
            } else {
                secondLine.addView(rateItem, rowParam);
                secondLineItemViews.add(rateItem);
            }
        }

        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParam.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams rowSecondParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowSecondParam.gravity = Gravity.CENTER;
        rowSecondParam.bottomMargin = itemBottomMargin;

        secondLine.setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        // secondLine is added first, so in this vertical layout it sits above firstLine, and its
        // bottom margin separates the two rows.
        addView(secondLine, rowSecondParam);
        addView(firstLine, rowParam);

        // Runs after the rows are filled so the last first-row item already has its id; the
        // playlist lookup needs this view to be attached, otherwise only the right-focus link is
        // set.
        linkFocusToPlayList();
        verifyItemTexts();
    }

    /**
     * 处理方向键在两行Item之间的焦点切换
     *
     * @param event event
     * @return 是否已处理
     */
    private boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        boolean handled = false;
        // Only key-down events are handled; the matching key-up returns false.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        View focusView = findFocus();
        if (focusView == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Right or Down on the last second-row item wraps focus to the first first-row item;
            // on any other item the event is left unhandled.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 第二行最后一项，焦点移到第一行首项
                if (secondLineItemViews.size() != 0 && isSecondRowLastFocused()) {
                    handled = true;
                    focusFirstRowItem();
                }
                break;
            // Without a second row, the event is only reported as handled when the first first-row
            // item has focus, and focus does not move. With a second row, focus on the first
            // first-row item moves to the last second-row item, and focus on the first second-row
            // item is consumed without moving.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handled = isFirstRowFocused();
                if (secondLineItemViews.size() != 0) {
                    handled = isSecondRowFirstFocused();
                    if (isFirstRowFocused()) {
                        focusLastSecondRowItem();
                        handled = true;
                    }
                }
                break;
            default:
        }
        logKeyEvent(handled, event);
        return handled;
    }

    private void logKeyEvent(boolean handled, KeyEvent event) {
        DraleRiaLog.debug(TAG, "executeKeyEvent event.getAction: " + event.getAction() + " event.getKeyCode: "
                + event.getKeyCode() + " handled" + handled);
    }

    private void linkFocusToPlayList() {
        if (firstLineItemViews.isEmpty()) {
            return;
        }
        // The last entry of the first-row list is the rightmost item in that row.
        View lastFocusView = firstLineItemViews.get(firstLineItemViews.size() - 1);
        // Right from this item goes to the view with id fragment_list; the reverse link is set
        // only if that view is found.
        lastFocusView.setNextFocusRightId(R.id.fragment_list);
        Optional<View> playListOptional = getPlayListView();

        if (playListOptional.isPresent()) {
            View playLsitView = playListOptional.get();
            playLsitView.setNextFocusLeftId(lastFocusView.getId());
        }
    }

    private void focusFirstRowItem() {
        if (firstLineItemViews.isEmpty()) {
            return;
        }
        View firstView = firstLineItemViews.get(0);
        firstView.requestFocus();
    }

    private void focusLastSecondRowItem() {
        if (secondLineItemViews.isEmpty()) {
            return;
        }

        View lastView = secondLineItemViews.get(secondLineItemViews.size() - 1);
        lastView.requestFocus();
    }

    /**
     * Checks only the first item of the first row, which the Up/Left handling uses as its trigger.
     */
    private boolean isFirstRowFocused() {
        if (firstLineItemViews.isEmpty()) {
            return false;
        }
        View lastFocusView = firstLineItemViews.get(0);
        if (lastFocusView != null && lastFocusView.hasFocus()) {
            return true;
        }
        return false;
    }

    private boolean isSecondRowFirstFocused() {
        if (secondLineItemViews.isEmpty()) {
            return false;
        }
        View lastFocusView = secondLineItemViews.get(0);
        if (lastFocusView != null && lastFocusView.hasFocus()) {
            return true;
        }
        return false;
    }

    private boolean isSecondRowLastFocused() {
        if (secondLineItemViews.isEmpty()) {
            return false;
        }
        View lastFocusView = secondLineItemViews.get(secondLineItemViews.size() - 1);
        if (lastFocusView != null && lastFocusView.hasFocus()) {
            return true;
        }
        return false;
    }

    /**
     * Searches from the view returned by getRootParent, so the lookup covers the hierarchy outside
     * this layout.
     */
    private Optional<View> getPlayListView() {
        Optional<View> rootViewOptional = getRootParent(this);
        if (rootViewOptional.isPresent()) {
            View rootView = rootViewOptional.get();
            View playLsitView = rootView.findViewById(R.id.fragment_list);
            if (playLsitView != null) {
                return Optional.of(playLsitView);
            }
        }
        return Optional.empty();
    }

    private Optional<View> getRootParent(View view) {
        if (view == null || view.getParent() == null) {
            DraleRiaLog.warn(TAG, "getRootParent view is null");
            return Optional.empty();
        }
        // 向上查找到根节点的下一级父View
        ViewParent viewParent = view.getParent();
        // Stops when the grandparent is null. Example: for this, A, B, C with C topmost, it starts
        // at A, moves to B because C exists, then stops, since C has no parent, and returns B.
        while (viewParent.getParent() != null && viewParent.getParent().getParent() != null) {
            viewParent = viewParent.getParent();
        }

        // In an attached window the topmost parent is not itself a View, so the result is the
        // highest View; if the loop ends on a non-View parent, nothing is returned.
        if (viewParent instanceof View) {
            DraleRiaLog.debug(TAG, "getRootParent get viewParent");
            return Optional.of((View) viewParent);
        }
        return Optional.empty();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children get the event first; the row-switching logic runs only when normal dispatch did
        // not consume it.
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    /**
     * 设置Rate局表与显示颜色
     *
     * @param titles ratelist
     */
    public void setRateItems(List<String> titles, int checkedColor, int normalColor, int suggestWidth) {
        if (titles == null || titles.size() <= 0) {
            DraleRiaLog.warn(TAG, "titles is null");
            return;
        }

        if (suggestWidth <= 0) {
            DraleRiaLog.warn(TAG, "maxWidth is 0");
            return;
        }

        if (itemMinWidth <= 0) {
            DraleRiaLog.warn(TAG, "mItemMinWidth is 0");
            return;
        }

        maxWidth = suggestWidth;
        // Integer division: suggestWidth 1000 with itemMinWidth 240 gives a capacity of 4 items
        // per row.
        maxLineCount = maxWidth / itemMinWidth;
        if (maxLineCount <= 0) {
            DraleRiaLog.warn(TAG, "mMaxLineCount is 0");
            return;
        }

        // 标题数量超出一行可容纳的数量时展示两行
        if (maxLineCount <= titles.size() - 1) {
            setIsNeedShowTowLine(true);
        } else {
            setIsNeedShowTowLine(false);
        }
        DraleRiaLog.debug(TAG, "titles.size()" + titles.size() + " mMaxLineCount:" + maxLineCount);

        int itemWidth;
        int firstRowItemNumber;
        // With a capacity of 4 and width 1000: 3 titles give width 333 and all 3 in the first row;
        // 7 titles give width 250, 4 in the first row and 3 in the second. With a capacity of 2, 3
        // titles fall to the last branch: width 500, 2 in the first row and 1 in the second.
        if (maxLineCount >= titles.size()) {
            itemWidth = maxWidth / titles.size();
            firstRowItemNumber = titles.size();
        } else if (maxLineCount == titles.size() - 1 && titles.size() > 3) {
            // Two items go to the second row, so the first row keeps at least two of its own.
            itemWidth = maxWidth / (titles.size() - 2);
            // Example: with 5 titles and a capacity of 4, width is 1000/3 = 333, with 3 items in
            // the first row and 2 in the second.
            firstRowItemNumber = titles.size() - 2;
        } else {
            itemWidth = maxWidth / maxLineCount;
            firstRowItemNumber = maxLineCount;
        }

        clearItemLists();
        layoutItems(titles, checkedColor, normalColor, itemWidth, firstRowItemNumber);
    }

    /**
     * Listener Setter
     *
     * @param listener listener
     */
    public void setOnBottomTabListener(RateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Selection is matched by title text, so all items sharing a title become selected
        // together.
        if (v instanceof RateItemView) {
            String title = ((RateItemView) v).getRateItemText();
            setItemSelected(title);
            if (listener != null) {
                listener.onItemSelected(title);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view instanceof RateItemView) {
            RateItemView focusView = (RateItemView) view;
            if (hasFocus) {
                // Focus drives the selected state directly, so moving focus across items also
                // changes their tint and typeface.
                focusView.setSelected(true);
            } else {
                focusView.setSelected(false);
            }
        }
    }

    /**
     * 根据指定设置选中Item
     *
     * @param title title
     */
    public void setItemSelected(String title) {
        if (title == null) {
            return;
        }
        for (RateItemView item : normalTabItemViews) {
            // Each item is updated, so exactly the items whose text equals the title end up
            // selected, and a title that matches none clears every selection.
            item.setSelected(item.getRateItemText().equals(title));
        }
    }

    private void verifyItemTexts() {
        if (normalTabItemViews == null || normalTabItemViews.size() == 0) {
            DraleRiaLog.warn(TAG, "mNormalTabItemViews is null");
            return;
        }
        for (RateItemView normalTabItem : normalTabItemViews) {
            normalTabItem.getRateItemText();
        }
    }

    /**
     * Custom View for Item
     */
    public static class RateItemView extends RelativeLayout {
        private HwImageView imageView;
        private HwTextView textView;

        RateItemView(Context context, String title, int checkedColor, int normalColor) {
            super(context);
            // Inflates the item layout into this view, so the text and image views found below are
            // its children.
            inflate(context, R.layout.media_rate_layout, this);
            textView = (HwTextView) findViewById(R.id.rate_text);
            imageView = (HwImageView) findViewById(R.id.rate_image_view);

            textView.setText(title);
            // The first entry matches state_selected and gets checkedColor; the empty second entry
            // matches any state and gets normalColor, and its position matters because the first
            // matching entry wins.
            int[] colors = new int[]{checkedColor, normalColor};
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_selected};
            states[1] = new int[]{};
            ColorStateList stateList = new ColorStateList(states, colors);

            // SRC_IN applies the state color only where the icon has opaque pixels.
            imageView.setImageTintMode(PorterDuff.Mode.SRC_IN);
            imageView.setImageTintList(stateList);
            textView.setTextColor(stateList);

            // Rounds the image corners with a radius read from the theme.
            CommonUtil.clipViewRadius(imageView, CommonUtil.getThemeDimensionPixelSize(getContext(), 33620209));
        }

        public String getRateItemText() {
            // Returns an empty string when the inflated layout gave no text view, so callers
            // comparing titles never get null.
            if (textView == null) {
                return "";
            }
            TextView title = textView;
            return title.getText().toString();
        }

        /**
         * Does not call super, so only the image and text children change their selected state,
         * not this view itself.
         */
        @Override
        public void setSelected(boolean select) {
            imageView.setSelected(select);
            textView.setSelected(select);
            if (select) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Selecting also requests focus, so a click or a call to setItemSelected moves
                // focus to the chosen item, and onFocusChange then marks it selected again.
                requestFocus();
            } else {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }
}
