/*
 * Stand-in for the maker's app store service: a recommendation card as JSON.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.response;

/**
 * Answer of a card query.
 */
public class GetRecommendCardResponse {
    private String jsonData;

    public String getJsonData() {
        return jsonData;
    }
}
