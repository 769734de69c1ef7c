package com.huawei.draleria.mdmp.cardata.metadata.interfaces;

import com.huawei.draleria.mdmp.cardata.metadata.metadatabean.MediaMetaDataBean;

/**
 * Carlife媒体类数据操作抽象类
 *
 */
public interface IMediaMetaDataOper {
    /**
     * 当前信息推送至车机
     */
    void sendCurrentDataToCar();

    /**
     * 启动数据交互
     */
    void startTrans();

    /**
     * 停止数据交互
     */
    void stopTrans();

    /**
     * 更新媒体数据
     *
     * @param mediaMetaDataBean 需要更新的数据
     */
    void updateMediaMetaData(MediaMetaDataBean mediaMetaDataBean);

    /**
     * 播放状态position更新
     *
     * @param position position值
     */
    void updatePositionChange(int position);
}
