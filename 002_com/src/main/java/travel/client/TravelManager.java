/*
 * Fetches nearby hotel recommendations and turns them into a list of Hotel beans for display.
 * queryRecommendInfo fills the caller's filter with the request fields and location and sends it.
 * The response then runs through handleResponse, checkQueryResult and parseHotelResponse down to
 * the nearby service items, and buildHotelList converts them and stores the list. Each failure
 * step reports through notifyResult, which calls the listener's onSuccess or onFail. initContext
 * must run before results arrive, because buildHotelList needs the context for strings.
 */
package travel.client;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.recommendservice.AddressInfo;
import com.huawei.draleria.base.entity.travel.HotelCommandsItem;
import com.huawei.draleria.base.entity.travel.HotelNearbyServiceInfoItem;
import com.huawei.draleria.base.entity.travel.HotelRequestParams;
import com.huawei.draleria.base.entity.travel.HotelResponseBody;
import com.huawei.draleria.client.control.recommend.QueryRecommendImageListener;
import com.huawei.draleria.externalapps.travel.life.model.bean.Hotel;
import com.huawei.draleria.externalapps.travel.life.model.bean.HotelFilterCondition;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import hag.service.HagRequestMgr;

import app.display6.CarDisplayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import okhttp3.ResponseBody;
import com.huawei.hicar.config.cloud.network.NetworkListener;

/**
 * 获取推荐酒店相关信息
 *
 */
public class TravelManager {

    private static final String TAG = "TravelManager ";

    private static TravelManager travelManager;

    /**
     * Parameters of the latest query; the same object as the caller's filter, modified in place,
     * and cleared by release.
     */
    private HotelRequestParams requestParams;

    /**
     * Set only by initContext; buildHotelList returns without notifying anyone while it is null.
     */
    private Context context;

    /**
     * List from the latest successful conversion; null before one succeeds or after release, and
     * left unchanged when a query fails.
     */
    private ArrayList<Hotel> hotels;

    public static synchronized TravelManager getInstance() {
        if (travelManager == null) {
            travelManager = new TravelManager();
        }
        return travelManager;
    }

    /**
     * Writes a fixed coordinate system, service type, pagination (limit 100 from start "0") and
     * the address coordinates into the caller's filter. A default distance is set only when the
     * caller left it empty. The same object is returned.
     */
    private HotelRequestParams buildQueryParams(AddressInfo addressInfo, HotelFilterCondition entity) {
        DraleRiaLog.info(TAG, "getQueryParams by HotelInfo.");
        entity.setLocationSystem("GCJ02");
        entity.setServiceType("HOTEL");
        entity.setPagination("{\"limit\":100,\"start\":\"0\"}");
        entity.setLatitude(addressInfo.getLatitude());
        entity.setLongitude(addressInfo.getLongitude());
        if (TextUtils.isEmpty(entity.getDistance())) {
            entity.setDistance("100000");
        }
        return entity;
    }

    /**
     * Maps the numeric star field: below 3 gives the "none" text, and 3, 4 and 5 each get their
     * own text. For example, "4" yields the four-star text, while "6", "abc" or null yield an
     * empty string after logging.
     */
    private String getStarLevelText(HotelNearbyServiceInfoItem entry) {
        String levelText = "";
        String stars = entry.getStars();
        try {
            int level = Integer.parseInt(stars);
            if (level < 3) {
                levelText = context.getString(R.string.hotel_level_none);
            } else if (level == 3) {
                levelText = context.getString(R.string.hotel_level_three);
            } else if (level == 4) {
                levelText = context.getString(R.string.hotel_level_four);
            } else if (level == 5) {
                levelText = context.getString(R.string.hotel_level_five);
            } else {
                DraleRiaLog.warn(TAG, "invalid stars");
            }
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "NumberFormatException");
        }
        return levelText;
    }

    /**
     * 构建推荐酒店列表
     *
     * @param listener 监听
     * @param itemList 酒店列表
     */
    private void buildHotelList(QueryRecommendImageListener listener, List<HotelNearbyServiceInfoItem> itemList) {
        if (context == null) {
            return;
        }
        ArrayList<Hotel> hotelList = new ArrayList<>(itemList.size());
        for (HotelNearbyServiceInfoItem item : itemList) {
            Hotel hotel = new Hotel();
            List<HotelNearbyServiceInfoItem.ServiceCatalogItem> serviceCatalogList = item.getServiceCatalog();
            // An item is dropped when its first catalog entry has no lowest price or it has no
            // large image, so the list can be shorter than the input.
            if (serviceCatalogList == null || serviceCatalogList.size() == 0
                || TextUtils.isEmpty(serviceCatalogList.get(0).getLowestPrice())) {
                DraleRiaLog.warn(TAG, "price is null.");
                continue;
            }
            hotel.setPrice(serviceCatalogList.get(0).getLowestPrice());

            if (item.getServiceImage() == null || item.getServiceImage().getLarge() == null) {
                DraleRiaLog.warn(TAG, "hotel image is null.");
                continue;
            }
            hotel.setHotelPicUrl(item.getServiceImage().getLarge().getUrl());
            hotel.setScore(String.valueOf(item.getScore()));
            hotel.setName(item.getServiceName());

            // Under 1000 the raw value gets an "m" suffix. Otherwise it is divided by 1000 and
            // printed with one decimal, for example 1534 becomes "1.5km"; the English locale keeps
            // the decimal point a dot.
            double distance = item.getDistance();
            String distanceData;
            if (distance < 1000) {
                distanceData = item.getDistance() + "m";
            } else {
                distance = distance / 1000;
                distanceData = String.format(Locale.ENGLISH, "%.1f", distance) + "km";
            }
            hotel.setDistance(distanceData);

            hotel.setLevel(getStarLevelText(item));
            hotel.setLatitude(item.getLatitude());
            hotel.setLongitude(item.getLongitude());
            // A missing quick app URL does not drop the hotel; the "not available" string is
            // stored in its place.
            if (item.getDetailUrl() == null || item.getDetailUrl().getQuickApp() == null
                || TextUtils.isEmpty(item.getDetailUrl().getQuickApp().getUrl())) {
                DraleRiaLog.warn(TAG, "hotel url is null.");
                hotel.setHotelUrl(context.getResources().getString(R.string.info_not_available));
            } else {
                hotel.setHotelUrl(item.getDetailUrl().getQuickApp().getUrl());
            }
            hotelList.add(hotel);
        }
        // If every item was dropped, this is reported as a failure and any earlier list is kept.
        if (hotelList.size() == 0) {
            notifyResult(listener, false, "hotelItems is empty.");
            return;
        }
        hotels = hotelList;
        notifyResult(listener, true, "get hotel info success.");
    }

    private void startQuery(QueryRecommendImageListener listener) {
        DraleRiaLog.info(TAG, "startQuery.");
        HagRequestMgr.getInstance().queryHotelInfo(false, requestParams, new NetworkListener() {
            @Override
            public void onResponse(ResponseBody response) {
                // A null body is reported as a failure instead of being read.
                if (response == null) {
                    notifyResult(listener, false, "response body is null.");
                    return;
                }
                handleResponse(listener, response);
            }

            @Override
            public void onFail(String response) {
                notifyResult(listener, false, response);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void handleResponse(QueryRecommendImageListener listener, ResponseBody response) {
        DraleRiaLog.info(TAG, "handleResponse.");
        try {
            // Reads the whole body as a string; an IOException while reading becomes a failure.
            String result = response.string();
            checkQueryResult(listener, result);
        } catch (IOException e) {
            notifyResult(listener, false, "handleResponse io exception.");
        }
    }

    private void checkQueryResult(QueryRecommendImageListener listener, String result) {
        DraleRiaLog.info(TAG, "checkQueryResult.");
        if (TextUtils.isEmpty(result)) {
            DraleRiaLog.warn(TAG, "query result is empty.");
            notifyResult(listener, false, "query result is empty.");
            return;
        }
        // Unparsable JSON yields an empty Optional, which is mapped to null and reported as a
        // failure.
        HotelResponseBody data = GsonWrapperUtils.fromJsonString(result, HotelResponseBody.class).orElse(null);
        if (data == null) {
            notifyResult(listener, false, "checkQueryResult : hotel request response info is null.");
            return;
        }
        parseHotelResponse(listener, data);
    }

    private void notifyResult(QueryRecommendImageListener listener, boolean isSuccess, String result) {
        // The message reaches the listener only on failure; with a null listener the outcome is
        // just logged.
        DraleRiaLog.info(TAG, "notifyPassBy: isSuccess: " + isSuccess + " result: " + result);
        if (listener == null) {
            DraleRiaLog.warn(TAG, "listener is null");
            return;
        }
        if (isSuccess) {
            listener.onSuccess();
        } else {
            listener.onFail(result);
        }
    }

    /**
     * 对外，查询推荐酒店信息
     *
     * @param listener 监听
     * @param info 地址信息
     * @param filterCondition 过滤信息
     */
    public void queryRecommendInfo(QueryRecommendImageListener listener, AddressInfo info,
        HotelFilterCondition filterCondition) {
        DraleRiaLog.info(TAG, "query recommend info.");
        // With any null argument it returns without calling the listener and without changing the
        // stored parameters.
        if (listener == null || info == null || filterCondition == null) {
            DraleRiaLog.warn(TAG, "queryRecommendInfo: params is null.");
            return;
        }
        requestParams = buildQueryParams(info, filterCondition);
        startQuery(listener);
    }

    private void clearData() {
        hotels = null;
        requestParams = null;
    }

    private void parseHotelResponse(QueryRecommendImageListener listener, HotelResponseBody data) {
        // Only the first element at each level is used: the first intent, its first ability, its
        // first command. A null or empty level fails with a message naming it.
        List<HotelResponseBody.ResultIntentsItem> resultIntents = data.getResultIntents();
        if (resultIntents == null || resultIntents.size() == 0) {
            notifyResult(listener, false, "resultIntents list is empty.");
            return;
        }
        List<HotelResponseBody.ResultIntentsItem.AbilitiesItem> abilitiesItems = resultIntents.get(0).getAbilities();
        if (abilitiesItems == null || abilitiesItems.size() == 0) {
            notifyResult(listener, false, "abilities list is empty.");
            return;
        }
        List<HotelCommandsItem> commandsItemList = abilitiesItems.get(0).getCommands();
        if (commandsItemList == null || commandsItemList.size() == 0) {
            notifyResult(listener, false, "commands list is empty.");
            return;
        }
        HotelCommandsItem.Body body = commandsItemList.get(0).getBody();
        if (body == null || body.getTemplateContent() == null || body.getTemplateContent().getItems() == null) {
            notifyResult(listener, false, "commands body is empty.");
            return;
        }
        List<HotelNearbyServiceInfoItem> nearbyServiceInfoItems = body.getTemplateContent().getItems()
            .getNearbyServiceInfo();
        if (nearbyServiceInfoItems == null || nearbyServiceInfoItems.size() == 0) {
            notifyResult(listener, false, "nearbyServiceInfo list is empty.");
            return;
        }
        buildHotelList(listener, nearbyServiceInfoItems);
    }

    public ArrayList<Hotel> getHotels() {
        // Returns the stored list itself, not a copy, so callers share it with later queries.
        return hotels;
    }

    public static synchronized void release() {
        // Clears the results and parameters and drops the instance; the next getInstance has no
        // context until initContext runs again.
        if (travelManager != null) {
            travelManager.clearData();
            travelManager = null;
        }
    }

    /**
     * 对外，初始化context
     */
    public void initContext() {
        Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
        // Without a car display context the field keeps its previous value.
        if (!optionalContext.isPresent()) {
            return;
        }
        context = optionalContext.get();
    }

    private TravelManager() {

    }
}
