/*
 * A TimerTask that fetches remote A/B-test configuration, keeps the real-time entries and stores
 * them grouped by event id. The constructor fixes the context, base URL and holder. Each run
 * builds the request URL and a JSON body and sends them through TransportHandlerFactory. On HTTP
 * 200 it parses the reply into AbConfigResponse, passes the grouped map as JSON to f_2.ikl, and
 * then swaps that map into the cde object reached through the holder, which must be a def. A
 * non-200 reply only clears a flag and logs.
 */
package com.huawei.hianalytics;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hianalytics.config.remote.model.AbConfigResponse;
import com.huawei.hianalytics.config.remote.model.RealTimeConfig;
import com.huawei.hianalytics.core.log.HiLog;
import com.huawei.hianalytics.core.transport.TransportHandlerFactory;
import com.huawei.hianalytics.core.transport.net.Response;
import com.huawei.hianalytics.framework.utils.JsonUtils;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

public class RemoteConfigTask extends TimerTask {
    public final abc requestBackend;
    public final Context appContext;
    public final fgh configHolder;
    public final String baseUrl;

    public RemoteConfigTask(abc requestBackendX, Context context, String baseUrl, fgh configHolder) {
        this.requestBackend = requestBackendX;
        this.appContext = context;
        this.baseUrl = baseUrl;
        this.configHolder = configHolder;
    }

    @Override
    public void run() {
        String url;
        // A null context leaves the URL null, and the request is still sent with that null URL.
        if (this.appContext == null) {
            HiLog.e("RemoteConfigRequestBackend", "build request url but context is null");
            url = null;
        } else {
            // The value from f_2.lmn fills the %s segment; for example, base "B" and value "X"
            // give "B/abtest/1.0/X/WiseUBA/config".
            url = String.format(this.baseUrl + "/abtest/1.0/%s/WiseUBA/config", f_2.lmn(this.appContext));
        }
        // The body carries an empty userId and an empty userAttribute object.
        JSONObject requestJson = new JSONObject();
        JsonUtils.putJson(requestJson, "userId", "");
        JsonUtils.putJson(requestJson, "userAttribute", new JSONObject());
        String body = requestJson.toString();
        fgh remoteConfigHolder;
        remoteConfigHolder = this.configHolder;
        Response response = TransportHandlerFactory.create(url, null, body.getBytes(StandardCharsets.UTF_8), 1).execute();
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            String data = response.getContent();
            // The holder is cast to def to reach its cde cache; any other fgh implementation would
            // throw ClassCastException here.
            def configManager = (def) remoteConfigHolder;
            cde configCache = configManager.lmn;
            // The fetch time is recorded as soon as a 200 arrives and before parsing, so an
            // unparsable body still updates it.
            f_2.klm("real_time_config", "ha_remote_config_fetch_time", System.currentTimeMillis());
            AbConfigResponse abConfigResponse = JsonUtils.toObjectNoException(data, AbConfigResponse.class, AbConfigResponse.AbConfigResult.class, AbConfigResponse.AbConfigResult.FeatureConfigValue.class);
            List<RealTimeConfig> realTimeConfigs;
            if (abConfigResponse == null) {
                HiLog.e("RemoteConfigCache", "extractSpecificConfig abConfigResponse is null");
                realTimeConfigs = null;
            } else {
                // Pulls RealTimeConfig entries out of the reply using the "isRealTime" key.
                realTimeConfigs = abConfigResponse.extractSpecificConfig(RealTimeConfig.class, "isRealTime");
            }

            HashMap<String, List<RealTimeConfig>> realTimeConfigMap;
            if (realTimeConfigs == null) {
                HiLog.e("RemoteConfigCache", "saveRemoteConfig specificConfigList is null");
                realTimeConfigMap = null;
            } else {
                realTimeConfigMap = new HashMap<>();

                // Groups entries by event id, skips empty ids and keeps the reply order; for
                // example, entries with ids A, B, A give {A:[1st,3rd], B:[2nd]}.
                for (RealTimeConfig realTimeConfig : realTimeConfigs) {
                    String eventId = realTimeConfig.getEventId();
                    if (!TextUtils.isEmpty(eventId)) {
                        List<RealTimeConfig> realTimeConfigList;
                        if (!realTimeConfigMap.containsKey(eventId)) {
                            realTimeConfigList = new ArrayList<>();
                        } else {
                            realTimeConfigList = realTimeConfigMap.get(eventId);
                        }
                        realTimeConfigList.add(realTimeConfig);
                        realTimeConfigMap.put(eventId, realTimeConfigList);
                    }
                }

                String realTimeConfigJson = JsonUtils.toJsonNoException(realTimeConfigMap);
                // Hands the JSON to f_2.ikl under the name "real_time_config" and the key
                // "real_time_config_spkey".
                f_2.ikl("real_time_config", new StringBuilder().append("real_time_config").append("_spkey").toString(), realTimeConfigJson);
            }
            // Assigned only when the reply holds usable config; otherwise the current map is kept.
            if (realTimeConfigMap != null) {
                configCache.ikl = realTimeConfigMap;
            }
            HiLog.d("RemoteConfigManager", "RemoteConfigManager realTimeConfigMap: " + configManager.lmn.ikl);
        } else {
            // static field access on the shared state holder; clears its flag after a failed request
            ((cde.lmn) null).lmn.ijk = false;
            // Any status other than 200, including 204 or a redirect, counts as failure and leaves
            // the cached map unchanged.
            HiLog.e("RequestBackend", "fail to request remote config");
        }
    }
}
