package com.huawei.ids.pdk.databean.outer;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.ids.pdk.databean.cloud.CloudPublicDataInfoRequest;
import com.huawei.ids.pdk.service.ICloudDataInfo;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.List;
import java.util.UUID;

/**
 * public data info class
 */
public class PublicDataInfo implements ICloudDataInfo {
    private static final String TAG = "PublicDataInfo";
    private static final String PUBLIC_DATA_INFO = "PublicDataInfo";

    private String mCallingUid;
    private String mRequestId;
    private List<NameSpace> mNameSpaces;

    public String getCallingUid() {
        return mCallingUid;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setCallingUid(String callingUid) {
        this.mCallingUid = callingUid;
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

    public List<NameSpace> getNameSpaces() {
        return mNameSpaces;
    }

    public void setNameSpaces(List<NameSpace> nameSpaces) {
        mNameSpaces = nameSpaces;
    }

    /**
     * transfer user input info to request in request body
     *
     * @param request cloud public data request
     */
    private void transferInfo(CloudPublicDataInfoRequest request) {
        request.setCallingUid(mCallingUid);
        if (TextUtils.isEmpty(mRequestId)) {
            mRequestId = UUID.randomUUID().toString();
        }
        request.setRequestId(mRequestId);

        request.setNameSpaces(mNameSpaces);
    }

    /**
     * build request body
     *
     * @param operationType operation type, never use here
     * @return network request json
     */
    @Override
    public String buildRequestBody(int operationType) {
        IdsLog.i(TAG, "buildRequestBody");
        CloudPublicDataInfoRequest publicDataInfoRequest = new CloudPublicDataInfoRequest();
        // validation check for data info
        if (!isDataInfoValid(operationType)) {
            IdsLog.e(TAG, "data is invalid");
            return "";
        }

        transferInfo(publicDataInfoRequest);
        return GsonUtil.getGson().toJson(publicDataInfoRequest);
    }

    /**
     * get data tag
     *
     * @return data tag string
     */
    @Override
    public String getDataTag() {
        if (mNameSpaces != null) {
            return PUBLIC_DATA_INFO + mCallingUid + mNameSpaces.hashCode();
        } else {
            return PUBLIC_DATA_INFO + mCallingUid;
        }
    }

    /**
     * get data key
     *
     * @return empty string for public data
     */
    @Override
    public String getDataKeys() {
        return "";
    }

    /**
     * get expired time of network request
     *
     * @return expired time for public data info
     */
    @Override
    public long getExpiredTime() {
        // for public uid, expired time is 1 day in seconds, one day is 24 hours
        int hoursOfOneDay = 24;
        return 60L * 60L * hoursOfOneDay;
    }

    /**
     * get message name
     *
     * @param operationType operation type
     * @return message name
     */
    @Override
    public String getMessageName(int operationType) {
        if (operationType == 2) {
            return "publicQuery";
        }
        return "";
    }

    /**
     * check data info is valid or not
     *
     * @param operationType operation type
     * @return data info is valid or not
     */
    @Override
    public boolean isDataInfoValid(int operationType) {
        if (TextUtils.isEmpty(mCallingUid)) {
            IdsLog.e(TAG, "calling uid is empty");
            return false;
        }

        if (mNameSpaces == null || mNameSpaces.isEmpty()) {
            IdsLog.e(TAG, "name space list is null or empty");
            return false;
        }

        for (NameSpace nameSpace : mNameSpaces) {
            if (nameSpace == null || TextUtils.isEmpty(nameSpace.getDataType())
                    || nameSpace.getKeys() == null || nameSpace.getKeys().isEmpty()) {
                IdsLog.e(TAG, "name space is null or empty");
                return false;
            }
        }
        return true;
    }

    /**
     * log public data info
     */
    @Override
    public void logRequestInfo() {
        IdsLog.d(TAG, "requestId :" + getRequestId());

    }

    /**
     * public data has no value hash, return empty string
     *
     * @return value hash string
     */
    @Override
    public String getValueHash() {
        return "";
    }

    private PublicDataInfo(Builder builder) {
        mCallingUid = builder.mCallingUid;
        mNameSpaces = builder.mNameSpaces;
    }

    /**
     * public data info builder
     */
    public static class Builder {
        private String mCallingUid;
        private List<NameSpace> mNameSpaces;

        public Builder setCallingUid(String callingUid) {
            mCallingUid = callingUid;
            return this;
        }

        public Builder setNameSpaces(List<NameSpace> nameSpaces) {
            mNameSpaces = nameSpaces;
            return this;
        }

        public PublicDataInfo build() {
            return new PublicDataInfo(this);
        }
    }
}
