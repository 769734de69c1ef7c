/*
 * Gson-mapped root of a rule configuration: a list of Rule objects plus the timeout and
 * timeoutPolicy strings, which are only exposed through getters and not interpreted here.
 */
package app.rule.engine;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RuleSet {
    @SerializedName("timeout")
    private String timeout;

    @SerializedName("timeoutPolicy")
    private String timeoutPolicy;

    @SerializedName("rules")
    private List<Rule> rules;

    public List<Rule> getRules() {
        return rules;
    }

    public String getTimeoutPolicy() {
        return timeoutPolicy;
    }

    public String getTimeout() {
        return timeout;
    }
}
