package com.huawei.hicar.mobile.split.cardview.applist;

import com.huawei.draleria.client.bean.SpinnerAdapterData;

/**
 * 应用列表选择框点击事件监听接口
 */
public interface IAppListWindowClickListener {
    /**
     * 应用列表 view消失
     */
    void onViewGone();

    /**
     * view的item被点击
     *
     * @param data view的item信息
     */
    void clickItemData(SpinnerAdapterData data);
}
