/*
 * Voice-control interface that joins the navigation and speaking controls with engine setup,
 * release and navigation-type registration; create() returns a VoiceControllerImpl.
 */
package com.huawei.hicar.voicemodule.adapter;

import com.huawei.draleria.base.entity.NavigationType;
import com.huawei.hicar.voicemodule.adapter.navigation.IVoiceNavigationController;
import com.huawei.draleria.voicemodule.adapter.speak.ISpeakController;

/**
 * 音控对外接口
 *
 */
public interface IVoiceController extends IVoiceNavigationController, ISpeakController {
    /**
     * 初始化音控模块资源
     */
    void initVoiceEngine();

    /**
     * 释放音控
     */
    void releaseVoiceEngine();

    /**
     * 添加地图导航类型
     *
     * @param type 导航类型
     * @return 音控控制接口
     */
    IVoiceController addNavigationName(NavigationType type);

    /**
     * 构造接口实现类
     *
     * @return 返回接口
     */
    static IVoiceController create() {
        // Each call builds a new instance; none is shared between callers.
        return new VoiceControllerImpl();
    }
}
