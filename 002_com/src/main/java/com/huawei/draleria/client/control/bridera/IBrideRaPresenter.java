package com.huawei.draleria.client.control.bridera;

/**
 * 车连接presenter
 */
public interface IBrideRaPresenter {
    /**
     * 初始化
     */
    void onViewInit();

    /**
     * 销毁
     */
    void onViewDestory();
}
