package com.huawei.draleria.hag.bean.weatherrequestbody;

import android.os.Build;

import app.hag.HagHeaders;

import com.huawei.draleria.base.entity.Location;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.recommendservice.RecommendRequestParams;
import com.huawei.draleria.hag.bean.base.BaseAbstractRequestBodyBuilder;
import com.huawei.draleria.hag.bean.base.BaseEndpoint;
import com.huawei.draleria.hag.bean.base.BaseHeader;
import com.huawei.draleria.hag.bean.base.BaseInquire;
import com.huawei.draleria.hag.bean.base.BaseInquireSlots.InquireSlotsItem;
import com.huawei.draleria.hag.bean.base.BaseRequestBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds the weather request body: by city code in the inquire, or by location in the endpoint.
 */
public class WeatherRequestBodyBuilder extends BaseAbstractRequestBodyBuilder {
    private WeatherRequestBody mWeatherRequestBody;

    /**
     * The same body is handed to the base builder and returned by getRequestBody.
     */
    public WeatherRequestBodyBuilder() {
        mWeatherRequestBody = new WeatherRequestBody();
        setRequestBody(mWeatherRequestBody);
    }

    @Override
    protected BaseEndpoint buildEndpoint() {
        return buildDefaultEndpoint();
    }

    /**
     * The default endpoint, with a weather device that carries the location in WGS84.
     */
    @Override
    protected BaseEndpoint buildEndpointWithLocation(LocationBean locationBean) {
        BaseEndpoint endpoint = buildDefaultEndpoint();
        WeatherDevice device = new WeatherDevice();
        device.setPhoneType(Build.MODEL);
        device.setSysVer(Build.VERSION.RELEASE);
        device.setOsVer(Build.VERSION.RELEASE);
        device.setBrand(Build.BRAND);
        device.setTimeZone(TimeZone.getDefault().getID());
        if (locationBean != null) {
            Location location = new Location();
            location.setLatitude(String.valueOf(locationBean.getLatitude()));
            location.setLongitude(String.valueOf(locationBean.getLongitude()));
            location.setLocationSystem("WGS84");
            device.setLocation(location);
        }
        endpoint.setDevice(device);
        return endpoint;
    }

    @Override
    protected BaseHeader buildHeader() {
        return HagHeaders.createIntentRequestHeader();
    }

    /**
     * Asks for the weather where the endpoint's location is: one weather intent, no slots.
     */
    @Override
    protected BaseInquire buildInquire() {
        return buildWeatherInquire(null);
    }

    @Override
    protected BaseInquire buildInquire(RecommendRequestParams requestParams) {
        return new WeatherInquire();
    }

    /**
     * Asks for the weather of one city: the city code goes into the "cityCode" slot.
     */
    @Override
    protected BaseInquire buildInquireWithCityCode(String cityCode) {
        InquireSlotsItem.ValuesItem value = new InquireSlotsItem.ValuesItem();
        value.setReal(cityCode);
        WeatherSlots.CityCode slot = new WeatherSlots.CityCode();
        slot.setName("cityCode");
        slot.setSlotType("cityCode");
        slot.setValues(new ArrayList<>(Collections.singletonList(value)));
        WeatherSlots slots = new WeatherSlots();
        slots.setCityCode(slot);
        return buildWeatherInquire(slots);
    }

    @Override
    public BaseRequestBody getRequestBody() {
        if (mWeatherRequestBody == null) {
            mWeatherRequestBody = new WeatherRequestBody();
        }
        return mWeatherRequestBody;
    }

    private static WeatherInquire buildWeatherInquire(WeatherSlots slots) {
        WeatherInquire.WeatherIntentAbilitiesItem ability = new WeatherInquire.WeatherIntentAbilitiesItem();
        ability.setIntentName("weather");
        ability.setSlots(slots);
        List<BaseInquire.IntentsItem.IntentAbilitiesItem> abilities = new ArrayList<>(1);
        abilities.add(ability);
        WeatherInquire.WeatherIntentsItem item = new WeatherInquire.WeatherIntentsItem();
        item.setIntentSN("1");
        item.setIntentAbilities(abilities);
        List<BaseInquire.IntentsItem> intents = new ArrayList<>(1);
        intents.add(item);
        WeatherInquire inquire = new WeatherInquire();
        inquire.setInquireId(String.valueOf(System.currentTimeMillis()));
        inquire.setSelectMode("SELECT");
        inquire.setIntents(intents);
        return inquire;
    }
}
