/*
 * Shows hotel results for a filter chosen elsewhere, rebuilding the request from the launching
 * Intent. onCreate sets up the title bar and views. If the network is available, initViews reads
 * the location and filter bundles and passes them to queryHotels. If not, it shows the no-location
 * container instead. onRetry calls loadFilterCondition again without repeating the network check.
 */
package com.huawei.draleria.externalapps.travel.life.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.recommendservice.AddressInfo;
import com.huawei.draleria.externalapps.travel.life.model.bean.HotelFilterCondition;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import app.display6.CarDisplayUtils;

import app.travel.TravelUtils;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import proxy.CommonFeatureProxy;

/**
 * 酒店过滤结果页面
 *
 */
public class FilterResultActivity extends RecommendListBaseActivity {
    /**
     * Reads the coordinates and place name from one bundle and the five filter criteria from
     * another, then queries with both. Without an Intent, nothing is queried.
     */
    private void loadFilterCondition() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle gpsBundle = IntentWrapperUtils.getBundleExtra(intent, "draleria.travel.bundle.HOTEL_GPS_INFO");
        AddressInfo addressInfo = new AddressInfo(gpsBundle.getString("draleria.travel.bundle.HOTEL_CARD_LATITUDE"),
                gpsBundle.getString("draleria.travel.bundle.HOTEL_CARD_LONGITUDE"),
                gpsBundle.getString("draleria.travel.bundle.HOTEL_CARD_NAME"));
        Bundle filterBundle = IntentWrapperUtils.getBundleExtra(intent, "draleria.travel.bundle.HOTEL_FILTER_CONDITION");
        HotelFilterCondition condition = new HotelFilterCondition(filterBundle.getString("draleria.travel.bundle.HOTEL_SEARCH_RANGE"),
                filterBundle.getString("draleria.travel.bundle.HOTEL_CHECKIN_TIME"),
                filterBundle.getString("draleria.travel.bundle.HOTEL_CHECKOUT_TIME"),
                filterBundle.getString("draleria.travel.bundle.HOTEL_STAR_RANGE"),
                filterBundle.getString("draleria.travel.bundle.HOTEL_PRICE_RANGE"));
        // Set here because the constructor always starts the filter flag as false.
        condition.setFilter(true);
        queryHotels(addressInfo, condition);
    }

    private void setupViews() {
        initTitleBar();
        initViews();
    }

    @Override
    protected void applyFocusOutline(View previous, View next, int direction) {
        // On each focus move, the previous view's right neighbour and a fixed view's left
        // neighbour are pointed at fixed ids, and then the outline color is cleared on the
        // previous view.
        super.applyFocusOutline(previous, next, direction);
        previous.setNextFocusRightId(R.id.filter_result_activity_next_focus_right_id);
        findViewById(R.id.filter_result_activity_next_focus_right_id).setNextFocusLeftId(R.id.filter_result_activity_next_focus_left_id);
        setFocusOutlineColor(previous, false);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        loadFilterCondition();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        TextView textView = findViewById(R.id.filter_result_activity_text_view);
        textView.setText(getString(R.string.filter_result_activity_string));
        TextView updateView = findViewById(R.id.filter_result_activity_update_view);
        updateView.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // In landscape, the effective dock size is negated and passed as the first margin of the
        // container; otherwise that margin is 0. Example: a dock size of 80 gives -80.
        int dockSize = CarDisplayUtils.isLandscape() ? -DockSizeManager.getInstance().getEffectiveDockSize() : 0;
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(getBaseContext())) {
            DraleRiaLog.info("FilterResultActivity ", "network is unavailable.");
            // No query is made in this branch; only onRetry calls loadFilterCondition later.
            setLoadState(2);
            ((RelativeLayout) findViewById(R.id.filter_result_activity_visibility)).setVisibility(View.GONE);
            RelativeLayout noLocationContainer = findViewById(R.id.filter_result_activity_no_location_container);
            TravelUtils.setViewMargins(noLocationContainer, dockSize, 0, 0, 0);
            noLocationContainer.setVisibility(View.VISIBLE);
        } else {
            loadFilterCondition();
        }
    }
}
