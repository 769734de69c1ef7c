/*
 * Finds points of interest for a spoken keyword with the AMap search SDK and hands them to a
 * callback as payload lists with a result code. requestLocationAddress stores keyword, type and
 * callback in instance fields, asks LocationManager2 for a high-accuracy fix and passes it to
 * searchPoi. If that fix fails, retryLocation tries a second location provider before searching.
 * searchPoi converts hits into at most ten payloads with distances in kilometres, and repeats once
 * without the type when a typed search finds nothing. Location callbacks read the stored fields
 * when they fire, so a later request's values replace an earlier one's.
 */
package com.huawei.hicar.coreplatform.navigation;

import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.base.listener.QueryAddressCallback;
import com.huawei.draleria.base.navigation.NavigationConstant;
import com.huawei.hicar.coreplatform.R;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.navigation2.HwNetworkLocationProvider;

import app.location.LocationManager2;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class LocationAddressQuery {
    /**
     * The single shared instance; the private constructor prevents others.
     */
    public static final LocationAddressQuery INSTANCE = new LocationAddressQuery();

    private static final String TAG = "LocationListener ";

    /**
     * Set by requestLocationAddress and read by its location callbacks and by the fallback in
     * retryLocation, together with poiType and keyword.
     */
    private QueryAddressCallback callback;

    private String poiType;

    private String keyword;

    private LocationAddressQuery() {
    }

    /**
     * A null result gives an empty list. Otherwise up to the first ten SDK entries are converted,
     * skipping null items, so fewer than ten payloads can come back.
     */
    private List<NavigationFindResultPayload> convertPoiResults(PoiResult result, LocationBean location) {
        if (result == null) {
            return new ArrayList<>(0);
        }

        List<PoiItem> places = result.getPois();
        List<NavigationFindResultPayload> navigationResultList = new ArrayList<>(10);
        int resultSize = places.size();
        for (int index = 0; index < 10 && index < resultSize; index++) {
            PoiItem poiItem = places.get(index);
            if (poiItem == null) {
                continue;
            }
            NavigationFindResultPayload navigationPayload = new NavigationFindResultPayload();
            // The id is the position in the SDK list, so ids can skip: if entry 2 is null the ids
            // are 0, 1, 3 and so on.
            navigationPayload.setId(String.valueOf(index));
            navigationPayload.setName(TextUtils.isEmpty(poiItem.getTitle()) ? "" : poiItem.getTitle());
            navigationPayload.setShowPlace(TextUtils.isEmpty(poiItem.getSnippet()) ? "" : poiItem.getSnippet());
            // Title and snippet are joined with no separator, so title "A" and snippet "B" give
            // "AB". A missing part becomes "".
            navigationPayload.setDetailAddress((TextUtils.isEmpty(poiItem.getTitle()) ? "" : poiItem.getTitle())
                    + (TextUtils.isEmpty(poiItem.getSnippet()) ? "" : poiItem.getSnippet()));
            navigationPayload.setLatitude(String.valueOf(poiItem.getLatLonPoint().getLatitude()));
            navigationPayload.setLongitude(String.valueOf(poiItem.getLatLonPoint().getLongitude()));
            // The straight-line distance in metres is divided by 1000 and printed with one
            // decimal, so 1234 m becomes "1.2". Locale.ENGLISH keeps the decimal point a dot.
            navigationPayload.setDistance(
                    String.format(Locale.ENGLISH, "%.1f",
                            AMapUtils.calculateLineDistance(
                                    new LatLng(location.getLatitude(), location.getLongitude()),
                                    new LatLng(poiItem.getLatLonPoint().getLatitude(),
                                            poiItem.getLatLonPoint().getLongitude())) / 1000.0f));
            navigationResultList.add(navigationPayload);
        }
        return navigationResultList;
    }

    /**
     * Wraps a searchPoi result for queryAddressFromLocation. When the list counts as empty, the
     * callback gets a fresh empty list with the same code.
     */
    private static void dispatchResult(QueryAddressCallback callback, List<NavigationFindResultPayload> places,
            int rCode) {
        List<NavigationFindResultPayload> navigationResultList = new ArrayList<>(10);
        if (CommonWrapperUtil.isListEmpty(places)) {
            DraleRiaLog.warn(TAG, "places is empty.");
            callback.onQueryAddress(navigationResultList, rCode);
            return;
        }

        callback.onQueryAddress(places, rCode);
    }

    /**
     * Fallback after the high-accuracy fix failed, using HwNetworkLocationProvider. Every failure
     * path reports an empty list with rCode, the mapped code of the first failure. Success
     * searches with the stored keyword, type and callback fields.
     */
    private void retryLocation(QueryAddressCallback queryCallback, int rCode) {
        DraleRiaLog.info(TAG, "retryWithHwLocation");
        // 定位失败，改用系统定位；定位成功后重新搜索
        HwNetworkLocationProvider locationProvider = new HwNetworkLocationProvider();
        // startLocating returning false means no locating began, so none of the callbacks below
        // will report and the caller gets an empty list here instead.
        if (!locationProvider.startLocating(new LocationCallback() {
            @Override
            public void onLocationChanged(LocationBean locationAddress) {
                // 系统定位成功
                if (locationAddress == null) {
                    if (null != queryCallback) {
                        DraleRiaLog.warn(TAG, "locationAddress is null");
                        queryCallback.onQueryAddress(new ArrayList<>(0), rCode);
                    }
                    return;
                }

                if (locationAddress != null) {
                    searchPoi(locationAddress, keyword, poiType, callback);
                }
            }

            @Override
            public void onLocationFail(String errorInfo) {
                if (queryCallback != null) {
                    queryCallback.onQueryAddress(new ArrayList<>(0), rCode);
                }
            }

            @Override
            public void onLocationDisabled(String disableInfo) {
                if (queryCallback != null) {
                    queryCallback.onQueryAddress(new ArrayList<>(0), rCode);
                }
            }
        })) {
            DraleRiaLog.info(TAG, "not start system location");
            if (queryCallback != null) {
                queryCallback.onQueryAddress(new ArrayList<>(0), rCode);
            }
        }
    }

    /**
     * Turns an SDK location error into a result code through MapErrorTypeConstant. For example, 7
     * gives 1010, while an unlisted code such as 17 gives 1.
     */
    private int mapLocationError(int errorCode) {
        if (MapErrorTypeConstant.getLocationErrorTypes().get(errorCode) != null) {
            return MapErrorTypeConstant.getLocationErrorTypes().get(errorCode);
        }
        return 1;
    }

    /**
     * 高精度定位
     *
     * @param poiType  POI类别
     * @param callback callback
     */
    public void requestLocationAddress(String keyword, String poiType, QueryAddressCallback callback) {
        // With no callback or keyword the request ends here and no callback is ever called.
        if (callback == null || TextUtils.isEmpty(keyword)) {
            DraleRiaLog.warn(TAG, "init error,map service not available");
            return;
        }

        this.keyword = keyword;
        this.poiType = poiType;
        this.callback = callback;
        // 地图SDK定位接口回调
        LocationManager2.getInstance().getHighAccuracyLocation(new ILocationCallback() {
            @Override
            public void onLocationSuccess(LocationBean location) {
                // A null fix is dropped: no callback and no fallback.
                if (location == null) {
                    return;
                }
                // 查询POI
                searchPoi(location, LocationAddressQuery.this.keyword, LocationAddressQuery.this.poiType,
                        LocationAddressQuery.this.callback);
            }

            @Override
            public void onLocationFail(int errorCorde) {
                // The failure code is mapped before the fallback runs, so it is what any fallback
                // failure reports.
                retryLocation(LocationAddressQuery.this.callback, mapLocationError(errorCorde));
            }
        }, TAG);
    }

    /**
     * 查询POI
     *
     * @param location 当前位置
     * @param poiType  POI类型
     * @param callback callback
     */
    public void searchPoi(LocationBean location, String keyword, String poiType, QueryAddressCallback callback) {
        // A null location returns without calling the callback.
        if (location == null) {
            DraleRiaLog.warn(TAG, "current location is null.");
            return;
        }

        String cityName = location.getCity();
        // 如果关键字已包含城市则不再传入城市
        boolean flag = !TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(keyword) && keyword.contains(cityName);
        // keyword, type, city
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", flag ? null : cityName);
        DraleRiaLog.info(TAG, "cityName: " + cityName);

        PoiSearch search;
        // AMapException carries the SDK error code that is passed on below.
        try {
            // If construction throws, the callback receives an empty list with the SDK error code.
            search = new PoiSearch(AppContext.getAppContext(), query);
        } catch (AMapException aMapException) {
            DraleRiaLog.error(TAG, "queryAddressList aMapException");
            if (callback != null) {
                callback.onQueryAddress(new ArrayList<>(0), aMapException.getErrorCode());
            }
            return;
        }
        // The search is bounded around the current location only for types listed in
        // NEARBY_POI_TYPES, and never when the keyword equals the special-place voice string.
        if (!VoiceStringUtil.getString2(R.string.voice_special_place).equals(keyword)
                && !TextUtils.isEmpty(poiType) && NavigationConstant.NEARBY_POI_TYPES.contains(poiType)) {
            search.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(location.getLatitude(),
                location.getLongitude()), 0, false));
        }

        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                DraleRiaLog.info(TAG, "query complete");
                // Conversion runs before the callback check, so a null callback only skips
                // delivery.
                List<NavigationFindResultPayload> places = convertPoiResults(result, location);
                if (callback == null) {
                    return;
                }
                // Non-empty results are handed over as a CopyOnWriteArrayList copy.
                if (places.size() > 0) {
                    // 回调信息，将结果回传前端
                    callback.onQueryAddress(new CopyOnWriteArrayList<>(places), rCode);
                } else {
                    // An empty typed search is repeated once with an empty type. That second
                    // search has an empty type and so reports directly, which stops the retries.
                    if (TextUtils.isEmpty(poiType)) {
                        callback.onQueryAddress(places, rCode);
                    } else {
                        DraleRiaLog.info(TAG, "queryAddressList again");
                        searchPoi(location, keyword, "", callback);
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int code) {
                // Single-item results are only logged.
                DraleRiaLog.info(TAG, "onPoiItemSearched: " + code);
            }
        });
        // Results arrive later on onPoiSearched, not on return.
        search.searchPOIAsyn();
    }

    /**
     * 高精度位置转换为经纬度
     *
     * @param location 位置
     * @param poiType  poiType
     * @param query    query
     */
    public void queryAddressFromLocation(LocationBean location, String keyword, String poiType, QueryAddressCallback query) {
        // Searches an already known location without touching the stored request fields. Null
        // inputs return with no callback.
        if (query == null || location == null) {
            DraleRiaLog.warn(TAG, "callback or location is null.");
            return;
        }

        // INSTANCE is this same object, since the private constructor allows only that one.
        INSTANCE.searchPoi(location, keyword, poiType, (places, rCode) -> {
            dispatchResult(query, places, rCode);
        });
    }


    /**
     * 注册定位回调
     *
     * @param locationListener 定位回调
     */
    public void addLocationCallback(ILocationCallback locationListener) {
        // Forwards the listener to battery-saving location with this class's tag; nothing is kept
        // here.
        LocationManager2.getInstance().getBatterySavingLocation(locationListener, TAG);
    }
}
