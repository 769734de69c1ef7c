/*
 * Stand-in for the maker's routing SDK (GRS): the answer of an asynchronous route query.
 */
package com.huawei.hms.framework.network.grs;

/**
 * Route query callback.
 */
public interface IQueryUrlCallBack {
    void onCallBackSuccess(String url);

    void onCallBackFail(int errorCode);
}
