package com.huawei.hiassistant.platform.base.util;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * Hears the result of an asynchronous request for the account's access token and uid.
 */
public interface HmsListener {
    /**
     * The account signed in silently.
     *
     * @param authHuaweiId the account, with its access token and uid
     */
    void onSuccess(AuthHuaweiId authHuaweiId);

    /**
     * No access info could be had, e.g. because no account is signed in.
     */
    void onFail();
}
