/*
 * Shows a media album list as a grid whose column count, spacing and edge margin come from the
 * home screen calculator. setupRecyclerView creates the grid layout manager and MediaAlbumAdapter,
 * runs the base setup, then adds side padding and a spacing decoration. Items of view type 2 span
 * the full row and get only vertical offsets. Other items get a horizontal offset that grows with
 * their column.
 */
package media.list;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.ScreenCalculators;

import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.media.ui.layout.adapter.MediaAlbumAdapter;

import app.util3.DraleRiaLog;

/**
 * 媒体专辑列表fragment
 */
public class MediaAlbumFragment extends MediaBaseFragment {
    private static final String TAG = ":MediaAlbumFrag ";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // With a null inflater no view is created and null is returned.
        if (inflater == null) {
            DraleRiaLog.warn(TAG, "onCreateView, inflater is null");
            return null;
        }
        updateParams();
        // The inflated view is kept in the inherited rootView field as well as returned.
        rootView = inflater.inflate(R.layout.fragment_sub_list, container, false);
        return rootView;
    }

    @Override
    protected void setupRecyclerView() {
        // The layout manager and adapter are both assigned before the base setup runs.
        layoutManager = new GridLayoutManager(getContext(),
                ScreenCalculators.getInstance().getHomeCalculator().getColumnCount(), RecyclerView.VERTICAL, false);
        mediaHomeAdapter = new MediaAlbumAdapter(getContext(), packageName,
                null, recyclerViewStyle, mediaClient);
        super.setupRecyclerView();
        // 添加自定义分割线
        GridSpacingDecoration dividerItemDecoration = new GridSpacingDecoration(
                ScreenCalculators.getInstance().getHomeCalculator().getTopSpacing(),
                ScreenCalculators.getInstance().getHomeCalculator().getCellSpacing(),
                ScreenCalculators.getInstance().getHomeCalculator().getColumnCount(),
                getResources().getDimensionPixelSize(R.dimen.mm_contents_divider_lr_padding));
        int listPaddingOffset = ScreenCalculators.getInstance().getHomeCalculator().getEdgeMargin();
        // The edge margin is applied only as left and right padding; the decoration supplies
        // vertical spacing.
        recyclerView.setPadding(listPaddingOffset, 0, listPaddingOffset, 0);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // 根据itemView的类型设置占列数
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Items of view type 2 take the full span count, so they fill a whole row; every other
            // item takes one column. For example, with 4 columns a type 2 item spans 4.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = mediaHomeAdapter.getItemViewType(position);
                    return (viewType == 2) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Full-row items get only top and bottom space, and grid items get a horizontal offset that
     * depends on their column.
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int itemSpacing;
        private int edgeOffset;
        private int spanCount;
        private int columnSpacing;
        private int lastOffset;

        /**
         * The first argument becomes itemSpacing and the last becomes edgeOffset. The caller
         * passes top spacing, cell spacing, column count and a divider padding dimension in that
         * order.
         */
        GridSpacingDecoration(int divider, int columnSpacing, int spanCount, int edgeOffset) {
            itemSpacing = divider;
            this.spanCount = spanCount;
            this.edgeOffset = edgeOffset;
            this.columnSpacing = columnSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (outRect == null || view == null || parent == null) {
                DraleRiaLog.warn(TAG, "getItemOffsets fail, params are null");
                return;
            }
            // 占满整行的Item只设置上下间距
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            boolean isReviewItem = (adapter != null && adapter.getItemViewType(position) == 2);
            if (isReviewItem) {
                // Top is twice edgeOffset minus itemSpacing and bottom is edgeOffset, with no side
                // offsets. For example, edgeOffset 16 and itemSpacing 24 give top 8 and bottom 16.
                outRect.set(0, edgeOffset + edgeOffset - itemSpacing, 0, edgeOffset);
                return;
            }
            // 所在列
            int column = position % (spanCount > 0 ? spanCount : 1);
            // This equals column times (itemSpacing minus columnSpacing). For example, with
            // itemSpacing 24, columnSpacing 32 and spanCount 4, position 6 is column 2 and gets
            // leftSpacing -16.
            int leftSpacing = column * itemSpacing - position % (spanCount > 0 ? spanCount : 1) * columnSpacing;
            lastOffset = leftSpacing;
            // A non-negative value becomes a left offset, and a negative one becomes a right
            // offset of the same size. Top is edgeOffset and bottom is itemSpacing minus
            // edgeOffset; in the example, with edgeOffset 16, this gives right 16, top 16 and
            // bottom 8.
            if (leftSpacing >= 0) {
                outRect.set(leftSpacing, edgeOffset, 0, itemSpacing - edgeOffset);
            } else {
                outRect.set(0, edgeOffset, -leftSpacing, itemSpacing - edgeOffset);
            }
        }
    }
}
