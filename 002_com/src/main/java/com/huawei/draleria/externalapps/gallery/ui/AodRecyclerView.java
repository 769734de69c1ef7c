/*
 * Extends BaseRecyclerView to move focus through a grid with the left and right keys, allowing one
 * special item and an optional trailing item that shift the column arithmetic. configureLayout and
 * setGridSize store the layout. doDpadLeft and doDpadRight use isRowStart, isRowEnd and the
 * last-item checks to decide where focus goes: inside an item, to its neighbour, or to a tab of
 * the HwSubTabWidget found by R.id.aod_viewpager_gallery. At a row edge they scroll first and
 * focus 200 ms later instead. Inside an item, the smart_image child is preferred over
 * album_preview_image, and the up and down keys are left unhandled.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.BaseRecyclerView;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget.SubTabView;

import java.util.Optional;

/**
 * 自定义 RecyclerView，支持方向键焦点导航
 */
public class AodRecyclerView extends BaseRecyclerView {

    /** 当前视图的行数 */
    private int rowCount;

    /** 当前视图的列数 */
    private int columnCount;

    /** 特殊项位置 */
    private int specialPosition;

    /** 是否包含尾部项 */
    private boolean hasTrailingItem;

    /** 额外项数量 */
    private int extraItemCount;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AodRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public AodRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param attrs    属性集
     * @param defStyle 样式资源 ID
     */
    public AodRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 请求下一个 item 获取焦点
     *
     * @param layoutManager 布局管理器
     * @param currentPos    当前 item 的位置
     */
    private void requestFocusNext(LayoutManager layoutManager, int currentPos) {
        // 如果当前是特殊项，焦点移动到其后两个 item
        int nextPos = currentPos == specialPosition ? currentPos + 2 : currentPos + 1;
        // With special 3, moving on from 3 lands on 5, skipping index 4. A position with no
        // attached view is logged and ignored.
        Optional<View> nextFocusedItemView = findItemView(layoutManager, nextPos);
        if (!nextFocusedItemView.isPresent()) {
            DraleRiaLog.w("AodRecyclerView ", "nextFocusedItemView is null");
            return;
        }
        nextFocusedItemView.get().requestFocus();
    }

    /**
     * 请求上一个 item 获取焦点，并根据优先级选择子元素
     *
     * @param layoutManager 布局管理器
     * @param currentPos    当前 item 的位置
     */
    private void requestFocusPrevious(LayoutManager layoutManager, int currentPos) {
        int prevPos;
        // This mirrors requestFocusNext, so with special 3, focus goes from 5 back to 3. No skip
        // applies while specialPosition is below 0.
        if (specialPosition >= 0) {
            int twoBehind = specialPosition + 2;
            prevPos = currentPos == twoBehind ? currentPos - 2 : currentPos - 1;
        } else {
            prevPos = currentPos - 1;
        }

        Optional<View> previousFocusedItemView = findItemView(layoutManager, prevPos);
        if (!previousFocusedItemView.isPresent()) {
            DraleRiaLog.w("AodRecyclerView ", "previousFocusedItemView is null");
            return;
        }

        // 优先请求子元素：key、预览或自身
        View keyView = previousFocusedItemView.get().findViewById(R.id.smart_image);
        if (keyView != null && keyView.getVisibility() == View.VISIBLE) {
            keyView.requestFocus();
        } else {
            View previewView = previousFocusedItemView.get().findViewById(R.id.album_preview_image);
            if (previewView != null && previewView.getVisibility() == View.VISIBLE) {
                previewView.requestFocus();
            } else {
                previousFocusedItemView.get().requestFocus();
            }
        }
    }

    /**
     * 根据位置查找对应的 itemView
     *
     * @param layoutManager 布局管理器
     * @param position      item 的位置
     * @return 包含 item 的 Optional<View>
     */
    private Optional<View> findItemView(LayoutManager layoutManager, int position) {
        // -1 is RecyclerView.NO_POSITION. findViewByPosition returns null for positions with no
        // attached view, which becomes an empty Optional.
        if (layoutManager == null || position == -1) {
            return Optional.empty();
        }
        return Optional.ofNullable(layoutManager.findViewByPosition(position));
    }

    /**
     * 存在尾部项时，判断是否为尾部项之前的最后一个 item
     *
     * @param layoutManager 布局管理器
     * @param currentIndex  当前 item 的位置
     * @return true 表示是该item
     */
    private boolean isTrailingItemPosition(LayoutManager layoutManager, int currentIndex) {
        // When a trailing item holds the last index, the last ordinary item is at count - 2; for
        // 10 items that is index 8.
        return hasTrailingItem && currentIndex == layoutManager.getItemCount() - 2;
    }

    /**
     * 判断是否为列表中的最后一个 item
     *
     * @param layoutManager 布局管理器
     * @param currentIndex  当前 item 的位置
     * @return true 表示是该item
     */
    private boolean isLastItem(LayoutManager layoutManager, int currentIndex) {
        // Without a trailing item, the last index, count - 1, is the last ordinary item; when
        // hasTrailingItem is true this never matches.
        return !hasTrailingItem && currentIndex == layoutManager.getItemCount() - 1;
    }

    /**
     * 判断是否为每行开头的 item（支持特殊项）
     *
     * @param index 当前 item 的索引
     * @return true 表示是该item
     */
    private boolean isRowStart(int index) {
        // Needs columnCount set to a positive value by setGridSize; with the default 0, the
        // remainder below throws ArithmeticException for any index other than specialPosition.
        // With 4 columns and special 3, indices 0, 3, 4 and 8 are row starts.
        if (index < specialPosition) {
            return index % columnCount == 0;
        }
        if (index == specialPosition) {
            return true;
        }
        return (index - specialPosition - 1) % columnCount == 0;
    }

    /**
     * 判断是否为每行结尾的 item（支持特殊项）
     *
     * @param index 当前 item 的索引
     * @return true 表示是该item
     */
    private boolean isRowEnd(int index) {
        // With 4 columns and special 3, indices 1, 5 and 9 count as row ends; index 0 gives a
        // remainder of -1 and does not. The remainder needs a positive columnCount here too.
        if (index < specialPosition) {
            return (index - 1) % columnCount == 0;
        }
        if (index == specialPosition + 2) {
            return true;
        }
        return (index - specialPosition - 2) % columnCount == 0;
    }

    /**
     * 延迟请求上一个 item 的焦点（用于 post 延迟）
     */
    private void focusPreviousDelayed(LayoutManager layoutManager, int currentPos) {
        // The posted lambda passes the position from the key press, so the target is computed from
        // that item even if focus changed during the 200 ms.
        requestFocusPrevious(layoutManager, currentPos);
    }

    /**
     * 延迟请求下一个 item 的焦点（用于 post 延迟）
     */
    private void focusNextDelayed(LayoutManager layoutManager, int currentPos) {
        // Works like focusPreviousDelayed but moves forward, and it also relies on the captured
        // position rather than the current focus.
        requestFocusNext(layoutManager, currentPos);
    }

    /**
     * 尝试将焦点移动到最后一个子标签
     *
     * @return true 表示成功移动焦点
     */
    private boolean focusLastSubTab() {
        // Looked up from the root view, so the tab widget can sit anywhere in the window's
        // hierarchy. If the id is missing or the view is not an HwSubTabWidget, returning false
        // lets the caller carry on.
        View viewPagerGroup = getRootView().findViewById(R.id.aod_viewpager_gallery);
        if (viewPagerGroup instanceof HwSubTabWidget) {
            HwSubTabWidget tabWidget = (HwSubTabWidget) viewPagerGroup;
            TextView lastTab = tabWidget.getSubTabViewAt(tabWidget.getSubTabCount() - 1);
            if (lastTab != null) {
                tabWidget.selectSubTab(tabWidget.getSubTabAt(tabWidget.getSubTabCount() - 1));
                lastTab.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * 判断子 View 是否获得焦点，若是则将焦点返回父级
     *
     * @param currentFocusItemView 当前 item 的 View
     * @return true 表示子 View 获得焦点并已处理
     */
    private boolean focusParentIfChildFocused(View currentFocusItemView) {
        // Used by the left key: a focused smart_image or album_preview_image hands focus back to
        // its item, and the key press ends there.
        View keyView = currentFocusItemView.findViewById(R.id.smart_image);
        if (keyView != null && keyView.hasFocus()) {
            currentFocusItemView.requestFocus();
            return true;
        }

        View previewView = currentFocusItemView.findViewById(R.id.album_preview_image);
        if (previewView != null && previewView.hasFocus()) {
            currentFocusItemView.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * 将焦点分配给可见的子 View
     *
     * @param currentFocusItemView 当前 item 的 View
     * @return true 表示成功分配子 View 焦点
     */
    private boolean focusVisibleChild(View currentFocusItemView) {
        View keyView = currentFocusItemView.findViewById(R.id.smart_image);
        // Used by the right key: smart_image is checked first, so it takes focus whenever it is
        // visible and not already focused. album_preview_image is tried only after that.
        if (keyView != null && keyView.getVisibility() == View.VISIBLE && !keyView.hasFocus()) {
            keyView.requestFocus();
            return true;
        }

        View previewView = currentFocusItemView.findViewById(R.id.album_preview_image);
        if (previewView != null && previewView.getVisibility() == View.VISIBLE && !previewView.hasFocus()) {
            previewView.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * 获取ViewPager的最后一个Tab
     *
     * @return HwSubTabView
     */
    private SubTabView getLastSubTabView() {
        // Returns null when the tab widget is not found; doDpadLeft checks for that before
        // focusing.
        View viewPagerGroup = getRootView().findViewById(R.id.aod_viewpager_gallery);
        if (viewPagerGroup instanceof HwSubTabWidget) {
            HwSubTabWidget tabWidget = (HwSubTabWidget) viewPagerGroup;
            return tabWidget.getSubTabViewAt(tabWidget.getSubTabCount() - 1);
        }
        return null;
    }

    // ==================== 公共方法 ====================

    /**
     * 配置布局的特殊项及尾部项信息
     *
     * @param specialNum 特殊项位置
     * @param count      额外项数量
     * @param existFlag  是否存在尾部项
     */
    public void configureLayout(int specialNum, int count, boolean existFlag) {
        // Values are stored without checks. specialPosition is 0 until this runs, and a negative
        // value turns off the skip in requestFocusPrevious.
        this.specialPosition = specialNum;
        this.extraItemCount = count;
        this.hasTrailingItem = existFlag;
    }

    /**
     * 设置网格视图的行列数量
     *
     * @param colCount 列数
     * @param rowCount 行数
     */
    public void setGridSize(int colCount, int rowCount) {
        // Non-positive sizes are ignored and the previous values are kept, which protects the
        // remainder in isRowStart and isRowEnd once a valid size has been set.
        if (colCount > 0 && rowCount > 0) {
            this.columnCount = colCount;
            this.rowCount = rowCount;
        }
    }

    // ==================== 上下左右方向键处理 ====================

    @Override
    protected boolean doDpadLeft(LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.d("AodRecyclerView ", "doDpadLeft currentPosition: " + currentPosition);

        Optional<View> currentFocusedItem = findItemView(layoutManager, currentPosition);
        // A focused child inside the current item first returns focus to the item, so one key
        // press only leaves the child.
        if (currentFocusedItem.isPresent() && focusParentIfChildFocused(currentFocusedItem.get())) {
            return true;
        }

        // Index 1 jumps to the last sub tab before any row test; if that tab view is missing, the
        // method returns false.
        if (currentPosition == 1) {
            if (getLastSubTabView() == null) {
                DraleRiaLog.w("AodRecyclerView ", "getLastSubTabView is null.");
                return false;
            }
            getLastSubTabView().requestFocus();
            return true;
        }

        // Inside a row, focus moves to the previous item at once; the view scrolls first only at a
        // row end.
        if (!isRowEnd(currentPosition)) {
            requestFocusPrevious(layoutManager, currentPosition);
            return true;
        }

        // Mirrors the focus skip: with special 3, a row end at 5 scrolls to 3.
        int scrollTo = currentPosition == specialPosition + 2 ? currentPosition - 2 : currentPosition - 1;
        smoothScrollToPosition(scrollTo);

        if (!currentFocusedItem.isPresent()) {
            DraleRiaLog.w("AodRecyclerView ", "curFocusView is null");
            return false;
        }

        // findViewByPosition only returns attached views, so the focus request runs 200 ms after
        // the scroll starts.
        currentFocusedItem.get().postDelayed(() -> focusPreviousDelayed(layoutManager, currentPosition), 200);
        return true;
    }

    @Override
    protected boolean doDpadRight(LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.d("AodRecyclerView ", "doDpadRight currentPosition: " + currentPosition);

        Optional<View> currentFocusedItem = findItemView(layoutManager, currentPosition);
        // The right key first moves focus into a visible child of the current item, before any
        // movement between items.
        if (currentFocusedItem.isPresent() && focusVisibleChild(currentFocusedItem.get())) {
            return true;
        }

        // At the last ordinary item, focus goes to the last sub tab when one exists; otherwise
        // handling continues with the row test.
        if (isTrailingItemPosition(layoutManager, currentPosition)
                || isLastItem(layoutManager, currentPosition)) {
            if (focusLastSubTab()) {
                return true;
            }
        }

        // Unlike the left key, the right key moves directly when the item is not a row start and
        // scrolls first when it is.
        if (!isRowStart(currentPosition)) {
            requestFocusNext(layoutManager, currentPosition);
            return true;
        }

        // With special 3, scrolling from 3 targets 5, which matches the skip in requestFocusNext.
        int scrollTo = currentPosition == specialPosition ? currentPosition + 2 : currentPosition + 1;
        smoothScrollToPosition(scrollTo);

        if (!currentFocusedItem.isPresent()) {
            DraleRiaLog.w("AodRecyclerView ", "curFocusView is null");
            return false;
        }

        // Delayed for the same reason as in doDpadLeft, with the position captured at the key
        // press.
        currentFocusedItem.get().postDelayed(() -> focusNextDelayed(layoutManager, currentPosition), 200);
        return true;
    }

    @Override
    protected boolean doDpadUp(LayoutManager layoutManager, int currentPosition) {
        // Vertical keys are not handled here, and both methods always return false.
        return false;
    }

    @Override
    protected boolean doDpadDown(LayoutManager layoutManager, int currentPosition) {
        return false;
    }
}
