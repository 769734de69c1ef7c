package com.huawei.draleria.mdmp.cardata.metadata.interfaces;

import android.os.Handler;

import com.huawei.hicar.mdmp.cardata.metadata.MetaDataAbilityImpl;

import java.util.Optional;

/**
 * Carlife通用点位数据操作抽象接口类
 *
 */
public interface IMetaDataAbilityOper {
    /**
     * 检查日历数据需求函数，领域方法：需求查看
     *
     * @return {@code true} 车机有投影订阅，需要处理日历数据 {@code false}  不需要该数据
     */
    boolean isNeedCalenderMetaData();

    /**
     * 检查电话是否需要发送该数据，需求查看
     *
     * @return {@code true} 车机有投影订阅，需要处理电话数据 {@code false}  不需要该数据
     */
    boolean isNeedCallMetaData();

    /**
     * 投影能力数据监听
     *
     * @return {@code true} 车机有投影订阅，需要处理投影数据 {@code false}  不需要该数据
     */
    boolean isNeedIntelligentMetaData();

    /**
     * 检查物联网数据需求函数，领域方法：需求查看
     *
     * @return {@code true} 车机有投影订阅，需要处理物联网数据 {@code false}  不需要该数据
     */
    boolean isNeedIotMetaData();

    /**
     * 检查媒体数据需求函数，领域方法：需求查看
     *
     * @return {@code true} 车机有投影订阅，需要处理投影媒体数据 {@code false}  不需要该数据
     */
    boolean isNeedMediaMetaData();

    /**
     * 检查导航数据需求函数，领域方法：需求查看
     *
     * @return {@code true} 车机有投影订阅，需要处理导航数据 {@code false}  不需要该数据
     */
    boolean isNeedNaviMetaData();

    /**
     * 检查天气数据需求函数，领域方法：需求查看
     *
     * @return {@code true} 车机有投影订阅，需要处理投影天气数据 {@code false}  不需要该数据
     */
    boolean isNeedWeatherMetaData();

    /**
     * 提供一个handler供metadata自己维护工作线程
     *
     * @return metadata handler
     */
    Optional<Handler> provideMetaDataHandler();

    /**
     * 添加监听
     *
     * @param listener 监听
     */
    void registerMetadataAbilityListener(MetaDataAbilityImpl.MateDataAbilityCallBack listener);

    /**
     * 发送点位数据给车机
     */
    void sendCurrentMetaDataAbilityToCar();

    /**
     * 删除监听
     *
     * @param listener 监听
     */
    void unRegisterMetaDataAbilityListener(MetaDataAbilityImpl.MateDataAbilityCallBack listener);
}
