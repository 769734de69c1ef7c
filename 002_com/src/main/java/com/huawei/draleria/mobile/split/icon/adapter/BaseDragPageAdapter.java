package com.huawei.draleria.mobile.split.icon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.touchstate.IntTriple;
import app.touchstate.TouchRecord;
import app.util3.DraleRiaLog;

import com.huawei.draleria.mobile.split.icon.DragListenerDispatcher;
import com.huawei.draleria.mobile.split.icon.IconAppDbHelper;
import com.huawei.draleria.mobile.split.icon.IconDragHelper;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

import java.util.Collections;
import java.util.List;

/**
 * A grid pager whose icons can be dragged to another place of their page; the new order is saved.
 */
public abstract class BaseDragPageAdapter extends BaseGridPagerAdapter implements DragListenerDispatcher.DragCallback {
    private static final String TAG = "BaseDragPageAdapter";

    private final DragListenerDispatcher<HwViewPager, TouchRecord> dispatcher;

    private final IconDragHelper<HwViewPager> dragHelper = new IconDragHelper<>();

    private DragAdapter<?> draggingAdapter;

    private View draggingView;

    public BaseDragPageAdapter(Context context, List<AppIconInfo> list,
            DragListenerDispatcher<HwViewPager, TouchRecord> dispatcher, IntTriple intTriple) {
        super(context, list, intTriple);
        this.dispatcher = dispatcher;
        if (dispatcher != null) {
            dispatcher.setCallback(this);
            dragHelper.putDispatcher(0, dispatcher);
        }
    }

    @Override
    public void onDragMove(float x, float y) {
        if (draggingAdapter == null || dispatcher == null || dispatcher.getHostView() == null) {
            return;
        }
        RecyclerView page = mPages.get(draggingAdapter.mPageIndex);
        if (page == null || dispatcher.getHostView().getCurrentItem() != draggingAdapter.mPageIndex) {
            return;
        }
        View child = page.findChildViewUnder(x - page.getLeft() + page.getScrollX(), y - page.getTop());
        int from = draggingAdapter.getPositionForId(dispatcher.getDraggingId());
        int to = child == null ? -1 : page.getChildAdapterPosition(child);
        if (from >= 0 && to >= 0 && from != to) {
            draggingAdapter.moveItem(from, to);
        }
    }

    @Override
    public void onDragEnded() {
        if (draggingAdapter == null) {
            return;
        }
        int from = draggingAdapter.getPositionForId(dispatcher.getDraggingId());
        draggingAdapter.onDragEnd(from, draggingView);
        draggingAdapter = null;
        draggingView = null;
    }

    /**
     * The adapter of one page.
     *
     * @param <VH> the holder
     */
    public abstract class DragAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
        protected final List<AppIconInfo> data;

        protected final int mPageIndex;

        protected DragAdapter(List<AppIconInfo> list, int pageIndex) {
            this.data = list;
            this.mPageIndex = pageIndex;
            setHasStableIds(true);
        }

        public List<AppIconInfo> getData() {
            return data;
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * Make the holder of an icon.
         *
         * @param viewGroup the page
         * @param viewType the type
         * @param pageIndex the page index
         * @return the holder
         */
        public abstract VH onCreateViewHolder(ViewGroup viewGroup, int viewType, int pageIndex);

        /**
         * Show an icon.
         *
         * @param holder the holder
         * @param position the position in the page
         * @param pageIndex the page index
         */
        public abstract void onBindViewHolder(@NonNull VH holder, int position, int pageIndex);

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            VH holder = onCreateViewHolder(viewGroup, viewType, mPageIndex);
            holder.itemView.setOnClickListener(view -> onItemClick(holder));
            holder.itemView.setOnLongClickListener(view -> {
                onItemLongClick(holder);
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            onBindViewHolder(holder, position, mPageIndex);
        }

        /**
         * The position of the icon with an id in this page.
         *
         * @param id the id
         * @return the position, -1 when no icon has it
         */
        public int getPositionForId(long id) {
            return -1;
        }

        /**
         * An icon was tapped.
         *
         * @param holder the holder
         */
        public void onItemClick(RecyclerView.ViewHolder holder) {
        }

        /**
         * An icon was long pressed.
         *
         * @param holder the holder
         */
        public void onItemLongClick(RecyclerView.ViewHolder holder) {
        }

        /**
         * Start dragging the icon of a view.
         *
         * @param itemView the view of the icon
         */
        protected void setLongClickDrag(View itemView) {
            if (dispatcher == null || itemView == null) {
                return;
            }
            RecyclerView page = mPages.get(mPageIndex);
            int position = page == null ? RecyclerView.NO_POSITION : page.getChildAdapterPosition(itemView);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            dispatcher.setDraggingId(getItemId(position));
            draggingAdapter = this;
            draggingView = itemView;
            TouchRecord touchRecord = new TouchRecord();
            touchRecord.setPointerId(0);
            touchRecord.setStartTime(System.currentTimeMillis());
            dragHelper.startDrag(itemView, touchRecord);
            onDragStart(position, itemView);
        }

        /**
         * A drag of an icon started.
         *
         * @param fromPos the position of the icon
         * @param holderView its view
         */
        public void onDragStart(int fromPos, View holderView) {
            holderView.setVisibility(View.INVISIBLE);
        }

        /**
         * A drag of an icon ended: the icon shows again and the order is saved.
         *
         * @param fromPos the position of the icon
         * @param holderView its view
         */
        public void onDragEnd(int fromPos, View holderView) {
            if (holderView != null) {
                holderView.setVisibility(View.VISIBLE);
            }
            DraleRiaLog.info(TAG, "drag ended at " + fromPos);
            IconAppDbHelper.updateAppIconInfoList(getAllData());
        }

        private void moveItem(int from, int to) {
            int offset = mPageIndex * getPageContentSize();
            int distance = from < to ? -1 : 1;
            Collections.rotate(data.subList(Math.min(from, to), Math.max(from, to) + 1), distance);
            if (offset + Math.max(from, to) < getAllData().size()) {
                Collections.rotate(getAllData().subList(offset + Math.min(from, to),
                        offset + Math.max(from, to) + 1), distance);
            }
            notifyItemMoved(from, to);
        }
    }
}
