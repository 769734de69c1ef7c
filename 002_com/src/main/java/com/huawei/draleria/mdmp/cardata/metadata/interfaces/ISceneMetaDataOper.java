package com.huawei.draleria.mdmp.cardata.metadata.interfaces;

/**
 * Carlife场景服务类数据操作抽象接口类
 *
 */
public interface ISceneMetaDataOper {
    /**
     * 当前信息推送至车机
     */
    void sendCurrentDataToCar();
}
