package com.huawei.draleria.voicemodule.ui.bigmodel.view;

/**
 * 流式数据更新监听接口
 *
 */
public interface OnStreamTextListener {

    /**
     * 流式文本更新回调
     */
    void onUpdate(boolean isStart, String msg, boolean isFinal, boolean isStop);
}
