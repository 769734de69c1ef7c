package com.huawei.ids.pdk.databean.outer;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.ids.pdk.databean.cloud.CloudUserDataRequest;
import com.huawei.ids.pdk.service.ICloudDataInfo;
import com.huawei.ids.pdk.util.EnvironmentUtil;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * user data info class
 */
public class UserDataInfo implements ICloudDataInfo {
    private static final String TAG = "UserDataInfo";
    private static final String IDS_ACCESS_SERVER_COMMON_UPDATE_MESSAGENAME = "userDataUpdate";
    private static final String IDS_ACCESS_SERVER_COMMON_DELETE_MESSAGENAME = "userDataDelete";

    private String mDataType;
    private String mUid;
    private String mDataValue;
    private String mDataVersion;
    private Map<String, String> mKeys;

    private String mCallingUid;
    private String mRequestId;

    public String getDataType() {
        return mDataType;
    }

    public String getUid() {
        return mUid;
    }

    public String getDataValue() {
        return mDataValue;
    }

    public String getDataVersion() {
        return mDataVersion;
    }

    public String getCallingUid() {
        return mCallingUid;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public Map<String, String> getKeys() {
        return mKeys;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setDataValue(String dataValue) {
        mDataValue = dataValue;
    }

    public void setDataVersion(String dataVersion) {
        mDataVersion = dataVersion;
    }

    public void setCallingUid(String callingUid) {
        this.mCallingUid = callingUid;
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

    public void setKeys(Map<String, String> keys) {
        mKeys = keys;
    }

    private List<Map.Entry<String, String>> getKeysList() {
        if (mKeys == null) {
            IdsLog.e(TAG, "keys is empty");
            return Collections.emptyList();
        }
        // sort key map by ascending
        List<Map.Entry<String, String>> listEntry = new ArrayList<>(mKeys.entrySet());
        listEntry.sort((e1, e2) -> {
            if (e1.getKey() != null && e2.getKey() != null) {
                return e1.getKey().compareTo(e2.getKey());
            }
            return 0;
        });
        return listEntry;
    }

    /**
     * transfer user input info to request in request body
     *
     * @param request cloud user data request
     */
    private void transferInfo(CloudUserDataRequest request) {
        IdsLog.d(TAG, "transferRequestInfo is called");
        request.setUid(mUid);
        String callingUid = mCallingUid;
        if (TextUtils.isEmpty(mCallingUid)) {
            callingUid = EnvironmentUtil.getAppPackageName();
        }
        request.setCallingUid(callingUid);
        if (TextUtils.isEmpty(mRequestId)) {
            mRequestId = UUID.randomUUID().toString();
        }
        request.setRequestId(mRequestId);

        request.setDataType(mDataType);
        request.setDataValue(mDataValue);
        request.setDataVersion(mDataVersion);

        if (mKeys == null) {
            return;
        }
        for (String key : mKeys.keySet()) {
            request.appendKeyAndValue(key, mKeys.get(key));
        }
    }

    /**
     * build request body of user data
     *
     * @param operationType operation type
     * @return json string  of user data
     */
    @Override
    public String buildRequestBody(int operationType) {
        IdsLog.i(TAG, "buildRequestBody");
        CloudUserDataRequest userDataRequest = new CloudUserDataRequest();

        // validation check for data info
        if (!isDataInfoValid(operationType)) {
            IdsLog.e(TAG, "data is invalid");
            return "";
        }

        transferInfo(userDataRequest);
        return GsonUtil.getGson().toJson(userDataRequest);
    }

    /**
     * get the unique data key value info, including data type and uid.
     *
     * @return String in a rule of "DataType" + "uid"
     */
    @Override
    public String getDataTag() {
        return mDataType + mUid;
    }

    /**
     * get data keys
     *
     * @return json string data keys for user data
     */
    @Override
    public String getDataKeys() {
        JSONObject dataKeysObj = new JSONObject();
        List<Map.Entry<String, String>> entryList = getKeysList();
        for (Map.Entry<String, String> entry : entryList) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            try {
                dataKeysObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // A try/catch is mandatory for JSON put.
                IdsLog.e(TAG, "JSON Exception");
                return "";
            }
        }
        return dataKeysObj.toString();
    }

    /**
     * get expired time for user data
     *
     * @return expired time of user data
     */
    @Override
    public long getExpiredTime() {
        // 29 days in seconds
        long secondsOfDay = 60L * 60L * 24L;
        long expiredDays = 29;
        return expiredDays * secondsOfDay;
    }

    @Override
    public String getMessageName(int operationType) {
        if (operationType == 1) {
            return IDS_ACCESS_SERVER_COMMON_DELETE_MESSAGENAME;
        } else {
            return IDS_ACCESS_SERVER_COMMON_UPDATE_MESSAGENAME;
        }
    }

    /**
     * check whether user data request is valid, including:
     * user id is not empty, user data type is not empty,
     * and for insert, data value, data version and keys are not empty.
     *
     * @param operationType type of operation including insert/update and delete
     * @return true: valid; false: invalid
     */
    @Override
    public boolean isDataInfoValid(int operationType) {
        if (TextUtils.isEmpty(mUid)) {
            IdsLog.e(TAG, "request uid is empty");
            return false;
        }
        if (operationType == 0) {
            if (TextUtils.isEmpty(mDataValue) || TextUtils.isEmpty(mDataVersion)) {
                IdsLog.e(TAG, "request data is empty");
                return false;
            }
            if (mKeys == null || mKeys.isEmpty()) {
                IdsLog.e(TAG, "request data is empty");
                return false;
            }
        }
        // check data type is not empty
        if (TextUtils.isEmpty(mDataType)) {
            IdsLog.e(TAG, "request data type is empty");
            return false;
        }
        return true;
    }

    /**
     * log user data request info
     */
    @Override
    public void logRequestInfo() {
        IdsLog.d(TAG, "RequestId :" + getRequestId() + ", DataType :" + getDataType());
    }

    /**
     * For user data, version is updated when it has a value hash value
     *
     * @return value hash string
     */
    @Override
    public String getValueHash() {
        if (mDataValue == null || mDataVersion == null) {
            IdsLog.e(TAG, "data value or version is null");
            return "";
        }
        return String.valueOf((mDataValue + mDataVersion).hashCode());
    }

    private UserDataInfo(Builder builder) {
        mDataType = builder.mDataType;
        mDataValue = builder.mDataValue;
        mDataVersion = builder.mDataVersion;
        mUid = builder.mUid;
        mCallingUid = builder.mCallingUid;
        mRequestId = builder.mRequestId;
        mKeys = builder.mKeys;
    }

    /**
     * user data builder
     */
    public static class Builder {
        private String mRequestId;
        private String mUid;
        private String mDataType;
        private String mDataValue;
        private String mDataVersion;
        private String mCallingUid;
        private Map<String, String> mKeys = new ArrayMap<>();

        public Builder setUid(String uid) {
            this.mUid = uid;
            return this;
        }

        public Builder setDataType(String dataType) {
            this.mDataType = dataType;
            return this;
        }

        public Builder setDataValue(String dataValue) {
            this.mDataValue = dataValue;
            return this;
        }

        public Builder setDataVersion(String dataVersion) {
            this.mDataVersion = dataVersion;
            return this;
        }

        public Builder setCallingUid(String callingUid) {
            mCallingUid = callingUid;
            return this;
        }

        public Builder setKeys(Map<String, String> keys) {
            mKeys = keys;
            return this;
        }

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public UserDataInfo build() {
            return new UserDataInfo(this);
        }
    }
}
