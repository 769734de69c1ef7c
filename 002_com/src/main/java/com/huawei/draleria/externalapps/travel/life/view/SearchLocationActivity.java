/*
 * Lets the user pick a place: the list first shows saved search history, and typing or pressing
 * the search button looks up places near the device's current location and puts them in the list
 * instead. Every query path runs through searchLocation. For blank input it reloads history. With
 * location off it shows a hint. Otherwise it gets a location fix, runs an address lookup, and
 * hands the converted results to updateResults. Picking a row returns its title and coordinates to
 * the caller as the activity result and closes the screen. The search text lives in mCurrentInput,
 * which the query listener, the search button and the location callback all share.
 */
package com.huawei.draleria.externalapps.travel.life.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import android.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.list.ListItemDecoration;
import app.location.LocationManager2;
import app.park.LocationHelper;
import app.travel.TravelUtils;
import app.util3.DraleRiaLog;
import location.history.SearchLocationHistory;
import proxy.NavigationFeatureProxy;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;
import com.huawei.draleria.externalapps.travel.life.view.adapter.SearchLocationAdapter;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.car.hwsearchview.widget.HwSearchView;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 * 搜索地址页面.
 *
 */
public class SearchLocationActivity extends TravelBaseActivity {
    private static final String TAG = "SearchLocationActivity ";

    /**
     * Inflated empty-state view, null until showStatus first runs; it is cached so the ViewStub is
     * inflated only once.
     */
    private View mEmptyView;

    /**
     * Latest search text, updated on every change or submit; empty or whitespace-only text means
     * show history instead of searching.
     */
    private String mCurrentInput = "";

    private HwButton mSearchButton;

    private BaseListRecyclerView mRecyclerView;

    private SearchLocationAdapter mAdapter;

    /**
     * History store, created in onCreate before initRecyclerView reads it for the first list and
     * hands it to the adapter.
     */
    private SearchLocationHistory mViewModel = null;

    /**
     * Overridden with an empty body, so the superclass's window-focus handling does not run for
     * this screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * onCreate
     *
     * @param saveInstance saved instance state.
     */
    @Override
    protected void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_search_location);
        mViewModel = new SearchLocationHistory();
        // The list and adapter are built before the search view, because the query listener and
        // the search button both call into mAdapter.
        initRecyclerView();
        initSearchView();
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.recycler_view);

        if (mRecyclerView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLp = (FrameLayout.LayoutParams) mRecyclerView
                    .getLayoutParams();
            // -1 means no item margin is configured, and the layout's own margins stay; any other
            // value is applied to both sides.
            int margin = TravelUtils.getItemMargin(this);
            if (margin != -1) {
                frameLp.setMargins(margin, 0, margin, 0);
            }
        }

        // focusable on whole
        mRecyclerView.setFocusableInTouchMode(false);

        HwScrollbarView scrollbarView = findViewById(R.id.scroll_bar_view);
        HwScrollbarHelper.bindRecyclerView(mRecyclerView, scrollbarView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // A cache size of 0 keeps no off-screen rows aside, so rows that scroll back in are
        // rebound from the recycled pool.
        mRecyclerView.setItemViewCacheSize(0);
        // queryAllLocations returns an Optional; an absent or empty history becomes an empty list,
        // so the adapter always starts with a non-null list.
        List<SearchLocationInfoEntity> results = mViewModel.queryAllLocations().orElse(null);
        if (CommonUtil.isCollectionEmpty(results)) {
            results = new ArrayList<>(0);
        }
        // Row clicks call onLocationSelected; the adapter also receives the history store.
        mAdapter = new SearchLocationAdapter(this, results, this::onLocationSelected, mViewModel);
        mRecyclerView.setAdapter(mAdapter);

        ListItemDecoration decoration = new ListItemDecoration(0,
                this.getResources().getDimensionPixelSize(R.dimen.semics_divide_line_dim));
        mRecyclerView.addItemDecoration(decoration);
    }

    private void initSearchView() {
        RelativeLayout searchViewParent = findViewById(R.id.search_layout);
        if (searchViewParent.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams =
                    (LinearLayout.LayoutParams) searchViewParent.getLayoutParams();
            int margin = TravelUtils.getItemMargin(this);
            if (margin != -1) {
                // Side margins are the item margin minus the theme's list container start and end
                // padding; for example, a 40 px margin with 16 px padding leaves 24 px on each
                // side.
                linearParams.setMargins(margin - getResources()
                        .getDimensionPixelSize(com.huawei.draleria.theme.R.dimen.list_container_padding_start),
                        0, margin - getResources()
                                .getDimensionPixelSize(com.huawei.draleria.theme.R.dimen.list_container_padding_end),
                        0);
            }
        }

        // Tapping the back area finishes without calling setResult, so the caller gets the default
        // cancelled result.
        LinearLayout backLayout = findViewById(R.id.searchview_layout);
        backLayout.setOnClickListener(this::onBackClick);

        findViewById(R.id.sortButton).setVisibility(View.GONE);
        final HwSearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit runs the same search as typing; returning false leaves the search view's
                // own submit handling in place.
                mCurrentInput = query;
                doSearch();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mCurrentInput = newText;
                // Every keystroke sets the highlight keyword and starts a new search, so clearing
                // the box back to blank shows the history again.
                mAdapter.setHighlight(true);
                mAdapter.setKeyword(newText);
                doSearch();
                return false;
            }

            private void doSearch() {
                searchLocation();
            }
        });

        // Looks up the search view's own bar and text button by the widget library ids, to strip
        // the bar padding, relabel the button and give it a start margin.
        LinearLayout searchButtonLayout =
                searchView.findViewById(com.huawei.uikit.car.hwsearchview.R.id.hwsearchview_search_bar);
        searchButtonLayout.setPadding(0, 0, 0, 0);
        mSearchButton =
                searchView.findViewById(com.huawei.uikit.car.hwsearchview.R.id.hwsearchview_search_text_button);
        mSearchButton.setText(getString(R.string.search_confirm));
        if (mSearchButton.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams marginParams =
                    (LinearLayout.LayoutParams) mSearchButton.getLayoutParams();
            marginParams.leftMargin = getResources()
                    .getDimensionPixelSize(R.dimen.hwsearchview_margin_start);
            mSearchButton.setLayoutParams(marginParams);
        }
        // The search view is passed along so its focus can be cleared before searching.
        mSearchButton.setOnClickListener(v -> onSearchButtonClick(searchView, v));
    }

    private void onLocationSelected(SearchLocationInfoEntity location) {
        Intent searchResult = new Intent();
        // Extra keys are case-sensitive; a caller reading the result must use title, Longitude and
        // Latitude exactly as written here.
        searchResult.putExtra("title", location.getTitle());
        searchResult.putExtra("Longitude", location.getLongitude());
        searchResult.putExtra("Latitude", location.getLatitude());
        IntentExEx.addHwFlags(searchResult, 16);

        // Finishing right after setting RESULT_OK delivers this intent to the activity that
        // started the screen.
        setResult(Activity.RESULT_OK, searchResult);
        finish();
    }

    private void onSearchButtonClick(HwSearchView view, View v) {
        // Applies the same highlight and keyword as typing, drops focus from the search view, then
        // searches with the stored text.
        mAdapter.setHighlight(true);
        mAdapter.setKeyword(mCurrentInput);
        view.clearFocus();
        searchLocation();
    }

    private void searchLocation() {
        // Blank input, such as an empty string or only spaces, skips the lookup and reloads
        // history. updateResults is told these rows are history, so an empty history clears the
        // list instead of showing the no-result hint.
        if (TextUtils.isEmpty(mCurrentInput) || TextUtils.isEmpty(mCurrentInput.trim())) {
            List<SearchLocationInfoEntity> results = mViewModel.queryAllLocations().orElse(null);
            updateResults(results, true);
            return;
        }

        // With location off no query is made; the empty view shows the location-denied hint and
        // the content is hidden.
        if (!LocationHelper.isLocationEnabled()) {
            DraleRiaLog.warn(TAG, "location permission is unavailable.");
            showStatus(View.VISIBLE, R.string.location_denied);
            return;
        }

        // The address query needs a location fix first and searches around that location.
        LocationManager2.getInstance().getHighAccuracyLocation(new ILocationCallback() {
            @Override
            public void onLocationSuccess(final LocationBean bean) {
                // The input is checked again because it may have been cleared by the time the
                // location arrives; a null fix also ends the search without touching the list.
                if (TextUtils.isEmpty(mCurrentInput) || TextUtils.isEmpty(mCurrentInput.trim()) || bean == null) {
                    DraleRiaLog.warn(TAG, "mCurrentInput is empty.");
                    return;
                }
                // The third argument is an empty string; matches come back through the lambda and
                // go through convertPayloads.
                NavigationFeatureProxy.getInstance().queryAddressListWithLocation(bean,
                        mCurrentInput, "",
                        (list, errCode) -> convertPayloads(list, errCode));
            }

            private void convertPayloads(List<NavigationFindResultPayload> list, int errorCode) {
                // Maps each payload field by field into a row entity; a null distance becomes an
                // empty string, and any other distance is formatted with address_distance_text.
                List<SearchLocationInfoEntity> results = new ArrayList<>();
                for (NavigationFindResultPayload value : list) {
                    SearchLocationInfoEntity tempLocation = new SearchLocationInfoEntity();
                    tempLocation.setTitle(value.getName());
                    tempLocation.setAddress(value.getShowPlace());
                    String distance = value.getDistance() == null ? "" : AppContext.getAppContext()
                            .getString(R.string.address_distance_text, value.getDistance());
                    tempLocation.setDistance(distance);
                    tempLocation.setLatitude(value.getLatitude());
                    tempLocation.setLongitude(value.getLongitude());
                    results.add(tempLocation);
                }
                // Passing false marks these as search results, so an empty list shows the
                // no-search-result hint.
                updateResults(results, false);
            }

            @Override
            public void onLocationFail(final int errorCode) {
                // A failed fix is only logged, so the list and the empty view stay as they were.
                DraleRiaLog.warn(TAG, "onLocationFail errorCode=" + errorCode);
            }
        }, TAG);
    }

    /**
     * status is applied to the empty view, and the content gets the opposite: GONE shows the
     * content and hides the hint, and VISIBLE hides the content and shows the hint text from
     * resId. resId is read only for VISIBLE, so callers that hide the hint pass -1.
     */
    private void showStatus(int status, int resId) {
        RelativeLayout contentView = findViewById(R.id.content);
        contentView.setVisibility(status == View.GONE ? View.VISIBLE : View.GONE);
        ViewStub emptyView = findViewById(R.id.empty_view);
        // A ViewStub can be inflated only once, so later calls reuse the cached view.
        if (mEmptyView == null) {
            mEmptyView = emptyView.inflate();
        }
        if (status == View.VISIBLE) {
            TextView emptyHint = mEmptyView.findViewById(R.id.empty_hint);
            emptyHint.setText(resId);
        }
        mEmptyView.setVisibility(status);
    }

    /**
     * For history (isHis true), an empty or null list hides the hint and empties the adapter. For
     * search results, an empty list shows the no-result hint and leaves the adapter's current rows
     * as they are. A non-empty list always hides the hint and replaces the rows; for example,
     * three search hits show three rows with isHis false.
     */
    private void updateResults(List<SearchLocationInfoEntity> list, boolean isHis) {
        if (list == null || list.size() == 0) {
            DraleRiaLog.warn(TAG, "list is null or empty.");
            if (isHis) {
                showStatus(View.GONE, -1);
                mAdapter.updateList(new ArrayList<>(0), isHis);
                return;
            }
            showStatus(View.VISIBLE, R.string.no_search_result);
            return;
        }

        showStatus(View.GONE, -1);
        mAdapter.updateList(list, isHis);
    }

    private void onBackClick(View view) {
        finish();
    }
}
