package com.huawei.ids.pdk.databean.outer;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.ids.pdk.databean.cloud.CloudContactsRequest;
import com.huawei.ids.pdk.service.ICloudDataInfo;
import com.huawei.ids.pdk.util.EnvironmentUtil;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.UUID;

/**
 * contacts info class
 */
public class ContactsInfo implements ICloudDataInfo {
    private static final String TAG = "ContactsInfo";
    private static final String IDS_ACCESS_SERVER_CONTACT_UPDATE_MESSAGE_NAME = "contactUpdate";
    private static final String IDS_ACCESS_SERVER_CONTACT_DELETE_MESSAGE_NAME = "contactDelete";
    private static final String CONTACT = "Contact";

    private String mOwnerId;
    private String mUid;
    private String mContacts;
    private String mExtension;

    private String mCallingUid;
    private String mRequestId;

    public String getContacts() {
        return mContacts;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public String getUid() {
        return mUid;
    }

    public String getCallingUid() {
        return mCallingUid;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setContacts(String contacts) {
        mContacts = contacts;
    }

    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setCallingUid(String callingUid) {
        this.mCallingUid = callingUid;
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }

    /**
     * transfer user input info to request in request body
     *
     * @param request cloud contacts request
     */
    private void transferInfo(CloudContactsRequest request) {
        IdsLog.d(TAG, "transferInfo is called");
        request.setOwnerId(mOwnerId);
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

        request.setContacts(mContacts);
        request.setExtension(mExtension);
    }

    /**
     * build contacts json string
     *
     * @param operationType operation type, used for validation
     * @return contacts json string
     */
    @Override
    public String buildRequestBody(int operationType) {
        IdsLog.i(TAG, "buildContactsRequestJson");
        CloudContactsRequest contactsRequest = new CloudContactsRequest();

        // validation check for data info
        if (!isDataInfoValid(operationType)) {
            IdsLog.e(TAG, "data is invalid");
            return "";
        }

        transferInfo(contactsRequest);

        return GsonUtil.getGson().toJson(contactsRequest);
    }

    /**
     * get the unique data key value info, which includes owner id, uid and contact.
     *
     * @return String that connect ownerId, uid and contact
     */
    @Override
    public String getDataTag() {
        return CONTACT + mUid + mOwnerId;
    }

    /**
     * get the unique data key value info
     *
     * @return empty string
     */
    @Override
    public String getDataKeys() {
        return "";
    }

    /**
     * get expired time for contacts
     *
     * @return expired time of contact
     */
    @Override
    public long getExpiredTime() {
        // 29 days in seconds
        long secondsOfDay = 60L * 60L * 24L;
        long expiredDays = 29;
        return expiredDays * secondsOfDay;
    }

    /**
     * get message name for contacts
     *
     * @param operationType contacts operation type
     * @return message name
     */
    @Override
    public String getMessageName(int operationType) {
        if (operationType == 1) {
            return IDS_ACCESS_SERVER_CONTACT_DELETE_MESSAGE_NAME;
        } else {
            return IDS_ACCESS_SERVER_CONTACT_UPDATE_MESSAGE_NAME;
        }
    }

    /**
     * check whether data info is valid for network request
     *
     * @param operationType type of operation including insert/update and delete
     * @return validation result
     */
    @Override
    public boolean isDataInfoValid(int operationType) {
        if (TextUtils.isEmpty(mOwnerId) || TextUtils.isEmpty(mUid)) {
            IdsLog.e(TAG, "request info is empty");
            return false;
        }

        if (operationType == 0 && TextUtils.isEmpty(mContacts)) {
            IdsLog.e(TAG, "request data is empty");
            return false;
        }
        return true;
    }

    /**
     * log contact request info
     */
    @Override
    public void logRequestInfo() {
        IdsLog.d(TAG, "requestId :" + getRequestId());
    }

    /**
     * hash of contacts and extension, empty string if contacts is null
     *
     * @return value hash string
     */
    @Override
    public String getValueHash() {
        if (mContacts == null) {
            return "";
        }

        if (mExtension == null) {
            return String.valueOf(mContacts.hashCode());
        }

        return String.valueOf((mContacts + mExtension).hashCode());
    }

    private ContactsInfo(Builder builder) {
        mContacts = builder.mContacts;
        mExtension = builder.mExtension;
        mOwnerId = builder.mOwnerId;
        mUid = builder.mUid;
        mCallingUid = builder.mCallingUid;
        mRequestId = builder.mRequestId;
    }

    /**
     * contacts information builder
     */
    public static class Builder {
        private String mContacts;
        private String mExtension;
        private String mOwnerId;
        private String mUid;
        private String mCallingUid;
        private String mRequestId;

        public Builder setContacts(String contacts) {
            mContacts = contacts;
            return this;
        }

        public Builder setExtension(String extension) {
            mExtension = extension;
            return this;
        }

        public Builder setOwnerId(String ownerId) {
            mOwnerId = ownerId;
            return this;
        }

        public Builder setUid(String uid) {
            mUid = uid;
            return this;
        }

        public Builder setCallingUid(String callingUid) {
            mCallingUid = callingUid;
            return this;
        }

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public ContactsInfo build() {
            return new ContactsInfo(this);
        }
    }
}
