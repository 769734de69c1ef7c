package com.huawei.draleria.settings.car.app.view;

import app.launcher.grid.DraggableIconAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notify.VibratorUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.settings.car.app.AppOrderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The container for the use of displaying all applications.
 *
 */
public class AppOrderManagerContainer extends HorizontalScrollView implements OnItemDragListener {
    // Index of the page currently shown
    private int mCurrentPageIndex = 0;

    /**
     * Supplies the full, unsorted app list. It is read again on every refresh and after a deferred
     * update.
     */
    public interface AllAppListUpdateCallBack {
        /**
         * Get all AppList according to app detail.
         *
         * @return All App Information.
         */
        List<AppInfo> getAllAppList();
    }

    private static final String TAG = "AppOrderManagerContainer ";

    private ItemDragHelper mDragHelper;

    /**
     * One-shot request, consumed and cleared by the next onLayout whether or not the scroll is
     * applied.
     */
    private boolean mPendingScrollRestore;

    // Page index to restore on the next layout
    private int mPendingPageIndex = 0;

    /**
     * mRecyclerViews, mAdapters and mLayoutManagers stay the same size, and the same index is the
     * page index in all three. Pages are only added and removed together in addPages and
     * removePagesFrom.
     */
    private List<RecyclerView> mRecyclerViews = new ArrayList<>(1);

    // the adapter list,which store the adapter of every page
    private List<DraggableIconAdapter> mAdapters = new ArrayList<>(1);

    // save the layoutManager of all recycleView pages
    private List<LinearLayoutManager> mLayoutManagers = new ArrayList<>(1);

    private CarAppLayoutAttr mLayoutAttr;

    // If it is currently in drag mode, update data is not allowed at this time,
    // so you need to update it after dragFinish.
    private boolean mDeferDataUpdate = false;

    private AllAppListUpdateCallBack mAppListUpdateCallBack;

    private String mSortKey;

    // save the application data that needs to be sorted, which is obtained from AppOrderManager
    private List<AppInfo> mSortedApps;

    private int mLeftPaddingInPx;

    private int mRightPaddingInPx;

    private int mTopMarginInPx;

    private LinearLayout mPagesContainer;

    private Vibrator mVibrator;

    /**
     * mDragHelper is created in initialize, so a long press before initialize has run would fail.
     */
    private OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {
        @Override
        protected void onItemLongClick(DraggableIconAdapter.IconViewHolder vHolder) {
            VibratorUtil.vibrate("haptic.desktop.long_press", mVibrator, 35, getContext());
            mDragHelper.startDrag(vHolder);
        }
    };

    private Optional<String> mTitleText = Optional.empty();

    private Optional<Drawable> mTitleIcon = Optional.empty();

    private int mLastScrollX = 0;

    /**
     * Detects when scrolling has settled. After ACTION_UP it polls every 50 ms, and once scrollX
     * is unchanged between two polls it snaps to the nearest page.
     */
    private Handler mScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1) {
                return;
            }
            if (getScrollX() == mLastScrollX) {
                snapToNearestPage();
            } else {
                mScrollHandler.sendEmptyMessageDelayed(1, 50);
                mLastScrollX = getScrollX();
            }
        }
    };

    public AppOrderManagerContainer(Context context) {
        super(context);
    }

    public AppOrderManagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppOrderManagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppOrderManagerContainer(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Initialize the data, layoutAttr:Layout parameter information, including maxRow,
     * maxCol and other values. Each AdapterPage is uniformly injected with the param
     * attributes.
     *
     * @param sortKey The unique identification of AppOrderManager is required when sorting data.
     * @param layoutAttr The layout attr data.
     */
    public void initialize(String sortKey, CarAppLayoutAttr layoutAttr) {
        // mLayoutAttr and mPagesContainer must both be set before updateLayoutSize, which reads
        // the first and resizes the second. The pager child must already be inflated for
        // findViewById to return it.
        mSortKey = sortKey;
        mLayoutAttr = layoutAttr;

        mDragHelper = new ItemDragHelper(this, layoutAttr);
        mDragHelper.setOnItemDragListener(this);

        mPagesContainer = (LinearLayout) findViewById(R.id.app_order_manager_pager);
        updateLayoutSize();
        Object object = getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // If the service is not a Vibrator, mVibrator stays null.
        if (object instanceof Vibrator) {
            mVibrator = (Vibrator) object;
        }
    }

    /**
     * Refreshes all pages of the container to reflect changes in the data set.
     */
    public void refreshAppList() {
        // A reload while dragging would replace mSortedApps under the drag. The flag makes
        // onDragFinish reload instead. Without a callback nothing is reloaded.
        if (mDragHelper.isDragging()) {
            // do not update data when dragging
            mDeferDataUpdate = true;
            return;
        }
        if (mAppListUpdateCallBack != null) {
            setAllAppList(mAppListUpdateCallBack.getAllAppList());
        }
    }

    /**
     * Sets the title and icon to be displayed when jumping back to the car from the
     * application sorting interface.
     *
     * @param text        The input title
     * @param drawable    The icon
     */
    public void setTitleAndIcon(Optional<String> text, Optional<Drawable> drawable) {
        // Kept in fields so pages created later in setAllAppList get the same title and icon.
        mTitleText = text;
        mTitleIcon = drawable;
        for (DraggableIconAdapter adapter : mAdapters) {
            adapter.setBackToCarInfo(mTitleText, mTitleIcon);
        }
    }

    /**
     * Passes the touch event to the drag helper.
     *
     * @param ev the touch event
     * @return the result of the drag helper
     */
    public boolean onDragTouchEvent(MotionEvent ev) {
        return mDragHelper.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            DraleRiaLog.warn(TAG, "ev is null");
            return false;
        }
        // super runs first so normal scrolling still works. ACTION_DOWN cancels a pending snap so
        // the finger holds the position, and ACTION_UP starts the settle polling.
        boolean value = super.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mScrollHandler.removeMessages(1);
                break;
            case MotionEvent.ACTION_UP:
                mScrollHandler.sendEmptyMessageDelayed(1, 50);
                break;
            default:
                break;
        }
        return value;
    }

    // Schedule restore the page one time in onLayout.
    public void scheduleScrollToPage(int pageIdx) {
        mPendingScrollRestore = true;
        mPendingPageIndex = pageIdx;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a page index above 0, different from the current page and below the page count is
        // restored, without animation. Any other pending index is dropped.
        if (mPendingScrollRestore) {
            mPendingScrollRestore = false;
            if (mPendingPageIndex > 0 && mCurrentPageIndex != mPendingPageIndex && mPendingPageIndex < mRecyclerViews.size()) {
                mCurrentPageIndex = mPendingPageIndex;
                scrollToPage(mCurrentPageIndex);
            }
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
    }

    @Override
    public void onDragStart(DraggableIconAdapter.IconViewHolder  vHolder) {
        BdReporter.reportOnDragAppStart();
        vHolder.itemView.setVisibility(View.INVISIBLE);
    }

    /**
     * The order is persisted first. Then any deferred reload runs, which may add or remove pages.
     * Only after that are the dropped item and every other item made visible again.
     */
    @Override
    public void onDragFinish(RecyclerView recyclerView, int recyclerIdx, int itemIdx,
            boolean isDragGoingOn) {
        DraleRiaLog.info(TAG, "onDragFinish recyclerPos=" + recyclerIdx + ",itemPos=" + itemIdx);
        if (recyclerIdx < 0 || recyclerIdx >= mRecyclerViews.size()) {
            DraleRiaLog.warn(TAG, "onDragFinish with a invaild recyclerPos=" + recyclerIdx);
            return;
        }
        if (isDragGoingOn) {
            BdReporter.reportOnDragAppEnd();
        }
        // Saves the current order of mSortedApps under mSortKey on every valid finish.
        AppOrderManager.getInstance().updateOrder(mSortKey, mSortedApps);
        // update data after drag and drop
        if (mDeferDataUpdate) {
            DraleRiaLog.info(TAG, "defer set recycle data");
            mDeferDataUpdate = false;
            if (mAppListUpdateCallBack != null) {
                setAllAppList(mAppListUpdateCallBack.getAllAppList());
            }
        }
        if (recyclerIdx < mRecyclerViews.size()) {
            mLayoutManagers.get(recyclerIdx).getChildAt(itemIdx).setVisibility(View.VISIBLE);
            mAdapters.get(recyclerIdx).notifyDataSetChanged();
        }
        showAllItems();
    }

    /**
     * A fling moves at most one page; a positive direction means the next page. A backward fling
     * on the first page re-snaps to its start.
     */
    @Override
    public void fling(int scrollDirection) {
        int lastPageIndex = mRecyclerViews.size() - 1;
        if (lastPageIndex < 0) {
            return;
        }
        if (scrollDirection > 0) {
            if (mCurrentPageIndex < lastPageIndex) {
                mCurrentPageIndex++;
                smoothScrollToPage(mCurrentPageIndex);
            }
        } else {
            if (mCurrentPageIndex > 0) {
                mCurrentPageIndex--;
                smoothScrollToPage(mCurrentPageIndex);
            } else {
                mCurrentPageIndex = 0;
                // scroll to start position at left most
                smoothScrollToPage(mCurrentPageIndex);
            }
        }
    }

    @Override
    public void onDrawFloatView(View vCopy) {
        // Display the copy of the dragged item.
        if (vCopy == null) {
            DraleRiaLog.warn(TAG, "floatView is null");
            return;
        }
        vCopy.setAlpha(0.5F);
    }

    /**
     * Placeholder slots and out-of-range pages never accept a drop.
     */
    @Override
    public boolean canDropOver(int recyclerIdx, int itemIdx) {
        if (recyclerIdx >= 0 && recyclerIdx < mAdapters.size()) {
            return !mAdapters.get(recyclerIdx).isPlaceholder(itemIdx);
        } else {
            return false;
        }
    }

    @Override
    public boolean onMove(int recyclerIdx, int fromPos, int toPos) {
        DraleRiaLog.info(TAG, "item moved, pageIdx=pageIdx,from=" + fromPos + ",to=" + toPos);
        if (recyclerIdx < 0 || recyclerIdx >= mAdapters.size()) {
            return false;
        }
        // After a successful move, the float view's offset is taken from the view now at toPos.
        // The drag source points back to the current page.
        DraggableIconAdapter adapter = mAdapters.get(recyclerIdx);
        if (adapter.moveItem(fromPos, toPos)) {
            View v = mLayoutManagers.get(recyclerIdx).getChildAt(toPos);
            mDragHelper.setItemOffset(v.getLeft(), v.getTop());
            if (mCurrentPageIndex >= 0 && mCurrentPageIndex < mRecyclerViews.size()) {
                mDragHelper.setDragSource(mRecyclerViews.get(mCurrentPageIndex),
                        recyclerIdx, toPos);
            }
            return true;
        }

        return false;
    }

    /**
     * Example with pageSize 8 (2 rows by 4 columns), dragging slot 3 on page 2. curPos = 2*8+3 =
     * 19 and the target is 1*8+7 = 15. Apps 15..18 shift to 16..19 and the dragged app lands at
     * 15, so the previous page's last app becomes this page's first.
     */
    @Override
    public boolean onJumpToPrePage() {
        if (mCurrentPageIndex <= 0) {
            DraleRiaLog.warnLazy(this::buildCurPageOverflowMessage);
            return false;
        }
        int toPageIdx = mCurrentPageIndex - 1;
        if (toPageIdx >= mRecyclerViews.size()) {
            DraleRiaLog.warnLazy(() -> buildPrePageOverflowMessage(toPageIdx));
            return false;
        }
        // Position of the dragged item within the current page, not in the whole list.
        int currentItemIdx = mDragHelper.getCurrentPosition();
        int pageSize = mLayoutAttr.getRowNum() * mLayoutAttr.getColumnNum();
        int curPos = mCurrentPageIndex * pageSize + currentItemIdx;
        if (curPos < 0 || curPos >= mSortedApps.size()) {
            return false;
        }
        // move the user drag item to the last position of the previous page
        AppInfo temp = mSortedApps.get(curPos);
        int firstEmptyIdx = toPageIdx * pageSize + pageSize - 1;
        for (int i = curPos; i > firstEmptyIdx; i--) {
            mSortedApps.set(i, mSortedApps.get(i - 1));
        }
        mSortedApps.set(firstEmptyIdx, temp);

        // set drag source view, to place current user drawing card
        RecyclerView recyclerView = mRecyclerViews.get(toPageIdx);
        mDragHelper.setDragSource(recyclerView, toPageIdx, pageSize - 1);

        // set the distance to the corresponding placeholder
        View targetView = mLayoutManagers.get(toPageIdx).getChildAt(pageSize - 1);
        mDragHelper.setItemOffset(targetView.getLeft(), targetView.getTop());
        // set the visible state of the drag and drop object and update the icon cache
        mLayoutManagers.get(toPageIdx).getChildAt(pageSize - 1).setVisibility(View.INVISIBLE);
        mLayoutManagers.get(mCurrentPageIndex).getChildAt(currentItemIdx).setVisibility(View.VISIBLE);
        mAdapters.get(mCurrentPageIndex).notifyDataSetChanged();
        mCurrentPageIndex = toPageIdx;
        smoothScrollToPage(mCurrentPageIndex);
        return true;
    }

    private String buildCurPageOverflowMessage() {
        return "AppOrderManagerContainer jump to pre page overflow, curPageIdx=" + mCurrentPageIndex;
    }

    private String buildPrePageOverflowMessage(int prePageIdx) {
        return "AppOrderManagerContainer jump to pre page overflow, prePageIdx=" + prePageIdx
                + "recyclerViews size=" + mRecyclerViews.size();
    }

    /**
     * The target is the last slot of the next page. If the next page is the last one and only
     * partly filled, it is that page's last occupied slot. Apps between curPos and the target
     * shift back by one.
     */
    @Override
    public boolean onJumpToNextPage() {
        if (mCurrentPageIndex >= mRecyclerViews.size() - 1) {
            DraleRiaLog.warn(TAG, "jump to next page overflow, curPageIdx=" + mCurrentPageIndex
                    + ",pageNum=" + mRecyclerViews.size());
            return false;
        }
        int toPageIdx = mCurrentPageIndex + 1;
        int currentItemIdx = mDragHelper.getCurrentPosition();
        int pageSize = mLayoutAttr.getRowNum() * mLayoutAttr.getColumnNum();
        int curPos = mCurrentPageIndex * pageSize + currentItemIdx;
        int lastEmptyIdx;
        // Example with pageSize 8 and 21 apps (3 pages), moving from page 1 to page 2. 21 % 8 = 5,
        // so the target is 2*8+5-1 = 20. With 24 apps the last page is full and the target is 23.
        if (toPageIdx >= (mRecyclerViews.size() - 1) && mSortedApps.size() % pageSize != 0) {
            lastEmptyIdx = toPageIdx * pageSize + mSortedApps.size() % pageSize - 1;
        } else {
            lastEmptyIdx = (toPageIdx + 1) * pageSize - 1;
        }
        if (curPos < 0 || curPos >= mSortedApps.size()) {
            return false;
        }

        // swap the user drag item and target position at all app
        AppInfo temp = mSortedApps.get(curPos);
        for (int i = curPos; i < lastEmptyIdx; i++) {
            mSortedApps.set(i, mSortedApps.get(i + 1));
        }
        mSortedApps.set(lastEmptyIdx, temp);
        // Index of the target inside the next page, e.g. 20 % 8 = 4.
        int targetInPageIdx = lastEmptyIdx % pageSize;

        // set drag source view, to place current user drawing card
        RecyclerView recyclerView = mRecyclerViews.get(toPageIdx);
        mDragHelper.setDragSource(recyclerView, toPageIdx, targetInPageIdx);

        // set the distance to the corresponding placeholder
        View targetView = mLayoutManagers.get(toPageIdx).getChildAt(targetInPageIdx);
        mDragHelper.setItemOffset(targetView.getLeft(), targetView.getTop());

        // set the visible state of the drag and drop object and update the icon cache
        mLayoutManagers.get(mCurrentPageIndex).getChildAt(currentItemIdx).setVisibility(View.VISIBLE);
        mAdapters.get(mCurrentPageIndex).notifyDataSetChanged();
        // The hidden child at slot 0 is reported as moved to the target slot, so the hidden view
        // ends up where the dragged app now sits.
        mLayoutManagers.get(toPageIdx).getChildAt(0).setVisibility(View.INVISIBLE);
        mAdapters.get(toPageIdx).notifyItemMoved(0, targetInPageIdx);
        mCurrentPageIndex = toPageIdx;
        smoothScrollToPage(mCurrentPageIndex);
        return true;
    }

    /**
     * Pages are laid side by side, each getItemsAreaWidth() wide (see addPages), so page n starts
     * at n times that width.
     */
    private void scrollToPage(int pageIndex) {
        scrollTo(mLayoutAttr.getItemsAreaWidth() * pageIndex, 0);
    }

    private void smoothScrollToPage(int pageIndex) {
        smoothScrollTo(mLayoutAttr.getItemsAreaWidth() * pageIndex, 0);
    }

    public int getmCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    /**
     * add child adapter if necessary, this is actually creating pages
     *
     * @param pageToAdd number of page to add
     */
    private void addPages(int pageToAdd) {
        // ci starts at the current page count, so new adapters get page indices that continue
        // after the existing ones.
        for (int mi = 0, ci = mRecyclerViews.size(); mi < pageToAdd; mi++, ci++) {
            final DraggableIconAdapter adapter = new DraggableIconAdapter(mLayoutAttr, ci);
            adapter.setOnItemLongClickListener(mItemLongClickListener);
            int clumnNum = mLayoutAttr.getColumnNum();
            AppGridLayoutManager layoutManager = new AppGridLayoutManager(getContext(), clumnNum,
                    RecyclerView.VERTICAL, false);
            // Keeps each page a fixed grid, so layout-manager child indexes line up with in-page
            // positions for the getChildAt calls in this class.
            layoutManager.setVerticalScrollEnabled(false);
            RecyclerView recyclerView = new RecyclerView(getContext());

            int childrenCount = mPagesContainer.getChildCount();
            // Appended last so the view index in mPagesContainer equals the list index;
            // removePagesFrom relies on this with removeViewAt.
            mPagesContainer.addView(recyclerView, childrenCount);
            ViewGroup.LayoutParams layoutParam = recyclerView.getLayoutParams();
            if (layoutParam instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParam = (LinearLayout.LayoutParams) layoutParam;
                linearLayoutParam.width = mLayoutAttr.getItemsAreaWidth();
                linearLayoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                linearLayoutParam.topMargin = mTopMarginInPx;
                recyclerView.setLayoutParams(linearLayoutParam);
            }
            // handle the left opening problem of the icon
            recyclerView.setPadding(mLeftPaddingInPx, 0, mRightPaddingInPx, 0);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            // Caches one full page of item views.
            recyclerView.setItemViewCacheSize(clumnNum * mLayoutAttr.getRowNum());

            // save for later use
            mRecyclerViews.add(recyclerView);
            mLayoutManagers.add(layoutManager);
            mAdapters.add(adapter);
        }
    }

    /**
     * remove child adapters if necessary, this is actually removing pages
     *
     * @param startPos define the start position of to be deleted pages
     */
    private void removePagesFrom(int startPos) {
        // Removes pages startPos..size-1, working from the end so earlier indices stay valid.
        // startPos 0 removes all pages; startPos at or past the size only logs.
        int size = mRecyclerViews.size();
        if (startPos >= size) {
            DraleRiaLog.warn(TAG, "remove recycler view over flow."
                    + "size=" + size + ",startPos=" + startPos);
            return;
        }
        for (int i = size - 1; i >= startPos; i--) {
            // The listener is detached from each removed adapter.
            DraggableIconAdapter adapter = mAdapters.remove(i);
            adapter.setOnItemLongClickListener(null);
            mPagesContainer.removeViewAt(i);
            mRecyclerViews.remove(i);
            mLayoutManagers.remove(i);
        }
    }

    /**
     * Drag and drop when setting the latest app data source. Need to do a sorting
     * process.
     *
     * @param allAppList The list of all applications.
     */
    private void setAllAppList(List<AppInfo> allAppList) {
        // Every adapter receives the whole sorted list along with its own page index.
        mSortedApps = AppOrderManager.getInstance().getSortedApps(mSortKey, allAppList);
        DraleRiaLog.info(TAG, "allApplist size " + allAppList.size() + "allSortedApps size " + mSortedApps.size());

        // Page count is rounded up. With pageSize 8, 17 apps give (17-1)/8+1 = 3 pages, 16 apps
        // give 2, and an empty list gives 0.
        int pageSize = mLayoutAttr.getRowNum() * mLayoutAttr.getColumnNum();

        // when app list is empty, the page number is 0
        int newPageNum = mSortedApps.size() == 0 ? 0 : (mSortedApps.size() - 1) / pageSize + 1;
        int curPageNum = mRecyclerViews.size();
        if (newPageNum > curPageNum) {
            addPages(newPageNum - curPageNum);
        } else if (newPageNum < curPageNum) {
            removePagesFrom(newPageNum);
        } else {
            DraleRiaLog.info(TAG, " newPageNum == curPageNum");
        }

        // must update scroll range after add or remove pages, otherwise, scroll bar can
        // not scroll to the end
        ViewGroup.LayoutParams viewGroupParams = mPagesContainer.getLayoutParams();
        // The container width must span all pages, e.g. 3 pages at 1000 px give 3000 px.
        viewGroupParams.width = mRecyclerViews.size() * mLayoutAttr.getItemsAreaWidth();
        mPagesContainer.setLayoutParams(viewGroupParams);

        // update data
        for (DraggableIconAdapter adapter : mAdapters) {
            adapter.setGridData(mSortedApps);
            adapter.setBackToCarInfo(mTitleText, mTitleIcon);
        }
    }

    /**
     * Item i sits on page i / pageSize in slot i % pageSize; with pageSize 8, i = 13 is page 1,
     * slot 5. The page count set by setAllAppList covers every index.
     */
    private void showAllItems() {
        int numItems = mSortedApps.size();
        int pageSize = mLayoutAttr.getColumnNum() * mLayoutAttr.getRowNum();
        for (int i = 0; i < numItems; i++) {
            int pageIdx = i / pageSize;
            int itemIdx = i % pageSize;
            mLayoutManagers.get(pageIdx).getChildAt(itemIdx).setVisibility(View.VISIBLE);
        }
    }

    // padding to centralize children, paddings can not be negative
    private void updateLayoutSize() {
        // width and horizontal padding
        int columns = mLayoutAttr.getColumnNum()
                * mLayoutAttr.getItemWidth()
                + (mLayoutAttr.getColumnNum() - 1) * mLayoutAttr.getGutterSize();
        // divide the remaining space in proportion
        mLeftPaddingInPx = (mLayoutAttr.getItemsAreaWidth() - columns) / 2;
        mRightPaddingInPx = mLayoutAttr.getItemsAreaWidth() - columns
                - mLeftPaddingInPx - mLayoutAttr.getGutterSize();
        // the right padding can not be negative
        if (mRightPaddingInPx < 0) {
            mRightPaddingInPx = 0;
        }
        // height and vertical padding
        int rows = mLayoutAttr.getRowNum() * mLayoutAttr.getItemHeight()
                + (mLayoutAttr.getRowNum() - 1) * mLayoutAttr.getRowGap();
        // Splits the spare height evenly; only the top part becomes a margin.
        mTopMarginInPx = (mLayoutAttr.getItemsAreaHeight() - rows) / 2;
        // height of the pages container
        int calculateWidth = mTopMarginInPx
                + mLayoutAttr.getRowNum() * (mLayoutAttr.getItemHeight() + mLayoutAttr.getRowGap());
        ViewGroup.LayoutParams layoutParam = mPagesContainer.getLayoutParams();
        layoutParam.height = calculateWidth;
        mPagesContainer.setLayoutParams(layoutParam);
    }

    /**
     * Rounds to the nearest page, with half a page rounding up. Example at width 1000: scrollX
     * 2600 gives 2 + 1 = 3, then it is clamped to the last page. mLastScrollX equals the current
     * scrollX here.
     */
    private void snapToNearestPage() {
        int lastPageIndex = mRecyclerViews.size() - 1;
        if (lastPageIndex < 0) {
            return;
        }
        int pageWidth = mLayoutAttr.getItemsAreaWidth();
        int newIndex = mLastScrollX / pageWidth + (mLastScrollX % mLayoutAttr.getItemsAreaWidth() >= pageWidth / 2 ? 1 : 0);
        newIndex = newIndex > lastPageIndex ? lastPageIndex : newIndex;
        mCurrentPageIndex = newIndex;
        smoothScrollToPage(mCurrentPageIndex);
    }

    /**
     * get page whose index is index.
     *
     * @param index index as required.
     * @return optional recyclerView, optional.empty if not found.
     */
    public Optional<RecyclerView> getRecyclerView(int index) {
        // Empty for an index at or past the page count.
        if (index >= mRecyclerViews.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mRecyclerViews.get(index));
    }

    /**
     * Setting the callback function for getting the data source.
     *
     * @param callBack The call-back instance which provides the interface to get data source.
     */
    public void setAppListUpdateCallBack(AllAppListUpdateCallBack callBack) {
        mAppListUpdateCallBack = callBack;
    }
}
