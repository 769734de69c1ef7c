/*
 * Sends cloud data requests built by an ICloudDataInfo to the server through the AccessHelper
 * singleton and turns the replies into results. Each operation validates its input, builds a
 * request body for an operation type (0 insert, 1 delete, 2 query), logs the request, then posts
 * it under the message name for that same type. Upload and delete report through the callback via
 * GenerateResponseUtil. queryData hands back the raw reply, and queryPublicData parses it into a
 * QueryCloudPublicDataResponse. The class keeps no state beyond its single shared instance.
 */
package com.huawei.ids.pdk.dao;

import android.text.TextUtils;

import com.huawei.ids.pdk.databean.cloud.CloudDataResponse;
import com.huawei.ids.pdk.databean.cloud.CloudPublicDataInfoResponse;
import com.huawei.ids.pdk.db.cloud.AccessHelper;
import com.huawei.ids.pdk.operator.ICloudDataCallback;
import com.huawei.ids.pdk.operator.QueryCloudPublicDataResponse;
import com.huawei.ids.pdk.service.ICloudDataInfo;
import com.huawei.ids.pdk.util.GenerateResponseUtil;
import com.huawei.ids.pdk.util.GsonUtil;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.Collections;
import java.util.Locale;
import java.util.Optional;

/**
 * cloud data service dao layer
 *
 */
public class CloudDataDao extends CloudBaseDao {
    private static final String TAG = "CloudDataDao";

    /**
     * Private so that the only instance is the one held by SingletonHolder.
     */
    private CloudDataDao() {

    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and exactly once under the JVM's class initialization rules.
     */
    private static class SingletonHolder {
        private static final CloudDataDao INSTANCE = new CloudDataDao();
    }

    public static CloudDataDao getInstance() {
        return CloudDataDao.SingletonHolder.INSTANCE;
    }

    /**
     * Every outcome goes to the callback, except a null callback, which is only logged.
     */
    @Override
    public void deleteData(ICloudDataInfo cloudDataInfo, ICloudDataCallback cloudServerCallback) {
        if (!checkCloudData(cloudDataInfo, cloudServerCallback)) {
            return;
        }
        // operation type 1: delete
        String requestBody = cloudDataInfo.buildRequestBody(1);
        if (!checkRequestBody(requestBody, cloudServerCallback)) {
            return;
        }
        cloudDataInfo.logRequestInfo();
        Optional<String> responseOptional = AccessHelper.getInstance().postJsonResult(requestBody,
            cloudDataInfo.getMessageName(1));
        // An absent reply becomes an empty string, so handleResponse reports it as an access
        // server exception.
        handleResponse(responseOptional.orElse(""), cloudServerCallback);
    }

    /**
     * Returns the raw server reply. A null or invalid info, or an empty body, yields
     * Optional.empty() with only a log entry, since there is no callback to notify.
     */
    @Override
    public Optional<String> queryData(ICloudDataInfo cloudDataInfo) {
        // operation type 2: query
        if (cloudDataInfo == null || !cloudDataInfo.isDataInfoValid(2)) {
            IdsLog.e(TAG, "cloudDataInfo is null or invalid");
            return Optional.empty();
        }
        String requestBody = cloudDataInfo.buildRequestBody(2);
        if (!checkRequestBody(requestBody, null)) {
            return Optional.empty();
        }
        cloudDataInfo.logRequestInfo();
        return AccessHelper.getInstance().postJsonResult(requestBody, cloudDataInfo.getMessageName(2));
    }

    /**
     * Only a null info is rejected up front; isDataInfoValid is not consulted on this path.
     */
    @Override
    public QueryCloudPublicDataResponse queryPublicData(ICloudDataInfo cloudDataInfo) {
        if (cloudDataInfo == null) {
            IdsLog.e(TAG, "generalDataInfo is null");
            return new QueryCloudPublicDataResponse(CloudDataResponse.PARAM_INVALID_RESPONSE);
        }

        String requestBody = cloudDataInfo.buildRequestBody(2);
        if (!checkRequestBody(requestBody, null)) {
            return new QueryCloudPublicDataResponse(CloudDataResponse.PARAM_INVALID_RESPONSE);
        }
        cloudDataInfo.logRequestInfo();
        Optional<String> responseOptional = AccessHelper.getInstance().postJsonResult(requestBody,
            cloudDataInfo.getMessageName(2));
        // Both an absent reply and an empty one count as a server access failure.
        if (!responseOptional.isPresent() || TextUtils.isEmpty(responseOptional.get())) {
            IdsLog.e(TAG, "response is empty");
            return new QueryCloudPublicDataResponse(CloudDataResponse.ACCESS_SERVER_EXCEPTION_RESPONSE);
        }
        // Starts with retCode 0. parseResponse overwrites the code, description and namespaces on
        // each of its paths, and the object is returned even when parsing fails, so callers must
        // check its retCode.
        QueryCloudPublicDataResponse response = new QueryCloudPublicDataResponse(0);
        if (!parseResponse(responseOptional.get(), response)) {
            IdsLog.e(TAG, "parse response failed");
        }
        return response;
    }

    /**
     * Same flow as deleteData but with operation type 0, so the same validation and error
     * reporting apply.
     */
    @Override
    public void uploadData(ICloudDataInfo cloudDataInfo, ICloudDataCallback cloudServerCallback) {
        if (!checkCloudData(cloudDataInfo, cloudServerCallback)) {
            return;
        }
        // operation type 0: insert
        String requestBody = cloudDataInfo.buildRequestBody(0);
        if (!checkRequestBody(requestBody, cloudServerCallback)) {
            return;
        }
        cloudDataInfo.logRequestInfo();
        Optional<String> responseOptional = AccessHelper.getInstance().postJsonResult(requestBody,
            cloudDataInfo.getMessageName(0));
        handleResponse(responseOptional.orElse(""), cloudServerCallback);
    }

    /**
     * A null callback is checked first because the null-info case needs it to report
     * PARAM_INVALID_RESPONSE. A null callback itself just returns false after a log entry.
     */
    private boolean checkCloudData(ICloudDataInfo cloudDataInfo, ICloudDataCallback cloudServerCallback) {
        if (cloudServerCallback == null) {
            IdsLog.e(TAG, "cloudServerCallback is null");
            return false;
        }
        if (cloudDataInfo == null) {
            IdsLog.e(TAG, "cloudDataInfo is null");
            CloudDataResponse cloudDataResponse = CloudDataResponse.PARAM_INVALID_RESPONSE;
            cloudServerCallback.onResult(cloudDataResponse.getRetCode(), cloudDataResponse.getDescription());
            return false;
        }
        return true;
    }

    /**
     * An empty or null body means the info could not build a request. The callback, when one is
     * given, receives PARAM_INVALID_RESPONSE; the query methods pass null here and only get the
     * false result.
     */
    private boolean checkRequestBody(String requestBody, ICloudDataCallback cloudServerCallback) {
        if (TextUtils.isEmpty(requestBody)) {
            IdsLog.e(TAG, "requestBody error");
            if (cloudServerCallback != null) {
                GenerateResponseUtil.dataServiceResponse(cloudServerCallback,
                    CloudDataResponse.PARAM_INVALID_RESPONSE);
            }
            return false;
        }
        return true;
    }

    /**
     * A non-empty reply is passed to GenerateResponseUtil as text for it to interpret, and an
     * empty one is replaced by ACCESS_SERVER_EXCEPTION_RESPONSE.
     */
    private void handleResponse(String responseStr, ICloudDataCallback cloudServerCallback) {
        if (!TextUtils.isEmpty(responseStr)) {
            GenerateResponseUtil.dataServiceResponse(cloudServerCallback, responseStr);
        } else {
            IdsLog.e(TAG, "access server post is error");
            GenerateResponseUtil.dataServiceResponse(cloudServerCallback,
                CloudDataResponse.ACCESS_SERVER_EXCEPTION_RESPONSE);
        }
    }

    /**
     * Returns true only when the reply parses and carries retCode 0. An unparsable reply sets
     * retCode -10 with an empty namespace list. A parsed reply with, say, retCode 5 still has its
     * code, description and namespaces copied into the response before false is returned.
     */
    private boolean parseResponse(String responseStr, QueryCloudPublicDataResponse cloudPublicDataResponse) {
        Optional<CloudPublicDataInfoResponse> cloudPublicDataInfoResponseOptional
            = GsonUtil.parseStrToObject(responseStr, CloudPublicDataInfoResponse.class);
        if (!cloudPublicDataInfoResponseOptional.isPresent()) {
            cloudPublicDataResponse.setRetCode(-10);
            cloudPublicDataResponse.setDescription("access server error");
            cloudPublicDataResponse.setNameSpaces(Collections.emptyList());
            return false;
        }
        int retCode = cloudPublicDataInfoResponseOptional.get().getRetCode();
        String description = cloudPublicDataInfoResponseOptional.get().getDescription();
        cloudPublicDataResponse.setRetCode(retCode);
        cloudPublicDataResponse.setDescription(description);
        // A missing namespaces field becomes an empty list, so this path never stores null.
        cloudPublicDataResponse.setNameSpaces(cloudPublicDataInfoResponseOptional.get().getNamespaces() == null
            ? Collections.emptyList() : cloudPublicDataInfoResponseOptional.get().getNamespaces());

        if (retCode != 0) {
            IdsLog.e(TAG, String.format(Locale.ENGLISH, "query response error, retCode:{%d}, description:{%s}",
                retCode, description));
            return false;
        }
        return true;
    }

}
