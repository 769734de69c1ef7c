package com.huawei.draleria.mdmp.cardata.metadata.interfaces;

import androidx.annotation.Nullable;

import com.huawei.draleria.mdmp.cardata.metadata.metadatabean.InCallMetaDataBean;

/**
 * Carlife通话底层数据操作抽象接口类
 *
 */
public interface IInCallMetaDataOper {
    /**
     * 数据缓存当前数据流入到card缓存
     *
     * @param inCallMetaDataBean 需要设置的数据
     */
    void cacheData(InCallMetaDataBean inCallMetaDataBean);

    /**
     * 当前数据发送至车机
     */
    void sendCurrentDataToCar();

    /**
     * 设置当前数据
     *
     * @param inCallMetaDataBean 需要设置的数据
     */
    void setInCallData(@Nullable InCallMetaDataBean inCallMetaDataBean);
}
