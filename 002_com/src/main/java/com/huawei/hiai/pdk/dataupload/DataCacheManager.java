/*
 * Keeps file data for upload in memory, grouped by the batch it arrived in, and hands out zipped
 * bundles of those groups. writeData filters each incoming batch against per-file and per-batch
 * size limits, evicts the oldest groups when the cache would pass its limit, then stores the bytes
 * by file name and appends one group entry. readData uses the upload mode to decide whether
 * anything should be sent, then bundles either all groups or the leading groups that fit one
 * upload, without removing them. deleteData later drops groups from the head, and clearCacheData
 * empties everything.
 */
package com.huawei.hiai.pdk.dataupload;

import android.text.TextUtils;

import com.huawei.hiai.pdk.dataupload.bean.DataCacheBean;
import com.huawei.hiai.pdk.dataupload.bean.DataContentBean;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadBean;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadConfig;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ZipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

/**
 * 数据缓存管理类
 */
public class DataCacheManager {
    private static final String TAG = "DataCacheManager";

    /**
     * Minimum number of cached bytes before POWER_CONSUMPTION mode uploads: 734003 bytes, about
     * 0.7 MiB.
     */
    private static final int UPLOAD_DATA_SIZE_LOWER_BOUND = 734003;

    /**
     * Largest byte total allowed for one incoming batch and for one upload bundle, about 0.8 MiB.
     */
    private static final int UPLOAD_DATA_SIZE_UPPER_BOUND = 838860;

    // 缓存数据大小上限
    private static final int CACHE_DATA_SIZE_UPPER_BOUND = 2097152;

    // 超大文件大小
    private static final int FILE_DATA_SIZE_UPPER_BOUND = 102400;

    /**
     * Maps file name to bytes for every cached file; a repeated name keeps only the newest bytes.
     */
    private Map<String, byte[]> mDataValueMap;

    /**
     * Byte total of each cached group, oldest first; index i matches index i of mDataContentQueue.
     */
    private LinkedList<Integer> mDataValueLengthQueue;

    /**
     * Running sum of mDataValueLengthQueue, updated on every append and removal.
     */
    private int mDataValueLength;

    /**
     * Content descriptions of each group, oldest first; they supply the map keys when a group is
     * read or deleted.
     */
    private LinkedList<Queue<DataContentBean>> mDataContentQueue;

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and the JVM's
     * class loading guards that initialization.
     */
    private static final class InstanceHolder {
        private static final DataCacheManager INSTANCE = new DataCacheManager();
    }

    private DataCacheManager() {
        mDataValueMap = new HashMap<>();
        mDataValueLengthQueue = new LinkedList<>();
        mDataValueLength = 0;
        mDataContentQueue = new LinkedList<>();
    }

    public static DataCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 缓存数据
     *
     * @param dataCacheBeanList 被缓存的数据
     * @param dataUploadCallback 数据上传回调
     */
    public void writeData(List<DataCacheBean> dataCacheBeanList, IDataUploadCallback dataUploadCallback) {
        // A null or empty batch reports ERROR_INVALID_PARAMETER through the callback and changes
        // nothing.
        if (dataCacheBeanList == null || dataCacheBeanList.isEmpty()) {
            HiAILog.e(TAG, "dataCacheBeanList is invalid");
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_INVALID_PARAMETER);
            return;
        }

        // 筛选出当前批次数据中不超过上传容量上限的文件数据
        List<DataCacheBean> dataCacheBeanValidList = new ArrayList<>(dataCacheBeanList.size());
        int cumulativeDataValueLength = 0;
        for (DataCacheBean dataCacheBean : dataCacheBeanList) {
            // 校验 dataCacheBean
            if (!isDataCacheBeanValid(dataCacheBean, dataUploadCallback)) {
                continue;
            }

            // 当前数据总量超过上传数据容量上限，丢弃后续文件
            if (cumulativeDataValueLength + dataCacheBean.getDataValue().length > UPLOAD_DATA_SIZE_UPPER_BOUND) {
                HiAILog.w(TAG, "the total data volume in dataCacheBeanList is too large");
                onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_TOTAL_IMAGE_TOO_LARGE);
                break;
            }

            cumulativeDataValueLength += dataCacheBean.getDataValue().length;
            dataCacheBeanValidList.add(dataCacheBean);
        }

        // 当前连续上传数据总量超过缓存容量上限
        if (mDataValueLength + cumulativeDataValueLength > CACHE_DATA_SIZE_UPPER_BOUND) {
            // 根据本次待缓存数据总量从连续上传数据队列头上删除多个
            deleteOversizeCacheData(cumulativeDataValueLength);
            // Eviction has already run before the new bytes are stored, so removing old groups'
            // keys cannot wipe the new files' entries. The caller is told that older data was
            // dropped.
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_CACHE_DATA_TOO_LARGE);
        }

        List<DataContentBean> dataContentList = new ArrayList<>(dataCacheBeanValidList.size());
        for (DataCacheBean dataCacheBean : dataCacheBeanValidList) {
            DataContentBean dataContentBean = dataCacheBean.getDataContentBean();
            // Stored by file name; a name already in the map is overwritten, so its earlier group
            // and this one then point at one entry.
            mDataValueMap.put(dataContentBean.getFileName(), dataCacheBean.getDataValue());
            dataContentList.add(dataContentBean);
        }

        // 如果 cumulativeDataValueLength 不为 0，添加到 dataValueLengthQueue 中
        if (cumulativeDataValueLength != 0) {
            // A batch whose total is zero adds no group. Otherwise the length queue, the running
            // total and the content queue are updated together, so their indices stay aligned.
            mDataValueLengthQueue.add(cumulativeDataValueLength);
            mDataValueLength += cumulativeDataValueLength;
            // The group keeps its own copy of the content list.
            mDataContentQueue.add(new LinkedList<>(dataContentList));
        }

        HiAILog.i(TAG, "after writeData, mDataValueMap size is:" + mDataValueMap.size()
            + ", mDataValueLength is:" + mDataValueLength + ", mDataContentQueue size is:" + mDataContentQueue.size());
    }

    /**
     * 读缓存数据
     *
     * @param mode 上传模式
     * @return Optional 类的 DataUploadBean
     */
    public Optional<DataUploadBean.Builder> readData(DataUploadConfig.UploadMode mode) {
        // Nothing is read while the mode's threshold is not met; see isNeedUploadData.
        if (!isNeedUploadData(mode)) {
            HiAILog.i(TAG, "no data needs to be uploaded");
            return Optional.empty();
        }

        // When the whole cache fits one upload, every group is sent.
        if (mDataValueLength <= UPLOAD_DATA_SIZE_UPPER_BOUND) {
            HiAILog.i(TAG, "upload all data");
            return readAllData();
        }

        // 连续上传数据队列长于当前批次数据上限，读队列泥一部分数据
        int cumulativeDataValueLength = 0;
        int dataValueLengthQueueSize = mDataValueLengthQueue.size();
        int dataBatchUploadIndex = 0;
        // Finds the first group whose running total passes 838860 bytes, and the groups before it
        // form the upload. Example: group sizes 500000, 300000 and 400000 give totals 500000,
        // 800000 and 1200000, so the loop stops at index 2 and groups 0 and 1 (800000 bytes) are
        // read.
        for (; dataBatchUploadIndex < dataValueLengthQueueSize; dataBatchUploadIndex++) {
            cumulativeDataValueLength += mDataValueLengthQueue.get(dataBatchUploadIndex);
            if (cumulativeDataValueLength > UPLOAD_DATA_SIZE_UPPER_BOUND) {
                break;
            }
        }
        // 未超过上限时不读取任何分组
        if (dataBatchUploadIndex == dataValueLengthQueueSize) {
            dataBatchUploadIndex = 0;
        }

        List<DataContentBean> dataContentList = new ArrayList<>();
        Map<String, byte[]> dataValueMap = new HashMap<>();
        cumulativeDataValueLength = 0;
        for (int i = 0; i < dataBatchUploadIndex; i++) {
            cumulativeDataValueLength += mDataValueLengthQueue.get(i);
            for (DataContentBean dataContentBean : mDataContentQueue.get(i)) {
                // Bytes are looked up by each content bean's file name, so the partial map holds
                // only the selected groups' files.
                dataValueMap.put(dataContentBean.getFileName(), mDataValueMap.get(dataContentBean.getFileName()));
                dataContentList.add(dataContentBean);
            }
        }
        HiAILog.i(TAG, "readData, dataValueMap size is:" + dataValueMap.size() + ", cumulativeDataValueLength is:"
            + cumulativeDataValueLength + ", dataContent size is:" + dataBatchUploadIndex);

        // The group count tells the caller how many head groups this bundle covers. The cache is
        // not changed here, so those groups stay until deleteData or clearCacheData removes them.
        return Optional.ofNullable(new DataUploadBean.Builder().setDataValue(ZipUtil.zipData(dataValueMap))
            .setDataContentList(dataContentList)
            .setUploadGroupCount(dataBatchUploadIndex));
    }

    /**
     * 清空缓存数据
     */
    public void clearCacheData() {
        HiAILog.i(TAG, "clearCacheData");
        mDataValueMap.clear();
        mDataValueLengthQueue.clear();
        mDataValueLength = 0;
        mDataContentQueue.clear();
    }

    /**
     * 删除 mDataValueLengthQueue、mDataContentQueue 头上多个元素，用于临时内存数据删除
     *
     * @param deleteCount 要删除的个数
     */
    public void deleteData(int deleteCount) {
        HiAILog.i(TAG, "deleteData");

        // Zero and negative counts are ignored.
        if (deleteCount <= 0) {
            HiAILog.e(TAG, "deleteCount is invalid");
            return;
        }
        // A count equal to or above the number of groups empties the whole cache, the file map
        // included.
        if (deleteCount >= this.mDataContentQueue.size()) {
            clearCacheData();
            return;
        }

        // 定长删除，不用管 map 中 key 与 队列中 dataContent 是否对应
        deleteCacheData(deleteCount);

        HiAILog.i(TAG, "after deleteData, mDataValueMap size is:" + mDataValueMap.size()
            + ", mDataValueLength is:" + mDataValueLength + ", mDataContentQueue size is:" + mDataContentQueue.size());
    }

    private void deleteCacheData(int count) {
        // 定长删除，不用管 map 中 key 与 队列中 dataContent 是否对应
        for (int i = 0; i < count; i++) {
            // Removes the oldest group, its files' map entries and its byte total in one step.
            // This keeps both queues aligned and mDataValueLength equal to their sum.
            Queue<DataContentBean> dataContentQueue = mDataContentQueue.removeFirst();
            for (DataContentBean dataContentBean : dataContentQueue) {
                mDataValueMap.remove(dataContentBean.getFileName());
            }
            mDataValueLength -= mDataValueLengthQueue.removeFirst();
        }
    }

    private void deleteOversizeCacheData(int cumulativeDataValueLength) {
        HiAILog.i(TAG, "delete oversize cache data");
        int dataValueLengthQueueSize = mDataValueLengthQueue.size();
        int deleteMessageCount = 0;
        int cumulativeDeleteDataValueLength = 0;
        // Finds how many of the oldest groups must go so that cached bytes plus the incoming batch
        // fit in 2097152 bytes (2 MiB). Example: a cache of 1900000 in groups of 600000, 700000
        // and 600000, plus a new batch of 500000, gives 2400000. Dropping the first group leaves
        // 1800000, which fits, so i is 0 and one group is removed.
        for (int i = 0; i < dataValueLengthQueueSize; i++) {
            cumulativeDeleteDataValueLength += mDataValueLengthQueue.get(i);
            if (mDataValueLength + cumulativeDataValueLength - cumulativeDeleteDataValueLength
                <= CACHE_DATA_SIZE_UPPER_BOUND) {
                deleteMessageCount = i;
                break;
            }
        }
        // Turns the zero-based index of the last group to drop into a count of groups.
        deleteMessageCount++;
        deleteCacheData(deleteMessageCount);
    }

    private Optional<DataUploadBean.Builder> readAllData() {
        List<DataContentBean> dataContentList = new ArrayList<>();
        int dataContentQueueSize = mDataContentQueue.size();
        for (int i = 0; i < dataContentQueueSize; i++) {
            for (DataContentBean dataContentBean : mDataContentQueue.get(i)) {
                dataContentList.add(dataContentBean);
            }
        }
        // Zips a copy of the whole file map and reports every queued group as part of the upload.
        return Optional.ofNullable(new DataUploadBean.Builder()
            .setDataValue(ZipUtil.zipData(new HashMap<>(mDataValueMap)))
            .setDataContentList(dataContentList)
            .setUploadGroupCount(dataContentQueueSize));
    }

    private boolean isNeedUploadData(DataUploadConfig.UploadMode uploadMode) {
        // A null mode falls back to POWER_CONSUMPTION.
        if (uploadMode == null) {
            HiAILog.i(TAG, "model is empty, the default value is used");
            uploadMode = DataUploadConfig.UploadMode.POWER_CONSUMPTION;
        }
        // EFFICIENCY uploads whenever any file is cached, and POWER_CONSUMPTION waits until at
        // least 734003 bytes are cached. Any other mode uploads nothing.
        if (DataUploadConfig.UploadMode.EFFICIENCY.equals(uploadMode) && !mDataValueMap.isEmpty()) {
            return true;
        } else if (DataUploadConfig.UploadMode.POWER_CONSUMPTION.equals(uploadMode) && mDataValueLength >= UPLOAD_DATA_SIZE_LOWER_BOUND) {
            return true;
        }
        return false;
    }

    private boolean isDataCacheBeanValid(DataCacheBean dataCacheBean, IDataUploadCallback dataUploadCallback) {
        // The content bean is required because its file name is the map key.
        if (dataCacheBean == null || dataCacheBean.getDataContentBean() == null) {
            HiAILog.e(TAG, "dataCacheBean is invalid");
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_INVALID_PARAMETER);
            return false;
        }

        DataContentBean dataContentBean = dataCacheBean.getDataContentBean();
        if (dataContentBean == null || TextUtils.isEmpty(dataContentBean.getFileName())) {
            HiAILog.e(TAG, "dataContentBean is invalid");
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_INVALID_PARAMETER);
            return false;
        }

        // 单个数据大小不能超过文件数据容量上限
        if (dataCacheBean.getDataValue().length > FILE_DATA_SIZE_UPPER_BOUND) {
            HiAILog.w(TAG, "the size of a single file is too large, " + dataCacheBean.getDataValue().length);
            onIntermediateResultCallback(dataUploadCallback, DataUploadResultCode.ERROR_SINGLE_IMAGE_TOO_LARGE);
            return false;
        }
        return true;
    }

    /**
     * Errors are reported as intermediate results with no payload and never stop processing; a
     * null callback only logs a warning.
     */
    private void onIntermediateResultCallback(IDataUploadCallback dataUploadCallback,
                                              DataUploadResultCode dataUploadResultCode) {
        if (dataUploadCallback == null) {
            HiAILog.w(TAG, "dataUploadCallback is null");
            return;
        }
        dataUploadCallback.onIntermediateResult(dataUploadResultCode, null);
    }
}
