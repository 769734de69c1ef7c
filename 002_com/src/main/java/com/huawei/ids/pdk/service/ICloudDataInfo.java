package com.huawei.ids.pdk.service;

import com.huawei.ids.pdk.service.strategy.FrequencyControlStrategy;

/**
 * Data that is sent to the cloud data service. The operation type is 0 for upload, 1 for delete
 * and 2 for query.
 */
public interface ICloudDataInfo extends FrequencyControlStrategy.IFrequencyRecordBean {
    /**
     * 组装请求体
     *
     * @param operationType 操作类型
     * @return 请求体json，数据非法时为空串
     */
    String buildRequestBody(int operationType);

    /**
     * 获取云侧接口名
     *
     * @param operationType 操作类型
     * @return 接口名
     */
    String getMessageName(int operationType);

    /**
     * 校验数据
     *
     * @param operationType 操作类型
     * @return 数据是否合法
     */
    boolean isDataInfoValid(int operationType);
}
