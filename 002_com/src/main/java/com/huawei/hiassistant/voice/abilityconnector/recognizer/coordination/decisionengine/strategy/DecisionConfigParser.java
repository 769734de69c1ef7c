/*
 * Loads, parses and caches coordination decision strategies from JSON: one for the "lorveDor"
 * scenario, and one for all other recognition that is tied to a speech accent. getStrategy loads
 * each strategy lazily, and reloadRecognizeStrategy replaces the recognition strategy when the
 * accent changes or a reload is forced. For mandarin, a downloaded file is preferred when the
 * "_coordination_strategy" preferences written by StrategyUpdater mark the last update as
 * successful, with the bundled asset as fallback. Other accents use a dialect asset. Empty JSON,
 * or a parse that yields null, leaves an empty DecisionStrategy instead of null.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.strategy;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.FileUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SharedPreferencesUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.strategy.DecisionStrategy;

/**
 * 加载协同决策策略配置
 *
 */
public class DecisionConfigParser {
    private static final String TAG = "DecisionConfigParser";

    /**
     * Cached recognition strategy; assigned only inside the lock, and rebuilt by
     * reloadRecognizeStrategy.
     */
    private static DecisionStrategy recognizeStrategy;

    private static DecisionStrategy lorveDorStrategy;

    /**
     * Accent the cached recognition strategy was loaded for; starts as "mandarin" and is used for
     * the lazy first load.
     */
    private static String speechAccent = "mandarin";

    private static final Object lock = new Object();

    /**
     * 获取当前激活的策略
     *
     * @return 策略
     */
    public static DecisionStrategy getStrategy(String invokeScenario) {
        // Any other scenario, including null, gets the recognition strategy.
        if (TextUtils.equals(invokeScenario, "lorveDor")) {
            if (lorveDorStrategy == null) {
                loadLorveDorStrategy();
            }
            return lorveDorStrategy;
        } else {
            if (recognizeStrategy == null) {
                reloadRecognizeStrategy(speechAccent, false);
            }
            return recognizeStrategy;
        }
    }

    private static String loadStrategyFromAsset(String fileName) {
        KitLog.debug(TAG, "loadDecisionStrategyFromAsset");
        return FileUtil.readConfigFromAsset(IAssistantConfig.getInstance().getAppContext(), fileName + ".json");
    }

    /**
     * 重新加载在线识别策略
     */
    public static void reloadRecognizeStrategy(String currentSpeechAccent, boolean needReload) {
        KitLog.debug(TAG, "latestSpeechAccent: {}, currentSpeechAccent: {}, isForce: {}.", speechAccent, currentSpeechAccent, needReload);
        // Skips work when a strategy is cached, the accent is unchanged and no reload is forced.
        // For example, with a cached mandarin strategy, ("mandarin", false) returns at once, while
        // ("mandarin", true) reads the files again.
        if (recognizeStrategy != null && TextUtils.equals(speechAccent, currentSpeechAccent) && !needReload) {
            KitLog.debug(TAG, "no need reload strategy.");
            return;
        }

        synchronized (lock) {
            // The accent is recorded before loading, so even if loading yields an empty strategy,
            // later calls with the same accent will not retry unless forced.
            speechAccent = currentSpeechAccent;
            String strategyJson = getStrategyJson("recognize", speechAccent);
            KitLog.debug(TAG, "strategyStr: " + strategyJson);
            DecisionStrategy decisionStrategy = null;
            if (!TextUtils.isEmpty(strategyJson)) {
                decisionStrategy = GsonUtils.toBean(strategyJson, DecisionStrategy.class);
            }
            recognizeStrategy = decisionStrategy != null ? decisionStrategy : new DecisionStrategy();
        }
    }

    /**
     * 加载协同决策策略：自由唤醒
     */
    private static void loadLorveDorStrategy() {
        KitLog.debug(TAG, "loadLorveDorStrategy.");
        synchronized (lock) {
            // The accent argument does not matter for this scenario; getStrategyJson always reads
            // the lorveDor asset.
            String strategyJson = getStrategyJson("lorveDor", "mandarin");
            KitLog.info(TAG, "strategyStr: " + strategyJson);
            DecisionStrategy decisionStrategy = null;
            if (!TextUtils.isEmpty(strategyJson)) {
                decisionStrategy = GsonUtils.toBean(strategyJson, DecisionStrategy.class);
            }
            lorveDorStrategy = decisionStrategy != null ? decisionStrategy : new DecisionStrategy();
        }
    }

    private static String getStrategyJson(String logicRecognizeScenario, String currentSpeechAccent) {
        String strategyJson;
        if (TextUtils.equals(logicRecognizeScenario, "lorveDor")) {
            // 自由唤醒策略
            strategyJson = loadStrategyFromAsset("lorvedor_coordination_recognize_decision_strategy");
        } else {
            // 识别策略（可能是方言离线包）
            if (!TextUtils.equals(currentSpeechAccent, "mandarin")) {
                // Non-mandarin accents return the dialect asset directly and never consult a
                // downloaded file.
                return loadStrategyFromAsset("coordination_recognize_descision_strategy_dialect");
            }

            // An empty result means no usable download, so the bundled asset is read instead.
            strategyJson = loadStrategyFromDataDir("coordination_recognize_descision_strategy");
            if (TextUtils.isEmpty(strategyJson)) {
                strategyJson = loadStrategyFromAsset("coordination_recognize_descision_strategy");
            }
        }
        return strategyJson;
    }

    private static String loadStrategyFromDataDir(String fileName) {
        KitLog.debug(TAG, "loadDecisionStrategyFromDataDir");
        // The stored value is a path saved by StrategyUpdater under the file name without its
        // extension. It is ignored while isUpdateSuccess is false, which is the state
        // StrategyUpdater leaves after a failed download.
        String strategyPath = SharedPreferencesUtil.getSharedPreferences(IAssistantConfig.getInstance().getAppContext(), "_coordination_strategy")
                .filter(DecisionConfigParser::isUpdateSuccess)
                .map(sharedPreferences -> sharedPreferences.getString(fileName, ""))
                .orElse("");
        KitLog.debug(TAG, "strategy data path: " + strategyPath);

        String strategyFromDataDir;
        if (TextUtils.isEmpty(strategyPath)) {
            // 没有下载方案
            KitLog.debug(TAG, "no update strategy find in data dir.");
            return "";
        } else {
            strategyFromDataDir = FileUtil.readConfigFromDataDir(IAssistantConfig.getInstance().getAppContext(), strategyPath);
        }
        return strategyFromDataDir;
    }

    private static boolean isUpdateSuccess(SharedPreferences sharedPrefs) {
        return sharedPrefs.getBoolean("isUpdateSuccess", false);
    }
}
