/*
 * Asks the server for the device's recorded activation time and picks the next step of the chain
 * from the answer. startPost posts the serial with fixed id and site fields. When the reply
 * carries a valid time, parse stores it under NSS_START_TIME_KEY and continues to the batch step.
 * Otherwise it continues to NssSaveActivationTimeExecutor, which sends the device's own time to
 * the server.
 */
package com.huawei.draleria.client.control.nss;

import com.huawei.hicar.client.control.nss.NssGetBatchExecutor;
import com.huawei.hicar.client.control.nss.NssAbstractExecutor;
import android.text.TextUtils;

import com.huawei.draleria.client.control.nss.bean.NssQueryActivationTimeBean;
import com.huawei.draleria.client.control.nss.bean.NssQueryActivationTimeResponseBean;

import app.mobile.SettingsHelper;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Optional;

/**
 * 查询激活时间执行者
 *
 */
public class NssQueryActivationTimeExecutor extends NssAbstractExecutor {
    private static final String LOG_TAG = ":NssQueryActivationTimeExecutor ";

    /**
     * Returns true when the server time is missing or unusable and must be saved. Returns false
     * once a valid time is stored. This inverted sense drives parse's choice of next executor.
     */
    private boolean parseActivationTime(String response) {
        if (TextUtils.isEmpty(response)) {
            DraleRiaLog.warn(LOG_TAG, "query result is empty");
            return true;
        }
        DraleRiaLog.info(LOG_TAG, "parse");

        // 解析结果
        Optional<NssQueryActivationTimeResponseBean> nssQueryTimeResponseBeanOpt = GsonWrapperUtils.fromJsonString(
            response, NssQueryActivationTimeResponseBean.class);
        if (!nssQueryTimeResponseBeanOpt.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "nssQueryTimeResponseBean is null.");
            return true;
        }
        NssQueryActivationTimeResponseBean.ResponseDataBean responseDataBean = nssQueryTimeResponseBeanOpt.get()
            .getResponseData();
        if (responseDataBean == null) {
            DraleRiaLog.warn(LOG_TAG, "responseDataBean is null.");
            return true;
        }
        String activatedTime = responseDataBean.getActivatedTime();
        if (TextUtils.isEmpty(activatedTime)) {
            DraleRiaLog.warn(LOG_TAG, "activatedTime is null");
            return true;
        }
        DraleRiaLog.info(LOG_TAG, "query activated time = " + activatedTime);

        // A non-numeric value is treated as 0, which falls into the save path. "abc" gives true,
        // while "12345" stores 12345 and gives false.
        long activatedTimeMillis;
        try {
            activatedTimeMillis = Long.parseLong(activatedTime);
        } catch (NumberFormatException e) {
            DraleRiaLog.error(LOG_TAG, "parseLong NumberFormatException exception.");
            activatedTimeMillis = 0;
        }
        // 激活时间有效时保存到本地
        if (activatedTimeMillis > 0) {
            long lastActivatedTime = SettingsHelper.getLong("NSS_START_TIME_KEY", 0L);
            // Writes only when the value changed, so repeated queries leave the stored time alone.
            if (activatedTimeMillis != lastActivatedTime) {
                SettingsHelper.putLong("NSS_START_TIME_KEY", activatedTimeMillis);
            }
            return false;
        }
        return true;
    }

    @Override
    public void startPost() {
        DraleRiaLog.info(LOG_TAG, "startPost");
        NssQueryActivationTimeBean nssQueryTimeBean = new NssQueryActivationTimeBean();
        // An empty serial is sent when phone state permission is missing, since getSn returns an
        // empty string in that case.
        nssQueryTimeBean.setSn(NssManager.getInstance().getSn());
        nssQueryTimeBean.setNpsId("48");
        nssQueryTimeBean.setSiteCode("CN");
        sendPost(NssManager.getInstance().getServerUrl(),
            "/ccpcmd/services/dispatch/secured/CCPC/EN/ccpcnps/queryDeviceActivationTime/1", new HashMap<>(),
            nssQueryTimeBean.toJson());
    }

    @Override
    public boolean parse(String response) {
        // The next executor is chosen on every reply, including an empty or unparsable one, which
        // leads to the save step.
        setNextExecutor(parseActivationTime(response) ? new NssSaveActivationTimeExecutor()
            : new NssGetBatchExecutor());
        // Always reports success, because both outcomes continue the chain with a next executor.
        return true;
    }
}
