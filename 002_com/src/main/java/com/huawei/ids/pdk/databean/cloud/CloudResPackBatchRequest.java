/*
 * Models one batch query for resource packages as a request object. The caller fills in the
 * calling uid, the request id and a list of single-resource requests. The interface methods then
 * check the request, turn it into a body, build a cache tag from the sorted resIds and build a
 * value hash from the sorted resVersions. buildRequestBody does no checking itself; only
 * isDataInfoValid reports whether the request is complete.
 */
package com.huawei.ids.pdk.databean.cloud;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.ids.pdk.service.ICloudDataInfo;
import com.huawei.ids.pdk.util.GsonUtil;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 资源包数据批量处理请求的bean类型
 */
public class CloudResPackBatchRequest implements ICloudDataInfo {
    private static final String TAG = "CloudResPackBatchRequest";

    //资源包请求的过期时间
    private static final long EXPIRE_TIME = 3600L;

    /**
     * 当前访问originId
     */
    @Expose(deserialize = false)
    @SerializedName("callingUid")
    private String callingUid;

    /**
     * 请求ID
     */
    @Expose(deserialize = false)
    @SerializedName("requestId")
    private String requestId;

    /**
     * 查询资源列表
     */
    @Expose(deserialize = false)
    @SerializedName("resources")
    private List<CloudResPackSingleRequest> resources = new ArrayList<>();

    @Override
    public String buildRequestBody(int requestPriority) {
        // When GsonUtil gives back an empty Optional, the body becomes the empty string rather
        // than null.
        return GsonUtil.objectToJsonWithoutExpose(this).orElse("");
    }

    @Override
    public String getDataKeys() {
        return "";
    }

    @Override
    public String getDataTag() {

        //使用请求中每个条目的"resId"作为标签
        List<String> resIds = new ArrayList<>();
        // Every entry and every resId must be non-null, because the natural-order sort below
        // cannot compare nulls.
        resources.forEach(resource -> resIds.add(resource.getResId()));

        //id排序后拼接在一起返回当成标签
        Collections.sort(resIds);
        StringBuilder stringBuilder = new StringBuilder();
        resIds.forEach(stringBuilder::append);

        return stringBuilder.toString();
    }

    @Override
    public String getValueHash() {

        //使用当前资源包版本作为hash值
        List<String> hashList = new ArrayList<>();
        resources.forEach(resource -> hashList.add(resource.getResVersion()));

        //版本号排序，拼接在一起返回hash值
        Collections.sort(hashList);
        StringBuilder stringBuilder = new StringBuilder();
        hashList.forEach(stringBuilder::append);

        // The hash is the decimal String.hashCode of the sorted versions joined together; for
        // example, versions ["2", "1"] join to "12", and 49*31+50 gives "1569".
        return String.valueOf(stringBuilder.toString().hashCode());
    }

    @Override
    public long getExpiredTime() {
        return EXPIRE_TIME;
    }

    @Override
    public void logRequestInfo() {
        IdsLog.d(TAG, "requestId :" + getRequestId());
    }

    @Override
    public String getMessageName(int dataType) {
        // Only dataType 2 has a message name; every other value maps to the empty string.
        return dataType == 2 ? "resourceQuery" : "";
    }

    @Override
    public boolean isDataInfoValid(int dataType) {
        // TextUtils.isEmpty treats both null and "" as missing, so both ids must hold text.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(callingUid)) {
            IdsLog.e(TAG, "request info is empty");
            return false;
        }

        // resources starts as an empty list, but setResources can replace it with null, so both
        // cases are rejected.
        if (resources == null || resources.isEmpty()) {
            IdsLog.e(TAG, "resources is null or empty");
            return false;
        }
        return true;
    }

    public String getCallingUid() {
        return callingUid;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<CloudResPackSingleRequest> getResources() {
        return resources;
    }

    public void setCallingUid(String callingUid) {
        this.callingUid = callingUid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResources(List<CloudResPackSingleRequest> resources) {
        this.resources = resources;
    }
}
