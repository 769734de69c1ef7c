package com.huawei.draleria.account;

import com.huawei.draleria.base.entity.AuthAccountInfo;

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
    void onCallLoginSuc(AuthAccountInfo account);

    /**
     * Callback function after login failure
     *
     * @param errorCode error code
     */
    void onCallLoginFail(int errorCode);
}
