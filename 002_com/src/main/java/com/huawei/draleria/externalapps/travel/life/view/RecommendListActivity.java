/*
 * Shows a grid of recommended hotels or food places for one position: either the car's current
 * location or coordinates passed in the launch intent. onCreate stores the intent and base context
 * and then runs setupViews, which builds the title and either shows an error screen or starts a
 * search. The search goes through the base class's queryHotels. On success the base calls
 * onAddressReady, which adds the filter button here before the grid is built. Focus links between
 * the back button, filter button and grid let a knob move between them, and knob-only devices get
 * no filter button.
 */
package com.huawei.draleria.externalapps.travel.life.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.display6.CarDisplayUtils;
import app.location.LocationManager2;
import app.park.LocationHelper;
import app.thread.TaskExecutor;
import app.travel.TravelUtils;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.recommendservice.AddressInfo;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.carfocus.baseview.BaseLinearLayout;
import com.huawei.draleria.externalapps.travel.life.model.bean.HotelFilterCondition;
import com.huawei.draleria.externalapps.travel.life.model.bean.RecommendListActivityEntryType;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import proxy.CommonFeatureProxy;

import java.util.Locale;

public class RecommendListActivity extends RecommendListBaseActivity {
    private static final String TAG = "RecommendListActivity ";

    /**
     * Base context captured in onCreate. It is used for the network check, focus drawables and
     * starting the filter screen, and is null before onCreate runs.
     */
    private Context context;

    /**
     * Judge whether it is hotel card or not
     */
    private boolean currentCardType;

    /**
     * Launch intent, stored in onCreate before setupViews. The title, the entry type and the GPS
     * bundle are all read from it, so it must be set first.
     */
    private Intent intent;

    @Override
    protected void initTitleBar() {
        // The base call wires the back button and calls applyFocusOutline, which this class
        // overrides.
        super.initTitleBar();
        // The default is true, so an intent without the extra gets the hotel title, and
        // FilterActivity is later told it is a hotel card.
        currentCardType = IntentWrapperUtils.getBooleanExtra(intent, "draleria.travel.bundle.HOTEL_CARD_TYPE",
                true);
        TextView cardName = findViewById(R.id.card_name);
        cardName.setText(currentCardType ? R.string.hotel_label : R.string.food_label);
    }

    private void setupViews() {
        initTitleBar();
        initViews();
    }

    @Override
    protected void initViews() {
        // The base call caches the loading and error layouts. It has to run before
        // dispatchEntryType, because queryHotels uses both layouts directly.
        super.initViews();
        // The network failure and a failed location fix set load state 2. That lets onNetChange
        // retry once a connection returns. Location turned off below leaves the state unchanged.
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(context)) {
            DraleRiaLog.info(TAG, "network is unavailable.");
            setLoadState(2);
            showErrorLayout(2);
            return;
        }
        if (!LocationHelper.isLocationEnabled()) {
            DraleRiaLog.info(TAG, "location permission is unavailable.");
            showErrorLayout(3);
            return;
        }
        dispatchEntryType();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // INPUT_FEATURES "2" marks a knob-only device. There the filter button is hidden, so
        // moving left from the grid goes straight to the back button.
        if ("2".equals(CarKnobUtils.getDeviceInfoValue("INPUT_FEATURES"))) {
            DraleRiaLog.info(TAG, "only support knob, set recycle view next left focus is back button");
            getRecyclerView().setNextFocusLeftId(R.id.back_button);
        } else {
            getRecyclerView().setNextFocusLeftId(R.id.filter_button);
        }
    }

    private void requestLocationAndSearch() {
        LocationManager2.getInstance().getBatterySavingLocation(new ILocationCallback() {
            @Override
            public void onLocationSuccess(LocationBean bean) {
                if (bean == null) {
                    DraleRiaLog.warn(TAG, "current info is null.");
                    // A null fix is treated as a failure with code -1, which shows the permission
                    // text and sets load state 2.
                    onLocationFail(-1);
                    return;
                }
                double latitude = bean.getLatitude();
                double longitude = bean.getLongitude();
                String address = bean.getAddress();
                // Locale.ROOT keeps a dot as the decimal separator on any device locale. With
                // three decimals, a latitude of 39.90469 becomes "39.905".
                AddressInfo currentAddress = new AddressInfo(String.format(Locale.ROOT, "%.3f", latitude),
                        String.format(Locale.ROOT, "%.3f", longitude), address);
                // Searches with an empty filter. queryHotels changes views, so it is posted to the
                // main thread.
                TaskExecutor.runOnMainThread(() -> queryHotels(currentAddress, new HotelFilterCondition()));
            }

            @Override
            public void onLocationFail(int errorCode) {
                DraleRiaLog.warn(TAG, "onLocationFail errorCode=" + errorCode);
                // The fix arrives on the location thread. Load state 2 lets a returning connection
                // retry the search.
                TaskExecutor.runOnMainThread(() -> {
                    setLoadState(2);
                    showErrorLayout(3);
                });
            }
        }, TAG);
    }

    private void dispatchEntryType() {
        // A missing extra reads as 0. A normal entry locates the car, and any other value searches
        // the coordinates carried in the intent.
        if (IntentWrapperUtils.getIntExtra(intent, "draleria.travel.bundle.HOTEL_ENTRY_TYPE", 0)
                == RecommendListActivityEntryType.NORMAL_ENTRY.getValue()) {
            requestLocationAndSearch();
        } else {
            searchByGpsBundle();
        }
    }

    /**
     * showType 2 gives the network error text, and any other value gives the no-permission text.
     * In landscape the layout is shifted left by the effective dock size, like the base class's
     * loading layout.
     */
    private void showErrorLayout(int showType) {
        RelativeLayout loadingLayout = findViewById(R.id.hotel_main_loading_layout);
        loadingLayout.setVisibility(View.GONE);

        RelativeLayout errorLayout = findViewById(R.id.network_error_layout);
        TextView errorTextView = errorLayout.findViewById(R.id.error_prompt_message);
        errorTextView.setText(showType == 2 ? R.string.error_prompt_message
                : R.string.no_permission_prompt_message);
        TravelUtils.setViewMargins(errorLayout,
                CarDisplayUtils.isLandscape() ? -DockSizeManager.getInstance().getEffectiveDockSize() : 0, 0, 0, 0);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the same three keys that searchByGpsBundle reads, so the filter screen gets the
     * address this list was built for.
     */
    private void openFilterActivity(AddressInfo addressInfo, View view) {
        Bundle hotelInfo = new Bundle();
        hotelInfo.putString("draleria.travel.bundle.HOTEL_CARD_LATITUDE", addressInfo.getLatitude());
        hotelInfo.putString("draleria.travel.bundle.HOTEL_CARD_LONGITUDE", addressInfo.getLongitude());
        hotelInfo.putString("draleria.travel.bundle.HOTEL_CARD_NAME", addressInfo.getAddressName());

        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra("draleria.travel.bundle.HOTEL_GPS_INFO", hotelInfo);
        intent.putExtra("draleria.travel.bundle.HOTEL_CARD_TYPE", currentCardType);
        // Starting an activity from a non-activity context such as the base context requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentExEx.addHwFlags(intent, 16);
        CarDisplayUtils.startActivitySafely(context, intent);
    }

    private void showFilterButton(AddressInfo currentAddress) {
        RelativeLayout titleLayout = findViewById(R.id.title_layout);
        if (titleLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            int margin = TravelUtils.getItemMargin(this);
            // A value of -1 from getItemMargin leaves the layout's margins as they are. Unlike the
            // base title bar, the right side is also reduced here, by hotel_card_margin_right.
            if (margin != -1) {
                layoutParams.setMargins(margin - getResources().getDimensionPixelSize(R.dimen.hotel_card_margin_left),
                        0, margin - getResources().getDimensionPixelSize(R.dimen.hotel_card_margin_right), 0);
            }
        }

        String inputDeviceInfo = CarKnobUtils.getDeviceInfoValue("INPUT_FEATURES");
        // The margins above still apply on knob-only devices; only the filter button is skipped.
        if ("2".equals(inputDeviceInfo)) {
            DraleRiaLog.info(TAG, "only support knob, hidden filter button");
            return; //only support knob kit, not need show filter button
        }

        BaseLinearLayout switchLayout = findViewById(R.id.switch_layout);
        switchLayout.setVisibility(View.VISIBLE);
        TextView mFilterButton = findViewById(R.id.filter_button);
        mFilterButton.setText(R.string.filter_button);
        mFilterButton.setVisibility(View.VISIBLE);
        // The lambda captures this address, so the filter screen uses the searched location rather
        // than a later fix.
        mFilterButton.setOnClickListener((view) -> openFilterActivity(currentAddress, view));

        CarKnobUtils.applyCustomFocusDrawable(context,
                mFilterButton,
                getResources().getDimensionPixelSize(R.dimen.hw_res_0df0600ca_gb),
                false, false);
        // Together with initRecyclerView and applyFocusOutline, this forms the focus chain back
        // button, filter button, grid, in both directions.
        mFilterButton.setNextFocusLeftId(R.id.back_button);
        mFilterButton.setNextFocusRightId(R.id.recycler_view);
    }

    @Override
    protected void applyFocusOutline(View drawView, View rootView, int radius) {
        super.applyFocusOutline(drawView, rootView, radius);

        String inputDeviceInfo = CarKnobUtils.getDeviceInfoValue("INPUT_FEATURES");
        // drawView is the back button passed from the base initTitleBar. Its right neighbour is
        // the grid when the filter button is hidden, and the filter button otherwise.
        if ("2".equals(inputDeviceInfo)) {
            DraleRiaLog.info(TAG, "only support knob, set back button next focus is recycle view");
            drawView.setNextFocusRightId(R.id.recycler_view);
            setFocusOutlineColor(drawView, false);
        } else {
            drawView.setNextFocusRightId(R.id.filter_button);
            setFocusOutlineColor(drawView, false);
        }
    }

    @Override
    protected void onAddressReady(AddressInfo currentAddress) {
        // Runs after a successful query. The filter button is set up before the base builds the
        // grid and sets load state 0.
        showFilterButton(currentAddress);
        super.onAddressReady(currentAddress);
    }

    private void searchByGpsBundle() {
        // Reads the same keys that openFilterActivity writes: latitude, longitude and name
        // strings.
        Bundle hotelInfo = IntentWrapperUtils.getBundleExtra(intent,
                "draleria.travel.bundle.HOTEL_GPS_INFO");
        AddressInfo info = new AddressInfo(hotelInfo.getString("draleria.travel.bundle.HOTEL_CARD_LATITUDE"),
                hotelInfo.getString("draleria.travel.bundle.HOTEL_CARD_LONGITUDE"),
                hotelInfo.getString("draleria.travel.bundle.HOTEL_CARD_NAME"));
        queryHotels(info, new HotelFilterCondition());
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Re-runs the chosen entry path without repeating the network and location checks in
        // initViews.
        dispatchEntryType();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        // Without an intent no extras can be read, so the screen closes before any views are
        // built.
        if (intent == null) {
            DraleRiaLog.warn(TAG, "null intent");
            finish();
            return;
        }

        context = getBaseContext();
        setupViews();
    }
}
