/*
 * Stand-in for the maker's routing SDK (GRS), whose route server can't be had: it knows no route,
 * so every query answers an empty URL, or fails with NO_ROUTE. The routing server is not rebuilt.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

import com.huawei.hms.framework.common.ContextHolder;

/**
 * Route queries for one app.
 */
public class GrsClient {
    /** Error of a query that no route answers. */
    public static final int NO_ROUTE = -1;

    private final GrsBaseInfo baseInfo;

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
        ContextHolder.setAppContext(context);
        this.baseInfo = baseInfo;
    }

    /**
     * The URL of a service key.
     *
     * @param serviceName service
     * @param key key
     * @return the URL, empty when no route is known
     */
    public String synGetGrsUrl(String serviceName, String key) {
        return "";
    }

    /**
     * Asks for the URL of a service key; the callback gets it.
     *
     * @param serviceName service
     * @param key key
     * @param callback gets the URL or NO_ROUTE
     */
    public void ayncGetGrsUrl(String serviceName, String key, IQueryUrlCallBack callback) {
        if (callback != null) {
            callback.onCallBackFail(NO_ROUTE);
        }
    }

    /**
     * Drops cached routes; none are cached.
     */
    public void forceExpire() {
    }

    /**
     * Drops stored routes; none are stored.
     */
    public void clearSp() {
    }
}
