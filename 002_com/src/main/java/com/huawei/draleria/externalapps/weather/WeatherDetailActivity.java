/*
 * Shows the weather detail page in one of three states kept in mPageStatus: the weather pager, a
 * loading view or a retry/error view. onCreate computes sizes, sets up the header, then builds the
 * pager from the data already cached in WeatherPageManager. If no complete data is cached, it
 * shows loading or error depending on the network. Between onResume and onPause the activity is
 * registered for network changes and as the manager's notify listener, and it asks for a location.
 * Results come back through onWeatherDataChanged or onRequestFail and move the page between
 * states. Each state's views are inflated from a ViewStub the first time they are needed, then
 * cached and only toggled.
 */
package com.huawei.draleria.externalapps.weather;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.viewpager.widget.ViewPager;

import app.router.UiHelper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.hicar.externalapps.weather.WeatherDataFetch;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.weather.bean.WeatherDataBean;
import com.huawei.draleria.externalapps.weather.ui.WeatherViewPager;
import com.huawei.draleria.externalapps.weather.ui.layout.view.BaseWeatherLayout;
import com.huawei.draleria.externalapps.weather.ui.layout.view.CurrentWeatherDataLayout;
import com.huawei.draleria.externalapps.weather.ui.layout.view.DaysWeatherLayout;
import com.huawei.draleria.externalapps.weather.ui.layout.view.TodayWeatherLayout;
import com.huawei.draleria.launcher.views.LauncherIndicator;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import proxy.CommonFeatureProxy;

import app.display6.CarDisplayUtils;

import app.weather2.WeatherDisplayUtils;

import com.huawei.hicar.externalapps.weather.ui.layout.adapter.WeatherViewPagerAdapter;

public class WeatherDetailActivity extends AbstractBaseThemeActivity
    implements NetWorkManager.NetConnectedCallBack, WeatherDataFetch.NotifyWeatherActivityListener {
    private static final String TAG = ":WeatherDetailActivity ";

    /**
     * Caps items per row, is the fallback when no item fits, and sets the width a wide layout
     * needs: five minimum-width items plus the extra margin.
     */
    private static final int MIN_DISPLAY_ITEM = 5;

    /**
     * The three values mPageStatus can hold: pager shown, loading view shown, retry view shown.
     */
    private static final int PAGE_STATUS_WEATHER = 0;

    private static final int PAGE_STATUS_LOADING = 1;

    private static final int PAGE_STATUS_ERROR = 2;

    private TextView mTitleTextView;

    private TextView mCityNameView;

    private ImageView mLocationIcon;

    /**
     * Loading view inflated from loading_view_stub; it stays null until the first loading state.
     */
    private View mEmptyView;

    /**
     * Content inflated once from the large-screen or the vertical stub; refreshCurrentWeather does
     * nothing while it is null or gone.
     */
    private View mWeatherContentView;

    private LauncherIndicator mPageIndicator;

    private TextView mErrorTextView;

    /**
     * Retry view inflated from retry_view_stub; it stays null until the first error state.
     */
    private View mRetryView;

    private int mHeaderHeight;

    private int mSidePadding;

    /**
     * Set in initLayoutSize and passed to both page layouts when the pager is built. Both stay 0
     * if the minimum item width resolves to 0.
     */
    private int mItemsPerRow;

    private int mItemWidth;

    /**
     * Starts as the weather state, so onNetChange ignores network events until loading or error
     * has been shown.
     */
    private int mPageStatus = PAGE_STATUS_WEATHER;

    private ImageView mBackgroundImage;

    /**
     * Width of the current-weather card. It is the full content width on small screens and a third
     * of it in the wide large-screen layout. Otherwise it is never set.
     */
    private int mCardWidth;

    private CurrentWeatherDataLayout mCurrentWeatherLayout;

    private boolean mIsWideLayout = true;

    private boolean mIsLargeScreen = true;

    /**
     * Applied to every dimension read through getDimenFloat, so it must be set before any
     * dimension is read.
     */
    private float mScaleFactor = 1;

    /**
     * The two pager pages (today, days). showWeatherPager refills the list and hands it to the
     * adapter.
     */
    private List<BaseWeatherLayout> mLayouts = new ArrayList<>(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_detail);
        // Must run before initViews, which applies mHeaderHeight and mSidePadding to the header.
        initLayoutSize();
        initViews();
        setFinishWithAnim("com.huawei.draleria.weather");
        // Cached data is used only when both the hourly and the daily lists are present. Otherwise
        // a status view waits for a callback.
        Optional<WeatherDataBean> weatherData = WeatherPageManager.getInstance().getWeatherDataBean();
        if (weatherData.isPresent() && weatherData.get().getHourlyWeathers() != null
            && weatherData.get().getDailyWeathers() != null) {
            WeatherDataBean weatherDataBean = weatherData.get();
            updateCityName(weatherDataBean);
            updateWeatherIcon(weatherDataBean);
            // The pager must be inflated first: refreshCurrentWeather returns early while
            // mWeatherContentView is null, and attachWeatherView looks up views inside the
            // inflated content.
            showWeatherPager();
            refreshCurrentWeather(weatherDataBean);
            attachWeatherView(weatherDataBean);
            return;
        }
        if (CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
            showLoadingState();
        } else {
            showErrorState();
        }
    }

    private void initLayoutSize() {
        mScaleFactor = CarDisplayUtils.getScaleFactor(this);
        mSidePadding = (int) (CarDisplayUtils.getSidePadding(this) * mScaleFactor);
        mHeaderHeight = getDimenInt(R.dimen.draleria_weather_detail_header_height);
        mIsLargeScreen = !DockSizeManager.isSmallScreen();
        int itemMinWidth = getDimenInt(R.dimen.draleria_weather_detail_item_min_width);
        // Guards the divisions below against zero. Returning here leaves mItemsPerRow, mItemWidth
        // and mCardWidth at 0.
        if (itemMinWidth == 0) {
            DraleRiaLog.warn(TAG, "error item width");
            return;
        }
        // Side padding is removed on both sides.
        int contentWidth = CarDisplayUtils.getContentWidth() - mSidePadding * 2;
        // Small screens put the card above the items at full width, so the items share the whole
        // content width. Example: content 600, minimum item 100 gives 6, capped to 5 items of 120
        // each.
        if (!mIsLargeScreen) {
            mCardWidth = contentWidth;
            mItemsPerRow = calcItemsPerRow(mCardWidth / itemMinWidth);
            if (mItemsPerRow == 0) {
                mItemsPerRow = MIN_DISPLAY_ITEM;
            }
            mItemWidth = mCardWidth / mItemsPerRow;
            mIsWideLayout = true;
            return;
        }
        // The current weather card takes a third of the width only if the remaining space fits the items
        int cardDefaultWidth =
            itemMinWidth * MIN_DISPLAY_ITEM +
                getDimenInt(R.dimen.draleria_weather_detail_card_extra_margin);
        // Example: minimum item 100 and extra margin 100 need 600. Content 1200 is wide: card 400,
        // and 800/100 = 8 is capped to 5 items of 160. Content 500 is narrow, and its 5 items
        // share all 500.
        if (contentWidth < cardDefaultWidth) {
            mIsWideLayout = false;
        } else {
            mIsWideLayout = true;
            mCardWidth = contentWidth / 3;
            contentWidth -= mCardWidth;
        }
        mItemsPerRow = calcItemsPerRow(contentWidth / itemMinWidth);
        if (mItemsPerRow == 0) {
            mItemsPerRow = MIN_DISPLAY_ITEM;
        }
        mItemWidth = contentWidth / mItemsPerRow;
    }

    @Override
    public void onNetChange(boolean isConnected) {
        DraleRiaLog.info(TAG, "net work is connected : " + isConnected);
        // Network changes matter only while loading or error is shown.
        if (mPageStatus == PAGE_STATUS_WEATHER) {
            return;
        }
        // Losing the network during loading switches to the error view with the location-error
        // text.
        if (!isConnected && mPageStatus == PAGE_STATUS_LOADING) {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            showErrorState();
            TextView errorTextView = findViewById(R.id.retry_prompt_text);
            if (errorTextView == null) {
                return;
            }
            errorTextView.setText(R.string.error_request_location);
        }
        // Regaining the network on the error view starts loading again. The answer arrives through
        // onWeatherDataChanged or onRequestFail.
        if (isConnected && mPageStatus == PAGE_STATUS_ERROR) {
            if (mRetryView != null) {
                mRetryView.setVisibility(View.GONE);
            }
            showLoadingState();
            WeatherPageManager.getInstance().requestHighAccuracyLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // detach may destroy the manager singleton when the weather card is disabled in card
        // settings. Later getInstance calls then create a new instance.
        WeatherPageManager.getInstance().detach();
        NetWorkManager.getInstance().removeCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetWorkManager.getInstance().addCallback(this);
        // The listener is set before the request so that the result is delivered to this activity.
        WeatherPageManager.getInstance().setNotifyListener(this);
        WeatherPageManager.getInstance().requestHighAccuracyLocation();
    }

    private void refreshWeatherLayout(WeatherDataBean weatherDataBean) {
        DraleRiaLog.info(TAG, "refreshWeatherLayout ");
        if (weatherDataBean == null) {
            return;
        }
        updateCityName(weatherDataBean);
        if (mRetryView != null) {
            mRetryView.setVisibility(View.GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        // The pager is inflated and the bottom view attached only when leaving loading or error.
        // This keeps attachWeatherView, which adds a view on each call, from running again while
        // the pager is shown.
        if (mPageStatus != PAGE_STATUS_WEATHER) {
            showWeatherPager();
            attachWeatherView(weatherDataBean);
        }
        // The list is filled only once showWeatherPager has built the pager.
        if (mLayouts == null || mLayouts.isEmpty()) {
            return;
        }
        updateWeatherIcon(weatherDataBean);
        refreshCurrentWeather(weatherDataBean);
        updateDataSource(weatherDataBean);
        for (BaseWeatherLayout layout : mLayouts) {
            layout.bindData(weatherDataBean);
        }
    }

    @Override
    public void onWeatherDataChanged(WeatherDataBean weatherDataBean) {
        if (weatherDataBean == null) {
            DraleRiaLog.warn(TAG, "not weather data");
            return;
        }
        // runOnUiThread runs the view update on the main thread, at once if the caller is already
        // on it.
        runOnUiThread(() -> refreshWeather(weatherDataBean));
    }

    @Override
    public void onRequestFail() {
        runOnUiThread(this::handleRequestFail);
    }

    private void handleRequestFail() {
        DraleRiaLog.info(TAG, "requestDataFailDeal mPageStatus: " + mPageStatus);
        // A failure is shown only while loading. A failure while the pager is shown keeps the old
        // data on screen.
        if (mPageStatus != PAGE_STATUS_LOADING) {
            return;
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        showErrorState();
        if (mErrorTextView == null) {
            return;
        }
        boolean localNetworkIsAvailable = CommonFeatureProxy.getInstance().isNetworkAvailable(this);
        // With a network, the location-failure text is shown; without one, the request-location
        // error text is shown.
        mErrorTextView.setText(localNetworkIsAvailable ? R.string.weather_location_fial : R.string.error_request_location);
    }

    private void updateWeatherIcon(WeatherDataBean weatherData) {
        // Sizing happens on the first call only. If the screen size reads 0, the view is cached
        // but no image is set; a later call skips sizing and sets the image.
        if (mBackgroundImage == null) {
            mBackgroundImage = findViewById(R.id.weather_background);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the drawable's dimensions; no bitmap is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.weather_tianqi_pic_bg, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int screenWidth = CarDisplayUtils.getRawWidth();
            int screenHeight = CarDisplayUtils.getRawHeight();
            if (screenWidth == 0 || screenHeight == 0) {
                DraleRiaLog.warn(TAG, "error screen width ro height");
                return;
            }
            int targetWidth;
            int targetHeight;
            // Keeps the image's aspect ratio: fills the height on portrait screens and the width
            // otherwise. Example: a 1920x1080 image on a 2560x1440 screen becomes 2560 by 1440.
            if (screenWidth < screenHeight) {
                targetHeight = screenHeight;
                targetWidth = (int) ((float) imageWidth / imageHeight * targetHeight);
            } else {
                targetWidth = screenWidth;
                targetHeight = (int) ((float) imageHeight / imageWidth * targetWidth);
            }
            UiHelper.setSize(mBackgroundImage, targetWidth, targetHeight);
        }
        int weatherId = weatherData.getCnWeatherId();
        int defaultResId = WeatherDisplayUtils.getPlaceholderRes(weatherData.getCnWeatherId());
        // An id of 0 at night uses the night background instead of the placeholder for that id.
        if (weatherId == 0 && WeatherDisplayUtils.isNightNow(weatherData)) {
            defaultResId = R.drawable.weather_night_tianqi_pic_bg;
        }
        mBackgroundImage.setImageResource(defaultResId);
        mBackgroundImage.setTag(weatherId);
    }

    private void showLoadingState() {
        mPageStatus = PAGE_STATUS_LOADING;
        hideStatusViews();
        // On later calls the cached view is only shown again.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Styling is applied only on the first inflation.
        ViewStub stub = findViewById(R.id.loading_view_stub);
        if (stub != null) {
            mEmptyView = stub.inflate();
        }
        layoutErrorViews(findViewById(R.id.loading_layout), findViewById(R.id.progressBar),
            findViewById(R.id.loading_prompt_text));
    }

    private void showErrorState() {
        mPageStatus = PAGE_STATUS_ERROR;
        hideStatusViews();
        // Resets the text that onNetChange or handleRequestFail may have changed on an earlier
        // pass. On first inflation the field is still null, so the layout's own text shows.
        if (mErrorTextView != null) {
            mErrorTextView.setText(R.string.error_request_location);
        }
        if (mRetryView != null) {
            mRetryView.setVisibility(View.VISIBLE);
            return;
        }
        // First time: inflate, wire the retry click, cache the text view and style the views.
        ViewStub stub = findViewById(R.id.retry_view_stub);
        if (stub != null) {
            mRetryView = stub.inflate();
        }
        View retryLayout = findViewById(R.id.retry_layout);
        retryLayout.setOnClickListener(this::onRetryClick);
        mErrorTextView = findViewById(R.id.retry_prompt_text);
        layoutErrorViews(retryLayout, findViewById(R.id.retry_icon), mErrorTextView);
    }

    private void hideStatusViews() {
        // City name and location icon are hidden in the loading and error states; updateCityName
        // shows them again.
        if (mCityNameView != null && mCityNameView.getVisibility() == View.VISIBLE) {
            mCityNameView.setVisibility(View.GONE);
        }
        if (mLocationIcon != null && mLocationIcon.getVisibility() == View.VISIBLE) {
            mLocationIcon.setVisibility(View.GONE);
        }
    }

    private void layoutErrorViews(View layerWrapperView, View retryIconView, TextView promtTextView) {
        // Negative margins offset the wrapper by the dock size (large screens only) and by the
        // header height.
        UiHelper.setMargins(layerWrapperView, mIsLargeScreen
            ? -DockSizeManager.getInstance().getEffectiveDockSize() : 0, -mHeaderHeight, 0, 0);
        int iconSize = getDimenInt(R.dimen.draleria_weather_detail_status_icon_size);
        UiHelper.setSize(retryIconView, iconSize, iconSize);
        promtTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFloat(R.dimen.draleria_weather_detail_status_text));
    }

    private void updateCityName(WeatherDataBean weatherDataBean) {
        if (weatherDataBean == null) {
            return;
        }
        String cityName = weatherDataBean.getCnCityName();
        // An empty name leaves the header as it was.
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        if (mLocationIcon == null || mCityNameView == null || mTitleTextView == null) {
            return;
        }
        mTitleTextView.setTextColor(getColor(R.color.weatherTitleTextColor));
        mCityNameView.setText(cityName);
        mCityNameView.setVisibility(View.VISIBLE);
        mLocationIcon.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        View headerLayout = findViewById(R.id.header_layout);
        ViewGroup.LayoutParams headerLayoutParams = headerLayout.getLayoutParams();
        // Uses the scaled header height computed in initLayoutSize.
        headerLayoutParams.height = mHeaderHeight;
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.setPadding(mSidePadding, 0, mSidePadding, 0);
        mTitleTextView = findViewById(R.id.title_textview);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFloat(
            R.dimen.draleria_weather_primary_title_text));
        mCityNameView = findViewById(R.id.city_name);
        mCityNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFloat(
            R.dimen.emui_text_size_body2));
        mLocationIcon = findViewById(R.id.location_icon);
        UiHelper.setSizeAndHorizontalMargins(mLocationIcon, 0,
            getDimenInt(R.dimen.draleria_weather_location_icon_margin_top),
            0, getDimenInt(R.dimen.draleria_weather_detail_margin_end));
    }

    private void refreshCurrentWeather(WeatherDataBean weatherDataBean) {
        // Nothing is drawn until the pager content exists and is visible.
        if (mWeatherContentView == null || mWeatherContentView.getVisibility() == View.GONE) {
            return;
        }
        // Only the wide layout has a current-weather card.
        if (mIsWideLayout) {
            // The first call finds and sizes the card. Later calls only pass the new data.
            if (mCurrentWeatherLayout == null) {
                mCurrentWeatherLayout = findViewById(R.id.current_weather_data_layout);
                mCurrentWeatherLayout.setupLayout(mScaleFactor, mIsLargeScreen);
                ViewGroup.LayoutParams layoutParams = mCurrentWeatherLayout.getLayoutParams();
                layoutParams.width = mCardWidth;
                if (!mIsLargeScreen) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // The half-header bottom padding matches the height used for the bottom attach
                    // strip and the page indicator.
                    mCurrentWeatherLayout.setPadding(0, 0, 0, mHeaderHeight / 2);
                }
                mCurrentWeatherLayout.setLayoutParams(layoutParams);
                mCurrentWeatherLayout.setVisibility(View.VISIBLE);
            }
            mCurrentWeatherLayout.setWeatherData(weatherDataBean);
        }
    }

    /**
     * On screens that are not large, this only fills the data source text. Large screens add
     * weather_detail_bottom_attach, pinned to the bottom of the wide layout or inserted as the
     * second child of the vertical layout. Each call adds another copy, so it runs only when the
     * pager is first shown.
     */
    private void attachWeatherView(WeatherDataBean weatherDataBean) {
        if (!mIsLargeScreen) {
            updateDataSource(weatherDataBean);
            return;
        }
        // Inflated without a parent, so the layout params come from the addView calls below.
        View attachContent = LayoutInflater.from(this).inflate(R.layout.weather_detail_bottom_attach, null);
        if (attachContent == null) {
            return;
        }
        if (mIsWideLayout) {
            View wideLayout = findViewById(R.id.content_layout);
            if (!(wideLayout instanceof RelativeLayout)) {
                return;
            }
            RelativeLayout contentLayout = (RelativeLayout) wideLayout;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, mHeaderHeight / 2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.draleria_weather_detail_margin_end));
            contentLayout.addView(attachContent, layoutParams);
            updateDataSource(weatherDataBean);
        } else {
            View narrowLayout = findViewById(R.id.vertical_content_layout);
            if (!(narrowLayout instanceof LinearLayout)) {
                return;
            }
            LinearLayout contentLayout = (LinearLayout) narrowLayout;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Index 1 places the strip as the second child.
            contentLayout.addView(attachContent, 1, layoutParams);
            updateDataSource(weatherDataBean);
            // mPageIndicator is set by showWeatherPager, which both callers run before this
            // method.
            if (mPageIndicator.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) mPageIndicator.getLayoutParams();
                indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
                // Example: header 120 and padding 20 give 60 - (60 - 20)/2 = 40, the mean of half
                // the header and the padding.
                indicatorParams.height =
                    mHeaderHeight / 2 - (mHeaderHeight / 2
                        - getDimenInt(R.dimen.draleria_weather_detail_indicator_padding)) / 2;
                mPageIndicator.setLayoutParams(indicatorParams);
            }
        }
    }

    private void updateDataSource(WeatherDataBean weatherDataBean) {
        HwTextView dataSourceView = findViewById(R.id.data_source);
        // Before the pager content is inflated the view is absent, so nothing happens. The bean
        // must not be null.
        if (dataSourceView == null) {
            return;
        }
        dataSourceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenFloat(
            R.dimen.draleria_weather_detail_data_source_text));
        String dataSource = weatherDataBean.getDataResourceName();
        // The placeholder "--" is shown when no source name is given.
        String s = TextUtils.isEmpty(dataSource) ? "--" : dataSource;
        dataSourceView.setText(getResources().getString(R.string.weather_data_source, s));
    }

    private void showWeatherPager() {
        // The state is set before inflating, so onNetChange stops acting at once.
        mPageStatus = PAGE_STATUS_WEATHER;
        if (mWeatherContentView != null) {
            mWeatherContentView.setVisibility(View.VISIBLE);
            return;
        }
        ViewStub stub;
        if (mIsLargeScreen) {
            stub = findViewById(R.id.weather_detail_content_view_stub);
        } else {
            stub = findViewById(R.id.weather_detail_vertical_content_view_stub);
        }
        if (stub != null) {
            mWeatherContentView = stub.inflate();
        }
        // The lookups below run only on the first inflation; later calls return above.
        View viewPagerContainer = findViewById(R.id.view_pager_container);
        viewPagerContainer.setPadding(mSidePadding, 0, mSidePadding, 0);
        WeatherViewPager viewPager = findViewById(R.id.view_pager);
        if (!mIsLargeScreen) {
            UiHelper.setSize(viewPager, 0, getDimenInt(R.dimen.draleria_weather_detail_vertical_container_height));
        }
        // Keeps the indicator in step with swipes. mPageIndicator is read when a page is selected,
        // after it is assigned below.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }

            @Override
            public void onPageSelected(int position) {
                mPageIndicator.onIconPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        mPageIndicator = findViewById(R.id.view_pager_indicator);
        ViewGroup.LayoutParams layoutParams = mPageIndicator.getLayoutParams();
        layoutParams.height = mHeaderHeight / 2;
        mPageIndicator.setLayoutParams(layoutParams);
        // Cleared first so that a rebuild holds exactly the two pages.
        mLayouts.clear();
        mLayouts.add(new TodayWeatherLayout(this, mItemsPerRow, mItemWidth, mScaleFactor));
        mLayouts.add(new DaysWeatherLayout(this, mItemsPerRow, mItemWidth, mScaleFactor));
        WeatherViewPagerAdapter adapter = new WeatherViewPagerAdapter(mLayouts);
        viewPager.setAdapter(adapter);
        // Tells the indicator there are two pages and selects the first, matching the pager's
        // start.
        mPageIndicator.onIconPageSize(mLayouts.size());
        mPageIndicator.onIconPageChange(0);
    }

    // Number of items shown per page, at most MIN_DISPLAY_ITEM
    private int calcItemsPerRow(int itemNumber) {
        // When not even one minimum-width item fits, five items are still used, so each comes out
        // narrower than the minimum.
        if (itemNumber == 0) {
            return MIN_DISPLAY_ITEM;
        } else {
            return Math.min(itemNumber, MIN_DISPLAY_ITEM);
        }
    }

    private int getDimenInt(@DimenRes int dimenId) {
        // Truncates the scaled value toward zero.
        return (int) getDimenFloat(dimenId);
    }

    private float getDimenFloat(@DimenRes int dimenId) {
        // Depends on mScaleFactor, which initLayoutSize sets first.
        return CarDisplayUtils.getScaledDimension(this, mScaleFactor, dimenId);
    }

    private void refreshWeather(WeatherDataBean weatherDataBean) {
        refreshWeatherLayout(weatherDataBean);
    }

    private void onRetryClick(View view) {
        // Without a network the click is ignored and the error view stays.
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
            return;
        }
        if (mRetryView != null) {
            mRetryView.setVisibility(View.GONE);
        }
        showLoadingState();
        WeatherPageManager.getInstance().requestHighAccuracyLocation();
    }
}
