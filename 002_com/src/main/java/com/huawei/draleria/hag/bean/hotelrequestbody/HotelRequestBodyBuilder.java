/*
 * Builds the request body for a nearby-hotel query by filling a HotelResRequestBody with header,
 * endpoint and inquire parts supplied through the overridden hooks of
 * BaseAbstractRequestBodyBuilder. The main path is buildInquire with a HotelRequestParams, which
 * creates one intent with one ability. That ability's slots hold ten single-value items copied
 * from the params, covering location and distance through check-in, check-out, price and star
 * rating. The other hooks ignore their arguments and return empty or default parts. The body
 * created in the constructor is shared state: it is handed to the base class and returned again by
 * getRequestBody.
 */
package com.huawei.draleria.hag.bean.hotelrequestbody;

import app.hag.HagHeaders;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.recommendservice.RecommendRequestParams;
import com.huawei.draleria.base.entity.travel.HotelRequestParams;
import com.huawei.draleria.hag.bean.base.BaseAbstractRequestBodyBuilder;
import com.huawei.draleria.hag.bean.base.BaseEndpoint;
import com.huawei.draleria.hag.bean.base.BaseHeader;
import com.huawei.draleria.hag.bean.base.BaseInquire;
import com.huawei.draleria.hag.bean.base.BaseInquireSlots;
import com.huawei.draleria.hag.bean.base.BaseRequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * hotel请求体构造者
 *
 */
public class HotelRequestBodyBuilder extends BaseAbstractRequestBodyBuilder {
    private static final String TAG = "HotelRequestBodyBuilder ";

    /**
     * Initial capacity for every list built here. Each list holds exactly one element, so one slot
     * avoids any resizing.
     */
    private static final int LIST_DEFAULT_SIZE = 1;

    /**
     * Created in the constructor and also passed to the base builder, so both refer to one body
     * object.
     */
    private HotelResRequestBody mHotelResRequestBody;

    /**
     * The same instance is stored in the field and passed to setRequestBody, so the field must be
     * assigned before that call.
     */
    public HotelRequestBodyBuilder() {
        mHotelResRequestBody = new HotelResRequestBody();
        setRequestBody(mHotelResRequestBody);
    }

    /**
     * Wraps the check-in time from the params as a slot named checkInTime with a single value. A
     * null time still yields the item, carrying a null real value.
     */
    private static HotelSlots.HotelSlotsItem getCheckInTime(HotelRequestParams hotelRequestParams) {
        HotelSlots.HotelSlotsItem hotelSlotsItem = new HotelSlots.HotelSlotsItem();
        hotelSlotsItem.setName("checkInTime");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> hotelCheckInTimeList = new ArrayList<>(LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem hotelCheckInTime =
                new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        hotelCheckInTime.setReal(hotelRequestParams.getCheckInTime());
        hotelCheckInTimeList.add(hotelCheckInTime);
        hotelSlotsItem.setValues(hotelCheckInTimeList);
        return hotelSlotsItem;
    }

    /**
     * Same single-value shape as getCheckInTime, under the name checkOutTime.
     */
    private static HotelSlots.HotelSlotsItem getCheckOutTime(HotelRequestParams hotelRequestParams) {
        HotelSlots.HotelSlotsItem hotelSlotsItem = new HotelSlots.HotelSlotsItem();
        hotelSlotsItem.setName("checkOutTime");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> hotelCheckOutTimeList = new ArrayList<>(LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem hotelCheckOutTime =
                new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        hotelCheckOutTime.setReal(hotelRequestParams.getCheckOutTime());
        hotelCheckOutTimeList.add(hotelCheckOutTime);
        hotelSlotsItem.setValues(hotelCheckOutTimeList);
        return hotelSlotsItem;
    }

    /**
     * Copies the distance String verbatim with no unit or range check. For example, "3000" gives
     * name distance and values [{real: "3000"}].
     */
    private static BaseInquireSlots.InquireSlotsItem getDistance(HotelRequestParams hotelRequestParams) {
        BaseInquireSlots.InquireSlotsItem distance = new BaseInquireSlots.InquireSlotsItem();
        distance.setName("distance");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> distanceValue = new ArrayList<>(LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem valuesItem = new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        valuesItem.setReal(hotelRequestParams.getDistance());
        distanceValue.add(valuesItem);
        distance.setValues(distanceValue);
        return distance;
    }

    /**
     * Returns a one-element list holding a single ability keyed by nearby-servicesInfo, whose
     * slots come from getSlots. The intent name is set to the literal text intentName.
     */
    private List<BaseInquire.IntentsItem.IntentAbilitiesItem> getIntentAbilities(
            HotelRequestParams hotelRequestParams) {
        BaseInquire.IntentsItem.IntentAbilitiesItem intentAbilitiesItem =
                new BaseInquire.IntentsItem.IntentAbilitiesItem();
        intentAbilitiesItem.setIntentName("intentName");
        intentAbilitiesItem.setApiKey("nearby-servicesInfo");
        intentAbilitiesItem.setSlots(getSlots(hotelRequestParams));
        List<BaseInquire.IntentsItem.IntentAbilitiesItem> listIntentAbilitiesItem = new ArrayList<>(
                LIST_DEFAULT_SIZE);
        listIntentAbilitiesItem.add(intentAbilitiesItem);
        return listIntentAbilitiesItem;
    }

    /**
     * Latitude goes into the slot as the String the params return; no parsing or range check
     * happens here.
     */
    private BaseInquireSlots.InquireSlotsItem getLatitude(HotelRequestParams hotelRequestParams) {
        BaseInquireSlots.InquireSlotsItem latitude = new BaseInquireSlots.InquireSlotsItem();
        latitude.setName("latitude");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> latitudeValuesList = new ArrayList<>(LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem latitudeValueItem =
                new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        latitudeValueItem.setReal(hotelRequestParams.getLatitude());
        latitudeValuesList.add(latitudeValueItem);
        latitude.setValues(latitudeValuesList);
        return latitude;
    }

    /**
     * Like getLatitude, this forwards the value unchanged under the slot name locationSystem.
     */
    private BaseInquireSlots.InquireSlotsItem getLocationSystem(HotelRequestParams hotelRequestParams) {
        BaseInquireSlots.InquireSlotsItem locationSystem = new BaseInquireSlots.InquireSlotsItem();
        locationSystem.setName("locationSystem");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> locationSystemValuesList = new ArrayList<>(
                LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem locationSystemValueItem =
                new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        locationSystemValueItem.setReal(hotelRequestParams.getLocationSystem());
        locationSystemValuesList.add(locationSystemValueItem);
        locationSystem.setValues(locationSystemValuesList);
        return locationSystem;
    }

    /**
     * Same pattern as getLatitude, for the longitude slot.
     */
    private BaseInquireSlots.InquireSlotsItem getLongitude(HotelRequestParams hotelRequestParams) {
        BaseInquireSlots.InquireSlotsItem longitude = new BaseInquireSlots.InquireSlotsItem();
        longitude.setName("longitude");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> longitudeValues = new ArrayList<>(LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem longitudeValueItem =
                new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        longitudeValueItem.setReal(hotelRequestParams.getLongitude());
        longitudeValues.add(longitudeValueItem);
        longitude.setValues(longitudeValues);
        return longitude;
    }

    /**
     * Pagination is one String value taken from the params unchanged, like the other slots.
     */
    private static BaseInquireSlots.InquireSlotsItem getPagination(HotelRequestParams hotelRequestParams) {
        BaseInquireSlots.InquireSlotsItem pagination = new BaseInquireSlots.InquireSlotsItem();
        pagination.setName("pagination");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> paginationValuesList = new ArrayList<>(LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem paginationValueItem =
                new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        paginationValueItem.setReal(hotelRequestParams.getPagination());
        paginationValuesList.add(paginationValueItem);
        pagination.setValues(paginationValuesList);
        return pagination;
    }

    /**
     * Single-value slot named price, taken from getPrice without conversion.
     */
    private static HotelSlots.HotelSlotsItem getPrice(HotelRequestParams hotelRequestParams) {
        HotelSlots.HotelSlotsItem hotelSlotsItem = new HotelSlots.HotelSlotsItem();
        hotelSlotsItem.setName("price");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> hotelPriceValuesList = new ArrayList<>(LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem hotelPrice = new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        hotelPrice.setReal(hotelRequestParams.getPrice());
        hotelPriceValuesList.add(hotelPrice);
        hotelSlotsItem.setValues(hotelPriceValuesList);
        return hotelSlotsItem;
    }

    /**
     * Reads getServiceType (singular) but stores the value under the slot name serviceTypes.
     */
    private static BaseInquireSlots.InquireSlotsItem getServiceTypes(HotelRequestParams hotelRequestParams) {
        BaseInquireSlots.InquireSlotsItem serviceTypes = new BaseInquireSlots.InquireSlotsItem();
        serviceTypes.setName("serviceTypes");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> serviceValuesList = new ArrayList<>(LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem serviceValueItem =
                new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        serviceValueItem.setReal(hotelRequestParams.getServiceType());
        serviceValuesList.add(serviceValueItem);
        serviceTypes.setValues(serviceValuesList);
        return serviceTypes;
    }

    /**
     * Each helper builds a fresh item, so the calls are independent and their order does not
     * change the result. The first six calls set fields declared by BaseInquireSlots, and the last
     * four use setters that HotelSlots adds.
     */
    private HotelSlots getSlots(HotelRequestParams hotelRequestParams) {
        HotelSlots slots = new HotelSlots();
        slots.setLocationSystem(getLocationSystem(hotelRequestParams));
        slots.setLatitude(getLatitude(hotelRequestParams));
        slots.setLongitude(getLongitude(hotelRequestParams));
        slots.setDistance(getDistance(hotelRequestParams));
        slots.setServiceTypes(getServiceTypes(hotelRequestParams));
        slots.setPagination(getPagination(hotelRequestParams));
        slots.setCheckInTime(getCheckInTime(hotelRequestParams));
        slots.setCheckOutTime(getCheckOutTime(hotelRequestParams));
        slots.setPrice(getPrice(hotelRequestParams));
        slots.setStarRated(getStar(hotelRequestParams));
        return slots;
    }

    /**
     * Single-value slot named starRated, filled from getStarRated.
     */
    private static HotelSlots.HotelSlotsItem getStar(HotelRequestParams hotelRequestParams) {
        HotelSlots.HotelSlotsItem hotelSlotsItem = new HotelSlots.HotelSlotsItem();
        hotelSlotsItem.setName("starRated");
        List<BaseInquireSlots.InquireSlotsItem.ValuesItem> hotelStarValueList = new ArrayList<>(LIST_DEFAULT_SIZE);
        BaseInquireSlots.InquireSlotsItem.ValuesItem hotelStarValue =
                new BaseInquireSlots.InquireSlotsItem.ValuesItem();
        hotelStarValue.setReal(hotelRequestParams.getStarRated());
        hotelStarValueList.add(hotelStarValue);
        hotelSlotsItem.setValues(hotelStarValueList);
        return hotelSlotsItem;
    }

    /**
     * With no parameters there is nothing to query, so an empty BaseInquire is returned with its
     * intents and select mode left null.
     */
    @Override
    protected BaseInquire buildInquire() {
        return new BaseInquire();
    }

    /**
     * Recreates a body only if the field is null. In the shown code the constructor always sets
     * the field, so this returns that same instance.
     */
    @Override
    public BaseRequestBody getRequestBody() {
        if (mHotelResRequestBody == null) {
            mHotelResRequestBody = new HotelResRequestBody();
        }
        return mHotelResRequestBody;
    }

    /**
     * Null or non-hotel params yield an empty HotelInquire after a warning, so callers always get
     * a non-null inquire, but one with no intents. For a HotelRequestParams, the result has select
     * mode SELECT and one intent whose serial number, channel and category id are fixed strings,
     * carrying the abilities from getIntentAbilities.
     */
    @Override
    protected BaseInquire buildInquire(RecommendRequestParams requestParams) {
        if (requestParams == null) {
            DraleRiaLog.warn(TAG, "params is null.");
            return new HotelInquire();
        }
        // isInstance guards the cast below; without it, other RecommendRequestParams subtypes
        // would throw ClassCastException.
        if (!HotelRequestParams.class.isInstance(requestParams)) {
            DraleRiaLog.warn(TAG, "not HotelRequestParams");
            return new HotelInquire();
        }
        // 构造hotel服务请求参数
        BaseInquire hotelInquire = new HotelInquire();
        hotelInquire.setSelectMode("SELECT");
        BaseInquire.IntentsItem intentsItem = new BaseInquire.IntentsItem();
        intentsItem.setIntentSN("1");
        intentsItem.setChannel("3");
        intentsItem.setIntentCategoryId("100510031001");
        intentsItem.setIntentAbilities(getIntentAbilities((HotelRequestParams) requestParams));
        List<BaseInquire.IntentsItem> intentsItemList = new ArrayList<>(LIST_DEFAULT_SIZE);
        intentsItemList.add(intentsItem);
        hotelInquire.setIntents(intentsItemList);
        return hotelInquire;
    }

    /**
     * Delegates to the base class default endpoint, unlike buildEndpointWithLocation, which
     * returns a bare one.
     */
    @Override
    protected BaseEndpoint buildEndpoint() {
        return buildDefaultEndpoint();
    }

    /**
     * The returned endpoint has all fields null, so it carries less than the default built by
     * buildEndpoint.
     */
    @Override
    protected BaseEndpoint buildEndpointWithLocation(LocationBean location) {
        // 不使用位置信息，返回空endpoint
        return new BaseEndpoint();
    }

    /**
     * The header comes entirely from HagHeaders.createIntentRequestHeader; nothing here modifies
     * it.
     */
    @Override
    protected BaseHeader buildHeader() {
        return HagHeaders.createIntentRequestHeader();
    }

    /**
     * Hotel queries are located by the latitude and longitude slots instead.
     */
    @Override
    protected BaseInquire buildInquireWithCityCode(String cityCode) {
        // 不使用城市码，返回空inquire
        return new BaseInquire();
    }
}
