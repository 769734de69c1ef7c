package com.huawei.draleria.account;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * Huawei account result listener
 *
 */
public interface ICallLoginListener {
    /**
     * Callback function after successful login
     *
     * @param account account information
     */
    void onCallLoginSuc(AuthHuaweiId account);

    /**
     * Callback function after login failure
     *
     * @param errorCode error code
     */
    void onCallLoginFail(int errorCode);
}
