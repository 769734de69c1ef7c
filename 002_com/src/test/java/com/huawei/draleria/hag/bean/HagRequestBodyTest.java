package com.huawei.draleria.hag.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.draleria.base.entity.recommendservice.RecommendRequestParams;
import com.huawei.draleria.hag.bean.base.BaseAbstractRequestBodyBuilder;
import com.huawei.draleria.hag.bean.recommendservice.RecommendRequestBodyBuilder;
import com.huawei.draleria.hag.bean.weatherrequestbody.WeatherRequestBodyBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hag request bodies are built the way HagRequestMgr builds them: endpoint, header, inquire.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HagRequestBodyTest {
    @Test
    public void recommendBodyCarriesHeaderAbilityAndQuery() {
        RecommendRequestParams params = new RecommendRequestParams();
        params.setDistance("3000");
        params.setServiceType("parking");
        BaseAbstractRequestBodyBuilder builder = new RecommendRequestBodyBuilder();
        builder.buildBodyEndpoint();
        builder.buildBodyHeader();
        builder.buildBodyInquire(params);
        String json = builder.getRequestBody().toJson();
        assertTrue(json, json.contains("\"type\":\"IntentRequest\""));
        assertTrue(json, json.contains("nearby-servicesInfo"));
        assertTrue(json, json.contains("3000"));
        assertTrue(json, json.contains("parking"));
    }

    @Test
    public void recommendBodyWithoutParamsAsksForNoAbility() {
        BaseAbstractRequestBodyBuilder builder = new RecommendRequestBodyBuilder();
        builder.buildBodyEndpoint();
        builder.buildBodyHeader();
        builder.buildBodyInquire((RecommendRequestParams) null);
        String json = builder.getRequestBody().toJson();
        assertTrue(json, json.contains("\"type\":\"IntentRequest\""));
        assertFalse(json, json.contains("nearby-servicesInfo"));
    }

    @Test
    public void weatherBodyByCityPutsTheCityCodeInItsSlot() {
        BaseAbstractRequestBodyBuilder builder = new WeatherRequestBodyBuilder();
        builder.buildBodyEndpoint();
        builder.buildBodyHeader();
        builder.buildBodyInquire("101010100");
        String json = builder.getRequestBody().toJson();
        assertTrue(json, json.contains("\"cityCode\""));
        assertTrue(json, json.contains("101010100"));
    }
}
