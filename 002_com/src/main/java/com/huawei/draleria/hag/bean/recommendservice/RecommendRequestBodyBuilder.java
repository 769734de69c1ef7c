/*
 * Builds the request body for a nearby-services recommendation query by filling in the hooks of
 * BaseAbstractRequestBodyBuilder. The constructor registers one DynamicResRequestBody with the
 * base class, and getRequestBody returns that same instance. Only
 * buildInquire(RecommendRequestParams) uses its input: it nests one intent, one intent ability and
 * one Slots object with six named slots, each wrapping a single value copied from the params. The
 * location, city-code and no-argument hooks return empty beans.
 */
package com.huawei.draleria.hag.bean.recommendservice;

import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.recommendservice.RecommendRequestParams;
import com.huawei.draleria.hag.bean.base.BaseAbstractRequestBodyBuilder;
import com.huawei.draleria.hag.bean.base.BaseEndpoint;
import com.huawei.draleria.hag.bean.base.BaseHeader;
import com.huawei.draleria.hag.bean.base.BaseInquire;
import com.huawei.draleria.hag.bean.base.BaseInquireSlots.InquireSlotsItem;
import com.huawei.draleria.hag.bean.base.BaseRequestBody;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

import app.hag.HagHeaders;

/**
 * Class for building request body.
 *
 */
public class RecommendRequestBodyBuilder extends BaseAbstractRequestBodyBuilder {
    /**
     * This prefix is shared by the module's log tags, so TAG below becomes
     * "--module_RecommendRequest RecommendRequestBodyBuilder".
     */
    public static final String MODULE_NAME_TAG_PRE = "--module_RecommendRequest ";

    private static final String TAG = MODULE_NAME_TAG_PRE + "RecommendRequestBodyBuilder";

    /**
     * This is the initial capacity for every list built here, because each list holds exactly one
     * element.
     */
    private static final int LIST_DEFAULT_SIZE = 1;

    private DynamicResRequestBody mDynamicResRequestBody;

    /**
     * The body is created once, so the instance given to setRequestBody is the same one that
     * getRequestBody later returns.
     */
    public RecommendRequestBodyBuilder() {
        mDynamicResRequestBody = new DynamicResRequestBody();
        setRequestBody(mDynamicResRequestBody);
    }

    @Override
    protected BaseEndpoint buildEndpoint() {
        return buildDefaultEndpoint();
    }

    @Override
    protected BaseHeader buildHeader() {
        return HagHeaders.createIntentRequestHeader();
    }

    @Override
    protected BaseInquire buildInquire(RecommendRequestParams queryParam) {
        // When the params are null, the method logs and returns an Inquire with nothing set. This
        // keeps the slot helpers from running, because they read param without checking it.
        if (queryParam == null) {
            DraleRiaLog.info(TAG, "params is null.");
            return new Inquire();
        }
        BaseInquire inquire = new Inquire();
        // The select mode, intent serial, channel and category ID are fixed constants and are not
        // taken from queryParam.
        inquire.setSelectMode("SELECT");
        BaseInquire.IntentsItem item = new BaseInquire.IntentsItem();
        item.setIntentSN("1");
        item.setChannel("3");
        //Intent category ID
        item.setIntentCategoryId("100510031001");
        // Only the abilities depend on queryParam, and the result is a list with a single intent.
        item.setIntentAbilities(getIntentAbilities(queryParam));
        List<BaseInquire.IntentsItem> list = new ArrayList<>(LIST_DEFAULT_SIZE);
        list.add(item);
        inquire.setIntents(list);
        return inquire;
    }

    @Override
    protected BaseEndpoint buildEndpointWithLocation(LocationBean location) {
        // The location is ignored and an empty endpoint is returned.
        return new BaseEndpoint();
    }

    @Override
    protected BaseInquire buildInquire() {
        // The no-argument variant returns a bare BaseInquire, not the Inquire subclass, with
        // nothing set.
        return new BaseInquire();
    }

    @Override
    protected BaseInquire buildInquireWithCityCode(String cityCode) {
        // The city code is ignored, and the result is an empty BaseInquire.
        return new BaseInquire();
    }

    @Override
    public BaseRequestBody getRequestBody() {
        // If the field is null a fresh body is created; otherwise this returns the instance set up
        // in the constructor.
        if (mDynamicResRequestBody == null) {
            mDynamicResRequestBody = new DynamicResRequestBody();
        }
        return mDynamicResRequestBody;
    }

    /**
     * Returns a one-element list. The ability's name and API key are fixed strings, and only its
     * slots vary with the params.
     */
    private List<BaseInquire.IntentsItem.IntentAbilitiesItem> getIntentAbilities(RecommendRequestParams queryParam) {
        BaseInquire.IntentsItem.IntentAbilitiesItem item = new BaseInquire.IntentsItem.IntentAbilitiesItem();
        item.setIntentName("intentName");
        item.setApiKey("nearby-servicesInfo");
        item.setSlots(getSlots(queryParam));
        List<BaseInquire.IntentsItem.IntentAbilitiesItem> list = new ArrayList<>(LIST_DEFAULT_SIZE);
        list.add(item);
        return list;
    }

    /**
     * Assembles the six slots in a fixed order. The param must not be null, which buildInquire
     * checks before this is reached.
     */
    private Slots getSlots(RecommendRequestParams param) {
        Slots slots = new Slots();
        slots.setLocationSystem(getLocationSystem(param));
        slots.setLatitude(getLatitude(param));
        slots.setLongitude(getLongitude(param));
        slots.setDistance(getDistance(param));
        slots.setServiceTypes(getServiceTypes(param));
        slots.setPagination(getPagination(param));
        return slots;
    }

    /**
     * Each slot helper follows this pattern: set the slot name, then wrap the param's value in one
     * ValuesItem through setReal. For example, getLatitude produces the name "latitude" with a
     * values list that holds only param.getLatitude().
     */
    private InquireSlotsItem getLocationSystem(RecommendRequestParams param) {
        InquireSlotsItem inquireSlotsItem = new InquireSlotsItem();
        inquireSlotsItem.setName("locationSystem");

        List<InquireSlotsItem.ValuesItem> itemList = new ArrayList<>(LIST_DEFAULT_SIZE);
        InquireSlotsItem.ValuesItem valuesItems = new InquireSlotsItem.ValuesItem();
        valuesItems.setReal(param.getLocationSystem());
        itemList.add(valuesItems);
        inquireSlotsItem.setValues(itemList);
        return inquireSlotsItem;
    }

    private InquireSlotsItem getLatitude(RecommendRequestParams param) {
        InquireSlotsItem inquireSlotsItem = new InquireSlotsItem();
        inquireSlotsItem.setName("latitude");

        List<InquireSlotsItem.ValuesItem> itemList = new ArrayList<>(LIST_DEFAULT_SIZE);
        InquireSlotsItem.ValuesItem valuesItems = new InquireSlotsItem.ValuesItem();
        valuesItems.setReal(param.getLatitude());
        itemList.add(valuesItems);
        inquireSlotsItem.setValues(itemList);
        return inquireSlotsItem;
    }

    private InquireSlotsItem getLongitude(RecommendRequestParams param) {
        InquireSlotsItem inquireSlotsItem = new InquireSlotsItem();
        inquireSlotsItem.setName("longitude");

        List<InquireSlotsItem.ValuesItem> itemList = new ArrayList<>(LIST_DEFAULT_SIZE);
        InquireSlotsItem.ValuesItem valuesItems = new InquireSlotsItem.ValuesItem();
        valuesItems.setReal(param.getLongitude());
        itemList.add(valuesItems);
        inquireSlotsItem.setValues(itemList);
        return inquireSlotsItem;
    }

    private static InquireSlotsItem getDistance(RecommendRequestParams param) {
        InquireSlotsItem inquireSlotsItem = new InquireSlotsItem();
        inquireSlotsItem.setName("distance");

        List<InquireSlotsItem.ValuesItem> itemList = new ArrayList<>(LIST_DEFAULT_SIZE);
        InquireSlotsItem.ValuesItem valuesItems = new InquireSlotsItem.ValuesItem();
        valuesItems.setReal(param.getDistance());
        itemList.add(valuesItems);
        inquireSlotsItem.setValues(itemList);
        return inquireSlotsItem;
    }

    private static InquireSlotsItem getServiceTypes(RecommendRequestParams param) {
        InquireSlotsItem inquireSlotsItem = new InquireSlotsItem();
        inquireSlotsItem.setName("serviceTypes");

        List<InquireSlotsItem.ValuesItem> itemList = new ArrayList<>(LIST_DEFAULT_SIZE);
        InquireSlotsItem.ValuesItem valuesItems = new InquireSlotsItem.ValuesItem();
        // The slot name is plural, but it carries the single value returned by getServiceType.
        valuesItems.setReal(param.getServiceType());
        itemList.add(valuesItems);
        inquireSlotsItem.setValues(itemList);
        return inquireSlotsItem;
    }

    private static InquireSlotsItem getPagination(RecommendRequestParams param) {
        InquireSlotsItem inquireSlotsItem = new InquireSlotsItem();
        inquireSlotsItem.setName("pagination");

        List<InquireSlotsItem.ValuesItem> itemList = new ArrayList<>(LIST_DEFAULT_SIZE);
        InquireSlotsItem.ValuesItem valuesItems = new InquireSlotsItem.ValuesItem();
        // Pagination is passed through as a single value, exactly as the params give it, with no
        // paging arithmetic here.
        valuesItems.setReal(param.getPagination());
        itemList.add(valuesItems);
        inquireSlotsItem.setValues(itemList);
        return inquireSlotsItem;
    }
}
