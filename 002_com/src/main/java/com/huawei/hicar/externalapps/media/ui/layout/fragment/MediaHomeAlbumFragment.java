/*
 * Shows media albums as a vertical grid. initRecyclerView builds a GridLayoutManager and album
 * adapter from the shared layout config and calls the base setup. It then pads the list, adds a
 * grid-spacing decoration and sets a span lookup. mediaLayoutManager and recyclerAdapter are
 * assigned before super.initRecyclerView(), and recyclerView is touched only after it.
 * onCreateView calls initParams before inflating the layout.
 */
package com.huawei.hicar.externalapps.media.ui.layout.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.externalapps.media.ui.style.config.MediaLayoutConfigManager;
import com.huawei.hicar.externalapps.media.ui.layout.adapter.MediaHomeAlbumAdapter;

public class MediaHomeAlbumFragment extends MediaHomeBaseFragment {

    @Override
    protected void initRecyclerView() {
        DraleRiaLog.info(":MediaAlbumFrag ", "initListRecyclerView");

        mediaLayoutManager = new GridLayoutManager(getContext(),
                MediaLayoutConfigManager.getInstance().getLayoutConfig().getColumns(),
                GridLayoutManager.VERTICAL, false);
        recyclerAdapter = new MediaHomeAlbumAdapter(getContext(),
                packageName, null, recyclerViewStyle, mediaClient);
        // The padding, decoration and span lookup below are applied only after this base setup has
        // run.
        super.initRecyclerView();

        AlbumGridItemDecoration decoration = new AlbumGridItemDecoration(
                MediaLayoutConfigManager.getInstance().getLayoutConfig().getGutter(),
                MediaLayoutConfigManager.getInstance().getLayoutConfig().getRecyclerDefaultGutter(),
                MediaLayoutConfigManager.getInstance().getLayoutConfig().getColumns(),
                getResources().getDimensionPixelSize(R.dimen.wireless_media_control_margin_start));
        int rootMargin = MediaLayoutConfigManager.getInstance().getLayoutConfig().getRootMargin();
        // Only horizontal padding of rootMargin is applied; top and bottom padding stay zero.
        recyclerView.setPadding(rootMargin, 0, rootMargin, 0);
        recyclerView.addItemDecoration(decoration);

        // The instanceof check guards the cast, so the span lookup is set only when the manager is
        // a GridLayoutManager.
        if (mediaLayoutManager instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) mediaLayoutManager;
            layoutManager.setSpanSizeLookup(new AlbumSpanSizeLookup(this, layoutManager));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A null inflater yields no view, and initParams is skipped.
        if (inflater == null) {
            DraleRiaLog.error(":MediaAlbumFrag ", "onCreateView, inflater is null");
            return null;
        }

        initParams();

        mView = inflater.inflate(R.layout.layout_main_media, container, false);
        return mView;
    }

    /**
     * Spaces grid cells from the config's gutter, default gutter, column count and an edge spacing
     * read from a dimension resource. horizontalOffset is a scratch field overwritten on every
     * call.
     */
    private static class AlbumGridItemDecoration extends RecyclerView.ItemDecoration {
        private int gutter;
        private int recyclerDefaultGutter;
        private int columns;
        private int horizontalOffset;
        private int edgeSpacing;

        AlbumGridItemDecoration(int gutter, int recyclerDefaultGutter, int columns, int edgeSpacing) {
            this.gutter = gutter;
            this.columns = columns;
            this.edgeSpacing = edgeSpacing;
            this.recyclerDefaultGutter = recyclerDefaultGutter;
            DraleRiaLog.info(":MediaAlbumFrag ", "gutter: " + gutter
                    + " columns: " + columns
                    + " recyclerDefaultGutter: " + recyclerDefaultGutter);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (outRect == null || view == null || parent == null) {
                DraleRiaLog.error(":MediaAlbumFrag ", "getItemOffsets fail, params are null");
                return;
            }

            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            // Items of view type 2 only get vertical spacing
            boolean isShareView = adapter != null && adapter.getItemViewType(position) == 2;
            if (isShareView) {
                // Full-width share item: no side insets, top 2*edgeSpacing - gutter, bottom
                // edgeSpacing. For example, edgeSpacing 12 and gutter 16 give top 8 and bottom 12.
                outRect.set(0, edgeSpacing + edgeSpacing - gutter, 0, edgeSpacing);
                return;
            }

            // A column count of zero or less is treated as 1, so the modulo below never divides by
            // zero.
            int column = columns <= 0 ? 1 : columns;
            int album_margin_left = position % column * gutter;
            column = columns > 0 ? columns : 1;
            // Equals (position % column) * (gutter - recyclerDefaultGutter). With 4 columns,
            // gutter 24, default gutter 16 and position 6, this is 2 * 8 = 16.
            horizontalOffset = album_margin_left
                    - position % column * recyclerDefaultGutter;
            // A positive offset becomes a left inset, and a negative one, when the default gutter
            // exceeds gutter, becomes a right inset of its magnitude.
            if (horizontalOffset >= 0) {
                // Each row's bottom (gutter - edgeSpacing) plus the next row's top (edgeSpacing)
                // adds up to exactly gutter between rows.
                outRect.set(horizontalOffset, edgeSpacing, 0, gutter - edgeSpacing);
            } else {
                outRect.set(0, edgeSpacing, -(horizontalOffset), gutter - edgeSpacing);
            }
        }
    }
}
