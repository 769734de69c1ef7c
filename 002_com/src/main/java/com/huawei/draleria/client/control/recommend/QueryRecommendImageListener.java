/*
 * Result callback for a recommend-image query: success carries no data, failure carries a message.
 */
package com.huawei.draleria.client.control.recommend;

public interface QueryRecommendImageListener {
    void onFail(String errorMessage);

    void onSuccess();
}
