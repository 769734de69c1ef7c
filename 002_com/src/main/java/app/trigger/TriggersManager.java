/*
 * A lazily created singleton that owns four trigger clients, built in the constructor: navigation
 * status, GPS, time and recommend card. It fans lifecycle calls out to them in list order. init
 * initialises each client and then posts message 3 to the rule engine, while start and stop switch
 * their listening on and off. dispatchEvent routes a Bundle to the one client whose type value
 * equals the bundle's TriggerClientId. destroyInstance destroys and clears the clients and drops
 * the singleton, so the next getInstance builds a new manager with new clients.
 */
package app.trigger;

import android.os.Bundle;

import com.huawei.draleria.ruleengine.tigger.clients.AbstractTriggerClient;
import com.huawei.draleria.ruleengine.tigger.clients.GpsTriggerClient;
import com.huawei.draleria.ruleengine.tigger.clients.NavigationStatusTriggerClient;
import com.huawei.draleria.ruleengine.tigger.clients.RecommendCardTriggerClient;
import com.huawei.draleria.ruleengine.tigger.clients.TimeTriggerClient;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ruleengine2.RuleEngineManager;

/**
 * 外界触发事件管理
 */
public class TriggersManager {
    private static TriggersManager trigger;

    /**
     * Filled only by the constructor and emptied by destroy. After destroy, every loop and lookup
     * on this same instance finds no clients, so events are dropped with a warning.
     */
    private List<AbstractTriggerClient> clients = new ArrayList<>(10);

    private TriggersManager() {
        DraleRiaLog.info("--module_RuleEngine TriggersManager ", "Start init.");
        clients.add(new NavigationStatusTriggerClient());
        clients.add(new GpsTriggerClient());
        clients.add(new TimeTriggerClient());
        clients.add(new RecommendCardTriggerClient());
    }

    /**
     * 获取实例
     *
     * @return 管理类实例
     */
    public static synchronized TriggersManager getInstance() {
        // getInstance and destroyInstance both synchronize on the class, so creation and teardown
        // cannot interleave. The instance methods themselves are not synchronized.
        if (trigger == null) {
            trigger = new TriggersManager();
        }
        return trigger;
    }

    /**
     * 销毁实例
     */
    public static synchronized void destroyInstance() {
        if (trigger != null) {
            // The clients are destroyed before the reference is cleared, so the old manager is
            // left empty rather than still holding live clients.
            trigger.destroy();
            trigger = null;
        }
    }

    /**
     * 销毁所有
     */
    public void destroy() {
        for (AbstractTriggerClient client : clients) {
            client.destroy();
        }
        clients.clear();
    }

    /**
     * 初始化
     */
    public void init() {
        for (AbstractTriggerClient client : clients) {
            client.init();
        }
        // Posted once, after the loop, so the rule engine hears of it only after every client's
        // init has returned.
        RuleEngineManager.getInstance().postMessage(3, null);
    }

    /**
     * 分发触发器触发的事件
     *
     * @param bundle bundle类型的数据
     */
    public void dispatchEvent(Bundle bundle) {
        // Example: a bundle whose TriggerClientId equals the GPS client's type value reaches only
        // that client. An id that no client reports is logged as a warning, and the event is
        // dropped.
        int clientType = BundleUtils2.getInt(bundle, "TriggerClientId");
        AbstractTriggerClient client = findClient(clientType).orElse(null);
        if (client == null) {
            DraleRiaLog.warn("--module_RuleEngine TriggersManager ", "Can not find the client.");
            return;
        }
        client.onEventChange(bundle);
    }

    /**
     * 开始外界事件的监听
     */
    public void start() {
        for (AbstractTriggerClient client : clients) {
            client.start();
        }
    }

    /**
     * 停止外界事件的监听
     */
    public void stop() {
        DraleRiaLog.info("--module_RuleEngine TriggersManager ", "stop");
        for (AbstractTriggerClient client : clients) {
            client.stop();
        }
    }

    /**
     * Clients are searched in list order and the first match wins, so if two clients reported the
     * same value, only the earlier one would get events.
     */
    private Optional<AbstractTriggerClient> findClient(final int clientType) {
        return clients.stream()
            .filter(client -> matchesClientType(clientType, client))
            .findFirst();
    }

    private static boolean matchesClientType(int clientType, AbstractTriggerClient client) {
        return client.getClientType().getValue() == clientType;
    }
}
