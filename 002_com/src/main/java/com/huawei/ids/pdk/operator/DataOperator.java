package com.huawei.ids.pdk.operator;

import com.huawei.ids.pdk.databean.outer.ContactsInfo;
import com.huawei.ids.pdk.databean.outer.PublicDataInfo;
import com.huawei.ids.pdk.databean.outer.UserDataInfo;
import com.huawei.ids.pdk.service.CloudDataService;

/**
 * Operator for user, contacts and public cloud data.
 */
public class DataOperator {
    /**
     * Constructor is private, so getInstance is the only way to obtain an operator.
     */
    private DataOperator() {

    }

    /**
     * get singleton instance.
     *
     * @return DataOperator instance
     */
    public static DataOperator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * upload user data.
     *
     * @param userDataInfo user data info
     * @param cloudCallback upload result callback.
     */
    public void uploadUserData(UserDataInfo userDataInfo, ICloudDataCallback cloudCallback) {
        // Results arrive only through cloudCallback. A null callback makes the service return
        // without any report.
        CloudDataService.getInstance().uploadData(userDataInfo, cloudCallback);
    }

    /**
     * upload user contacts.
     *
     * @param contactsInfo user contacts.
     * @param cloudCallback upload result callback.
     */
    public void uploadContacts(ContactsInfo contactsInfo, ICloudDataCallback cloudCallback) {
        CloudDataService.getInstance().uploadData(contactsInfo, cloudCallback);
    }

    /**
     * delete user data.
     *
     * @param userDataInfo user data info.
     * @param cloudCallback delete result callback.
     */
    public void deleteUserData(UserDataInfo userDataInfo, ICloudDataCallback cloudCallback) {
        CloudDataService.getInstance().deleteData(userDataInfo, cloudCallback);
    }

    /**
     * delete user contacts.
     *
     * @param contactsInfo user contacts info.
     * @param cloudCallback delete result callback.
     */
    public void deleteContacts(ContactsInfo contactsInfo, ICloudDataCallback cloudCallback) {
        CloudDataService.getInstance().deleteData(contactsInfo, cloudCallback);
    }

    /**
     * query public data.
     *
     * @param publicDataInfo data info to be query
     * @return public data
     */
    public QueryCloudPublicDataResponse queryPublicData(PublicDataInfo publicDataInfo) {
        // Unlike upload and delete, this call is synchronous and returns the response directly.
        return CloudDataService.getInstance().queryPublicData(publicDataInfo);
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM's
     * class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final DataOperator INSTANCE = new DataOperator();
    }
}
