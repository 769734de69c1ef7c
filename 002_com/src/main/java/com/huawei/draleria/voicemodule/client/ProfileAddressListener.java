/*
 * Receives the result of a profile-data query. Only the home or company address keys are handled;
 * for them it reports an update time to the voice client. The time is the current clock when the
 * network is up and the result code is 0 or 101, and 0 otherwise. Any other key is only logged.
 */
package com.huawei.draleria.voicemodule.client;

import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.draleria.base.AppContext;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import app.util3.DraleRiaLog;

/**
 * 用于回收BaseDataService查询的Profile地址
 *
 */
public class ProfileAddressListener extends BaseDataServiceListener {
    private String saveKey;

    public ProfileAddressListener(String saveKey) {
        this.saveKey = saveKey;
    }

    private void saveUpdateTime(long value) {
        // Any key other than "companyAddress" maps to the home time key; onResult calls this only
        // for the two address keys, so no other key reaches here.
        String timeKey = "companyAddress".equals(saveKey) ? "companyAddress_updateTime" : "homeAddress_updateTime";
        VoiceClientProxy.getInstance().reportInfo(
                "local", timeKey, String.valueOf(value));
    }

    @Override
    public void onResult(int resultCode, String data) {
        DraleRiaLog.info("ProfileDataServiceListener ", "resultCode " + resultCode
                + " saveKey " + saveKey);
        if ("homeAddress".equals(saveKey) || "companyAddress".equals(saveKey)) {
            if (NetworkUtil.isNetworkAvailable(AppContext.getAppContext())
                    && (resultCode == 0
                    || resultCode == 101)) {
                DraleRiaLog.info("ProfileDataServiceListener ", "save related time");
                saveUpdateTime(System.currentTimeMillis());
            } else {
                // A zero time is reported when the network is down or the code is anything else,
                // for example 1.
                saveUpdateTime(0);
            }
        }
    }
}
