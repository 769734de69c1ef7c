package ruleengine3;

import com.huawei.draleria.CarApplication;

import java.io.File;

/**
 * 规则配置路径
 */
public class RuleConfigPath {
    /**
     * 规则配置文件存放路径
     */
    public static final String PATH = String.valueOf(CarApplication.getAppContext().getFilesDir())
            + File.separator + "rulesConfig" + File.separator + "RuleConfig.json";
}
