/*
 * Search screen started for a result. With a blank keyword it lists stored location history;
 * otherwise it gets a location from LocationManager2 and queries nearby addresses through
 * NavigationFeatureProxy. The results are mapped to SearchLocationInfoEntity rows for
 * SearchLocationAdapter. The keyword field is shared by the text listener, the search button and
 * the asynchronous callbacks, and a response is applied only if the keyword has not changed
 * meanwhile. Choosing a row returns its title and coordinates with RESULT_OK. onCreate must create
 * searchDataStore before initResultList, and initResultList must run before initSearchView, which
 * uses searchView and resultContainer.
 */
package com.huawei.draleria.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import android.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;
import com.huawei.hicar.voicemodule.intent.navigation.MapUtil;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.car.hwsearchview.R;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwsearchview.widget.HwSearchView;

import app.util3.DraleRiaLog;
import app.floatwindow.FloatWindowUtils;
import app.park.LocationHelper;
import app.location.LocationManager2;
import app.list.ListItemDecoration;
import app.layout.ScreenCalculators;
import location.history.SearchLocationHistory;
import ui.adapters.SearchLocationAdapter;
import report.PhoneEventReporter;
import mobile.app.MobileAppUtils;
import proxy.NavigationFeatureProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 独占模式搜索框界面
 */
public class ExclusiveSearchActivity extends FragmentActivity {
    private static final String TAG = "ExclusiveSearchActivity ";
    private BaseListRecyclerView resultList;

    /**
     * Holds the history list header and its clear button; it is visible only while history, not
     * search results, is shown.
     */
    private LinearLayout resultContainer;

    private HwSearchView searchView;

    private SearchLocationAdapter searchAdapter;

    /**
     * Created in onCreate before initResultList reads it; the same instance is also passed to the
     * adapter.
     */
    private SearchLocationHistory searchDataStore = null;

    // 没有搜索到数据时的界面
    private View emptyView;

    // 输入框输入的关键字
    private String keyword = "";

    // 搜索按钮
    private HwButton searchTextButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        if (newBase == null || newBase.getResources() == null) {
            return;
        }
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        // Same font scale as ExclusiveActivity, but uiMode is left unchanged here.
        CommonUtil.applyFontScale(configuration, 1.45f);
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(
                com.huawei.draleria.deviceai.R.color.emui_color_subbg, null));
        setContentView(R.layout.exclusive_search_activity);
        searchDataStore = new SearchLocationHistory();

        initResultList();
        initSearchView();
    }

    /**
     * In history mode, an empty list hides the status view and clears the rows. In search mode, an
     * empty list shows the no-result text. A non-empty list replaces the rows in either mode.
     */
    private void updateResultList(List<SearchLocationInfoEntity> list,
                                  boolean isViewAllLocation) {
        resultContainer.setVisibility(isViewAllLocation ? View.VISIBLE : View.GONE);
        if (list == null || list.size() == 0) {
            DraleRiaLog.info(TAG, "list is null or empty.");
            if (isViewAllLocation) {
                showStatusView(View.GONE, -1);
                searchAdapter.updateSearchList(new ArrayList<>(0), isViewAllLocation);
            } else {
                showStatusView(View.VISIBLE, R.string.phone_garage_park_result_no_result);
            }
        } else {
            showStatusView(View.GONE, -1);
            searchAdapter.updateSearchList(list, isViewAllLocation);
        }
    }

    /**
     * isVisible is a View visibility constant applied to the status view; list_layout always gets
     * the opposite. stringId is read only for VISIBLE, which is why callers pass -1 otherwise.
     */
    private void showStatusView(int isVisible, int stringId) {
        ((RelativeLayout) findViewById(R.id.list_layout)).setVisibility(
                isVisible == View.GONE ? View.VISIBLE : View.GONE);
        ViewStub statusView = findViewById(R.id.empty_view);
        if (emptyView == null) {
            emptyView = statusView.inflate();
        }

        // Margin, size and color are set again on every show before the text is applied.
        if (isVisible == View.VISIBLE) {
            TextView statusTextView = emptyView.findViewById(R.id.text_status);
            ViewGroup.LayoutParams layoutParams = statusTextView.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).topMargin = getResources().
                        getDimensionPixelSize(
                                R.dimen.draleria_search_result_list_text_margin_top);
                statusTextView.setLayoutParams(layoutParams);
            }
            statusTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources()
                            .getDimensionPixelSize(
                                    R.dimen.draleria_search_result_list_text_size));
            statusTextView.setTextColor(ContextCompat.getColor(
                    this, com.huawei.draleria.deviceai.R.color.emui_color_text_tertiary));
            statusTextView.setText(stringId);
        }
        emptyView.setVisibility(isVisible);
    }

    /**
     * Clears the adapter's rows and hides the history header together with its clear button.
     */
    private void onClearClick(View view) {
        searchAdapter.clearData();
        resultContainer.setVisibility(View.GONE);
    }

    private void initResultList() {
        resultList = findViewById(R.id.result_list);
        resultContainer = findViewById(R.id.layout_history);
        resultList.setFocusableInTouchMode(false);
        HwScrollbarView scrollbarView = findViewById(R.id.scroll_view);
        HwScrollbarHelper.bindRecyclerView(resultList, scrollbarView);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(layoutManager);
        resultList.setItemViewCacheSize(0);
        // History is loaded once here; the header is hidden when it is null or empty.
        Optional<List<SearchLocationInfoEntity>> searchLocationOpt = searchDataStore.queryAllLocations();
        List<SearchLocationInfoEntity> searchLocationList = searchLocationOpt.orElse(null);
        resultContainer.setVisibility(
                CommonUtil.isCollectionEmpty(searchLocationList) ? View.GONE : View.VISIBLE);
        searchView = findViewById(R.id.search_view);

        // The adapter always gets a non-null list, reports clicks to onResultSelected, and shares
        // the history store.
        searchAdapter =
                new SearchLocationAdapter(
                        this,
                        searchLocationList == null ? new ArrayList<>() : searchLocationList,
                        this::onResultSelected, searchDataStore);
        resultList.setAdapter(searchAdapter);
        ListItemDecoration spaceItemDecoration =
                new ListItemDecoration(0, ScreenCalculators.getInstance().getListCalculator().getItemGap());
        resultList.addItemDecoration(spaceItemDecoration);
    }

    private void initSearchView() {
        LinearLayout cancelLayout = findViewById(R.id.search_cancel_layout);
        cancelLayout.setOnClickListener(this::onBackClicked);
        findViewById(R.id.search_background).setVisibility(View.GONE);
        // Both callbacks return false, so SearchView's default handling still runs. Every text
        // change starts a new search, including the location request.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // 提交查询字符串后
                keyword = query;
                searchLocation();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // 当查询字符串修改后
                keyword = newText;
                searchAdapter.setHighlight(true);
                searchAdapter.setKeyword(newText);
                searchLocation();
                return false;
            }
        });

        // 搜索按钮
        LinearLayout searchBar = searchView.findViewById(R.id.hwsearchview_search_bar);
        // Removes the search bar's own padding so the custom button margins below decide the
        // spacing.
        searchBar.setPadding(0, 0, 0, 0);

        searchTextButton = searchView.findViewById(R.id.hwsearchview_search_text_button);
        searchTextButton.setText(getString(R.string.search_text));
        // The margins and styling are applied only when the button sits in a LinearLayout;
        // otherwise only its text and click listener are set.
        if (searchTextButton.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) searchTextButton.getLayoutParams();
            layoutParams.leftMargin = getResources().getDimensionPixelSize(
                    R.dimen.draleria_search_area_search_button_margin_left);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(
                    R.dimen.draleria_search_area_search_button_margin_right);
            searchTextButton.setLayoutParams(layoutParams);
            searchTextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                    R.dimen.draleria_search_area_search_button_text_size));
            searchTextButton.setPadding(0, 0, 0, 0);
            searchTextButton.setBackground(null);
        }
        searchView.requestFocus();
        searchTextButton.setOnClickListener(this::onSearchButtonClick);
        // The clear button is looked up inside resultContainer, which initResultList must already
        // have assigned.
        View clearButton = resultContainer.findViewById(R.id.image_clear);
        clearButton.setOnClickListener(this::onClearClick);
    }

    /**
     * Re-applies the highlight and keyword and drops focus before running the same search path as
     * typing.
     */
    private void onSearchButtonClick(View view) {
        PhoneEventReporter.reportCardType(4);
        searchAdapter.setHighlight(true);
        searchAdapter.setKeyword(keyword);
        searchView.clearFocus();
        searchLocation();
    }

    // 根据定位查询
    private void searchLocation() {
        // Whitespace-only input such as "   " trims to empty and falls through to the history
        // branch.
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
            // With location off, the guidance text is shown in the status view and no request is
            // made.
            if (!LocationHelper.isLocationEnabled()) {
                DraleRiaLog.warn(TAG, "location permission is unavailable.");
                showStatusView(View.VISIBLE, R.string.ic_draleria_ls_locate_permission_guid);
                return;
            }
            LocationManager2.getInstance()
                    .getBatterySavingLocation(
                            new ILocationCallback() {
                                @Override
                                public void onLocationSuccess(LocationBean location) {
                                    // Checked again because the keyword may have been cleared
                                    // while the location was being fetched.
                                    if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())
                                            && location != null) {
                                        // Snapshot of the keyword this query was sent for. If the
                                        // user types "ca" and then "cafe", a late answer for "ca"
                                        // fails the equals check and is dropped.
                                        final String queryKeyword = keyword;
                                        NavigationFeatureProxy.getInstance()
                                                .queryAddressListWithLocation(
                                                        location,
                                                        queryKeyword,
                                                        "",
                                                        (attrs, type) -> {
                                                                    List<SearchLocationInfoEntity> list =
                                                                            new ArrayList<>();
                                                                    for (NavigationFindResultPayload attr
                                                                            : attrs) {
                                                                        SearchLocationInfoEntity locationInfo =
                                                                                new SearchLocationInfoEntity();
                                                                        locationInfo.setTitle(attr.getName());
                                                                        locationInfo.setAddress(attr.getShowPlace());
                                                                        // A missing distance becomes an empty string;
                                                                        // otherwise it is formatted with the
                                                                        // explore_distance string.
                                                                        locationInfo.setDistance(attr.getDistance() == null
                                                                                ? ""
                                                                                : AppContext.getAppContext()
                                                                                .getString(R.string.explore_distance,
                                                                                        attr.getDistance()));
                                                                        locationInfo.setLatitude(attr.getLatitude());
                                                                        locationInfo.setLongitude(attr.getLongitude());
                                                                        list.add(locationInfo);
                                                                    }
                                                                    if (queryKeyword.equals(keyword)) {
                                                                        updateResultList(list, false);
                                                                    }
                                                        });
                                    } else {
                                        DraleRiaLog.warn(TAG, "location message is empty.");
                                    }
                                }

                                @Override
                                public void onLocationFail(int errorCode) {
                                    // Failure is only logged, so the list keeps whatever it showed
                                    // before.
                                    DraleRiaLog.warn(TAG, "onLocationFail errorCode is : " + errorCode);
                                }
                            },
                            TAG);
        } else {
            // The history branch rereads the store each time, so the list reflects any changes the
            // adapter made to it.
            Optional<List<SearchLocationInfoEntity>> listOptional = searchDataStore.queryAllLocations();
            List<SearchLocationInfoEntity> list = listOptional.orElse(null);
            updateResultList(list, true);
        }
    }

    /**
     * The toast depends on whether the current map package is installed, but the result is
     * returned either way.
     */
    private void onResultSelected(SearchLocationInfoEntity info) {
        PhoneEventReporter.reportCardType(5);
        Optional<String> currentMapPackage = MapUtil.getCurrentMapPackage();

        if (currentMapPackage.isPresent() && MobileAppUtils.checkAppExist(currentMapPackage.get())) {
            Toast.makeText(this, R.string.draleria_notify_goto_exclusive_navi_mode, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this,R.string.no_usable_map_app_tip, Toast.LENGTH_SHORT).show();
        }

        // The soft keyboard is hidden before the activity finishes.
        FloatWindowUtils.hideSoftInput(searchView);
        Intent intent = new Intent();
        intent.putExtra("title", info.getTitle());
        intent.putExtra("Longitude", info.getLongitude());
        intent.putExtra("Latitude", info.getLatitude());
        IntentExEx.addHwFlags(intent, 16);
        // The caller gets title, Longitude and Latitude under RESULT_OK; backing out through
        // onBackClicked sets no result.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onBackClicked(View view) {
        finish();
    }
}
