/*
 * Lets the user set hotel search filters (location, stay dates, distance, and price with star
 * rating) and then opens FilterResultActivity with them. onCreate reads the card's name and
 * coordinates from the intent and builds four rows. Clicking a row opens the location search,
 * requests a location fix, or opens one of three option dialogs shown through DialogWindowManager.
 * Before showing a dialog, the code stores its row type in mPendingDialogType and its list in
 * mCurrentRecyclerView, so onButtonClick can route the result to the matching handler. That
 * handler updates the row text and the shared HotelFilterCondition, which the search button packs
 * into extras together with the current location.
 */
package com.huawei.draleria.externalapps.travel.life.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.travel.life.model.bean.FilterOption;
import com.huawei.draleria.externalapps.travel.life.model.bean.FilterOptionTitle;
import com.huawei.draleria.externalapps.travel.life.model.bean.HotelFilterCondition;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import app.travel.TravelUtils;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.display6.CarDisplayUtils;
import app.location.LocationManager2;
import app.park.LocationHelper;
import app.thread.TaskExecutor;

/**
 * The activity is the callback for its own dialogs, and registration is keyed by TAG, so showing
 * and unregistering must use that same string.
 */
public class FilterActivity extends TravelBaseActivity implements DialogWindowManager.DialogCallback {
    private static final String TAG = "FilterActivity ";
    /**
     * Read from the intent with a default of true; when true, the reset row is hidden and gets no
     * click listener.
     */
    private boolean isHotelCard;
    private TextView title;
    /**
     * The grid of the dialog shown most recently; onButtonClick reads selections and positions
     * from it, so each show method sets it before showing.
     */
    private DialogGridRecyclerView mCurrentRecyclerView;
    /**
     * Filled from mCurrentRecyclerView in onButtonClick just before a result handler runs; the
     * date and distance handlers read it without fetching it again.
     */
    private List<FilterOption> selectedItems;
    /**
     * The row that the open dialog's result is written back to; each show method sets it, and
     * initCardRow gives it a first value.
     */
    private LinearLayout mCurrentView;
    /**
     * The location sent with the search; it starts as the card's values and changes through the
     * search result, a location fix, or a reset.
     */
    private String mDisplayName;
    private String mLatitude;
    private String mLongitude;
    /**
     * The card's own location, kept so the reset row can restore it.
     */
    private String mNameCard;
    private String mCardLatitude;
    private String mCardLongitude;
    /**
     * Default date text built in initCheckInRow, reused when the date dialog is confirmed with no
     * days selected.
     */
    private String mDateRange;
    private Context context;
    /**
     * Dialog content views, inflated on first use and then reused with fresh options.
     */
    private View dateDialogView;
    private View distanceDialogView;
    private View priceStarDialogView;
    /**
     * Row type of the dialog in use: 1 date, 2 distance, 3 price and star; -1 until the first
     * dialog is shown.
     */
    private int mPendingDialogType = -1;
    /**
     * Calendars for the 28 listed days, rebuilt by buildDateOptions; entry i is today plus i days,
     * one less than its dialog list index because the list starts with a header.
     */
    private List<Calendar> dateList = new ArrayList<>(10);
    private HotelFilterCondition filterCondition = new HotelFilterCondition();
    /**
     * Dialog list indexes of check-in and check-out; index 1 is today, so the defaults mean today
     * to tomorrow.
     */
    private int startDatePosition = 1;
    private int endDatePosition = 2;
    /**
     * Last confirmed click positions in each option list; -1 means nothing has been chosen yet.
     */
    private int lastDistancePosition = -1;
    private int lastPriceClickPosition = -1;
    private int lastStarClickPosition = -1;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_filter);
        // Without an intent there are no card extras to read, so the screen closes before init
        // runs.
        if (getIntent() == null) {
            DraleRiaLog.w(TAG, "null intent");
            finish();
            return;
        }
        this.context = getBaseContext();
        // init must run before initScreen, because the location row shows the mDisplayName that
        // init sets.
        init();
        initScreen();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Reads the card type and the card location; the GPS bundle is expected to be present in the
     * intent.
     */
    private void init() {
        this.isHotelCard = IntentWrapperUtils.getBooleanExtra(getIntent(), "draleria.travel.bundle.HOTEL_CARD_TYPE", true);
        Bundle bundle = IntentWrapperUtils.getBundleExtra(getIntent(), "draleria.travel.bundle.HOTEL_GPS_INFO");
        this.mNameCard = bundle.getString("draleria.travel.bundle.HOTEL_CARD_NAME");
        this.mCardLatitude = bundle.getString("draleria.travel.bundle.HOTEL_CARD_LATITUDE");
        this.mCardLongitude = bundle.getString("draleria.travel.bundle.HOTEL_CARD_LONGITUDE");
        // The current location starts as the card location, so a search with no changes uses the
        // card's place.
        this.mDisplayName = this.mNameCard;
        this.mLatitude = this.mCardLatitude;
        this.mLongitude = this.mCardLongitude;
    }

    private void initCheckInRow() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.travel_filter_check_in_select_card_l);
        applySafeMargins(linearLayout);
        // Builds the default range of today to tomorrow. DAY_OF_WEEK indexes the weekday names
        // directly (1 is Sunday, 7 is Saturday).
        Calendar calendar = Calendar.getInstance();
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.travel_time_format_month_day), getResources().getConfiguration().locale);
        String fromWeek = weekdays[calendar.get(Calendar.DAY_OF_WEEK)];
        String fromDate = simpleDateFormat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String toWeek = weekdays[calendar.get(Calendar.DAY_OF_WEEK)];
        String toDate = simpleDateFormat.format(calendar.getTime());
        // Joins the four parts with hyphens in the order fillDateRow expects; if the month-day
        // text itself holds a hyphen, the split yields more than four parts and the date views are
        // not filled.
        this.mDateRange = new StringBuilder(16).append(fromDate).append("-").append(fromWeek).append("-").append(toDate).append("-").append(toWeek).toString();
        // The right-hand text shows one night, matching the default today-to-tomorrow span.
        bindRow(linearLayout, this.mDateRange, "", this.context.getResources().getQuantityString(R.plurals.plurals_night_2, 1, 1), 1);
        bindRowClick(1, linearLayout);
    }

    /**
     * Shared by the distance row (type 2) and the price and star row (type 3); both start with no
     * title and with the row name as the summary.
     */
    private void initOptionRow(int rowType) {
        applySafeMargins((LinearLayout) findViewById(R.id.travel_filter_line));
        LinearLayout linearLayout = rowType == 2 ? (LinearLayout) findViewById(R.id.travel_filter_distance_select_card_l) : (LinearLayout) findViewById(R.id.travel_filter_price_star_select_card_l);
        bindRow(linearLayout, "", getString(rowType == 2 ? R.string.travel_distance : R.string.travel_price_star), "", rowType);
        bindRowClick(rowType, linearLayout);
    }

    private void initCardRow() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.travel_filter_location_select_card);
        applySafeMargins(linearLayout);
        // This row is the first target of mCurrentView, and its title view is kept so later
        // location changes can update the text directly.
        this.mCurrentView = linearLayout;
        this.title = (TextView) linearLayout.findViewById(R.id.hwlistpattern_title);
        bindRow(linearLayout, this.mDisplayName, "", "", 0);
        bindRowClick(0, linearLayout);
        linearLayout.findViewById(R.id.travel_filter_location_item_choose).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.travel_filter_reset_l)).setVisibility(this.isHotelCard ? View.GONE : View.VISIBLE);
    }

    private void initTitleBar() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.travel_filter_title);
        int itemMargin = TravelUtils.getItemMargin(this);
        // -1 means no item margin is available, so the title bar keeps its layout margins;
        // otherwise the start margin is reduced by the auto padding.
        if (itemMargin != -1) {
            TravelUtils.setViewMargins(relativeLayout, itemMargin - getResources().getDimensionPixelSize(R.dimen.travel_auto_padding_start), 0, itemMargin, 0);
        }
        ((TextView) findViewById(R.id.title_text)).setText(R.string.travel_filter_hint);
        findViewById(R.id.nav_icon).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.travel_title)).setOnClickListener(view -> onBackClick(view));
    }

    /**
     * With location turned off, only an error is logged; otherwise the fix is requested on a
     * TaskExecutor thread instead of the click thread.
     */
    private void onLocationRowClick(View view) {
        if (!LocationHelper.isLocationEnabled()) {
            DraleRiaLog.e(TAG, "location permission is unavailable.");
        } else {
            TaskExecutor.getInstance().execute(() -> requestLocation());
        }
    }

    /**
     * Restores the card values captured in init and shows the card name again.
     */
    private void onResetLocationClick(View view) {
        this.mDisplayName = this.mNameCard;
        this.mLatitude = this.mCardLatitude;
        this.mLongitude = this.mCardLongitude;
        this.title.setText(this.mDisplayName);
    }

    /**
     * Request code 67 is the one onActivityResult matches to accept the chosen place.
     */
    private void openLocationSearch(View view) {
        ComponentUtils2.startActivityForResultSafely(this, new Intent(this.context, SearchLocationActivity.class), 67);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled search or a missing intent leaves the current location unchanged.
        if (requestCode == 67 && resultCode == RESULT_OK && intent != null) {
            this.mDisplayName = IntentWrapperUtils.getStringExtra(intent, "title");
            this.mLongitude = IntentWrapperUtils.getStringExtra(intent, "Longitude");
            this.mLatitude = IntentWrapperUtils.getStringExtra(intent, "Latitude");
            this.title.setText(this.mDisplayName);
        }
    }

    private void initScreen() {
        initTitleBar();
        initViews();
    }

    /**
     * Asks for a battery-saving fix; the title update is posted to the main thread, while the
     * three location fields are set directly in the callback.
     */
    private void requestLocation() {
        LocationManager2.getInstance().getBatterySavingLocation(new ILocationCallback() {
            @Override
            public void onLocationSuccess(LocationBean locationBean) {
                // A null result changes neither the title nor the stored location.
                if (locationBean == null) {
                    DraleRiaLog.w(TAG, "locationBean is null");
                    return;
                }
                TaskExecutor.runOnMainThread(() -> showAddress(locationBean));
                FilterActivity.this.mDisplayName = locationBean.getAddress();
                // Coordinates are rounded to three decimals using Locale.ROOT, so the separator is
                // a dot; for example, 31.23456 becomes "31.235".
                FilterActivity.this.mLatitude = String.format(Locale.ROOT, "%.3f", Double.valueOf(locationBean.getLatitude()));
                FilterActivity.this.mLongitude = String.format(Locale.ROOT, "%.3f", Double.valueOf(locationBean.getLongitude()));
            }

            private void showAddress(LocationBean locationBean) {
                FilterActivity.this.title.setText(locationBean.getAddress());
            }

            @Override
            public void onLocationFail(int errorCode) {
                DraleRiaLog.w(TAG, "onLocationFail errorCode=" + errorCode);
            }
        }, TAG);
    }

    /**
     * Builds the rows in the order location, dates, distance, then price and star, and wires the
     * search button; the numbers passed here are the row types that bindRowClick switches on.
     */
    private void initViews() {
        initCardRow();
        initCheckInRow();
        initOptionRow(2);
        initOptionRow(3);
        setupSearchButton();
    }

    /**
     * Type 0 gets the location listeners, and types 1 to 3 each get one dialog listener; any other
     * type gets none.
     */
    private void bindRowClick(final int rowType, final LinearLayout linearLayout) {
        if (rowType == 0) {
            bindLocationRowClicks(linearLayout);
            return;
        }
        if (rowType == 1) {
            bindDateClick(rowType, linearLayout);
        } else if (rowType == 2) {
            bindDistanceClick(rowType, linearLayout);
        } else {
            if (rowType != 3) {
                return;
            }
            bindPriceStarClick(rowType, linearLayout);
        }
    }

    /**
     * Tapping the row itself opens the search screen, while its current-location child requests a
     * fix instead; the reset child is wired only for non-hotel cards.
     */
    private void bindLocationRowClicks(LinearLayout linearLayout) {
        linearLayout.findViewById(R.id.travel_filter_current_location).setOnClickListener(view -> onLocationRowClick(view));
        if (!this.isHotelCard) {
            linearLayout.findViewById(R.id.travel_filter_reset_l).setOnClickListener(view -> onResetLocationClick(view));
        }
        linearLayout.setOnClickListener(view -> openLocationSearch(view));
    }

    private void bindDateClick(final int rowType, final LinearLayout linearLayout) {
        linearLayout.setOnClickListener(view -> showDateDialog(rowType, linearLayout, view));
    }

    private void bindDistanceClick(final int rowType, final LinearLayout linearLayout) {
        linearLayout.setOnClickListener(view -> showDistanceDialog(rowType, linearLayout, view));
    }

    private void bindPriceStarClick(final int rowType, final LinearLayout linearLayout) {
        linearLayout.setOnClickListener(view -> showPriceStarDialog(rowType, linearLayout, view));
    }

    /**
     * An empty title hides the title view for every row type; a date row with text is drawn by
     * fillDateRow in the custom container rather than in the title view.
     */
    private void bindRowTitle(LinearLayout linearLayout, String title, int rowType) {
        TextView textView = (TextView) linearLayout.findViewById(R.id.hwlistpattern_title);
        if (TextUtils.isEmpty(title)) {
            textView.setVisibility(View.GONE);
            return;
        }
        if (rowType == 1) {
            fillDateRow(linearLayout, title);
            return;
        }
        textView.setText(title);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the options from the saved positions each time, so the dialog opens showing the
     * confirmed range; an empty list means the saved positions are out of range, and then no
     * dialog is shown.
     */
    private void showDateDialog(int rowType, LinearLayout linearLayout, View view) {
        List<FilterOption> dateOptions = buildDateOptions(this.startDatePosition, this.endDatePosition);
        if (dateOptions.size() <= 0) {
            DraleRiaLog.w(TAG, "last date selected list is empty");
            return;
        }
        View dialogView = this.dateDialogView;
        if (dialogView == null) {
            // First use inflates the view; later uses push new options into the same grid.
            this.dateDialogView = createOptionView(dateOptions, true);
        } else {
            ((DialogGridRecyclerView) dialogView.findViewById(R.id.dialog_list)).updateOptions(dateOptions);
        }
        this.mCurrentRecyclerView = (DialogGridRecyclerView) this.dateDialogView.findViewById(R.id.dialog_list);
        this.mCurrentRecyclerView.setFocusableInTouchMode(false);
        // These assignments come before showing because onButtonClick relies on them to choose the
        // handler and the row to update.
        this.mPendingDialogType = rowType;
        this.mCurrentView = linearLayout;
        showDialogWindow(this.dateDialogView);
    }

    /**
     * Same flow as the date dialog, with the last confirmed distance marked active.
     */
    private void showDistanceDialog(int rowType, LinearLayout linearLayout, View view) {
        List<FilterOption> distanceOptions = buildDistanceOptions(this.lastDistancePosition);
        if (distanceOptions.size() <= 0) {
            DraleRiaLog.w(TAG, "last distance list is empty");
            return;
        }
        View dialogView = this.distanceDialogView;
        if (dialogView == null) {
            this.distanceDialogView = createOptionView(distanceOptions, true);
        } else {
            ((DialogGridRecyclerView) dialogView.findViewById(R.id.dialog_list)).updateOptions(distanceOptions);
        }
        this.mCurrentRecyclerView = (DialogGridRecyclerView) this.distanceDialogView.findViewById(R.id.dialog_list);
        this.mCurrentRecyclerView.setFocusableInTouchMode(false);
        this.mPendingDialogType = rowType;
        this.mCurrentView = linearLayout;
        showDialogWindow(this.distanceDialogView);
    }

    /**
     * Price and star share one dialog: the combined list holds the six price entries (title
     * included) at indexes 0 to 5, then the five star entries at 6 to 10.
     */
    private void showPriceStarDialog(int rowType, LinearLayout linearLayout, View view) {
        List<FilterOption> priceOptions = buildPriceOptions(this.lastPriceClickPosition);
        List<FilterOption> starOptions = buildStarOptions(this.lastStarClickPosition);
        if (priceOptions.size() <= 0 || starOptions.size() <= 0) {
            DraleRiaLog.w(TAG, "last price or star list is empty.");
            return;
        }
        List<FilterOption> options = new ArrayList<>();
        options.addAll(priceOptions);
        options.addAll(starOptions);
        // Marks the saved price and star positions active in the combined list; -1 matches no
        // index.
        for (int position = 0; position <= options.size() - 1; position++) {
            if (position == this.lastPriceClickPosition || position == this.lastStarClickPosition) {
                options.get(position).setActive(true);
            }
        }
        View dialogView = this.priceStarDialogView;
        if (dialogView == null) {
            this.priceStarDialogView = createOptionView(options, true);
        } else {
            ((DialogGridRecyclerView) dialogView.findViewById(R.id.dialog_list)).updateOptions(options);
        }
        this.mCurrentRecyclerView = (DialogGridRecyclerView) this.priceStarDialogView.findViewById(R.id.dialog_list);
        this.mCurrentRecyclerView.setFocusableInTouchMode(false);
        this.mPendingDialogType = rowType;
        this.mCurrentView = linearLayout;
        showDialogWindow(this.priceStarDialogView);
    }

    private void setupSearchButton() {
        ((HwButton) findViewById(R.id.travel_filter_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location goes into its own bundle, under the same three keys that init reads
                // from the incoming GPS bundle.
                Bundle bundle = new Bundle();
                bundle.putString("draleria.travel.bundle.HOTEL_CARD_LATITUDE", FilterActivity.this.mLatitude);
                bundle.putString("draleria.travel.bundle.HOTEL_CARD_LONGITUDE", FilterActivity.this.mLongitude);
                bundle.putString("draleria.travel.bundle.HOTEL_CARD_NAME", FilterActivity.this.mDisplayName);
                Intent intent = new Intent(FilterActivity.this.context, FilterResultActivity.class);
                intent.putExtra("draleria.travel.bundle.HOTEL_GPS_INFO", bundle);
                // Each condition value is whatever the dialog handlers last stored in
                // filterCondition; a cleared dialog stores an empty string.
                Bundle conditionBundle = new Bundle();
                conditionBundle.putString("draleria.travel.bundle.HOTEL_CHECKIN_TIME", FilterActivity.this.filterCondition.getCheckInTime());
                conditionBundle.putString("draleria.travel.bundle.HOTEL_CHECKOUT_TIME", FilterActivity.this.filterCondition.getCheckOutTime());
                conditionBundle.putString("draleria.travel.bundle.HOTEL_SEARCH_RANGE", FilterActivity.this.filterCondition.getDistance());
                conditionBundle.putString("draleria.travel.bundle.HOTEL_PRICE_RANGE", FilterActivity.this.filterCondition.getPrice());
                conditionBundle.putString("draleria.travel.bundle.HOTEL_STAR_RANGE", FilterActivity.this.filterCondition.getStarRated());
                intent.putExtra("draleria.travel.bundle.HOTEL_FILTER_CONDITION", conditionBundle);
                // FLAG_ACTIVITY_NEW_TASK is needed because the launch uses a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentExEx.addHwFlags(intent, 16);
                CarDisplayUtils.startActivitySafely(FilterActivity.this.context, intent);
                // The filters are reported after the launch call, using the same condition object.
                FilterActivity.this.reportFilterCondition(FilterActivity.this.filterCondition);
            }
        });
    }

    /**
     * Each flag is 1 when its value is non-empty; for example, distance "1000", no price and star
     * "4" report 1, 0, 1. Dates are not part of the report.
     */
    private void reportFilterCondition(HotelFilterCondition hotelFilterCondition) {
        int useDistance = TextUtils.isEmpty(hotelFilterCondition.getDistance()) ? 0 : 1;
        int usePrice = TextUtils.isEmpty(hotelFilterCondition.getPrice()) ? 0 : 1;
        BdReporter.reportE(this.context, 141, "\"isUseDistance\":%d,\"isUsePrice\":%d,\"isUseStar\":%d", Integer.valueOf(useDistance), Integer.valueOf(usePrice), Integer.valueOf(TextUtils.isEmpty(hotelFilterCondition.getStarRated()) ? 0 : 1));
    }

    /**
     * Returns a header followed by 28 days starting today; list index i+1 holds day offset i, so
     * the positions are list indexes, with start valid from 0 to 27 and end from 1 to 28.
     */
    private List<FilterOption> buildDateOptions(int startPosition, int endPosition) {
        if (startPosition < 0 || startPosition >= 28 || endPosition < 1 || endPosition >= 29) {
            DraleRiaLog.w(TAG, "start or end position is invalid.");
            return new ArrayList<>(0);
        }
        List<FilterOption> options = new ArrayList<>(29);
        // The header shows today's date and the night count taken as end minus start of the saved
        // fields; for example, 1 and 4 give three nights.
        String header = DateUtils.formatDateTime(this.context, Calendar.getInstance().getTimeInMillis(), 52) + "(" + this.context.getResources().getQuantityString(R.plurals.plurals_night_2, this.endDatePosition - this.startDatePosition, Integer.valueOf(this.endDatePosition - this.startDatePosition)) + ")";
        options.add(new FilterOptionTitle(header));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.travel_time_format_month_day), getResources().getConfiguration().locale);
        // The yyyy-MM-dd text becomes the check-in or check-out value sent with the search; the
        // month-day text is only shown.
        SimpleDateFormat hagDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // dateList is refilled in step with the options, so handleDateResult can look up weekdays
        // by position.
        this.dateList.clear();
        for (int dayOffset = 0; dayOffset < 28; dayOffset++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
            this.dateList.add(calendar);
            FilterOption filterOption = new FilterOption(simpleDateFormat.format(calendar.getTime()), hagDateFormat.format(calendar.getTime()), 1);
            // Check-in and check-out days are marked active and the days between them are
            // selected; for example, start 1 and end 4 make offsets 0 and 3 active and offsets 1
            // and 2 selected.
            if (dayOffset == startPosition - 1) {
                filterOption.setActive(true);
            }
            if (dayOffset == endPosition - 1) {
                filterOption.setActive(true);
            }
            if (dayOffset >= startPosition && dayOffset < endPosition - 1) {
                filterOption.setSelect(true);
            }
            options.add(filterOption);
        }
        return options;
    }

    /**
     * Position 0 is the title and positions 1 to 5 are 500 m up to 10 km, with the distance in
     * meters as the search value; -1 or -2 match no entry, and positions from 6 upward give an
     * empty list.
     */
    private List<FilterOption> buildDistanceOptions(int lastClickPosition) {
        if (lastClickPosition < -2 || lastClickPosition >= 6) {
            DraleRiaLog.w(TAG, "getDistanceLastList, distance last click position is invalid.");
            return new ArrayList<>(0);
        }
        List<FilterOption> options = new ArrayList<>(6);
        options.add(new FilterOptionTitle(getString(R.string.travel_distance)));
        options.add(new FilterOption(this.context.getResources().getQuantityString(R.plurals.travel_meters, 2, 500), "500", 2));
        options.add(new FilterOption(this.context.getResources().getQuantityString(R.plurals.travel_kilometers, 2, 1), "1000", 2));
        options.add(new FilterOption(this.context.getResources().getQuantityString(R.plurals.travel_kilometers, 2, 2), "2000", 2));
        options.add(new FilterOption(this.context.getResources().getQuantityString(R.plurals.travel_kilometers, 2, 4), "4000", 2));
        options.add(new FilterOption(this.context.getResources().getQuantityString(R.plurals.travel_kilometers, 2, 10), "10000", 2));
        // Returns at the first match, so at most one distance is active.
        for (int position = 0; position < options.size(); position++) {
            if (position == lastClickPosition) {
                options.get(position).setActive(true);
                return options;
            }
        }
        return options;
    }

    /**
     * Five price bands follow a title; the search value is the band text, for example "<100" or
     * "500-1000".
     */
    private List<FilterOption> buildPriceOptions(int lastClickPosition) {
        if (lastClickPosition < -2) {
            DraleRiaLog.w(TAG, "getPriceLastList, price last click position is invalid.");
            return new ArrayList<>(0);
        }
        List<FilterOption> options = new ArrayList<>(6);
        options.add(new FilterOptionTitle(getString(R.string.travel_price_range)));
        options.add(new FilterOption(getString(R.string.travel_price_below, 100), "<100", 3));
        options.add(new FilterOption("100-300", "100-300", 3));
        options.add(new FilterOption("300-500", "300-500", 3));
        options.add(new FilterOption("500-1000", "500-1000", 3));
        options.add(new FilterOption(getString(R.string.travel_price_above, 1000), ">1000", 3));
        return options;
    }

    private List<FilterOption> buildStarOptions(int lastClickPosition) {
        if (lastClickPosition < -2) {
            DraleRiaLog.w(TAG, "getStarLastList, star last click position is invalid.");
            return new ArrayList<>(0);
        }
        List<FilterOption> options = new ArrayList<>(5);
        options.add(new FilterOptionTitle(getString(R.string.travel_star_rank)));
        // Chinese locales fill the star texts with number words from resources; other locales use
        // digits.
        boolean isChinese = Locale.getDefault().getLanguage().endsWith("zh");
        String threeStarText = isChinese ? getString(R.string.travel_star_above, getString(R.string.travel_number_three)) : getString(R.string.travel_star_above, "3");
        String fourStarText = isChinese ? getString(R.string.travel_star_four, getString(R.string.travel_number_four)) : getString(R.string.travel_star_four, "4");
        String fiveStarText = isChinese ? getString(R.string.travel_star_five, getString(R.string.travel_number_five)) : getString(R.string.travel_star_five, "5");
        // The first entry stands for below three stars, with the value "<3"; the others use their
        // digit as the value.
        options.add(new FilterOption(getString(R.string.travel_three_star), "<3", 4));
        options.add(new FilterOption(threeStarText, "3", 4));
        options.add(new FilterOption(fourStarText, "4", 4));
        options.add(new FilterOption(fiveStarText, "5", 4));
        return options;
    }

    // The date text has the form "fromDate-fromWeek-toDate-toWeek".
    private void fillDateRow(LinearLayout linearLayout, String dateText) {
        // A text that does not split into exactly four parts leaves the row unchanged.
        String[] parts = dateText.split("-");
        if (parts.length != 4) {
            DraleRiaLog.w(TAG, "date info is null.");
            return;
        }
        LinearLayout container = (LinearLayout) linearLayout.findViewById(R.id.hwlistpattern_custom_container);
        // Old views are removed first, so repeated updates do not stack date layouts in the
        // container.
        container.removeAllViews();
        View viewInflate = LayoutInflater.from(this).inflate(R.layout.travel_date_range, null);
        container.addView(viewInflate);
        if (viewInflate instanceof LinearLayout) {
            LinearLayout dateLayout = (LinearLayout) viewInflate;
            ((TextView) dateLayout.findViewById(R.id.travel_date_range_from_date)).setText(parts[0]);
            ((TextView) dateLayout.findViewById(R.id.travel_date_range_from_week)).setText(parts[1]);
            ((TextView) dateLayout.findViewById(R.id.travel_date_range_to_date)).setText(parts[2]);
            ((TextView) dateLayout.findViewById(R.id.travel_date_range_to_week)).setText(parts[3]);
        }
    }

    /**
     * The right button carries the cancel text, so it resets the grid to the saved range instead
     * of applying the selection.
     */
    private void handleDateResult(String buttonName) {
        if ("right".equals(buttonName)) {
            this.mCurrentRecyclerView.setStartPosition(this.startDatePosition);
            this.mCurrentRecyclerView.setEndPosition(this.endDatePosition);
            return;
        }
        int startPosition = this.startDatePosition;
        int endPosition = this.endDatePosition;
        // -1 for both positions means no new choice was made, so the saved range is kept;
        // otherwise the grid's positions replace it.
        if (this.mCurrentRecyclerView.getStartPosition() != -1 || this.mCurrentRecyclerView.getEndPosition() != -1) {
            startPosition = this.mCurrentRecyclerView.getStartPosition();
            endPosition = this.mCurrentRecyclerView.getEndPosition();
        }
        // Positions outside these bounds are dropped with a log, and neither the row nor the
        // condition changes.
        if (startPosition < 0 || startPosition >= 29 || endPosition < 1 || endPosition >= 30) {
            DraleRiaLog.w(TAG, "start or end position is invalid.");
            return;
        }
        this.startDatePosition = startPosition;
        this.endDatePosition = endPosition;
        // No selected days brings back the default one-night text and clears both times.
        if (this.selectedItems.size() == 0) {
            bindRow(this.mCurrentView, this.mDateRange, "", this.context.getResources().getQuantityString(R.plurals.plurals_night_2, 1, 1), 1);
            this.filterCondition.setCheckInTime("");
            this.filterCondition.setCheckOutTime("");
            return;
        }
        // size is both the index of the last selected day and the night count; for example, three
        // selected days give index 2 and two nights.
        int size = this.selectedItems.size() - 1;
        String fromDate = this.selectedItems.get(0).getText();
        String toDate = this.selectedItems.get(size).getText();
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        // dateList has no header entry, so the list position minus one gives the matching day.
        String fromWeek = weekdays[this.dateList.get(this.startDatePosition - 1).get(Calendar.DAY_OF_WEEK)];
        String toWeek = weekdays[this.dateList.get(this.endDatePosition - 1).get(Calendar.DAY_OF_WEEK)];
        String dateRange = new StringBuilder(16).append(fromDate).append("-").append(fromWeek).append("-").append(toDate).append("-").append(toWeek).toString();
        bindRow(this.mCurrentView, dateRange, "", this.context.getResources().getQuantityString(R.plurals.plurals_night_2, size, Integer.valueOf(size)), 1);
        // The yyyy-MM-dd values of the first and last selected day become the check-in and
        // check-out times.
        this.filterCondition.setCheckInTime(this.selectedItems.get(0).getHagFormat());
        this.filterCondition.setCheckOutTime(this.selectedItems.get(size).getHagFormat());
    }

    /**
     * Cancel restores the grid's click position to the confirmed distance and leaves the row as it
     * was.
     */
    private void handleDistanceResult(String buttonName) {
        if ("right".equals(buttonName)) {
            this.mCurrentRecyclerView.setLastClickPosition(this.lastDistancePosition);
            return;
        }
        // A -1 click position keeps the previously confirmed distance.
        if (this.mCurrentRecyclerView.getLastClickPosition() != -1) {
            this.lastDistancePosition = this.mCurrentRecyclerView.getLastClickPosition();
        }
        // With nothing selected, the row shows only the distance label as its summary and the
        // distance is cleared; otherwise the first selection's text and meter value are used.
        String text = this.selectedItems.size() == 0 ? "" : this.selectedItems.get(0).getText();
        String summary = this.selectedItems.size() == 0 ? getString(R.string.travel_distance) : "";
        String hagFormat = this.selectedItems.size() == 0 ? "" : this.selectedItems.get(0).getHagFormat();
        bindRow(this.mCurrentView, text, summary, "", 2);
        this.filterCondition.setDistance(hagFormat);
    }

    /**
     * Cancel puts back both saved positions in the grid: price as the last click and star as the
     * last other click.
     */
    private void handlePriceStarResult(String buttonName) {
        String summary;
        if ("right".equals(buttonName)) {
            this.mCurrentRecyclerView.setLastClickPosition(this.lastPriceClickPosition);
            this.mCurrentRecyclerView.setLastOtherClickPosition(this.lastStarClickPosition);
            return;
        }
        if (this.mCurrentRecyclerView.getLastClickPosition() != -1) {
            this.lastPriceClickPosition = this.mCurrentRecyclerView.getLastClickPosition();
        }
        if (this.mCurrentRecyclerView.getLastOtherClickPosition() != -1) {
            this.lastStarClickPosition = this.mCurrentRecyclerView.getLastOtherClickPosition();
        }
        // Selections are read again here, after the positions are updated.
        this.selectedItems = this.mCurrentRecyclerView.getSelectedItemList();
        // Both values are cleared first, so a price or star that is no longer selected is not
        // kept.
        this.filterCondition.setPrice("");
        this.filterCondition.setStarRated("");
        if (this.selectedItems.size() == 0) {
            bindRow(this.mCurrentView, "", getString(R.string.travel_price_star), "", 3);
            return;
        }
        String priceText = "";
        String title = priceText;
        // A price entry sets the title, and a star entry appends to it after a slash; for example,
        // "100-300" plus a star text gives "100-300/" followed by that text. A price seen after a
        // star replaces the title.
        for (FilterOption filterOption : this.selectedItems) {
            if (filterOption.getType() == 3) {
                priceText = filterOption.getText();
                title = filterOption.getText();
                this.filterCondition.setPrice(filterOption.getHagFormat());
            }
            if (filterOption.getType() == 4) {
                if (TextUtils.isEmpty(priceText)) {
                    title = filterOption.getText();
                } else {
                    title = priceText + "/" + filterOption.getText();
                }
                this.filterCondition.setStarRated(filterOption.getHagFormat());
            }
        }
        // The title stays empty only when no selection is of type 3 or 4; then the row falls back
        // to the label as its summary.
        if (TextUtils.isEmpty(title)) {
            summary = getString(R.string.travel_price_star);
        } else {
            summary = "";
        }
        bindRow(this.mCurrentView, title, summary, "", 3);
    }

    /**
     * Inflates the dialog layout, ties its scrollbar to the grid, then loads the options; the
     * caller caches the returned view.
     */
    private View createOptionView(List<FilterOption> options, boolean canScroll) {
        View viewInflate = LayoutInflater.from(this).inflate(R.layout.travel_custom_view, null);
        DialogGridRecyclerView dialogGridRecyclerView = (DialogGridRecyclerView) viewInflate.findViewById(R.id.dialog_list);
        HwScrollbarHelper.bindRecyclerView(dialogGridRecyclerView, (HwScrollbarView) viewInflate.findViewById(R.id.dialog_scrollbar));
        dialogGridRecyclerView.setListDataType(this.context);
        dialogGridRecyclerView.setCanScroll(canScroll);
        dialogGridRecyclerView.showOptions(options, this.context);
        return viewInflate;
    }

    /**
     * A null row is skipped with a log; otherwise the summary, right text and title are set in
     * that order, and an empty string hides the matching view.
     */
    private void bindRow(LinearLayout linearLayout, String title, String summary, String rightText, int rowType) {
        if (linearLayout == null) {
            DraleRiaLog.w(TAG, "layout is null.");
            return;
        }
        bindRowSummary(linearLayout, summary);
        bindRowRightText(linearLayout, rightText);
        bindRowTitle(linearLayout, title, rowType);
    }

    /**
     * Non-empty text also gets the arrow margin on its right side, when its params are
     * LinearLayout params.
     */
    private void bindRowRightText(LinearLayout linearLayout, String text) {
        TextView textView = (TextView) linearLayout.findViewById(R.id.hwlistpattern_text_right);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setText(text);
        if (textView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.hwlistpattern_item_right_arrow_marginstart);
        }
        textView.setVisibility(View.VISIBLE);
    }

    private void bindRowSummary(LinearLayout linearLayout, String summary) {
        TextView textView = (TextView) linearLayout.findViewById(R.id.hwlistpattern_summary);
        if (TextUtils.isEmpty(summary)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(summary);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * -1 leaves the margins unchanged; otherwise the row gets the item margin on both sides and
     * the long padding below.
     */
    private void applySafeMargins(View view) {
        int itemMargin = TravelUtils.getItemMargin(this);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.global_padding_long);
        if (itemMargin != -1) {
            TravelUtils.setViewMargins(view, itemMargin, 0, itemMargin, dimensionPixelSize);
        }
    }

    /**
     * The content view and the callback are set before the show call; the callback is keyed by
     * TAG, which onButtonClick and onDialogCancel use to unregister.
     */
    private void showDialogWindow(View view) {
        DialogWindowManager.getInstance().setCustomView(view);
        DialogWindowManager.getInstance().registerCallback(this, TAG);
        DialogWindowManager.getInstance().showViewWithBundle(TAG, buildDialogBundle());
    }

    /**
     * The left button is the emphasized OK and the right one is cancel, which is why the handlers
     * treat "right" as a cancel.
     */
    private Bundle buildDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE_PADDING", false);
        bundle.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.travel_ok);
        bundle.putInt("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT_ID", R.string.travel_cancel);
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE", "emphasize");
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_LIST", true);
        return bundle;
    }

    @Override
    public void onButtonClick(String buttonName, boolean isDialogCancel, Bundle bundle) {
        // Unregisters on every button press, before any other check.
        DialogWindowManager.getInstance().unregisterCallback(TAG);
        DialogGridRecyclerView dialogGridRecyclerView = this.mCurrentRecyclerView;
        // There is nothing to read if no dialog has been shown yet.
        if (dialogGridRecyclerView == null) {
            DraleRiaLog.w(TAG, "mCurrentRecyclerView is null");
            return;
        }
        // selectedItems is set before routing because the date and distance handlers read it as it
        // stands.
        this.selectedItems = dialogGridRecyclerView.getSelectedItemList();
        // A -1 or unknown type matches no branch, so nothing changes.
        int dialogType = this.mPendingDialogType;
        if (dialogType == 1) {
            handleDateResult(buttonName);
        } else if (dialogType == 2) {
            handleDistanceResult(buttonName);
        } else if (dialogType == 3) {
            handlePriceStarResult(buttonName);
        }
    }

    @Override
    public void onCheckedChanged(boolean isChecked, Bundle bundle) {
    }

    /**
     * Cancelling only drops the callback; the saved positions and the row text stay as they were.
     */
    @Override
    public void onDialogCancel(Bundle bundle) {
        DialogWindowManager.getInstance().unregisterCallback(TAG);
    }

    @Override
    public void onDialogDismiss(String buttonName, boolean isDialogCancel, String extraInfo) {
    }
}
