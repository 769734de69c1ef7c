/*
 * Maps an exec type string to its distribution strategy. "messenger" and "deeplink" share one
 * strategy class, "trans" has its own, and any other type gets a placeholder that only logs.
 */
package com.huawei.hiassistant.platform.framework.intentionhandler.remote;

import com.huawei.hiassistant.platform.base.bean.recognize.RemoteRequest;
import com.huawei.hiassistant.platform.base.util.KitLog;

class DistributeStrategyFactory {

    /**
     * 创建远场执行策略
     *
     * @param type 策略类型
     * @return 远场执行策略
     */
    public static DistributeStrategy create(String type) {
        switch (type) {
            case "messenger":
            case "deeplink":
                return new DistributeMessengerOrDeeplinkStrategy();
            case "trans":
                return new DistributeWithTransStrategy();
            default:
                KitLog.error("DistributeStrategyFactory", "unknown type:" + type);
                // The method reference can stand in for a DistributeStrategy because the interface
                // is functional. The placeholder never calls the callback.
                return DistributeStrategyFactory::pseudoDistribute;
        }
    }

    private static void pseudoDistribute(RemoteRequest remoteRequest, DistributeStrategy.Callback callback) {
        KitLog.error("DistributeStrategyFactory", "pseudo DistributeStrategy class");
    }
}
