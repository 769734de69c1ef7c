package com.huawei.draleria.mobile.split.cardview.conect;

import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;

/**
 * 连拉起图标卡片presenter接口
 *
 */
public interface IConnectCardPresenter {
    /**
     * 初始化
     *
     * @param mView 视图
     */
    void init(ViewChangeListener mView);

    /**
     * 点击连接
     */
    void clickConnect();

    /**
     * 资源释放
     *
     * @param mView 视图
     */
    void destroy(ViewChangeListener mView);
}
