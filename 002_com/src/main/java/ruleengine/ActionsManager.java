/*
 * Process-wide registry that runs rule actions by id and routes listeners to the action client
 * matching their action type. init() installs the client and marks the manager started. Listeners
 * registered before that are kept in a list and replayed to the clients at init, while later ones
 * go straight to their client. executeActions reads action ids and a rule id from a bundle,
 * fetches each action's config from RulesManager and runs the matching client, reporting any
 * failure. release() destroys the clients and drops the singleton, so the next getInstance()
 * starts unstarted with no clients and no stored listeners.
 */
package ruleengine;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.ruleengine.actions.clients.AbstractActionClient;
import com.huawei.draleria.ruleengine.actions.clients.RuleActionListener;

import app.recommend.RecommendCardAction;
import app.rule.engine.ActionConfig;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ruleengine3.RulesManager;
import app.util3.BundleUtils2;

/**
 * manage the actions.
 *
 */
public class ActionsManager {
    private static final String TAG = "--module_RuleEngine ActionsManager ";

    private static ActionsManager actionsManager;

    /**
     * This flag decides whether registerListener keeps a listener for later replay or only hands
     * it to its client.
     */
    private volatile AtomicBoolean started;

    private List<AbstractActionClient> actionClients;

    /**
     * Listeners registered before init(); init() replays them through reregisterListeners once the
     * clients exist.
     */
    private CopyOnWriteArrayList<RuleActionListener> listeners;

    private ActionsManager() {
        this.actionClients = new ArrayList<>(16);
        this.started = new AtomicBoolean(false);
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * match the action and the client id
     *
     * @param actionId the action id
     * @param client the action client
     * @return true if match else false.
     */
    private static boolean matchesClient(String actionId, AbstractActionClient client) {
        // A client matches when its client type value equals the action id exactly.
        return actionId.equals(client.getClientType().getValue());
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized ActionsManager getInstance() {
        if (Objects.isNull(actionsManager)) {
            actionsManager = new ActionsManager();
        }
        return actionsManager;
    }

    public static synchronized void release() {
        if (!Objects.isNull(actionsManager)) {
            actionsManager.destroyClients();
            actionsManager = null;
        }
    }

    /**
     * The flag is cleared first, then each client is destroyed and the list emptied.
     */
    private void destroyClients() {
        this.started.set(false);
        for (AbstractActionClient actionClient : this.actionClients) {
            actionClient.destroy();
        }
        this.actionClients.clear();
    }

    private Optional<AbstractActionClient> findClient(String id) {
        if (TextUtils.isEmpty(id)) {
            DraleRiaLog.warn(TAG, "the action id is empty.");
            return Optional.empty();
        }
        // If more than one client has the same type, the first one added wins.
        return this.actionClients.stream().filter(action -> matchesClient(id, action)).findFirst();
    }

    /**
     * re-register the listener.
     */
    public synchronized void reregisterListeners() {
        for (RuleActionListener listener : this.listeners) {
            registerListener(listener);
        }
    }

    /**
     * execute the action clients by id.
     *
     * @param bundle the bundle holding the action ids and the rule id
     */
    public synchronized void executeActions(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "The bundle is null");
            return;
        }
        // The bundle must hold the ids as a string list under "actionIds". A missing or empty list
        // ends the call without running anything.
        List<String> actionsId = BundleUtils2.getStringArrayList(bundle, "actionIds");
        if (actionsId == null || actionsId.size() == 0) {
            DraleRiaLog.warn(TAG, "action list is not valid");
            return;
        }
        String ruleId = BundleUtils2.getString(bundle, "ruleClientId");
        DraleRiaLog.info(TAG, "start execute action." + actionsId + " " + ruleId);
        // Ids run in list order. The first id with no matching client logs a warning and returns,
        // so no later ids in that bundle run.
        for (String actionId : actionsId) {
            AbstractActionClient client = findClient(actionId).orElse(null);
            if (client == null) {
                DraleRiaLog.warn(TAG, "can not find the action.");
                return;
            }
            // The config can be null when RulesManager has nothing for this rule and action pair,
            // and it is passed to the client as is.
            ActionConfig config = RulesManager.getInstance().getActionDataById(ruleId, actionId).orElse(null);
            long castTime = System.currentTimeMillis();
            int result = 0;
            if (!client.executeAction(ruleId, config)) {
                result = 1;
                // Example: rule "r1" failing after 12 ms is reported as
                // {"rule":"r1","castTime":12,"result":1}. Locale.ENGLISH keeps the digits ASCII.
                String infoRule = String.format(Locale.ENGLISH, "{\"rule\":\"%s\",\"castTime\":%d,\"result\":%d}",
                    ruleId, System.currentTimeMillis() - castTime, result);
                BdReporter.reportE(CarApplication.getAppContext(), 128, infoRule);
            }
        }
    }

    /**
     * init the action.
     */
    public void init() {
        DraleRiaLog.info(TAG, "Start init.");
        // RecommendCardAction is the only client added here, so only listeners of its type can
        // find a client.
        this.actionClients.add(new RecommendCardAction());

        // The flag is set before the replay, so registerListener does not add the replayed
        // listeners to the stored list again.
        this.started.set(true);
        reregisterListeners();
    }

    /**
     * Register listener.
     *
     * @param listener rule action listener
     */
    public synchronized void registerListener(RuleActionListener listener) {
        if (listener == null) {
            DraleRiaLog.warn(TAG, "the listener is null.");
            return;
        }

        // Before start, a listener is stored once, since duplicates are skipped. After start it is
        // not stored, and it only reaches a client that already exists.
        if (!this.started.get() && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

        AbstractActionClient client = findClient(
                listener.getActionType().getValue()).orElse(null);
        if (client == null) {
            DraleRiaLog.warn(TAG, "can not find the client.");
            return;
        }
        client.addListener(listener);
    }

    /**
     * unregister listener.
     *
     * @param listener the listener
     */
    public synchronized void unregisterListener(RuleActionListener listener) {
        if (listener == null) {
            DraleRiaLog.warn(TAG, "the listener is null.");
            return;
        }

        // The stored list changes only before start. After start, only the client's own listener
        // set is updated.
        if (!this.started.get() && this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }

        AbstractActionClient client = findClient(
                listener.getActionType().getValue()).orElse(null);
        if (client == null) {
            DraleRiaLog.warn(TAG, "can not find the client.");
            return;
        }
        client.removeListener(listener);
    }
}
