/*
 * Gives the rule engine whether navigation is active, as index 3; init seeds it from
 * CarAndPhoneCardManager and each bundle update replaces it and notifies listeners.
 */
package ruleengine.data;

import android.os.Bundle;

import com.huawei.draleria.launcher.card.CarAndPhoneCardManager;
import com.huawei.draleria.ruleengine.data.clients.AbstractDataClient;
import com.huawei.draleria.ruleengine.data.common.DataClientEnum;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import pair.IndexedValue;

/**
 * 导航状态的 Client 类
 *
 */
public class NavStatusClient extends AbstractDataClient {
    /**
     * 存放当前是否处于导航过程中的状态
     */
    private boolean isNavi;

    /**
     * 构造方法
     */
    public NavStatusClient() {
        isNavi = false;
    }

    /**
     * 初始化方法
     */
    @Override
    public void init() {
        super.init();
        // Any card id other than -1 counts as navigating; -1 gives false.
        isNavi = CarAndPhoneCardManager.getInstance().getCardId() != -1;
    }

    @Override
    public DataClientEnum getClientType() {
        return DataClientEnum.NAVIGATION_STATUS_CLIENT;
    }

    @Override
    public void updateData(Bundle bd) {
        // A missing key reads as false, which still replaces the earlier value.
        isNavi = BundleUtils2.getBoolean(bd, "navigation_status", false);
        DraleRiaLog.info("--module_RuleEngine NavStatusClient ", "updateData" + isNavi);

        // 收到后立即通知所有订阅了导航消息的节点
        notifyListeners();
    }

    @Override
    public IndexedValue getData() {
        return new IndexedValue(3, isNavi);
    }
}
