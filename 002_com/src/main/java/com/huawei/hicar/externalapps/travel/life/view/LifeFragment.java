/*
 * Shows a grid of service cards in a recycler view. onCreateView inflates the root layout, and
 * onActivityCreated then runs initRecyclerView, which finds the list inside that root, so the
 * inflation must come first. initRecyclerView sets margins, focus and a scrollbar, builds the card
 * list, reads the column count, then adds spacing, a grid layout manager and a ServiceCardAdapter.
 * The activity, column count and card width checks each log a warning and return before an adapter
 * is set.
 */
package com.huawei.hicar.externalapps.travel.life.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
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

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.externalapps.travel.life.model.bean.ServiceCard;
import com.huawei.hicar.externalapps.travel.life.view.adapter.ServiceCardAdapter;
import com.huawei.hicar.ui.layout.grid.card.util.ViewLayoutUtils;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import java.util.ArrayList;

public class LifeFragment extends Fragment {
    private View rootView;

    private TravelGridRecyclerView recyclerView;

    private ArrayList<ServiceCard> serviceCards;

    /**
     * Adds one CardSpacingDecoration built from two dimension resources and the column count. A
     * count of 0 is logged and skipped, so the grid then has no spacing decoration.
     */
    private void addSpacingDecoration(int columnCount) {
        int innerSpacing = recyclerView.getResources().getDimensionPixelSize(R.dimen.life_fragment_inner_spacing);
        int verticalSpacing = recyclerView.getResources().getDimensionPixelSize(R.dimen.life_fragment_vertical_spacing);

        if (columnCount == 0) {
            DraleRiaLog.warn("LifeFragment ", "column count is 0.");
            return;
        }
        recyclerView.addItemDecoration(new CardSpacingDecoration(this, verticalSpacing, columnCount, innerSpacing));
    }

    private void initRecyclerView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            DraleRiaLog.warn("LifeFragment ", "activity is null");
            return;
        }

        // rootView was set by onCreateView, which runs before onActivityCreated, so this finds the
        // list inflated there.
        recyclerView = rootView.findViewById(R.id.travel_card_list);

        if (recyclerView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();

            // A result of -1 counts as no value and leaves the layout's own margins as they are.
            // Otherwise left and right get the same margin, and top and bottom become 0.
            int marginSide = ViewLayoutUtils.getSideMargin(activity);
            if (marginSide != -1) {
                frameParams.setMargins(marginSide, 0, marginSide, 0);
            }
        }

        // With a cache size of 0, cards scrolled out go straight to the recycled pool and are
        // bound again when they return. The list takes focus from keys or the knob, not from
        // touch, and asks for focus now and by default.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(true);
        recyclerView.requestFocus();
        recyclerView.setFocusedByDefault(true);

        HwScrollbarView mScrollbarView = rootView.findViewById(R.id.travel_card_list_scrollbar_view);
        HwScrollbarHelper.bindRecyclerView(recyclerView, mScrollbarView);

        // Must run before the adapter is built, because the adapter copies serviceCards in its
        // constructor.
        initServiceCards();
        int columnCount = ViewLayoutUtils.getColumnCount(activity);
        // -1 marks an invalid count. Returning here leaves the list with no layout manager and no
        // adapter.
        if (columnCount == -1) {
            DraleRiaLog.warn("LifeFragment ", "column count is invalid");
            return;
        }

        addSpacingDecoration(columnCount);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, columnCount);

        recyclerView.setLayoutManager(gridLayoutManager);

        ServiceCardAdapter serviceCardAdapter = new ServiceCardAdapter(serviceCards, activity);
        // The width depends on columnCount. It is stored on the adapter class before setAdapter
        // because each CardViewHolder reads it in its constructor.
        int cardWidth = ViewLayoutUtils.getCardWidth(columnCount, activity);
        if (cardWidth <= 0) {
            DraleRiaLog.warn("LifeFragment ", "invalid card width.");
            return;
        }

        ServiceCardAdapter.setCardWidth(cardWidth);

        recyclerView.setAdapter(serviceCardAdapter);
    }

    private void initServiceCards() {
        Context context = getContext();
        if (context == null) {
            DraleRiaLog.warn("LifeFragment ", "context is null");
            return;
        }
        Resources resources = context.getResources();

        serviceCards = new ArrayList<>(8);

        // The life_fragment_string_2 text passed here is the same text ServiceCardAdapter compares
        // a card's title with on click. That comparison decides whether the hotel list opens, so
        // the two uses must stay in step.
        serviceCards.add(new ServiceCard(resources.getDrawable(R.drawable.drawable_life_fragment_1152, null), getString(
                R.string.life_fragment_string_2), getString(R.string.life_fragment_string),
                BitmapFactory.decodeResource(getResources(), R.drawable.drawable_life_fragment_1227)));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now onCreateView has set rootView and the activity is attached, which getActivity in
        // initRecyclerView needs.
        initRecyclerView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.life_fragment_root_view, null);
        return rootView;
    }
}
