/*
 * Gson-mapped rule that pairs conditions and actions with a timing policy. isDue decides from
 * loopType and the in-memory lastTriggerTime whether the rule may fire. markTriggered records a
 * firing both in memory and as a persisted flag keyed by ruleId, and the "once" policy reads that
 * flag.
 */
package app.rule.engine;

import com.google.gson.annotations.SerializedName;

import app.util3.DraleRiaSettings;

import java.util.List;

/**
 * 规则定义 -> conditions(条件), actions(动作), loop（触发周期), interval(触发间隔)
 *
 */
public class Rule {
    @SerializedName("ruleId")
    private String ruleId;

    @SerializedName("interval")
    private int interval;

    @SerializedName("weight")
    private int weight;

    @SerializedName("loop")
    private String loopType = "";

    @SerializedName("conditions")
    private List<ConditionConfig> conditions;

    @SerializedName("actions")
    private List<ActionConfig> actions;

    /**
     * Milliseconds of the last markTriggered call on this object; it starts at 0 in every new
     * object.
     */
    private long lastTriggerTime;

    /**
     * 检查是否满足触发时间
     *
     * @return true-是
     */
    public boolean isDue() {
        // Before this object's first firing, every policy except "once" is due at once; "once"
        // instead checks the persisted flag, which outlives the object.
        if (lastTriggerTime == 0 && !"once".equals(loopType)) return true;
        long now = System.currentTimeMillis();
        // Whole hours since the last firing, truncated: 89 minutes gives 1, and 23 h 59 min gives
        // 23.
        int elapsedHours = (int) ((now - lastTriggerTime) / 3600000L);

        // 已过去的小时数与以小时计的周期值比较
        switch (loopType) {
            // Here interval is compared directly with the elapsed milliseconds, not with hours.
            case "everyTime": return (now - lastTriggerTime) > interval;
            case "hour": return elapsedHours >= 1;
            case "day": return elapsedHours >= 24;
            case "week": return elapsedHours >= 168;
            // 672 hours is 28 days; an unknown or empty loopType falls to default and is never due
            // after the first firing.
            case "month": return elapsedHours >= 672;
            case "once": {
                String key = "RuleEngine_Rule" + ruleId;
                return !DraleRiaSettings.getInstance().getBoolean(key, false);
            }
            default: return false;
        }
    }

    public void markTriggered() {
        this.lastTriggerTime = System.currentTimeMillis();
        DraleRiaSettings.getInstance().putBoolean("RuleEngine_Rule" + ruleId, true);
    }

    public String getRuleId() {
        return ruleId;
    }

    public int getWeight() {
        return weight;
    }

    public List<ConditionConfig> getConditions() {
        return conditions;
    }

    public List<ActionConfig> getActions() {
        return actions;
    }
}
