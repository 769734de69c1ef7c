package com.huawei.draleria.qqmusic.bridge.core;

import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;

/**
 * Dialog control used by the content layer. Implementations log and ignore a null callback.
 */
public interface IDialogControl {
    /**
     * 显示弹框
     *
     * @param dialogType 指定弹框类型
     * @param queryDataCallback 回调接口
     */
    void showDialog(int dialogType, IQueryDataCallback queryDataCallback);

    /**
     * 取消弹框
     *
     * @param queryDataCallback 回调接口
     */
    void cancelDialog(IQueryDataCallback queryDataCallback);
}
