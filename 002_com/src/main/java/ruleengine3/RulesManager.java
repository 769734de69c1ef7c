/*
 * Holds the built rule set and decides which rule fires for a data change. startInit asks
 * RuleConfigFileBuilder to build rules; on success the list replaces the current one, and each
 * condition's data id is mapped to the ids of the rules using it. That map is posted to
 * RuleEngineManager as message 1. When a bundle of rule ids arrives, matchRules looks those rules
 * up and sorts them by weight, then posts the action ids of the first rule whose conditions all
 * pass as message 8. The instance is a lazily created singleton.
 */
package ruleengine3;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.ruleengine.data.clients.AbstractDataClient;
import com.huawei.draleria.ruleengine.rule.builders.BuildFinishListener;

import app.util3.DraleRiaLog;

import app.datacenter.DataCenter;

import app.rule.engine.ActionConfig;
import app.rule.engine.ConditionConfig;
import app.rule.engine.Rule;

import rule.config.RuleConfigFileBuilder;

import ruleengine2.RuleEngineManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import app.util3.BundleUtils2;

/**
 * 规则管理，提供规则的初始化与匹配
 */
public class RulesManager {
    private static final String TAG = "--module_RuleEngine RulesManager ";
    private static final int CONDITION_TYPE_SCENE = 4;
    /**
     * Created on the first getInstance call and reset to null by destroyInstance; both methods are
     * synchronized on the class.
     */
    private static RulesManager instance = null;
    /**
     * Replaced wholesale by setRuleClients after a successful build; lookups scan it linearly by
     * rule id.
     */
    private List<Rule> ruleClients;
    /**
     * Key is a condition data id as text; value is the ids of the rules using it, joined by ";",
     * e.g. "7" -> "r1;r2".
     */
    private Map<String, String> ruleIdsByClient;

    private RulesManager() {
        // 初始化条件集合
        ruleClients = new ArrayList<>(16);
        ruleIdsByClient = new ConcurrentHashMap<>(16);
    }

    public static synchronized RulesManager getInstance() {
        if (instance == null) {
            instance = new RulesManager();
        }
        return instance;
    }

    /**
     * The collections are cleared before the reference is dropped, so a caller still holding the
     * old instance sees no rules.
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.clearRules();
            instance = null;
        }
    }

    /**
     * Ascending weight: a lower weight sorts first and so is tried first in matchRules. Weights 5
     * and 2 give 1, putting the weight-2 rule ahead.
     */
    private static int comparePriority(Rule a, Rule b) {
        int weightA = a.getWeight();
        int weightB = b.getWeight();
        if (weightA < weightB) {
            return -1;
        } else if (weightA == weightB) {
            return 0;
        } else {
            return 1;
        }
    }

    private static int compareConditionPriority(ConditionConfig a, ConditionConfig b) {
        // Maps scene conditions (type 4) to key 0 and all others to 1, so the stable sort moves
        // scene conditions to the front and keeps the rest in their order.
        return Integer.compare(a.getType() == CONDITION_TYPE_SCENE ? 0 : 1, b.getType() == CONDITION_TYPE_SCENE ? 0 : 1);
    }

    /**
     * map a data client id to the ids of the rules listening to it
     *
     * @param dataId dataId
     * @param ruleId ruleId
     */
    private void addListenerId(String dataId, String ruleId) {

        // A data id seen before gets the rule id appended after ";". A rule with two conditions on
        // the same data id therefore appears twice, e.g. "r1;r1".
        if (ruleIdsByClient.keySet().contains(dataId)) {
            ruleIdsByClient.put(dataId, ruleIdsByClient.get(dataId) + ";" + ruleId);
        } else {
            ruleIdsByClient.put(dataId, ruleId);
        }
    }

    /**
     * clear rules and map.
     */
    private void clearRules() {
        ruleClients.clear();
        ruleIdsByClient.clear();
    }

    /**
     * Determine the rule to matching
     *
     * @param rule rule
     *
     * @return boolean, 匹配结果
     */
    private boolean matchRule(Rule rule) {
        // Rules that are not due count as unmatched, and their conditions are never checked.
        if (rule == null || !rule.isDue()) {
            DraleRiaLog.warn(TAG, "can not find rule");
            return false;
        }
        // The start time feeds the castTime reported below.
        long startTime = System.currentTimeMillis();
        List<ConditionConfig> conditions = rule.getConditions();
        if (conditions == null || conditions.isEmpty()) {
            DraleRiaLog.warn(TAG, "the conditions is empty");
            return false;
        }

        // Scene conditions are sorted first, so a scene mismatch is what stops matching and is
        // reported with result 2.
        DraleRiaLog.info(TAG, "start match conditions");

        // 用户场景类型的条件，优先判断
        Collections.sort(conditions, (condition1, condition2) -> compareConditionPriority(condition1, condition2));

        // 获取数据类集合
        List<AbstractDataClient> clientFactory = DataCenter.getInstance().getClients();

        // 先置为true
        boolean ret = true;
        // 默认-1，记录匹配失败的条件类型
        int scene = -1;

        // Conditions are ANDed with a short circuit: the first failing one ends the loop and its
        // type is kept in scene, and later conditions are never evaluated.
        for (ConditionConfig condition : conditions) {
            // 如果匹配成功
            if (CompareUtil.matchCondition(condition, clientFactory)) {
                continue;
            }
            DraleRiaLog.info(TAG, "match failed! data client type : " + condition.getDataId());
            ret = false;
            scene = condition.getType();
            break;
        }

        // all match success!
        if (ret) {
            // markTriggered runs only when every condition passed; the report uses event 128,
            // result 0 and the elapsed milliseconds.
            rule.markTriggered();
            DraleRiaLog.info(TAG, "all conditions match success!");
            long scend = System.currentTimeMillis();
            long castTimes = scend - startTime;
            String bdMsgTop =
                    String.format(Locale.ENGLISH, "{\"rule\":\"%s\",\"castTime\":%d,\"result\":%d}",
                            rule.getRuleId(), castTimes, 0);
            BdReporter.reportE(CarApplication.getAppContext(), 128, bdMsgTop);
        } else if (scene == CONDITION_TYPE_SCENE) {
            long scend = System.currentTimeMillis();
            long castTimes = scend - startTime;
            String bdMsgTop =
                    String.format(Locale.ENGLISH, "{\"rule\":\"%s\",\"castTime\":%d,\"result\":%d}",
                            rule.getRuleId(), castTimes, 2);
            BdReporter.reportE(CarApplication.getAppContext(), 128, bdMsgTop);
        }
        return ret;
    }

    /**
     * 初始化：构建规则并注册数据监听
     */
    public void startInit() {
        // Building is callback-driven: rules and listener registration change only in
        // onBuildSuccess. A failed build leaves the previous rules and map in place.
        DraleRiaLog.info(TAG, "Start init.");
        RuleConfigFileBuilder ruleBuilder = new RuleConfigFileBuilder();

        ruleBuilder.buildRule(new BuildFinishListener() {
            @Override
            public void onBuildSuccess(List<Rule> rules) {
                DraleRiaLog.info(TAG, "Build rules ok.");
                // The list must be set before initRuleClients, which reads ruleClients to rebuild
                // the listener map.
                setRuleClients(rules);
                initRuleClients();
            }

            @Override
            public void onBuildFailed(String reason) {
                DraleRiaLog.warn(TAG, "Build rules fail, reason = " + reason);
            }
        });
    }

    /**
     * 所有规则里匹配的是否有id
     *
     * @param ruleId ruleId
     */
    public Optional<Rule> getRuleById(String ruleId) {
        if (TextUtils.isEmpty(ruleId)) {
            DraleRiaLog.warn(TAG, "rule id is empty");
            return Optional.empty();
        }
        // Returns the first rule with an equal id, so later rules sharing that id are never
        // returned.
        return ruleClients.stream().filter(client -> matchRuleId(ruleId, client)).findFirst();
    }

    private static boolean matchRuleId(String ruleId, Rule client) {
        return ruleId.equals(client.getRuleId());
    }

    /**
     * get action config
     *
     * @param ruleId   ruleId
     * @param actionId actionId
     */
    public Optional<ActionConfig> getActionDataById(String ruleId, String actionId) {
        if (TextUtils.isEmpty(actionId) || TextUtils.isEmpty(ruleId)) {
            DraleRiaLog.warn(TAG, "action or rule id is empty");
            return Optional.empty();
        }
        Optional<Rule> rule = getRuleById(ruleId);
        if (!rule.isPresent()) {
            DraleRiaLog.warn(TAG, "getActionDataById : can not find rule client.");
            return Optional.empty();
        }
        // Searches only the actions of the first rule with that id and returns the first action
        // whose id matches.
        return rule.get().getActions().stream().filter(action -> matchActionId(actionId, action)).findFirst();
    }

    private static boolean matchActionId(String actionId, ActionConfig action) {
        return actionId.equals(action.getActionId());
    }

    /**
     * get rules
     *
     * @param ruleIds ruleIds
     * @return List<Rule>
     */
    private List<Rule> getRulesSorted(List<String> ruleIds) {
        // Missing ids are skipped, so the result can be shorter than ruleIds. The stable sort then
        // orders by ascending weight, and ties keep the request order.
        List<Rule> rules = new ArrayList<>(ruleIds.size());
        for (String ruleId : ruleIds) {
            // 找不到的规则不加入，避免排序时出现空指针
            getRuleById(ruleId).ifPresent(rules::add);
        }
        Collections.sort(rules, (rule, another) -> comparePriority(rule, another));
        return rules;
    }

    /**
     * 注册规则响应
     *
     * @param rule rule
     */
    private void registerRule(Rule rule) {
        if (rule == null) {
            DraleRiaLog.warn(TAG, "the rule is null.");
            return;
        }
        String ruleId = rule.getRuleId();
        // Each condition registers the rule under its data id, so a rule is listed under every
        // data id it depends on.
        for (ConditionConfig condition : rule.getConditions()) {
            addListenerId(condition.getDataId(), ruleId);
        }
    }

    /**
     * 初始化条件判断规则
     */
    private void initRuleClients() {
        if (ruleClients == null || ruleClients.isEmpty()) {
            DraleRiaLog.warn(TAG, "initRuleClients : the list is null.");
            return;
        }
        // Cleared before re-registering so ids from a previous rule set do not linger; an empty
        // rule list returns earlier and leaves the old map untouched.
        ruleIdsByClient.clear();
        for (Rule rule : ruleClients) {
            registerRule(rule);
        }
        notifyInitResult();
    }

    private void notifyInitResult() {
        if (ruleIdsByClient.isEmpty()) {
            DraleRiaLog.warn(TAG, "notifyInitResult : the map is empty");
            return;
        }
        int mapSize = ruleIdsByClient.size();
        // Keys and values are written to parallel arrays at the same index, so
        // data_client_id_array[i] pairs with listeners_id_array[i]. Data ids must be numeric text
        // for parseInt.
        int[] keysIntArr = new int[mapSize];
        String[] valuesStringArr = new String[mapSize];
        try {
            int i = 0;
            for (Map.Entry<String, String> entry : ruleIdsByClient.entrySet()) {
                if (mapSize <= i) {
                    break;
                }
                keysIntArr[i] = Integer.parseInt(entry.getKey());
                valuesStringArr[i] = entry.getValue();
                i++;
            }
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "NumberFormatException");
        }

        Bundle bundle = new Bundle();
        bundle.putIntArray("data_client_id_array", keysIntArr);
        bundle.putStringArray("listeners_id_array", valuesStringArr);
        // Message code 1 carries the listener registration to RuleEngineManager.
        RuleEngineManager.getInstance().postMessage(1, bundle);
    }

    /**
     * 设置规则制定者里记录的规则
     *
     * @param rules rules
     */
    private void setRuleClients(List<Rule> rules) {
        // Stores the builder's list reference itself, so clearRules later empties that same list
        // object.
        ruleClients = rules;
    }

    /**
     * 匹配规则
     *
     * @param bundle 携带ruleIds的数据
     */
    public synchronized void matchRules(Bundle bundle) {
        // 判空
        if (bundle == null) {
            // matchRules is synchronized on the instance, so concurrent requests are evaluated one
            // after another.
            DraleRiaLog.warn(TAG, "The bundle is null");
            return;
        }
        // 获取ruleIds
        List<String> keys = BundleUtils2.getStringArrayList(bundle, "ruleIds");
        // 空list的判断
        if (keys == null || keys.size() == 0) {
            DraleRiaLog.warn(TAG, "The array key is not valid");
            return;
        }

        // Rules are tried in ascending weight, and at most one rule's actions are posted per
        // bundle, as message 8 with its action ids and rule id.
        List<Rule> keySet = getRulesSorted(keys);
        for (Rule rule : keySet) {
            // 如果不匹配，就去看下一条
            if (!matchRule(rule)) {
                continue;
            }
            // 规则要执行的动作集
            ArrayList<String> actionIds = new ArrayList<>(rule.getActions().size());
            // 收集动作id
            for (ActionConfig config : rule.getActions()) {
                actionIds.add(config.getActionId());
            }
            Bundle bundleMessage = new Bundle();
            bundleMessage.putStringArrayList("actionIds", actionIds);
            bundleMessage.putString("ruleClientId", rule.getRuleId());
            RuleEngineManager.getInstance().postMessage(8, bundleMessage);
            // Stopping here means the remaining rules in this request are not evaluated, even if
            // they would match.
            break;
        }
    }
}
