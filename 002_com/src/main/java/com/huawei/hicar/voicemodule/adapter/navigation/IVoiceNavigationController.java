package com.huawei.hicar.voicemodule.adapter.navigation;

import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.entity.NavigationType;
import com.huawei.draleria.base.entity.TriggerMode;
import com.huawei.draleria.base.entity.WakeupMode;

import java.util.List;
import com.huawei.draleria.base.entity.Location;

/**
 * 音控导航控制
 *
 */
public interface IVoiceNavigationController {
    /**
     * 是否支持onGoingCard显示
     *
     * @return true/false
     */
    boolean isSupportOnGoingCard();

    /**
     * 跳转回家
     *
     * @param model 模式
     * @param triggerMode 点击或语音触发
     * @param midWays midWay
     */
    void goHome(WakeupMode model, TriggerMode triggerMode, List<NavigationFindResultPayload> midWays);

    /**
     * 跳转公司
     *
     * @param model 模式
     * @param triggerMode 点击或语音触发
     * @param midWays midWay
     */
    void goCompany(WakeupMode model, TriggerMode triggerMode, List<NavigationFindResultPayload> midWays);

    /**
     * 导航可以打字的界面
     */
    void startSearch();

    /**
     * 启动导航
     *
     * @param start 起点
     * @param end 终点
     * @param type 导航类型
     * @param model 模式
     * @return 启动结果
     */
    int startNavigation(Location start, Location end, String type, WakeupMode model);

    /**
     * 构造接口实现类
     *
     * @param navType 导航类型
     * @return 返回接口
     */
    static IVoiceNavigationController create(NavigationType navType) {
        // Each call builds a new NavigationControllerImpl for the given type; nothing is cached.
        return new NavigationControllerImpl(navType);
    }
}
