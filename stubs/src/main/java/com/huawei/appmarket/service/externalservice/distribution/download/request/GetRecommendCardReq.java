/*
 * Stand-in for the maker's app store download service: a request to it.
 */
package com.huawei.appmarket.service.externalservice.distribution.download.request;

/**
 * A download service request.
 */
public class GetRecommendCardReq {
    private String cardId;

    public void setCardId(String value) {
        cardId = value;
    }
}
