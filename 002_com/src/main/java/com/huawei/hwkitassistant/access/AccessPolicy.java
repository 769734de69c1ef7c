package com.huawei.hwkitassistant.access;

import com.huawei.hwkitassistant.HwKitAssistant.IAsyncPermissionListener;
import com.huawei.hwkitassistant.HwKitAssistant.IOnAppBindListener;

/**
 * Access checks for the apps that bind to the kit: their signature and their permissions, from a
 * cache that is filled from the server.
 */
public interface AccessPolicy {
    /**
     * @param listener told once both checks of a bound app have completed
     */
    void setAppBindListener(IOnAppBindListener listener);

    /**
     * Fetches the signature check of an app; the result goes to the async listener.
     *
     * @param appUid the app's uid
     */
    void requestSignature(int appUid);

    /**
     * @param listener told of the results of requestSignature and requestPermission
     */
    void setAsyncListener(IAsyncPermissionListener listener);

    /**
     * Fetches one permission of an app; the result goes to the async listener.
     *
     * @param appUid the app's uid
     * @param permission the permission
     */
    void requestPermission(int appUid, String permission);

    /**
     * Records a bound app and fetches both its checks.
     *
     * @param appId the app's id
     * @param appUid the app's uid
     */
    void addAppInfo(String appId, int appUid);

    /**
     * Drops every cached result.
     */
    void clearAccessCache();

    /**
     * @param appUid the app's uid
     * @return whether the cached signature check passed
     */
    boolean checkSignature(int appUid);

    /**
     * @param appUid the app's uid
     * @param permission the permission
     * @return whether the cached permission check passed
     */
    boolean checkPermission(int appUid, String permission);
}
