/*
 * Turns a visible-content JSON string into VisibleHotWord entries appended to a caller's list.
 * extractVisionInfos picks one of four layouts by the first key present among appVisible,
 * appVisibles, visibleRecognition and hotwords, and deserialises it into VisionInfo items. For
 * each item, every non-blank name gives exact entries: the lowercased name, for Chinese also a
 * stripped form, and one entry per synonym. For Chinese, the name is also split at punctuation
 * into fuzzy fragments. Fuzzy entries are gathered separately and appended after all exact ones.
 */
package com.huawei.hiassistant.voice.abilityconnector.visible;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.StringUtils;
import com.huawei.hiassistant.voice.common.hotword.HotwordBean;
import com.huawei.hiassistant.voice.common.hotword.VisibleHotWord;
import com.huawei.hiassistant.voice.common.hotword.VisibleInfo;
import com.huawei.hiassistant.voice.common.hotword.VisionInfo;
import com.huawei.hiassistant.voice.common.hotword.VisionParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析视频可看见内容，转换成热词对象列表
 */
public class VisibleHotWordProcessor {
    /**
     * Matches any character other than ASCII letters, digits and CJK ideographs U+4E00 to U+9FA5;
     * stripInvalidChars deletes these.
     */
    private static final Pattern invalidCharPattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]");

    /**
     * Any Unicode punctuation, symbol or separator character; addFuzzyHotWords splits names on it.
     */
    private static final Pattern punctuationPattern = Pattern.compile("[\\p{P}\\p{S}\\p{Z}]");

    private static final String TAG = "VisibleHotWordProcessor";

    /**
     * Used for non-Chinese names. The listed ASCII and full-width punctuation becomes a space,
     * dots survive only between two digits, then whitespace runs collapse and the ends are
     * trimmed. For example, "Tom & Jerry: Part 1.5" gives "Tom & Jerry Part 1.5".
     */
    private static String replacePunctuation(String sourceWord) {
        return sourceWord.replaceAll("(?:,|\\-|\\(|\\)|（|）|\\?|\\!|\\\\|:|：|;|…|？|！|，|。|；|\\+|－|＼|＋)", " ")
            .replaceAll("(?:(?<!\\d)\\.|\\.(?!\\d))", " ")
            .replaceAll("(?:(?<!\\d)．|．(?!\\d))", " ")
            .replaceAll("\\s+", " ")
            .trim();
    }

    /**
     * 根据传入的结果拼接视频热词
     *
     * @param lang           语言
     * @param visibleInfoStr 视频可看见内容
     * @param visibleHotWordList 视频热词列表
     */
    public void handleVisibleHotWord(
        String lang, String visibleInfoStr, List<VisibleHotWord> visibleHotWordList) {
        KitLog.debug(TAG, "processVisibleHotWord = {}", visibleInfoStr);
        // Null or empty input adds nothing, and a JSON value that is not an object is ignored as
        // well.
        if (TextUtils.isEmpty(visibleInfoStr)) {
            return;
        }
        JsonElement jsonElement = JsonParser.parseString(visibleInfoStr);
        JsonObject appVisibleJson = jsonElement.isJsonObject() ? jsonElement.getAsJsonObject() : null;
        if (appVisibleJson == null) {
            return;
        }
        // Items come from whichever layout matched; a null or empty result ends processing here
        // with nothing added.
        List<VisionInfo> hotwords = extractVisionInfos(appVisibleJson, jsonElement);

        if (hotwords == null || hotwords.isEmpty()) {
            KitLog.warn(TAG, "hotwords is empty, end");
            return;
        }

        addVisibleHotWords(lang, hotwords, visibleHotWordList);
    }

    private static List<VisionInfo> extractVisionInfos(JsonObject appVisibleJson, JsonElement jsonElement) {
        // Keys are tested in this order, so an object holding both appVisible and hotwords is read
        // only as the first layout.
        JsonElement appVisible = appVisibleJson.get("appVisible");
        JsonElement appVisibles = appVisibleJson.get("appVisibles");
        JsonElement aisVisionHotwords = appVisibleJson.get("visibleRecognition");
        JsonElement hotwords = appVisibleJson.get("hotwords");
        VisibleInfo visibleInfo;
        VisionParams visionParams;
        List<VisionInfo> hotwordList = new ArrayList<>();
        // The first two layouts map the whole object to VisibleInfo and merge the hotwords of
        // every scene in the chosen list.
        if (appVisible != null) {
            // 第一类
            visibleInfo = GsonUtils.toBean(jsonElement, VisibleInfo.class);
            if (visibleInfo == null) {
                return hotwordList;
            }
            collectHotwords(hotwordList, visibleInfo.getAppVisible());
        } else if (appVisibles != null) {
            // 第二类
            visibleInfo = GsonUtils.toBean(jsonElement, VisibleInfo.class);
            if (visibleInfo == null) {
                return hotwordList;
            }
            collectHotwords(hotwordList, visibleInfo.getAppVisibles());
        } else if (aisVisionHotwords != null) {
            // 第三类
            visibleInfo = GsonUtils.toBean(jsonElement, VisibleInfo.class);
            if (visibleInfo == null) {
                return hotwordList;
            }
            visionParams = visibleInfo.getVisibleRecognition();
            if (visionParams == null) {
                return hotwordList;
            }
            // The third and fourth layouts return the deserialised list itself, which may be null;
            // handleVisibleHotWord checks for that.
            hotwordList = visionParams.getHotwords();
        } else if (hotwords != null) {
            // 第四类
            visionParams = GsonUtils.toBean(jsonElement, VisionParams.class);
            if (visionParams == null) {
                return hotwordList;
            }
            hotwordList = visionParams.getHotwords();
        } else {
            KitLog.warn(TAG, "appVisibleJson is another");
        }
        KitLog.debug(TAG, "postHotWords {}", hotwordList);
        return hotwordList;
    }

    private static void collectHotwords(List<VisionInfo> hotwords, List<VisionParams> params) {
        // Null or empty scene lists, null scenes and empty hotword lists are skipped; the rest are
        // appended in order.
        if (params == null || params.isEmpty()) {
            return;
        }
        for (VisionParams visionScenes : params) {
            if (visionScenes == null) {
                continue;
            }
            List<VisionInfo> visibles = visionScenes.getHotwords();
            if (visibles == null || visibles.isEmpty()) {
                continue;
            }
            hotwords.addAll(visibles);
        }
    }

    private static void addVisibleHotWords(
        String lang, List<VisionInfo> visionInfoList, List<VisibleHotWord> visibleHotWordList) {
        // Only the exact code "zh" enables the Chinese rules; "zh-CN" or null count as
        // non-Chinese.
        boolean isChinese = "zh".equals(lang);
        List<VisibleHotWord> fuzzyHotWordList = new LinkedList<>();
        for (VisionInfo visionInfo : visionInfoList) {
            if (visionInfo == null || visionInfo.getNames() == null) {
                continue;
            }
            // buildHotWordList appends exact entries straight to the target list and returns the
            // fuzzy ones, which are held here until every item is done.
            fuzzyHotWordList.addAll(buildHotWordList(visibleHotWordList, isChinese, visionInfo));
        }
        // 模糊匹配热词在精确匹配热词的后面
        visibleHotWordList.addAll(fuzzyHotWordList);
        KitLog.debug(
            TAG,
            "visibleHotWordList{}",
            Arrays.toString(visibleHotWordList.toArray(new VisibleHotWord[0])));
    }

    private static List<VisibleHotWord> buildHotWordList(
        List<VisibleHotWord> exactHotWordlist, boolean isChinese, VisionInfo visionInfo) {
        List<VisibleHotWord> fuzzyHotWordList = new LinkedList<>();
        if (visionInfo == null || visionInfo.getNames() == null) {
            return fuzzyHotWordList;
        }
        for (HotwordBean hotWordBean : visionInfo.getNames()) {
            if (hotWordBean == null) {
                continue;
            }
            String name = hotWordBean.getName();
            // Names are skipped when blank or when the item has no scene, so every entry carries a
            // scene.
            if (StringUtils.isBlank(name) || StringUtils.isBlank(visionInfo.getScenes())) {
                continue;
            }
            String normalName = normalizeHotWord(isChinese, name);
            // createHotWord stores its first argument as the entry's name and the raw name as its
            // normal name, so each match maps back to the original text.
            exactHotWordlist.add(
                createHotWord(normalName, name, visionInfo, true, "exact"));
            if (isChinese) {
                // For Chinese, a second exact entry is added only when stripping changes the name
                // beyond case. For example, "Tom Jerry" adds "tomjerry", while "abc" adds nothing
                // more.
                String hotWordWithoutSpecialChars = stripInvalidChars(name);
                if (!hotWordWithoutSpecialChars
                    .toLowerCase(Locale.ENGLISH)
                    .equals(name.toLowerCase(Locale.ENGLISH))) {
                    exactHotWordlist.add(
                        createHotWord(
                            hotWordWithoutSpecialChars.toLowerCase(Locale.ENGLISH),
                            name,
                            visionInfo,
                            true,
                            "exact"));
                }
            }
            // Each synonym becomes an exact entry with isPartMatch false that still maps back to
            // the original name.
            List<String> synonyms = hotWordBean.getSynonyms();
            if (synonyms != null && synonyms.size() > 0) {
                for (String synonym : synonyms) {
                    exactHotWordlist.add(
                        createHotWord(
                            normalizeHotWord(isChinese, synonym.toLowerCase(Locale.ENGLISH)),
                            name,
                            visionInfo,
                            false,
                            "exact"));
                }
            }
            if (isChinese) {
                addFuzzyHotWords(visionInfo, fuzzyHotWordList, name);
            }
        }
        return fuzzyHotWordList;
    }

    private static void addFuzzyHotWords(
        VisionInfo visionInfo, List<VisibleHotWord> fuzzyHotWordList, String name) {
        // 空格先替换为占位字符，避免被标点分隔，拆分后再还原
        String[] splitStrings = punctuationPattern.split(name.replace(" ", "\u12f5"));
        for (String originString : splitStrings) {
            String targetString = originString.replace("\u12f5", " ");
            // Fragments equal to the whole name and fragments of one character or less after
            // trimming are dropped. For example, "Tom Jerry·Movie" yields "tom jerry" and "movie",
            // because the space is protected from splitting.
            if (targetString.toLowerCase(Locale.ENGLISH).trim().equals(name.toLowerCase(Locale.ENGLISH))
                || targetString.toLowerCase(Locale.ENGLISH).trim().length() <= 1) {
                continue;
            }

            fuzzyHotWordList.add(
                createHotWord(
                    targetString.toLowerCase(Locale.ENGLISH).trim(),
                    name,
                    visionInfo,
                    false,
                    "fuzzy"));
        }
    }

    private static VisibleHotWord createHotWord(
        String normalName, String name, VisionInfo visionInfo, boolean isPartMatch,
            String matchMode) {
        VisibleHotWord visibleHotWord = new VisibleHotWord();
        visibleHotWord.setName(normalName);
        visibleHotWord.setNormalName(name);
        visibleHotWord.setScene(visionInfo.getScenes());
        List<String> actions = visionInfo.getActions();
        // An empty action list is stored as null, so consumers see either a non-empty list or
        // null.
        if (actions != null && !actions.isEmpty()) {
            visibleHotWord.setActions(actions);
        } else {
            visibleHotWord.setActions(null);
        }
        visibleHotWord.setPartMatch(isPartMatch);
        visibleHotWord.setMatchMode(matchMode);
        return visibleHotWord;
    }

    private static String normalizeHotWord(boolean isChinese, String hotWord) {
        String normalizedHotWord;
        // Both paths lowercase with the English locale; only non-Chinese words also go through
        // replacePunctuation.
        if (isChinese) {
            normalizedHotWord = hotWord.toLowerCase(Locale.ENGLISH);
        } else {
            normalizedHotWord = replacePunctuation(hotWord.toLowerCase(Locale.ENGLISH));
        }
        return normalizedHotWord;
    }

    /**
     * Deletes every character matched by invalidCharPattern, including spaces, without changing
     * case.
     */
    public static String stripInvalidChars(String text) {
        Matcher matcher = invalidCharPattern.matcher(text);
        return matcher.replaceAll("");
    }
}
