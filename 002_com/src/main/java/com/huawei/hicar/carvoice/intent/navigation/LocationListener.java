/*
 * Singleton helper for AMap location fixes and POI keyword search. queryAddress stores the
 * keyword, POI type and callback in shared fields and starts a battery-saving location client with
 * this instance as listener. onLocationChanged records the fix and calls searchPoi, or reports an
 * empty list with an error code on failure. updateLocationContext and requestLocation reuse the
 * same single client for one-off fixes and call release after the first result, which also clears
 * any stored query state. Every start tears down the previous client, so only the latest listener
 * keeps receiving fixes.
 */
package com.huawei.hicar.carvoice.intent.navigation;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.b;
import com.amap.api.maps.c;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.d;
import com.google.gson.JsonObject;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.HiVoiceEngine;
import com.huawei.hicar.carvoice.util.VoiceContextFactory;
import com.huawei.hicar.carvoice.client.VoiceClient;
import com.huawei.hicar.carvoice.intent.common.VoiceToastUtil;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.voice.VoiceStringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Map common location listener
 *
 */
public class LocationListener implements AMapLocationListener {
    /**
     * 地图双边查询地址响应通知接口
     *
     */
    public interface QueryAddressCallback {
        /**
         * 地图双边查询地址响应
         *
         * @param lists 搜索到的结果列表
         * @param errorCode 搜索结果错误码
         */
        void onQueryAddress(List<NavigationFindResultPayload> lists, int errorCode);
    }

    /**
     * Single shared instance. Its keyword, type, callback and coordinates are overwritten by each
     * new query.
     */
    public static final LocationListener INSTANCE = new LocationListener();

    private static final String TAG = "LocationListener ";

    private String keyword;

    private String poiType;

    /**
     * Cleared by release; while null, location failures are only logged.
     */
    QueryAddressCallback callback;

    /**
     * Latitude and longitude of the last successful fix, set in onLocationChanged. They stay 0.0
     * until then and serve as the search centre and as the distance origin in convertPoiResult.
     */
    private double latitude = 0.0d;

    private double longitude = 0.0d;

    /**
     * The one active client. startLocation replaces it and release sets it back to null.
     */
    private b locationClient = null;

    /**
     * POI type codes that allow a bounded search around the last fix in searchPoi. resolvePoiType
     * falls back to the first entry when a nearby query names a code not listed here.
     */
    private final List<String> supportedPoiCodes = Collections.unmodifiableList(Arrays.asList("nspBA", "nspCB",
            "nspCC", "nspJG", "nspKA", "nspKB", "nspLA", "nszZE", "nsaBA", "nsaCB", "nsaCC", "nsaJG", "nsaKA",
            "nsaKB", "nsaLA", "nsaZE", "nsaFA", "nsaJA"));

    private LocationListener() {}

    private void startLocation(AMapLocationListener listener, boolean isHighAccuracy) {
        // Any existing client is torn down with the same calls release uses before a new one is
        // built, so two clients never run at once.
        if (locationClient != null) {
            locationClient.c();
            locationClient.a();
        }
        locationClient = new b(HiVoiceEngine.getInstance().getContext());
        AMapLocationClientOption mapLocationClientOption = new AMapLocationClientOption();
        // Location mode comes straight from the flag: Hight_Accuracy when true, Battery_Saving
        // when false.
        mapLocationClientOption
            .a(isHighAccuracy
                    ? AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    : AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        if (isHighAccuracy) {
            mapLocationClientOption.e(true);
        }
        mapLocationClientOption.d(true);
        locationClient.a(listener);
        locationClient.a(mapLocationClientOption);
        locationClient.b();
    }

    /**
     * fetch location info when change
     *
     * @param hwMapLocation locationInfo
     */
    @Override
    public void onLocationChanged(AMapLocation hwMapLocation) {
        if (hwMapLocation == null) {
            DraleRiaLog.warn(TAG, "hwMapLocation is null");
            return;
        }
        // A zero from k() is treated as success. Any other value is logged and reported as
        // errCode.
        if (hwMapLocation.k() == 0) {
            latitude = hwMapLocation.getLatitude();
            longitude = hwMapLocation.getLongitude();
            // The POI search uses the keyword and type stored by queryAddress, with e() of the fix
            // passed as the city name.
            searchPoi(hwMapLocation.e(), keyword, poiType);
        } else {
            // Example: errCode 13 gives errorType 1005, while errCode 4 gives 1003.
            int errCode = hwMapLocation.k();
            DraleRiaLog.error(TAG, "location Error, ErrCode:" + errCode + ", errInfo:" + hwMapLocation.l());
            // 错误码12、13单独上报，其余按查询失败处理
            int errorType = (errCode == 12 || errCode == 13) ? 1005 : 1003;
            if (callback != null) {
                callback.onQueryAddress(new ArrayList<>(0), errorType);
            }
        }
    }

    /**
     * 查询获取地址,结果异步通知
     *
     * @param keyword 地址关键词
     * @param poiType poi类型
     * @param callback 查询结果回调
     */
    public void queryAddress(String keyword, String poiType, QueryAddressCallback callback) {
        // A null callback or empty keyword shows the map-unavailable toast and returns before any
        // stored state changes or location starts.
        if (callback == null || TextUtils.isEmpty(keyword)) {
            DraleRiaLog.warn(TAG, "init error,map service not available");
            VoiceToastUtil.showToast(VoiceStringUtil.getString(R.string.policy_map_service_not_available));
            return;
        }
        this.keyword = keyword;
        this.poiType = poiType;
        this.callback = callback;
        // The result arrives in onLocationChanged on this same instance.
        startLocation(this, false);
    }

    // update the user position.
    void updateLocationContext() {
        // One-off fix. The lambda turns the fix into a GeoInformation/PositionInfo voice context
        // and then calls release, which also drops any pending queryAddress callback and keyword.
        startLocation(hwMapLocation -> {
            if (hwMapLocation == null) {
                DraleRiaLog.warn(TAG, "hwMapLocation is null");
                return;
            }
            JsonObject locationObject = buildLocationJson(hwMapLocation);

            // send the context to DM engine
            VoiceClient.getInstance().updateVoiceContext(
                VoiceContextFactory.createVoiceContext("GeoInformation", "PositionInfo", locationObject));

            release();
        }, false);
    }

    /**
     * Coordinates are truncated to two decimals by formatCoordinate and labelled GCJ02. errorCode
     * is always 0 here, and city comes from e() of the fix.
     */
    private JsonObject buildLocationJson(AMapLocation hwMapLocation) {
        // create the location object
        JsonObject position = new JsonObject();
        position.addProperty("longitude", formatCoordinate(hwMapLocation.getLongitude()));
        position.addProperty("latitude", formatCoordinate(hwMapLocation.getLatitude()));
        position.addProperty("locationSystem", "GCJ02");

        // create the Json structure object
        JsonObject locationObject = new JsonObject();
        locationObject.add("position", position);
        locationObject.addProperty("errorCode", 0);
        locationObject.addProperty("city", hwMapLocation.e());
        return locationObject;
    }

    void searchPoi(String cityName, String keyword, String poiType) {
        PoiSearch.a_2 query;
        // When the keyword already contains the city name, the query is built with a null city
        // instead of cityName. Example: city "X" with keyword "X station" takes the first branch.
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(keyword) && keyword.contains(cityName)) {
            query = new PoiSearch.a_2(keyword, "", null);
        } else {
            query = new PoiSearch.a_2(keyword, "", cityName);
        }

        PoiSearch search = new PoiSearch(CarApplication.getAppContext(), query);
        // A bound built from the stored latitude and longitude is added only when the keyword
        // differs from the generic voice_address string and poiType is a listed code.
        if (!VoiceStringUtil.getString(R.string.voice_address).equals(keyword)
                && !TextUtils.isEmpty(poiType) && supportedPoiCodes.contains(poiType)) {
            PoiSearch.b boundSearchBean = new PoiSearch.b(new LatLonPoint(latitude, longitude), 0, false);
            search.a(boundSearchBean);
        }
        // The search listener receives this instance together with the query's type, city and
        // keyword.
        search.setOnPoiSearchListener(new PoiSearchListener(this, poiType, cityName, keyword));
        search.a();
    }

    /**
     * A null result gives an empty list. Otherwise at most the first 10 items are scanned and null
     * items are skipped, while ids keep the original index. Example: 15 items with item 2 null
     * give 9 entries with ids 0, 1 and 3 to 9.
     */
    List<NavigationFindResultPayload> convertPoiResult(d poiResult) {
        if (poiResult == null) {
            return new ArrayList<>(0);
        }
        List<PoiItem> list = poiResult.a();
        List<NavigationFindResultPayload> resultLists = new ArrayList<>(10);
        int size = list.size();
        for (int index = 0; index < 10 && index < size; index++) {
            PoiItem poiItem = list.get(index);
            if (poiItem == null) {
                continue;
            }
            NavigationFindResultPayload navigateSearchResult = new NavigationFindResultPayload();
            navigateSearchResult.setId(String.valueOf(index));
            navigateSearchResult.setName(TextUtils.isEmpty(poiItem.c()) ? "" : poiItem.c());
            navigateSearchResult.setShowPlace(TextUtils.isEmpty(poiItem.b()) ? "" : poiItem.b());
            // Detail address is the c() text followed by the b() text, with empty or null parts
            // replaced by "".
            navigateSearchResult.setDetailAddress((TextUtils.isEmpty(poiItem.c()) ? "" : poiItem.c())
                    + (TextUtils.isEmpty(poiItem.b()) ? "" : poiItem.b()));
            navigateSearchResult.setLatitude(String.valueOf(poiItem.a().a()));
            navigateSearchResult.setLongitude(String.valueOf(poiItem.a().b()));

            float distance = c.a(new LatLng(latitude, longitude),
                new LatLng(poiItem.a().a(), poiItem.a().b())) / 1000.0F; // convert to KM
            // Locale.ENGLISH keeps '.' as the decimal separator on any device locale. For example,
            // a c.a result of 1234 divided by 1000 is 1.234 and prints "1.2".
            navigateSearchResult.setDistance(String.format(Locale.ENGLISH, "%.1f", distance));
            resultLists.add(navigateSearchResult);
        }
        return resultLists;
    }

    /**
     * Clears the query state and tears down and detaches the client. It does nothing to the client
     * when none is active, so calling it twice is harmless.
     */
    public void release() {
        callback = null;
        keyword = null;
        poiType = null;
        if (locationClient != null) {
            // Stop location, and release the client.
            locationClient.c();
            locationClient.b(this);
            locationClient.a();
            locationClient = null;
        }
    }

    /**
     * 如果当前客户端不支持这个条件，则放一个客户端支持的类型
     *
     * @param poiType 地图返回类型码
     * @param nearBy 附近
     * @return poiType 最终的类型
     */
    String resolvePoiType(String poiType, String nearBy) {
        if (TextUtils.isEmpty(poiType)) {
            return "";
        }

        if (Boolean.TRUE.toString().equals(nearBy) && !supportedPoiCodes.contains(poiType)) {
            return supportedPoiCodes.get(0);
        }
        return poiType;
    }

    /**
     * Request location once; the client is released after the first result.
     *
     * @param listener locationChangeNotifyListener
     * @param isHighAccuracy need high accuracy or not
     */
    public void requestLocation(AMapLocationListener listener, boolean isHighAccuracy) {
        // A null listener is ignored without starting location.
        if (listener == null) {
            return;
        }
        startLocation(new LocationListenerWrapper(listener), isHighAccuracy);
    }

    /**
     * Holds the caller weakly so the singleton's client does not keep it reachable. After the
     * first fix it calls release on the singleton even when the caller is gone, which also clears
     * any stored queryAddress state.
     */
    private static class LocationListenerWrapper implements AMapLocationListener {
        private WeakReference<AMapLocationListener> listenerRef;

        @Override
        public void onLocationChanged(AMapLocation hwMapLocation) {
            AMapLocationListener listener = listenerRef.get();
            if (listener != null) {
                listener.onLocationChanged(hwMapLocation);
            }
            LocationListener.INSTANCE.release();
        }

        private LocationListenerWrapper(AMapLocationListener locationListener) {
            listenerRef = new WeakReference<>(locationListener);
        }
    }

    /**
     * Truncates without rounding. Example: "116.3978" gives indexOf 3 + 3 = 6, so "116.39".
     * "116.3" is shorter and stays whole.
     */
    private String formatCoordinate(double coordinate) {
        // trim the coordinate to two decimal places
        String coordinateStr = String.valueOf(coordinate);
        // The offset counts the dot plus two digits after it.
        int dotPointPrecision = 3;
        int dotStart = coordinateStr.indexOf(".") + dotPointPrecision;
        if (dotStart < 0) {
            return "";
        }
        return coordinateStr.substring(0, Math.min(dotStart, coordinateStr.length()));
    }
}
