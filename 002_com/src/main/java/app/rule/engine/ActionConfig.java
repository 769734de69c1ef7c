/*
 * Gson-mapped holder for one action entry, with its action id and input string, exposed only
 * through getters.
 */
package app.rule.engine;

import com.google.gson.annotations.SerializedName;

/**
 * 动作配置
 *
 */
public class ActionConfig {
    @SerializedName("actionId")
    private String actionId;

    @SerializedName("input")
    private String input;

    public String getActionId() {
        return actionId;
    }

    public String getInput() {
        return input;
    }
}
