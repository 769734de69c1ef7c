/*
 * Validates cloud data requests, applies a frequency check and hands them to the CloudDataDao
 * singleton. Uploads and deletes report through the caller's callback, while the public query
 * returns its response directly. Each request is checked with isDataInfoValid using a process
 * type: 0 for upload, 1 for delete, 2 for query. Upload and query first ask
 * FrequencyControlStrategy for a strategy and stop early on NO_NEED_UPDATE. That strategy is
 * recorded through updateInfoWithHash only after an upload succeeds, or after any query returns.
 * Delete skips the check and records DELETE on success.
 */
package com.huawei.ids.pdk.service;

import com.huawei.ids.pdk.dao.CloudDataDao;
import com.huawei.ids.pdk.databean.cloud.CloudDataResponse;
import com.huawei.ids.pdk.operator.ICloudDataCallback;
import com.huawei.ids.pdk.operator.QueryCloudPublicDataResponse;
import com.huawei.ids.pdk.service.strategy.FrequencyControlStrategy;
import com.huawei.ids.pdk.util.GenerateResponseUtil;
import com.huawei.ids.pdk.util.IdsLog;

/**
 * Service for uploading, deleting and querying cloud data with frequency control.
 */
public class CloudDataService {
    private static final String TAG = "CloudDataService";

    private CloudDataService() {

    }

    /**
     * get singleton
     *
     * @return instance of CloudDataService
     */
    public static CloudDataService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * uploadData
     *
     * @param cloudDataInfo      upload data information
     * @param cloudCallback  cloud callback
     */
    public void uploadData(ICloudDataInfo cloudDataInfo, ICloudDataCallback cloudCallback) {
        IdsLog.d(TAG, "uploadData");
        // With no callback there is nowhere to report a result, so the request is logged and
        // dropped without reaching the DAO.
        if (cloudCallback == null) {
            IdsLog.e(TAG, "cloudCallback is null");
            return;
        }
        // 0: upload process type
        if (cloudDataInfo == null || !cloudDataInfo.isDataInfoValid(0)) {
            IdsLog.e(TAG, "cloudDataInfo is null or invalid");
            GenerateResponseUtil.dataServiceResponse(cloudCallback, CloudDataResponse.PARAM_INVALID_RESPONSE);
            return;
        }
        // The strategy is captured before the asynchronous DAO call so that the same value can be
        // recorded once the upload completes.
        FrequencyControlStrategy.Strategy controlledHash = FrequencyControlStrategy.getControlledHash(cloudDataInfo);
        // A NO_NEED_UPDATE strategy is answered with UPLOAD_SAME_DATA_RESPONSE, and the DAO is
        // never called.
        if (controlledHash == FrequencyControlStrategy.Strategy.NO_NEED_UPDATE) {
            GenerateResponseUtil.dataServiceResponse(cloudCallback, CloudDataResponse.UPLOAD_SAME_DATA_RESPONSE);
            return;
        }
        CloudDataDao.getInstance().uploadData(cloudDataInfo, (errorCode, errorMessage) -> {
            // Only error code 0 updates the recorded state, so a failed upload leaves it
            // unchanged. The caller receives the DAO's code and message in either case.
            if (errorCode == 0) {
                FrequencyControlStrategy.updateInfoWithHash(cloudDataInfo, controlledHash);
            }
            cloudCallback.onResult(errorCode, errorMessage);
        });
    }

    /**
     * deleteData
     *
     * @param cloudDataInfo       data information to be deleted
     * @param cloudCallback  delete callback handler
     */
    public void deleteData(ICloudDataInfo cloudDataInfo, ICloudDataCallback cloudCallback) {
        IdsLog.d(TAG, "deleteData");
        if (cloudCallback == null) {
            IdsLog.e(TAG, "cloudCallback is null");
            return;
        }
        // 1: delete process type
        if (cloudDataInfo == null || !cloudDataInfo.isDataInfoValid(1)) {
            IdsLog.e(TAG, "cloudDataInfo is null or invalid");
            GenerateResponseUtil.dataServiceResponse(cloudCallback, CloudDataResponse.PARAM_INVALID_RESPONSE);
            return;
        }
        // There is no frequency check before a delete. On success the DELETE strategy is recorded
        // for this data info.
        CloudDataDao.getInstance()
                .deleteData(cloudDataInfo,
                        (errorCode, errorMessage) -> {
                            if (errorCode == 0) {
                                FrequencyControlStrategy.updateInfoWithHash(cloudDataInfo,
                                        FrequencyControlStrategy.Strategy.DELETE);
                            }
                            cloudCallback.onResult(errorCode, errorMessage);
                        });
    }

    /**
     * queryPublicData
     *
     * @param cloudDataInfo query data information
     * @return query response
     */
    public QueryCloudPublicDataResponse queryPublicData(ICloudDataInfo cloudDataInfo) {
        IdsLog.d(TAG, "queryPublicData");
        // 2: query process type
        if (cloudDataInfo == null || !cloudDataInfo.isDataInfoValid(2)) {
            IdsLog.e(TAG, "cloudDataInfo is null or invalid");
            return new QueryCloudPublicDataResponse(CloudDataResponse.PARAM_INVALID_RESPONSE);
        }
        FrequencyControlStrategy.Strategy controlledHash = FrequencyControlStrategy.getControlledHash(cloudDataInfo);
        // For queries, NO_NEED_UPDATE maps to REQUEST_INTERVAL_TOO_SHORT_RESPONSE rather than the
        // same-data answer used for uploads.
        if (controlledHash == FrequencyControlStrategy.Strategy.NO_NEED_UPDATE) {
            return new QueryCloudPublicDataResponse(CloudDataResponse.REQUEST_INTERVAL_TOO_SHORT_RESPONSE);
        }
        QueryCloudPublicDataResponse queryResult = CloudDataDao.getInstance().queryPublicData(cloudDataInfo);
        // The strategy is recorded whatever the query returned, unlike upload and delete, which
        // record it only on error code 0.
        FrequencyControlStrategy.updateInfoWithHash(cloudDataInfo, controlledHash);
        return queryResult;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates exactly one instance, even when several threads call at once.
     */
    private static class SingletonHolder {
        private static final CloudDataService INSTANCE = new CloudDataService();
    }
}
