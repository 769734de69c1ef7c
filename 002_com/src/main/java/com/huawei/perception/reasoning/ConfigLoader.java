/*
 * Loads the reasoning configuration and builds ReasoningModule rules from JSON module rules.
 * loadConfig must run before the getters that read its state. It decrypts a common data archive
 * from the app's files directory, parses its common.json into appInfo, and records the cloud
 * version. It then builds dictionaries, tags and class names from built-in data in
 * NativeModuleUtil, with the cloud entries from appInfo overwriting matching keys. Finally it
 * parses module.json into moduleRules and the rule cache. getRules builds the rules for one module
 * type on each call: it starts from the built-in rules, then applies cloud rules by id. All state
 * is static and shared by every caller.
 */
package com.huawei.perception.reasoning;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.perception.knowledgegraph.graph.modules.NativeModuleUtil;
import com.huawei.perception.knowledgegraph.graph.modules.domain.ModuleRule;
import com.huawei.perception.knowledgegraph.reasoning.modules.domain.AppAndReasonInfo;
import com.huawei.perception.knowledgegraph.reasoning.modules.domain.PageReasonInfo;
import com.huawei.perception.sdk.PerceptionConstant;
import com.huawei.perception.util.GsonUtil;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ConfigLoader {
    private static final String LOG_TAG = "Md-Ut ";

    /**
     * System property that makes readCommonData open the debug archive instead of the normal one;
     * it defaults to false when unset.
     */
    private static final String DEBUG_ENABLE_KEY = "perception_debug_enable";

    private static Map<String, String> dictionaries;

    private static Map<String, String> tags;

    private static Map<Integer, List<String>> classNames;

    private static Map<Integer, List<ModuleRule>> moduleRules;

    /**
     * Parsed cloud common.json. It stays null until a load finds non-empty common.json, and it
     * keeps its previous value when a later load finds none.
     */
    private static AppAndReasonInfo appInfo;

    /**
     * Filled by buildModuleRuleCache using put without clearing, so a key loaded earlier stays
     * when a later module.json lacks it.
     */
    private static Map<Integer, List<ReasoningModule>> moduleRuleCache = new HashMap<>();

    static void loadConfig() {
        Context applicationContext = ConfigManager.getInstance().getAppContext();
        // The archive is read as a map from entry name to its text; the keys "common.json" and
        // "module.json" are read from it below.
        HashMap<String, String> configJsonData = readCommonData(applicationContext, SystemPropertiesEx.getBoolean(
            DEBUG_ENABLE_KEY, false));
        String appAndReasonInfoStr = configJsonData.get("common.json");
        if (!TextUtils.isEmpty(appAndReasonInfoStr)) {
            appInfo = GsonUtil.toBean(appAndReasonInfoStr, AppAndReasonInfo.class, String.class,
                PageReasonInfo.class, Integer.class);
        }
        // Without cloud info the runtime cloud version is set to 0 rather than left at an earlier
        // value.
        if (appInfo == null) {
            RuntimeDataManager.getInstance().setCloudVersion(0L);
        } else {
            long cloudVersion = appInfo.getVersion();
            RuntimeDataManager.getInstance().setCloudVersion(cloudVersion);
            PerceptionLog.info(LOG_TAG, "jsonVersion:" + cloudVersion);
        }

        // Order matters: these three loaders overlay appInfo data, so appInfo must be set first,
        // and toRule reads dictionaries and tags when building the rule cache below.
        dictionaries = loadDictionaries();
        tags = loadTags();
        classNames = parseClassNames(NativeModuleUtil.getClsVector());

        String moduleRuleStr = configJsonData.get("module.json");
        // An empty or unparsable module.json leaves moduleRules as it was, and the cache is only
        // rebuilt for a non-empty map.
        if (!TextUtils.isEmpty(moduleRuleStr)) {
            moduleRules = GsonUtil.toMapBeanNestList(moduleRuleStr, Integer.class, ModuleRule.class);
            if (moduleRules != null && moduleRules.size() > 0) {
                buildModuleRuleCache();
            }
        }
    }

    /**
     * Integer division gives the module type a category belongs to, e.g. 10003 gives 1 and 25
     * gives 0; buildRules compares this with the requested type.
     */
    private static int toCategory(int id) {
        return id / 10000;
    }

    /**
     * Builds a new map on each call: built-in translators first, then cloud translators replacing
     * entries with the same key.
     */
    static Map<String, List<String>> getTranslators() {
        Map<String, List<String>> localTranslators = readTranslatorMap().orElseGet(HashMap::new);

        if (appInfo == null) {
            return localTranslators;
        }
        Map<String, List<String>> translators = appInfo.getTranslators();
        if (translators != null && !translators.isEmpty()) {
            localTranslators.putAll(translators);
        }
        return localTranslators;
    }

    /**
     * Deletes the cached common and module json files.
     */
    public static void deleteCachedJson() {
        PerceptionLog.info(LOG_TAG, "deleteCommonJson");
        Context context = ConfigManager.getInstance().getAppContext();
        // With no context nothing is deleted; the result of each delete is ignored.
        if (context != null) {
            String commonJsonPath = context.getFilesDir() + File.separator + "common.json";
            String moduleJsonPath = context.getFilesDir() + File.separator + "module.json";
            File commonJsonFile = new File(commonJsonPath);
            if (commonJsonFile.exists()) {
                commonJsonFile.delete();
            }
            File moduleJsonFile = new File(moduleJsonPath);
            if (moduleJsonFile.exists()) {
                moduleJsonFile.delete();
            }
        }
    }

    /**
     * Built-in dictionary entries, overwritten key by key by the cloud dictionary when appInfo has
     * one.
     */
    private static Map<String, String> loadDictionaries() {
        Map<String, String> localDictionaries = readDictionaryMap().orElseGet(HashMap::new);
        if (appInfo == null) {
            return localDictionaries;
        }
        Map<String, String> dictionariesMap = appInfo.getDictionaries();
        if (dictionariesMap != null && !dictionariesMap.isEmpty()) {
            localDictionaries.putAll(dictionariesMap);
        }
        return localDictionaries;
    }

    private static Map<String, String> loadTags() {
        Map<String, String> localTags = readTagMap().orElseGet(HashMap::new);
        if (appInfo == null) {
            return localTags;
        }
        Map<String, String> tagsMap = appInfo.getTags();
        if (tagsMap != null && !tagsMap.isEmpty()) {
            localTags.putAll(tagsMap);
        }
        return localTags;
    }

    /**
     * Types 0, 1 and 2 select built-in rule JSON lists; any other type yields an empty list, so
     * buildRules returns no rules for it.
     */
    private static List<String> getModuleNames(int moduleType) {
        switch (moduleType) {
            case 0:
                return NativeModuleUtil.getImModule();
            case 1:
                return NativeModuleUtil.getRecommendModule();
            case 2:
                return NativeModuleUtil.getMiniProgramModule();
            default:
                return Collections.emptyList();
        }
    }

    /**
     * get current app info
     *
     * @return AppAndReasonInfo
     */
    public static AppAndReasonInfo getAppInfo() {
        return appInfo;
    }

    static Map<Integer, List<String>> getClassNames() {
        return classNames;
    }

    /**
     * Builds a fresh list on every call instead of reading moduleRuleCache.
     */
    static List<ReasoningModule> getRules(int moduleType) {
        return buildRules(moduleType);
    }

    /**
     * Returns an empty string before loading or for an unknown key; a key stored with a null value
     * still yields null.
     */
    static String getDictionaryValue(String key) {
        if (dictionaries == null) {
            return "";
        }
        if (!dictionaries.containsKey(key)) {
            return "";
        }
        return dictionaries.get(key);
    }

    /**
     * Joins the fragments in order with no separator and parses the result as a single JSON
     * object; an empty list or a null parse result gives an empty Optional.
     */
    private static Optional<HashMap> parseJsonMap(List<String> jsonContents) {
        if (jsonContents.isEmpty()) {
            return Optional.empty();
        }
        StringBuffer jsonStrings = new StringBuffer();
        jsonContents.forEach(jsonStrings::append);
        return Optional.ofNullable(GsonUtil.toBean(jsonStrings.toString(), HashMap.class));
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    /**
     * A rule counts as disabled only when the first entry of its first relevance row has exactly
     * four values, all zero, e.g. [[[0,0,0,0]], ...]; any other shape is treated as enabled.
     */
    private static boolean isDisabled(ModuleRule moduleRule) {
        int[][][] relevance = moduleRule.getRelevance();
        if (relevance.length == 0 || relevance[0].length == 0 || relevance[0][0].length != 4) {
            return false;
        }
        return Arrays.stream(relevance[0][0]).allMatch(ConfigLoader::isZero);
    }

    private static Optional<HashMap> readTranslatorMap() {
        return parseJsonMap(NativeModuleUtil.getTranslatorModule());
    }

    private static Optional<HashMap> readDictionaryMap() {
        return parseJsonMap(NativeModuleUtil.getDictModule());
    }

    private static Optional<HashMap> readTagMap() {
        return parseJsonMap(NativeModuleUtil.getTagModule());
    }

    /**
     * Tags are laid out as a head tag, then keywordCount keywords, then areaCount area strings,
     * then pictureCount patterns. For example, header [s,e,1,1] with tags ["t","k1","2.3"] gives
     * the keywords ["t","k1"] and, from index 1+0+1=2, the area [2,3].
     */
    private static ReasoningModule toRule(ModuleRule moduleRule) {
        int[][][] relevance = moduleRule.getRelevance();
        String[] tags = moduleRule.getTag();

        int tagIndex = 0;
        int keywordCount = relevance[0][0][2];
        int areaCount = relevance[0][0][3];
        int pictureCount = 0;
        // The picture count is present only when the header entry has a fifth value; otherwise it
        // is 0.
        if (relevance[0][0].length == 5) {
            pictureCount = relevance[0][0][4];
        }
        String[] keywordList = new String[tags.length - areaCount - pictureCount];
        while (tagIndex < keywordList.length) {
            keywordList[tagIndex] = tags[tagIndex];
            tagIndex++;
        }

        int[][] area = new int[areaCount][];
        int areaIndex = 0;
        while (areaIndex < areaCount) {
            int matchIndex = keywordCount + areaIndex + 1;
            String areas = tags[matchIndex];
            // The area string is split on dots; a part that is not a number is logged and left as
            // 0.
            String[] areaStrings = areas.split("\\.");
            area[areaIndex] = new int[areaStrings.length];
            int areaStringIndex = 0;
            while (areaStringIndex < areaStrings.length) {
                try {
                    area[areaIndex][areaStringIndex] = Integer.parseInt(areaStrings[areaStringIndex]);
                } catch (NumberFormatException ex) {
                    PerceptionLog.warn(LOG_TAG, "trans parse number format exception");
                }
                areaStringIndex++;
            }
            areaIndex++;
        }
        String[] pattern = new String[pictureCount];
        int patternIndex = 0;
        while (patternIndex < pictureCount) {
            pattern[patternIndex] = tags[keywordCount + areaCount + patternIndex + 1];
            patternIndex++;
        }
        // The flag packs several fields into decimal digits. Flag 1234503 gives: last two digits
        // 3, so empty (bit 0) and match (bit 1) are both set and matchKey is 3. The rest is 12345,
        // giving portrayalNum 5, normNum 34, and 12, which is passed as 1 and 2.
        int flag = moduleRule.getFlag();
        boolean empty = (flag % 100 & 1) != 0;
        int matchKey = flag % 100;
        boolean match = (matchKey >> 1 & 1) != 0;
        int flagSumOne = flag / 100;
        int portrayalNum = flagSumOne % 10;
        int normNum = flagSumOne / 10 % 100;
        int flagSumTwo = flagSumOne / 10 / 100;
        String[] newKeywordList;
        // With match set, the head tag is translated through the tags map and every other keyword
        // through dictionaries, so loadConfig must have filled both maps; a key missing from them
        // becomes null.
        if (match) {
            newKeywordList = new String[keywordList.length];
            newKeywordList[0] = ConfigLoader.tags.get(keywordList[0]);
            int i = 1;
            while (i < newKeywordList.length) {
                newKeywordList[i] = dictionaries.get(keywordList[i]);
                i++;
            }
        } else {
            newKeywordList = keywordList;
        }
        ReasoningModule result;
        // Relevance rows 1 and 2 are passed as they are, and a fourth row is optional, replaced by
        // an empty 0x0 array; so relevance needs at least three rows.
        result = new ReasoningModule(moduleRule.getId(), moduleRule.getCategory(), moduleRule.getType(),
                flagSumTwo / 10, flagSumTwo % 10, normNum, portrayalNum, areaCount, matchKey,
                newKeywordList, area, moduleRule.getTrait(), keywordCount, relevance[1], relevance[2],
                empty, relevance.length == 4 ? relevance[3]
                        : ((int[][]) Array.newInstance(int.class, 0, 0)),
                extractRanges(relevance), pictureCount, pattern);
        return result;
    }

    private static void appendRule(ModuleRule moduleRule, List<ReasoningModule> rules) {
        rules.add(toRule(moduleRule));
    }

    /**
     * An index outside the list is ignored, leaving the rules unchanged.
     */
    private static void replaceRule(ModuleRule moduleRule, int idx, List<ReasoningModule> rules) {
        if (idx >= 0 && idx < rules.size()) {
            rules.set(idx, toRule(moduleRule));
        }
    }

    /**
     * With no built-in rules for the type, the result is empty and cloud rules are not applied
     * either.
     */
    private static List<ReasoningModule> buildRules(int moduleType) {
        List<String> ruleStrings = getModuleNames(moduleType);
        if (ruleStrings == null || ruleStrings.isEmpty()) {
            return new ArrayList<>();
        }
        List<ReasoningModule> result = new ArrayList<>();

        ruleStrings.forEach(moduleRule -> {
            addRuleFromJson(result, moduleRule);
        });
        if (moduleRules == null) {
            return result;
        }
        List<ModuleRule> remoteRules = moduleRules.get(moduleType);
        if (remoteRules == null || remoteRules.isEmpty()) {
            return result;
        }
        remoteRules.forEach(remoteRule -> {
            // A cloud rule applies only when its category maps to this type, e.g. type 1 accepts
            // categories 10000 to 19999.
            if (remoteRule == null || toCategory(remoteRule.getCategory()) != moduleType) {
                return;
            }
            int idx = -1;
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).getId() == remoteRule.getId()) {
                    idx = i;
                    break;
                }
            }
            // The disabled check applies only to ids already in the list; a new id is converted
            // and appended whatever its relevance. Because appended rules join the list, a later
            // cloud rule with the same id replaces or removes them.
            if (idx == -1) {
                appendRule(remoteRule, result);
                return;
            }
            if (isDisabled(remoteRule)) {
                result.remove(idx);
            } else {
                replaceRule(remoteRule, idx, result);
            }
        });
        return result;
    }

    private static void addRuleFromJson(List<ReasoningModule> rules, String jsonStr) {
        // JSON that yields no bean is skipped rather than added.
        ModuleRule moduleRule = GsonUtil.toBean(jsonStr, ModuleRule.class);
        if (moduleRule != null) {
            rules.add(toRule(moduleRule));
        }
    }

    private static void addRule(List<ReasoningModule> rules, ModuleRule jsonStr) {
        if (jsonStr != null) {
            rules.add(toRule(jsonStr));
        }
    }

    private static Optional<File> getCommonJsonFile(Context context) {
        if (context == null) {
            PerceptionLog.warn(LOG_TAG, "context is null");
            return Optional.empty();
        }
        // Only builds the path; the file may not exist.
        return Optional.of(new File(context.getFilesDir() + File.separator + "common.json"));
    }

    private static Optional<File> getModuleJsonFile(Context context) {
        if (context == null) {
            PerceptionLog.warn(LOG_TAG, "context is null");
            return Optional.empty();
        }
        return Optional.of(new File(context.getFilesDir() + File.separator + "module.json"));
    }

    /**
     * Decrypts and unzips the common data archive from the files directory.
     *
     * @param context android context
     * @param isDebug whether to use the debug archive
     * @return common data from file
     */
    private static HashMap<String, String> readCommonData(Context context, boolean isDebug) {
        String zipPath;
        // A null context gives an empty map, so callers behave as if there were no cloud data.
        if (context == null) {
            PerceptionLog.info(LOG_TAG, "decryptAndUnZip context is null");
            return new HashMap<>();
        }
        if (isDebug) {
            PerceptionLog.info(LOG_TAG, "use debug common data");
            zipPath = context.getFilesDir() + File.separator + "debug_common_data.zip";
        } else {
            PerceptionLog.info(LOG_TAG, "use common data");
            zipPath = context.getFilesDir() + File.separator + "common_data.zip";
        }
        PerceptionLog.info(LOG_TAG, "decryptAndUnZip start");
        return ConfigDecryptor.decryptFile(new File(zipPath), context);
    }

    private static int[][] extractRanges(int[][][] relevance) {
        // One output row is allocated per entry of relevance[0]. Entries with fewer than two
        // values or with start greater than end are skipped, and unused trailing rows stay [0,0].
        // For example [[1,5,..],[7,3,..],[2,2,..]] gives [[1,5],[2,2],[0,0]]. The header entry's
        // first two values are taken as a range too.
        int[][] ranges = new int[relevance[0].length][2];
        int currentRange = 0;
        for (int i = 0; i < relevance[0].length; i++) {
            if (relevance[0][i].length < 2 || relevance[0][i][0] > relevance[0][i][1]) {
                continue;
            }
            ranges[currentRange][0] = relevance[0][i][0];
            ranges[currentRange][1] = relevance[0][i][1];
            currentRange++;
        }
        return ranges;
    }

    /**
     * get support apps
     * from cloud json
     * if not present use default app list
     *
     * @param context android
     * @return list of apps
     */
    public static List<String> getSupportApps(Context context) {
        if (context == null) {
            PerceptionLog.info(LOG_TAG, "context is null use default");
            return PerceptionConstant.SUPPORT_APPS;
        }
        // Reads and parses the archive separately from loadConfig and leaves appInfo untouched.
        boolean isDebug = SystemPropertiesEx.getBoolean(DEBUG_ENABLE_KEY, false);
        HashMap<String, String> configs = readCommonData(context, isDebug);
        String commonStr = configs.get("common.json");
        if (!TextUtils.isEmpty(commonStr)) {
            AppAndReasonInfo appAndReasonInfo = GsonUtil.toBean(commonStr, AppAndReasonInfo.class, String.class,
                PageReasonInfo.class, Integer.class);
            if (appAndReasonInfo != null) {
                List<String> cloudApps = appAndReasonInfo.getSupportApps();
                if (cloudApps != null && cloudApps.size() > 0) {
                    PerceptionLog.info(LOG_TAG, "use cloud support apps");

                    // Both shared lists are refilled in place, so code holding these list objects
                    // sees the cloud apps.
                    PerceptionConstants.ALLOWED_APPS.clear();
                    PerceptionConstants.ALLOWED_APPS.addAll(cloudApps);
                    PerceptionConstant.SUPPORT_APPS.clear();
                    PerceptionConstant.SUPPORT_APPS.addAll(cloudApps);
                    return cloudApps;
                }
                PerceptionLog.info(LOG_TAG, "use default support apps");
                // The fallbacks return the shared default list itself, not a copy.
                return PerceptionConstant.SUPPORT_APPS;
            }
            PerceptionLog.info(LOG_TAG, "appAndReasonInfo is null");
            return PerceptionConstant.SUPPORT_APPS;
        }
        PerceptionLog.info(LOG_TAG, "commonStr is empty");
        return PerceptionConstant.SUPPORT_APPS;
    }

    private static Map<Integer, List<String>> parseClassNames(List<String> clsVectorNative) {
        // Built-in class names keyed by numeric strings; a key that is not an integer is logged
        // and dropped.
        Map<String, List<String>> clsVector = parseJsonMap(clsVectorNative).orElseGet(HashMap::new);
        Map<Integer, List<String>> result = new HashMap<>();
        for (String key : clsVector.keySet()) {
            try {
                result.put(Integer.parseInt(key), clsVector.get(key));
            } catch (NumberFormatException exception) {
                PerceptionLog.warn(LOG_TAG, "cls NumberFormatException");
            }
        }
        if (appInfo == null) {
            return result;
        }
        Map<Integer, List<String>> localClsVector = appInfo.getClassNames();
        // Cloud class names replace built-in lists with the same id.
        if (localClsVector != null && !localClsVector.isEmpty()) {
            result.putAll(localClsVector);
        }
        return result;
    }

    /**
     * build the rule cache from the module rules
     */
    private static void buildModuleRuleCache() {
        // Unlike buildRules, this applies no category filter or merge with built-in rules: each
        // key's list is converted as is, with null rules skipped.
        for (Map.Entry<Integer, List<ModuleRule>> rules : moduleRules.entrySet()) {
            if (rules == null) {
                continue;
            }

            List<ReasoningModule> ruleList = new ArrayList<>();
            List<ModuleRule> mapRuleList = rules.getValue();
            if (mapRuleList == null) {
                continue;
            }
            mapRuleList.forEach(moduleRule -> {
                addRule(ruleList, moduleRule);
            });
            moduleRuleCache.put(rules.getKey(), ruleList);
        }
    }

    /**
     * get module rule cache
     *
     * @return map
     */
    public static Map<Integer, List<ReasoningModule>> getRuleMap() {
        return moduleRuleCache;
    }

    /**
     * Only static members are used, so no instances are created.
     */
    private ConfigLoader() {}
}
