/*
 * Builds the JSON text of an authentication request body from an access key, a secret key and an
 * optional certificate, joining fixed key names and the stored values by plain string
 * concatenation.
 */
package com.huawei.kit.tts.sdk.cloud.unifiedaccess;

import android.text.TextUtils;

public class AuthBody {
    private static final String AUTHENTICATION_AK_NAME = "ak";

    private static final String AUTHENTICATION_SK_NAME = "sk";

    private static final String AUTHENTICATION_PKI_NAME = "cert";

    private String akName = AUTHENTICATION_AK_NAME;

    private String akValue;

    private String skName = AUTHENTICATION_SK_NAME;

    private String skValue;

    private String pkiName = AUTHENTICATION_PKI_NAME;

    private String pkiValue;

    @Override
    public String toString() {
        // The cert entry appears only when a non-empty certificate value was set; otherwise the
        // object holds just the ak and sk entries, in that order.
        if (TextUtils.isEmpty(pkiValue)) {
            return "{\"" + akName + "\":\"" + akValue + "\",\"" + skName + "\":\"" + skValue + "\"}";
        } else {
            return "{\"" + akName + "\":\"" + akValue + "\",\"" + skName + "\":\"" + skValue + "\",\"" + pkiName
                    + "\":\"" + pkiValue + "\"}";
        }
    }

    public void setAuthenticationAkValue(String authenticationAkValue) {
        akValue = authenticationAkValue;
    }

    public void setAuthenticationPkiValue(String pkiValue) {
        this.pkiValue = pkiValue;
    }

    public void setAuthenticationSkValue(String authenticationSkValue) {
        skValue = authenticationSkValue;
    }
}
