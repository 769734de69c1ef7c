/*
 * Requests the survey link from the server and turns it into the target of the survey
 * notification. startPost posts a JSON body built from fixed request fields plus the current batch
 * and last connected model id. parse then reads the link from the reply and passes it through
 * buildSurveyUrl, which appends device and app details as query parameters. It stores the result
 * in NssManager and posts the survey notification.
 */
package com.huawei.draleria.client.control.nss;

import com.huawei.hicar.client.control.nss.NssAbstractExecutor;
import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.huawei.draleria.client.control.nss.bean.NssWebLinkBean;
import com.huawei.draleria.client.control.nss.bean.NssWebLinkResponseBean;

import app.util3.CommonWrapperUtil;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Optional;

/**
 * 拉取问卷执行者
 *
 */
public class NssGetSurveyUrlExecutor extends NssAbstractExecutor {
    private static final String LOG_TAG = ":NssGetSurveyUrlExecutor ";

    /**
     * Refreshed from NssManager on every startPost, just before the request is sent.
     */
    private String serverUrl = "";

    /**
     * 构建问卷地址
     *
     * @param webUrl web链接
     * @return url 链接
     */
    public String buildSurveyUrl(String webUrl) {
        // Empty input gives an empty string rather than a string of parameters alone.
        if (TextUtils.isEmpty(webUrl)) {
            DraleRiaLog.warn(LOG_TAG, " webUrl is null.");
            return "";
        }

        // Parameters are added in this fixed order, each as "&name=value". For example, "base?x=1"
        // with no batch set becomes "base?x=1&times=-1&extension1=...".
        String resultUrl = appendParam(webUrl, "times", NssManager.getInstance().getBatch());
        resultUrl = appendParam(resultUrl, "extension1", NssManager.getInstance().getLastConnectModelId());
        resultUrl = appendParam(resultUrl, "sn", NssManager.getInstance().getSn());
        resultUrl = appendParam(resultUrl, "model", NssManager.getInstance().getPhoneModel());
        resultUrl = appendParam(resultUrl, "harmonyOsVersion", String.valueOf(
            CommonWrapperUtil.getDisplayVersionCode()));
        resultUrl = appendParam(resultUrl, "clientVersion", String.valueOf(
            NssManager.getInstance().getAppVersionCode()));
        resultUrl = appendParam(resultUrl, "extension2", NssManager.getInstance().getDeviceInfo());
        return resultUrl;
    }

    @Override
    public boolean parse(String response) {
        DraleRiaLog.info(LOG_TAG, "parse");

        // Any missing layer of the reply returns false and leaves the stored link and the
        // notification untouched: empty text, JSON that does not parse, no response data, or an
        // empty link.
        if (TextUtils.isEmpty(response)) {
            DraleRiaLog.warn(LOG_TAG, "query result is empty");
            return false;
        }

        // 解析结果
        Optional<NssWebLinkResponseBean> nssIntervalsTimeResponseBeanOpt = GsonWrapperUtils.fromJsonString(response,
            NssWebLinkResponseBean.class);
        if (!nssIntervalsTimeResponseBeanOpt.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "nssIntervalsTimeResponseBean is null.");
            return false;
        }
        NssWebLinkResponseBean.ResponseDataBean responseDataBean = nssIntervalsTimeResponseBeanOpt.get()
            .getResponseData();
        if (responseDataBean == null) {
            DraleRiaLog.warn(LOG_TAG, "Response Data Bean is null.");
            return false;
        }
        String webLink = responseDataBean.getNpsLink();
        if (TextUtils.isEmpty(webLink)) {
            DraleRiaLog.warn(LOG_TAG, "get nps link is null.");
            return false;
        }
        // The link must be stored before the notification is sent, because the notification's tap
        // intent reads it as its data URI.
        NssManager.getInstance().setWebLink(buildSurveyUrl(webLink));
        NssManager.getInstance().sendPopNotification();
        return true;
    }

    @Override
    @SuppressLint("HardwareIds")
    public void startPost() {
        DraleRiaLog.info(LOG_TAG, " startPost");
        NssWebLinkBean nssWebLinkBean = new NssWebLinkBean();
        // Only batch and model id vary between calls; the other fields are fixed. A batch that was
        // never set is sent as "-1".
        nssWebLinkBean.setNpsId("48");
        nssWebLinkBean.setCountryCode("CN");
        nssWebLinkBean.setLanguage("zh-CN");
        nssWebLinkBean.setSiteCode("CN");
        nssWebLinkBean.setBrand("Huawei");
        nssWebLinkBean.setNpsBatch(NssManager.getInstance().getBatch());
        nssWebLinkBean.setExtended1(NssManager.getInstance().getLastConnectModelId());
        serverUrl = NssManager.getInstance().getServerUrl();
        // The request goes to the server URL from NssManager with this path, an empty header map
        // and the bean's JSON as body.
        sendPost(serverUrl, "/ccpcmd/services/dispatch/secured/CCPC/EN/ccpcnps/webGetLinkList/4300", new HashMap<>(),
            nssWebLinkBean.toJson());
    }

    private String appendParam(String uri, String name, String value) {
        // A leading '&' is always added and name and value are joined as given, so the input must
        // already carry a query string for the result to read as one URL.
        uri += "&" + name + "=" + value;
        return uri;
    }
}
