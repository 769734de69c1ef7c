/*
 * Shows service cards in a grid with a scrollbar bound to it. onCreateView inflates the root view,
 * and onActivityCreated then runs setupRecyclerView. That method finds the list inside the root,
 * sets margins and focus, and builds the card list. It then adds spacing, a grid layout manager
 * and the card adapter, sized from the activity's column count and item width. The root view field
 * is shared state, so setup must come after inflation. An invalid activity, column count or width
 * stops setup early and leaves the list only partly configured.
 */
package app.life.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.travel.TravelUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.common.carfocus.baseview.BaseSubTabRecyclerView;
import com.huawei.draleria.externalapps.travel.life.model.bean.ServiceCard;
import com.huawei.draleria.externalapps.travel.life.view.adapter.ServiceCardAdapter;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import java.util.ArrayList;

public class LifeFragment extends Fragment {



    /**
     * Filled by loadServiceCards; stays null if no context was available, and is then handed to
     * the adapter as null.
     */
    private ArrayList<ServiceCard> mServiceCards;

    /**
     * Set in onCreateView and read by setupRecyclerView, which therefore has to run after the view
     * is inflated.
     */
    private View mRootView;
    private BaseSubTabRecyclerView mRecyclerView;

    private void setupRecyclerView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            DraleRiaLog.warn("LifeFragment ", "activity is null");
            return;
        }
        mRecyclerView = (BaseSubTabRecyclerView)mRootView.findViewById(R.id.side_overlay_recyclerView);

        // Margins are applied only when the list sits in a FrameLayout; a returned -1 leaves the
        // existing margins untouched.
        if(mRecyclerView.getLayoutParams() instanceof FrameLayout.LayoutParams){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
            int itemMargin = TravelUtils.getItemMargin(activity);
            if (itemMargin != -1) {
                params.setMargins(itemMargin, 0, itemMargin, 0);
            }
        }


        // 设置缓存长度
        mRecyclerView.setItemViewCacheSize(0);
        // The list takes focus by default and through key or controller navigation, but not from
        // touch.
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(true);
        mRecyclerView.requestFocus();
        mRecyclerView.setFocusedByDefault(true);

        HwScrollbarView scrollbarView = mRootView.findViewById(R.id.scroll_side_overlay);
        HwScrollbarHelper.bindRecyclerView(mRecyclerView, scrollbarView);

        // Cards are loaded before the adapter below is built, because the adapter receives this
        // list.
        loadServiceCards();

        int columnCount = TravelUtils.getColumnCount(activity);
        if (columnCount == -1) {
            DraleRiaLog.warn("LifeFragment ", "column count is invalid");
            return;
        }
        // Spacing is added before the layout manager and adapter, and its per-column offsets use
        // the same column count.
        addGridSpacing(columnCount);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, columnCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        ServiceCardAdapter serviceCardAdapter = new ServiceCardAdapter(mServiceCards, activity);

        // If the width is not positive, the layout manager is already set but no adapter is
        // attached, so the grid stays empty.
        int itemWidth = TravelUtils.getItemWidth(columnCount, activity);
        if (itemWidth <= 0) {
            DraleRiaLog.warn("LifeFragment ", "invalid card width.");
            return;
        }
        serviceCardAdapter.setCardWidth(itemWidth);
        mRecyclerView.setAdapter(serviceCardAdapter);
    }

    /**
     * Builds a list sized for eight but puts one card in it: a full background drawable, two
     * string resources and an icon bitmap.
     */
    private void loadServiceCards() {
        Context context = getContext();
        if (context == null) {
            DraleRiaLog.warn("LifeFragment ", "context is null");
            return;
        }
        Resources resources = context.getResources();

        mServiceCards = new ArrayList<>(8);
        mServiceCards.add(new ServiceCard(resources.getDrawable(R.drawable.bg_travel_app_backgroud_full, null),
                getString(R.string.opening_hours), getString(R.string.life_fragment_card_more_txt),
                BitmapFactory.decodeResource(getResources(), R.drawable.travel_app_ic_life)));
    }

    private void addGridSpacing(int columnCount) {
        int topSpacing = mRecyclerView.getResources().getDimensionPixelSize(R.dimen.side_overlay_item_top_margin);
        int horizontalSpacing = mRecyclerView.getResources().getDimensionPixelSize(R.dimen.screen_margin_horizontal);
        // A zero column count would divide by zero in the offsets below, so no decoration is
        // added.
        if (columnCount == 0) {
            DraleRiaLog.warn("LifeFragment ", "column count is 0.");
            return;
        }
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (outRect == null || view == null || parent == null || state == null) {
                    DraleRiaLog.warn("LifeFragment ", "getItemOffsets fail, params are null");
                    return;
                }
                int position = parent.getChildAdapterPosition(view);
                // Column index c gets a left offset of spacing * c / columns, and a right offset
                // of spacing - spacing * (c + 1) / columns. With 3 columns and spacing 30, left
                // is 0, 10, 20 and right is 20, 10, 0.
                outRect.left = horizontalSpacing * (position % columnCount) / columnCount;
                outRect.right = horizontalSpacing - horizontalSpacing * (position % columnCount + 1) / columnCount;
                // Every item, including the first row, gets the same top gap and no bottom gap, so
                // topSpacing alone separates the rows.
                outRect.top = topSpacing;
                outRect.bottom = 0;
            }
        });
    }

    /**
     * Runs after onCreateView, so mRootView is already set when setup reads it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null root inflates the layout unattached; the fragment framework attaches the returned
        // view itself.
        mRootView = inflater.inflate(R.layout.fragment_life, null);
        return mRootView;
    }
}
