package com.huawei.draleria.base.listener.seekcar;

import com.huawei.draleria.base.entity.seekcar.PdrResult;

import java.util.List;

/**
 * PDR数据变化时通知
 *
 */
public interface PdrDataListener {
    /**
     * 初始化成功后返回初始点信息
     *
     * @param x 初始位置x
     * @param y 初始位置y
     */
    void onDirectionInitialized(double x, double y);

    /**
     * PDR数据变化时通知
     *
     * @param result PdrResult
     */
    void onPdrDataUpdate(PdrResult result);

    /**
     * PDR历史航迹加载完成后，通知PDR list
     * @param pdrResults pdr list
     */
    void pdrHistoryRefreshed(List<PdrResult> pdrResults);
}
