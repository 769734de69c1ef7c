/*
 * Sends the locally kept activation time to the server and continues to the batch step only when
 * the server echoes the same value. startPost either reuses the time stored under
 * NSS_START_TIME_KEY or first stores the current time. That way the request and the later check in
 * parse refer to one value. Any other reply ends the chain, because no next executor is set.
 */
package com.huawei.draleria.client.control.nss;

import com.huawei.hicar.client.control.nss.NssGetBatchExecutor;
import com.huawei.hicar.client.control.nss.NssAbstractExecutor;
import android.text.TextUtils;

import com.huawei.draleria.client.control.nss.bean.NssSaveActivationTimeBean;
import com.huawei.draleria.client.control.nss.bean.NssSaveActivationTimeResponseBean;

import app.mobile.SettingsHelper;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.HashMap;
import java.util.Optional;

/**
 * 保存激活时间执行者
 *
 */
public class NssSaveActivationTimeExecutor extends NssAbstractExecutor {
    private static final String LOG_TAG = ":NssSaveActivationTimeExecutor ";

    @Override
    public boolean parse(String response) {
        // Every failure returns false without setting a next executor, so the chain stops here.
        if (TextUtils.isEmpty(response)) {
            DraleRiaLog.warn(LOG_TAG, "query result is empty");
            return false;
        }
        DraleRiaLog.info(LOG_TAG, "parse");

        // 解析结果
        Optional<NssSaveActivationTimeResponseBean> nssSaveTimeResponseBeanOpt = GsonWrapperUtils.fromJsonString(
            response, NssSaveActivationTimeResponseBean.class);
        if (!nssSaveTimeResponseBeanOpt.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "nssSaveTimeResponseBean is null.");
            return false;
        }
        NssSaveActivationTimeResponseBean.ResponseDataBean responseDataBean = nssSaveTimeResponseBeanOpt.get()
            .getResponseData();
        if (responseDataBean == null) {
            DraleRiaLog.warn(LOG_TAG, "responseDataBean is null.");
            return false;
        }
        String activatedTime = responseDataBean.getActivatedTime();
        if (TextUtils.isEmpty(activatedTime)) {
            DraleRiaLog.warn(LOG_TAG, "activatedTime is null");
            return false;
        }
        DraleRiaLog.info(LOG_TAG, "save activated time = " + activatedTime);

        // Unparsable text becomes 0, which fails the comparison below unless the stored time is
        // also 0.
        long activatedTimeMillis;
        try {
            activatedTimeMillis = Long.parseLong(activatedTime);
        } catch (NumberFormatException e) {
            DraleRiaLog.error(LOG_TAG, "parseLong NumberFormatException exception.");
            activatedTimeMillis = 0;
        }

        // The echoed value must equal the stored one exactly. With a stored 5000, an echoed "5000"
        // continues and an echoed "5001" stops.
        if (activatedTimeMillis != SettingsHelper.getLong("NSS_START_TIME_KEY", 0L)) {
            DraleRiaLog.warn(LOG_TAG, "activatedTime is not save time!");
            return false;
        }
        // Set only after the echo check succeeds, so the batch step runs only once the server
        // holds the same start time the device uses for getCurDays.
        setNextExecutor(new NssGetBatchExecutor());
        return true;
    }

    @Override
    public void startPost() {
        DraleRiaLog.info(LOG_TAG, "startPost");
        NssSaveActivationTimeBean nssSaveTimeBean = new NssSaveActivationTimeBean();
        // Sent with the same serial and fixed fields as the query step, so the server can link
        // both requests to one device.
        nssSaveTimeBean.setSn(NssManager.getInstance().getSn());
        nssSaveTimeBean.setNpsId("48");
        nssSaveTimeBean.setSiteCode("CN");
        long activatedTime = System.currentTimeMillis();
        // The first run stores the current time before sending, so later runs and the check in
        // parse compare against that same value instead of a fresh clock reading.
        if (!DraleRiaSettings.getInstance().contains("NSS_START_TIME_KEY")) {
            SettingsHelper.putLong("NSS_START_TIME_KEY", activatedTime);
        } else {
            activatedTime = SettingsHelper.getLong("NSS_START_TIME_KEY", 0L);
        }
        nssSaveTimeBean.setActivatedTime(String.valueOf(activatedTime));
        sendPost(NssManager.getInstance().getServerUrl(),
            "/ccpcmd/services/dispatch/secured/CCPC/EN/ccpcnps/saveDeviceActivationTime/1", new HashMap<>(),
            nssSaveTimeBean.toJson());
    }
}
