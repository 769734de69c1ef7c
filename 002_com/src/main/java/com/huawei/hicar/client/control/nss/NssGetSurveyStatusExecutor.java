/*
 * Second link of the NSS chain: asks the server whether the survey for one batch was already
 * answered. A status of "1" or "2" stops the chain. Otherwise, when the record-relate config is
 * on, it walks back through earlier batches one at a time, each as a new executor, and links
 * NssGetSurveyUrlExecutor only after batch 1 passes; with that config off it links the URL
 * executor at once.
 */
package com.huawei.hicar.client.control.nss;

import com.huawei.draleria.client.control.nss.NssGetSurveyUrlExecutor;
import com.huawei.draleria.client.control.nss.NssManager;
import android.text.TextUtils;

import com.huawei.draleria.client.control.nss.bean.NssPopRecordRelateStrategyBean;
import com.huawei.draleria.client.control.nss.bean.NssWebLinkStatusBean;
import com.huawei.draleria.client.control.nss.bean.NssWebLinkStatusResponseBean;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.StringUtils2;

import java.util.HashMap;
import java.util.Optional;

public class NssGetSurveyStatusExecutor extends NssAbstractExecutor {
    /**
     * Batch number kept as text; it is compared and decremented as an integer.
     */
    private String batch;

    NssGetSurveyStatusExecutor(String batch) {
        this.batch = batch;
    }

    /**
     * Reads recordRelate from the NssRecordStrategyController config; missing config, unparsable
     * JSON or an empty flag count as false, and Boolean.parseBoolean is true only for "true" in
     * any letter case, after trimming.
     */
    private boolean isRecordRelated() {
        String value = DraleRiaAppConfigsManager.getInstance().getConfig("NssRecordStrategyController");
        if (TextUtils.isEmpty(value)) {
            DraleRiaLog.warn(":NssGetSurveyStatusExecutor ", "isConfigRelateNssPopRecord value is null");
            return false;
        }
        Optional<NssPopRecordRelateStrategyBean> nssPopRecordRelateStrategyBean = GsonWrapperUtils.fromJsonString(value, NssPopRecordRelateStrategyBean.class);
        if (!nssPopRecordRelateStrategyBean.isPresent()) {
            DraleRiaLog.warn(":NssGetSurveyStatusExecutor ", "nssPhoneRomConfigInfo is null.");
            return false;
        }
        NssPopRecordRelateStrategyBean strategyBean = nssPopRecordRelateStrategyBean.get();
        if (!TextUtils.isEmpty(strategyBean.getRecordRelate())) {
            return Boolean.parseBoolean(strategyBean.getRecordRelate().trim());
        }
        DraleRiaLog.warn(":NssGetSurveyStatusExecutor ", "nssPopRecordRelateStrategyBean.getRecordRelate() is null.");
        return false;
    }

    @Override
    public boolean parse(String result) {
        if (TextUtils.isEmpty(result)) {
            DraleRiaLog.warn(":NssGetSurveyStatusExecutor ", "query result is empty");
            return false;
        }
        Optional<NssWebLinkStatusResponseBean> nssWebLinkStatusResponseBean = GsonWrapperUtils.fromJsonString(result, NssWebLinkStatusResponseBean.class);
        if (!nssWebLinkStatusResponseBean.isPresent()) {
            DraleRiaLog.warn(":NssGetSurveyStatusExecutor ", "responseBean is null.");
            return false;
        }
        NssWebLinkStatusResponseBean.DataBean dataBean = nssWebLinkStatusResponseBean.get().getData();
        if (dataBean == null) {
            DraleRiaLog.warn(":NssGetSurveyStatusExecutor ", "dataBean is null.");
            return false;
        }
        String status = dataBean.getSurveyStatus();
        if (TextUtils.isEmpty(status)) {
            DraleRiaLog.warn(":NssGetSurveyStatusExecutor ", "status is null.");
            return false;
        }
        DraleRiaLog.debug(":NssGetSurveyStatusExecutor ", "parse status = " + status);
        // These statuses mean the link was already submitted or refused, so returning false ends
        // the chain.
        if (status.equals("1") || status.equals("2")) {
            DraleRiaLog.debug(":NssGetSurveyStatusExecutor ", "web link has submitted or refused");
            return false;
        } else if (isRecordRelated()) {
            // Example: batch "3" is followed by checks for "2" and "1"; from "1" the value 0 is
            // not positive, so the survey URL executor comes next.
            int newIntBatch = StringUtils2.parseIntOrZero(this.batch) - 1;
            if (newIntBatch > 0) {
                setNextExecutor(new NssGetSurveyStatusExecutor(String.valueOf(newIntBatch)));
                return true;
            }
            setNextExecutor(new NssGetSurveyUrlExecutor());
            return true;
        } else {
            setNextExecutor(new NssGetSurveyUrlExecutor());
            return true;
        }
    }

    @Override
    public void startPost() {
        DraleRiaLog.debug(":NssGetSurveyStatusExecutor ", "startPost mBatch:" + this.batch);
        // A batch above the one stored in NssManager gets no request; this path neither posts nor
        // releases.
        if (StringUtils2.parseIntOrZero(this.batch) > StringUtils2.parseIntOrZero(NssManager.getInstance().getBatch())) {
            DraleRiaLog.warn(":NssGetSurveyStatusExecutor ", "startPost mBatch more than current batch");
            return;
        }
        NssWebLinkStatusBean nssWebLinkStatusBean = new NssWebLinkStatusBean();
        nssWebLinkStatusBean.setNpsId("48");
        nssWebLinkStatusBean.setNpsBatch(this.batch);
        nssWebLinkStatusBean.setSn(NssManager.getInstance().getSn());
        sendPost(NssManager.getInstance().getServerUrl(), "/ccpcmd/services/dispatch/secured/CCPC/EN/ccpcnps/getSurveyStatus/4300", new HashMap<>(), nssWebLinkStatusBean.toJson());
    }
}
