/*
 * Base screen for the recommendation grid. It owns the loading, error and failure layouts, the
 * grid, and a load state (0 shown, 1 loading, 2 error) that decides how network changes are
 * handled. A subclass calls initViews to cache the layouts and then queryHotels. On success the
 * onAddressReady hook builds the grid through initRecyclerView, which reads the hotels from
 * TravelManager and sets the state to 0. While the activity is resumed it listens to
 * NetWorkManager: losing the connection while loading shows the error layout, and regaining it in
 * state 2 calls the onRetry hook.
 */
package com.huawei.draleria.externalapps.travel.life.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.display6.CarDisplayUtils;
import app.travel.TravelUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.recommendservice.AddressInfo;
import com.huawei.draleria.client.control.recommend.QueryRecommendImageListener;
import com.huawei.draleria.common.carfocus.baseview.BaseSubTabRecyclerView;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.draleria.externalapps.travel.life.model.bean.HotelFilterCondition;
import com.huawei.draleria.externalapps.travel.life.view.adapter.HotelAdapter;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.car.hwsearchview.widget.HwSearchView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import travel.client.TravelManager;

public class RecommendListBaseActivity extends TravelBaseActivity implements NetWorkManager.NetConnectedCallBack {
    private static final String TAG = "RecommendListBaseActivity ";

    /**
     * current load state
     * 0: main, 1: loading, 2: error
     */
    private int loadState = 1;

    /**
     * loading layout
     */
    private RelativeLayout loadingLayout;

    /**
     * error layout
     */
    private RelativeLayout errorLayout;

    /**
     * Looked up in queryHotels. It is shown with a dock-adjusted margin when the query fails and
     * hidden on success.
     */
    private RelativeLayout progressLayout;

    private BaseSubTabRecyclerView recyclerView;

    /**
     * Kept so that addGridSpacing adds its decoration only once, however often the grid is
     * rebuilt.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    private HotelAdapter hotelAdapter;

    /**
     * A spanCount of 0 is refused, because the offsets below divide by it and use it as a modulus.
     */
    private void addGridSpacing(int spanCount) {
        if (itemDecoration != null) {
            return;
        }

        int verticalSpacing = recyclerView.getResources().getDimensionPixelSize(R.dimen.recommend_vertical_spacing);
        int horizontalSpacing = recyclerView.getResources().getDimensionPixelSize(R.dimen.recommend_horizontal_spacing);

        if (spanCount == 0) {
            DraleRiaLog.warn(TAG, "column count is 0.");
            return;
        }

        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                if (outRect == null || view == null || parent == null || state == null) {
                    DraleRiaLog.warn(TAG, "getItemOffsets fail, params are null");
                    return;
                }
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.Adapter<?> gridAdapter = parent.getAdapter();
                // View type 1 is the footer. It gets no offsets and spans the whole row through
                // the SpanSizeLookup in initRecyclerView.
                boolean isFooterItem = gridAdapter != null
                        && gridAdapter.getItemViewType(position) == 1;

                if (isFooterItem) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                // Integer arithmetic. With 3 columns and 30px spacing, left is 0/10/20 and right
                // is 20/10/0 for columns 0/1/2.
                outRect.left = horizontalSpacing * (position % spanCount) / spanCount;
                outRect.right = horizontalSpacing - horizontalSpacing * (position % spanCount + 1) / spanCount;
                outRect.top = 0;
                int size = state.getItemCount();
                // Only items in a final partial row lose their bottom gap. With 7 items in 3
                // columns the limit is 7 - 1 = 6, so positions 0 to 5 get verticalSpacing and 6
                // gets 0. With 6 items, every row keeps it.
                outRect.bottom = position < size - size % spanCount ? verticalSpacing : 0;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_activity);
    }

    @Override
    public void onNetChange(boolean isConnected) {
        // State 0 means the grid is on screen, so connectivity changes no longer affect it.
        if (loadState == 0) {
            return;
        }
        // Only a load in progress switches to the error screen. Moving to state 2 is what lets the
        // next reconnection retry.
        if (!isConnected && loadState == 1) {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
            ((RelativeLayout) findViewById(R.id.network_error_layout)).setVisibility(View.VISIBLE);
            loadState = 2;
        }
        if (isConnected && loadState == 2) {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.GONE);
            }
            // The subclass's onRetry reruns its search, and queryHotels sets the state back to 1
            // once it is reached.
            onRetry();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registered only between onResume and onPause, so connectivity changes while the screen
        // is in the background are not seen.
        NetWorkManager.getInstance().removeCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetWorkManager.getInstance().addCallback(this);
    }

    /**
     * Lets the subclass mark an error so that a later reconnection retries.
     */
    void setLoadState(int state) {
        this.loadState = state;
    }

    /**
     * A null address or filter returns without touching the views or the state. initViews must
     * have run first, because both cached layouts are used directly.
     */
    void queryHotels(AddressInfo addressInfo, HotelFilterCondition filter) {
        if (addressInfo == null || filter == null) {
            DraleRiaLog.warn(TAG, "location info or filter condition is null.");
            return;
        }

        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadState = 1;
        progressLayout = findViewById(R.id.progress);

        // The listener receives no results. initRecyclerView reads them later from
        // TravelManager.getHotels.
        TravelManager.getInstance().queryRecommendInfo(new QueryRecommendImageListener() {
            @Override
            public void onSuccess() {
                DraleRiaLog.warn(TAG, "query hotel success.");
                loadingLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                // Builds the grid, which through initRecyclerView sets the state to 0.
                onAddressReady(addressInfo);
            }

            @Override
            public void onFail(String errorCode) {
                DraleRiaLog.warn(TAG, "query hotel fail : " + errorCode);
                // Hides the whole grid area and shows the progress layout instead. The state stays
                // 1.
                loadingLayout.setVisibility(View.GONE);
                FrameLayout progressBarLayout = findViewById(R.id.recycler_layout);
                progressBarLayout.setVisibility(View.GONE);

                int margin = CarDisplayUtils.isLandscape() ? -DockSizeManager.getInstance().getEffectiveDockSize() : 0;
                TravelUtils.setViewMargins(progressLayout, margin, 0, 0, 0);
                progressLayout.setVisibility(View.VISIBLE);
            }
        }, addressInfo, filter);
    }

    protected void initViews() {
        loadingLayout = findViewById(R.id.hotel_main_loading_layout);
        // In landscape the layout is shifted left by the effective dock size; in portrait the
        // margin is 0.
        int margin = CarDisplayUtils.isLandscape() ? -DockSizeManager.getInstance().getEffectiveDockSize() : 0;
        TravelUtils.setViewMargins(loadingLayout, margin, 0, 0, 0);
        errorLayout = findViewById(R.id.network_error_layout);
    }

    protected void initTitleBar() {
        RelativeLayout titleLayout = findViewById(R.id.title_layout);
        if (titleLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            int margin = TravelUtils.getItemMargin(this);
            // A value of -1 means no item margin is available, so the layout's margins stay
            // unchanged. Only the left side subtracts hotel_card_margin_left.
            if (margin != -1) {
                layoutParams.setMargins(
                        margin - getResources().getDimensionPixelSize(R.dimen.hotel_card_margin_left), 0, margin, 0);
            }
        }

        HwSearchView searchView = findViewById(R.id.search_view);
        searchView.setVisibility(View.GONE);

        LinearLayout backLayout = findViewById(R.id.back_layout);
        ImageButton backButton = findViewById(R.id.back_button);

        backLayout.setOnClickListener((view) -> onBackClicked(view));
        int radius = getResources().getDimensionPixelSize(R.dimen.hw_res_03752104_gb) / 2;
        // Subclasses override this hook to set the back button's focus neighbours.
        applyFocusOutline(backButton, backLayout, radius);
    }

    protected void initRecyclerView() {
        FrameLayout frameLayout = findViewById(R.id.recycler_layout);
        frameLayout.setVisibility(View.VISIBLE);
        // Set before any early return below, so even a grid left without an adapter counts as
        // shown and stops network retries.
        loadState = 0;

        recyclerView = findViewById(R.id.recycler_view);
        if (recyclerView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            int margin = TravelUtils.getItemMargin(this);
            if (margin != -1) {
                layoutParams.setMargins(margin, 0, margin, 0);
            }
        }
        // With a cache size of 0, off-screen item views are not kept for direct reuse; they go
        // through the shared pool and are bound again.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(true);
        recyclerView.requestFocus();
        recyclerView.setFocusedByDefault(true);
        recyclerView.setChildBtnViewId(R.id.uninteresting_btn);
        HwScrollbarView scrollbarView = findViewById(R.id.recommend_scroll_bar);
        HwScrollbarHelper.bindRecyclerView(recyclerView, scrollbarView);

        // get column count
        int columnCount = TravelUtils.getColumnCount(this);
        // A value of -1 means no column count could be found, and the grid is then left without a
        // layout manager or adapter.
        if (columnCount == -1) {
            DraleRiaLog.warn(TAG, "column count is invalid");
            return;
        }
        addGridSpacing(columnCount);

        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        if (TravelManager.getInstance().getHotels() == null) {
            DraleRiaLog.warn(TAG, "hotel items is null.");
            return;
        }
        hotelAdapter = new HotelAdapter(TravelManager.getInstance().getHotels(),
                this);

        int itemWidth = TravelUtils.getItemWidth(columnCount, this);
        // A width of 0 or less leaves the adapter unattached, so no cards are shown.
        if (itemWidth <= 0) {
            DraleRiaLog.warn(TAG, "invalid card width.");
            return;
        }
        hotelAdapter.setCardWidth(itemWidth);
        recyclerView.setAdapter(hotelAdapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footers (type 1) take a full row, and every other item takes one column.
                return hotelAdapter.getItemViewType(position) == 1
                        ? layoutManager.getSpanCount()
                        : 1;
            }
        });

        // Each card is 3 percent taller than it is wide, rounded: a width of 300px gives a height
        // of 309px.
        int itemHeight = Math.round(itemWidth * 1.03F);
        recyclerView.setGridSize(columnCount, itemHeight);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Called after a successful query. The default only builds the grid, so overrides must call
     * super to get it.
     */
    protected void onAddressReady(AddressInfo addressInfo) {
        initRecyclerView();
    }

    /**
     * Null until initRecyclerView has run.
     */
    BaseSubTabRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Called by onNetChange when the connection returns in state 2. It is empty here, so a
     * subclass must override it to retry.
     */
    protected void onRetry() {

    }
}
