/*
 * Holds a lazily created singleton list of rule-engine data clients, fixed at construction, and
 * routes bundles to them by numeric client type. initClients starts every client, then pairs a
 * bundle array of client type ids, index by index, with an array of semicolon-separated listener
 * id strings and registers those listeners, finally posting message 2 to RuleEngineManager.
 * updateClientData forwards a bundle to each client whose type appears in its id list.
 * releaseInstance clears every client's listeners and drops the singleton, so the next getInstance
 * builds fresh clients.
 */
package app.datacenter;

import android.os.Bundle;

import com.huawei.draleria.ruleengine.data.clients.AbstractDataClient;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import audio.AudioDataClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import homedistance.HomeDistanceClient;

import ruleengine.data.DestinationDistanceClient;
import ruleengine.data.NavStatusClient;

import recommend.RecommendCardDataClient;

import ruleengine2.RuleEngineManager;

/**
 * 卡片数据容器，此类为对卡片数据的封装管理
 *
 */
public class DataCenter {
    private static DataCenter instance;
    /**
     * Filled only by the constructor and emptied only by clearClients; getClients returns a new
     * list each time, so callers cannot change this one.
     */
    private List<AbstractDataClient> clients = new ArrayList<>(10);

    private DataCenter() {
        clients.add(new HomeDistanceClient());
        clients.add(new AudioDataClient());
        clients.add(new DestinationDistanceClient());
        clients.add(new NavStatusClient());
        clients.add(new RecommendCardDataClient());
    }

    private void clearClients() {
        for (AbstractDataClient client : clients) {
            client.clearListeners();
        }
        clients.clear();
    }

    /**
     * 提供获取当前{@link DataCenter}的单例对象。
     *
     * @return 返回{@link DataCenter}单例。
     */
    public static synchronized DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    /**
     * clean {@link #instance}
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            // Listeners are cleared on each client before the list is emptied, because once the
            // singleton is dropped nothing else holds these clients.
            DataCenter.instance.clearClients();
            instance = null;
        }
    }

    /**
     * get current clients data
     *
     * @return a copy of the clients list
     */
    public List<AbstractDataClient> getClients() {
        List<AbstractDataClient> clientsDataKinds = new ArrayList<>(clients.size());
        clientsDataKinds.addAll(clients);
        return clientsDataKinds;
    }

    public void initClients(Bundle bundle) {
        DraleRiaLog.info("--module_RuleEngine DataCenter ","Start init.");
        for (AbstractDataClient client : clients) {
            client.init();
        }
        int[] clientsId = BundleUtils2.getIntArray(bundle, "data_client_id_array");
        String[] listenersId = BundleUtils2.getStringArray(bundle, "listeners_id_array");
        // All clients are already initialised at this point, so on missing, empty or mismatched
        // arrays only listener registration and the final message are skipped.
        if (clientsId == null || clientsId.length == 0 || listenersId ==
                null || listenersId.length == 0) {
            DraleRiaLog.warn("--module_RuleEngine DataCenter ", "the clients or listeners is not valid");
            return;
        }
        if (clientsId.length != listenersId.length) {
            return;
        }
        int index = 0;
        for (int clientId : clientsId) {
            // Index advances even for unknown ids so later ids stay paired with their own entry:
            // for ids {3, 7} and listeners {"a;b", "c"}, if no client has type 3, type 7 still
            // gets "c".
            AbstractDataClient client = findClient(clientId).orElse(null);
            if (client == null) {
                DraleRiaLog.warn("--module_RuleEngine DataCenter ","cannot find the given client.");
                index++;
                continue;
            }
            if (index >= listenersId.length) {
                break;
            }
            String[] listeners = listenersId[index].split(";");
            for (String listener : listeners) {
                client.addListener(listener);
            }
            index++;
        }
        // Posted only after all listeners are registered, and not at all when an early return
        // above is taken.
        RuleEngineManager.getInstance().postMessage(2, null);
    }

    /**
     * 更新数据
     *
     * @param bundle 更新数据的Bundle
     */
    public synchronized void updateClientData(Bundle bundle) {
        List<Integer> listeners = BundleUtils2.getIntegerArrayList(bundle, "data_listeners_id_array");
        if (listeners == null || listeners.size() == 0) {
            DraleRiaLog.warn("--module_RuleEngine DataCenter ", "the clients is not valid");
            return;
        }
        DraleRiaLog.info("--module_RuleEngine DataCenter ","updateData " + listeners);
        for (Integer listener : listeners) {
            // Unknown ids are skipped silently; a type listed twice receives the same bundle
            // twice.
            AbstractDataClient client = findClient(listener).orElse(null);
            if (client != null) {
                client.updateData(bundle);
            }
        }
    }

    private static boolean matchesClientType(int type, AbstractDataClient eachClient) {
        return eachClient.getClientType().getValue() == type;
    }

    /**
     * Linear search over the fixed list; if two clients report the same type value, only the first
     * in construction order is ever found.
     */
    public Optional<AbstractDataClient> findClient(int type) {
        return this.clients.stream()
                .filter(client -> matchesClientType(type, client))
                .findFirst();
    }
}
