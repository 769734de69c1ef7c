package rule.config;

import app.rule.engine.Rule;
import app.rule.engine.RuleSet;
import app.util3.DraleRiaLog;
import app.util3.GsonWrapperUtils;
import app.util3.LocalFileUtils;

import com.huawei.draleria.ruleengine.rule.builders.BuildFinishListener;
import com.huawei.draleria.ruleengine.rule.builders.RuleBuilder;

import ruleengine3.RuleConfigPath;

import java.io.File;
import java.util.List;

/**
 * Builds the rules from the rule config file stored at RuleConfigPath.PATH (a RuleSet in JSON).
 */
public class RuleConfigFileBuilder implements RuleBuilder {
    private static final String TAG = "RuleConfigFileBuilder ";

    @Override
    public void buildRule(BuildFinishListener listener) {
        String json = LocalFileUtils.readTextFile(new File(RuleConfigPath.PATH));
        List<Rule> rules = GsonWrapperUtils.fromJsonString(json, RuleSet.class).map(RuleSet::getRules).orElse(null);
        if (rules == null) {
            DraleRiaLog.warn(TAG, "no rules in the rule config file");
            listener.onBuildFailed("rule config file is empty or invalid");
            return;
        }
        listener.onBuildSuccess(rules);
    }
}
