package com.huawei.draleria.mdmp.cardata.metadata.interfaces;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

/**
 * Carlife导航类数据接口抽象类
 *
 */
public interface INavigationMetaDataOper {
    /**
     * 当前数据发送至车机
     */
    void sendCurrentDataToCar();

    /**
     * 发送导航数据到车机
     *
     * @param jsonObject 需要处理的数据
     */
    void sendNavMetaDataToCar(@Nullable JSONObject jsonObject);
}
