/*
 * Abstract contract for cloud data access: delete and upload report their results asynchronously
 * through an ICloudDataCallback, while queryData and queryPublicData return their results
 * directly.
 */
package com.huawei.ids.pdk.dao;

import com.huawei.ids.pdk.operator.ICloudDataCallback;
import com.huawei.ids.pdk.operator.QueryCloudPublicDataResponse;
import com.huawei.ids.pdk.service.ICloudDataInfo;

import java.util.Optional;

abstract class CloudBaseDao {
    abstract void deleteData(ICloudDataInfo cloudDataInfo, ICloudDataCallback cloudServerCallback);

    abstract Optional<String> queryData(ICloudDataInfo cloudDataInfo);

    abstract QueryCloudPublicDataResponse queryPublicData(ICloudDataInfo cloudDataInfo);

    abstract void uploadData(ICloudDataInfo cloudDataInfo, ICloudDataCallback cloudServerCallback);
}
