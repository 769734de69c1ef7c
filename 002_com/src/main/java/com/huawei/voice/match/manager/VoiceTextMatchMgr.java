/*
 * Matches recognized speech text against a list of on-screen ViewInfo entries and builds
 * MatchResultBean results, where result type 0 means success and 2 means a miss. matchLocalText
 * runs a cascade: containment matching, then the same after statement filtering, then after
 * tone-word filtering, then number-to-Chinese matching, then pinyin similarity. Each do* helper
 * returns null on a miss so the next stage runs. matchGlobalCommand separately maps speech to
 * GlobalCommandBean codes and adds extra checks for one specific activity name. The remaining
 * public methods parse a JSON view list with Gson, build result beans, and forward word-cut calls
 * to the HiAiWordCutUtil singleton; every method is static and no mutable state is kept.
 */
package com.huawei.voice.match.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.huawei.voice.cs.bean.StatisticsBean;
import com.huawei.voice.cs.util.FuncRunStatistic;
import com.huawei.voice.cs.viewclick.ViewInfo;
import com.huawei.voice.match.bean.GlobalCommandBean;
import com.huawei.voice.match.bean.MatchResultBean;
import com.huawei.voice.match.callback.IHiAiWordCutInitCallback;
import com.huawei.voice.match.callback.IHiAiWordCutResultCallback;
import com.huawei.voice.match.hiai.HiAiWordCutUtil;
import com.huawei.voice.match.phoneticsimilarity.PhoneticSimilarityModel;
import com.huawei.voice.match.util.StringUtil;
import com.huawei.voice.match.util.VoiceLogUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.a_2;

/**
 * Description:The class mainly matched the asr text with the view info
 *
 */
public class VoiceTextMatchMgr {
    private static final String TAG = "VoiceTextMatchMgr";

    /**
     * Key for the FuncRunStatistic in/out/runtime triple recorded around the body of
     * exactMatchContent.
     */
    private static final String TAG_MATCH_VOICE_EXACT_MATCH_CONTENT = "matchVoice.exactMatchContent";

    /**
     * Key for the FuncRunStatistic triple recorded around the pinyin similarity loop in
     * matchLocalText.
     */
    private static final String TAG_MATCH_LOCAL_TEXT_GET_PINYIN = "matchLocalText.getPinyinSimilarity";

    private static final int DEFAULT_ORDER_TYPE = 1;

    /**
     * A PhoneticSimilarityModel distance at or below this value counts as a match in
     * getPinyinSimilarity.
     */
    private static final float PINYIN_SIMILARITY_THRESHOLD_LEVEL_1 = 0.1f;

    /**
     * A distance above level 1 but at or below this value is only logged as a near miss and still
     * rejected.
     */
    private static final float PINYIN_SIMILARITY_THRESHOLD_LEVEL_2 = 1.0f;

    /**
     * Must match the whole string, so it applies only to a complete ordinal phrase: "第", then a
     * run of numeral characters, then one of the listed counters, such as "第三集".
     */
    private static final Pattern PATTERN_NUM = Pattern.compile("第[零|一|二|三|四|五|六|七|八|九|十|百|千|万|亿|0-9]+(个|集|首歌|首)");

    /**
     * Picks out the first run of numeral characters; filterIndex uses it to pull the bare number
     * out of an ordinal phrase.
     */
    private static final Pattern PATTERN_INDEX = Pattern.compile("[零|一|二|三|四|五|六|七|八|九|十|百|千|万|亿|0-9]+");

    /**
     * Accepted leftover wording once a target word has been removed. The empty entry lets a bare
     * target word, with nothing left over, count as a command.
     */
    private static final String[] DRALERIA_STATEMENT_STRINGS = {"", "返回", "打开", "点击", "切换到", "切换", "切到", "跳转到", "回到", "跳到", "回"};

    /**
     * Compares each view's text with asr after both have been reduced to Chinese characters and
     * numbers, with digits turned into Chinese numerals. The first view in list order that passes
     * wins. A view text longer than asr must contain it. A shorter or equal view text must equal
     * or contain the bare index. Example: asr "第三集" and view "三": filterIndex gives "三", which is
     * equal, so it matches.
     */
    private static MatchResultBean doChineseNumMatch(String asrTextChineseNum, List<ViewInfo> viewInfoBeans) {
        MatchResultBean matchResultBean;
        // Only null is rejected here; an empty list simply falls through to the miss result.
        if (asrTextChineseNum == null || viewInfoBeans == null) {
            matchResultBean = getEmptyViewInfoBean("asrTextChineseNum or viewInfoBeans is empty");
        } else {
            String filterStr;
            Iterator<ViewInfo> it = viewInfoBeans.iterator();
            while (it.hasNext()) {
                ViewInfo viewInfoBean = it.next();
                filterStr = StringUtil.filterNumToChinese(StringUtil.filterChineseAndNumber(viewInfoBean.getText()));
                // Views whose text reduces to nothing are skipped, because any string contains ""
                // and the check would always succeed.
                if (TextUtils.isEmpty(filterStr)) {
                    continue;
                } else if (filterStr.length() > asrTextChineseNum.length()) {
                    if (filterStr.contains(asrTextChineseNum)) {
                        return getSuccessMatchResultBean(viewInfoBean, 1);
                    }
                } else {
                    // For an ordinal phrase this yields only the number, so the short view label
                    // "三" can still match "第三集". Any other asr is returned unchanged.
                    String indexStr = filterIndex(asrTextChineseNum);
                    if (!filterStr.equals(indexStr) && !filterStr.contains(indexStr)) {
                        continue;
                    }
                    return getSuccessMatchResultBean(viewInfoBean, 1);
                }
            }
            matchResultBean = getEmptyViewInfoBean("number to chinese text match miss");
        }
        return matchResultBean;
    }

    /**
     * Picks the text to match: asr when it is non-empty and holds a digit, otherwise
     * asrTextChineseNum. When both are unusable it returns a miss bean rather than null, and
     * matchLocalText returns that bean at once, so no later stage runs.
     */
    private static MatchResultBean doExactMatch(List<ViewInfo> viewInfoBeans, String asrTextChineseNum, String asr) {
        MatchResultBean matchResultBean;
        if (TextUtils.isEmpty(asr) || !StringUtil.isStringContainNum(asr)) {
            if (TextUtils.isEmpty(asrTextChineseNum)) {
                VoiceLogUtil.info(TAG, "asrText and asrTextChineseNum are all empty, return");
                return getEmptyViewInfoBean("asrTextChineseNum match miss");
            }
            VoiceLogUtil.info(TAG, "exact match with asrTextChineseNum");
            matchResultBean = exactMatch(viewInfoBeans, asrTextChineseNum);
        } else {
            VoiceLogUtil.info(TAG, "exact match with asrText");
            matchResultBean = exactMatch(viewInfoBeans, asr);
        }
        // Null tells matchLocalText to try the next stage; only a success is passed back up.
        if (matchResultBean.getResultType() != 0) {
            return null;
        }
        VoiceLogUtil.info(TAG, "exact match success!");
        return matchResultBean;
    }

    /**
     * Runs numberToChineseTextMatch on the given text. It returns null both when the text is empty
     * and when nothing matches, so matchLocalText then goes on to the pinyin stage.
     */
    private static MatchResultBean doNumMatch(List<ViewInfo> viewInfoBeans, String asrTextChineseNum) {
        MatchResultBean matchResultBean;
        if (TextUtils.isEmpty(asrTextChineseNum)) {
            VoiceLogUtil.info(TAG, "numberToChineseTextMatch failed cause of asr num is empty!");
            return null;
        }
        VoiceLogUtil.info(TAG, "numberToChineseTextMatch with asrTextChineseNum");
        matchResultBean = numberToChineseTextMatch(viewInfoBeans, asrTextChineseNum);
        if (matchResultBean.getResultType() != 0) {
            return null;
        }
        VoiceLogUtil.info(TAG, "numberToChineseTextMatch match success!");
        return matchResultBean;
    }

    /**
     * Same text choice and null-on-miss handling as doExactMatch, but the chosen text first has
     * statement words removed by statementFilterTextMatch.
     */
    private static MatchResultBean doStatementMatch(List<ViewInfo> viewInfoBeans, String asrTextChineseNum, String asr) {
        MatchResultBean matchResultBean;
        if (TextUtils.isEmpty(asr) || !StringUtil.isStringContainNum(asr)) {
            if (TextUtils.isEmpty(asrTextChineseNum)) {
                VoiceLogUtil.info(TAG, "asrText and asrTextChineseNum are all empty, return");
                return getEmptyViewInfoBean("statement filter text match miss");
            }
            VoiceLogUtil.info(TAG, "statementFilterTextMatch with asrTextChineseNum");
            matchResultBean = statementFilterTextMatch(viewInfoBeans, asrTextChineseNum);
        } else {
            VoiceLogUtil.info(TAG, "statementFilterTextMatch with asrText");
            matchResultBean = statementFilterTextMatch(viewInfoBeans, asr);
        }
        if (matchResultBean.getResultType() != 0) {
            return null;
        }
        VoiceLogUtil.info(TAG, "statement filter text match success!");
        return matchResultBean;
    }

    /**
     * Same text choice and null-on-miss handling as doExactMatch, but the chosen text first has
     * tone words removed by toneFilterTextMatch.
     */
    private static MatchResultBean doToneMatch(List<ViewInfo> viewInfoBeans, String asrTextChineseNum, String asr) {
        MatchResultBean matchResultBean;
        if (TextUtils.isEmpty(asr) || !StringUtil.isStringContainNum(asr)) {
            if (TextUtils.isEmpty(asrTextChineseNum)) {
                VoiceLogUtil.info(TAG, "asrText and asrTextChineseNum are all empty, return");
                return getEmptyViewInfoBean("asrTextChineseNum match miss");
            }
            VoiceLogUtil.info(TAG, "toneFilterTextMatch with asrTextChineseNum");
            matchResultBean = toneFilterTextMatch(viewInfoBeans, asrTextChineseNum);
        } else {
            VoiceLogUtil.info(TAG, "toneFilterTextMatch with asrText");
            matchResultBean = toneFilterTextMatch(viewInfoBeans, asr);
        }
        if (matchResultBean.getResultType() != 0) {
            return null;
        }
        VoiceLogUtil.info(TAG, "toneFilterTextMatch success!");
        return matchResultBean;
    }

    /**
     * The method used to match English text
     *
     * @param viewInfoBeans The view info list
     * @param translation the text to English
     * @return matchResultBean the result of matching
     */
    public static MatchResultBean englishMatch(List<ViewInfo> viewInfoBeans, String translation) {
        // The empty check comes first, so the upper-casing below never runs on a null translation.
        if (TextUtils.isEmpty(translation)) {
            return getEmptyViewInfoBean("asr is null");
        }
        VoiceLogUtil.debug(TAG, "english match asr text = " + translation);
        if (viewInfoBeans == null || viewInfoBeans.isEmpty()) {
            VoiceLogUtil.warn(TAG, "englishMatch viewInfoBeans is null");
            return getEmptyViewInfoBean("viewInfoBeans is empty");
        }
        // The first view in list order that passes wins, unlike exactMatch, which gathers every
        // candidate first. The checks go from strict to loose: exact, contains, then both again
        // ignoring case.
        for (ViewInfo viewInfoBean : viewInfoBeans) {
            String filterNumberEnglishText = StringUtil.filterChineseNumberAlphabet(viewInfoBean.getText());
            VoiceLogUtil.debug(TAG, "englishMatch format text = " + filterNumberEnglishText);
            if (TextUtils.isEmpty(filterNumberEnglishText)) {
                continue;
            } else if (filterNumberEnglishText.equals(translation)) {
                return getSuccessMatchResultBean(viewInfoBean, 1);
            } else if (filterNumberEnglishText.contains(translation)) {
                return getSuccessMatchResultBean(viewInfoBean, 1);
            } else if (filterNumberEnglishText.toUpperCase().equals(translation.toUpperCase())) {
                return getSuccessMatchResultBean(viewInfoBean, 1);
            } else if (filterNumberEnglishText.toUpperCase().contains(translation.toUpperCase())) {
                return getSuccessMatchResultBean(viewInfoBean, 1);
            }
        }
        return getEmptyViewInfoBean("englishMatch match miss");
    }

    // from this 3 match(exact,filter statement,filter tone )
    private static MatchResultBean exactMatch(List<ViewInfo> viewInfoBeans, String asr) {
        VoiceLogUtil.debug(TAG, "exactMatch asrText = " + asr);
        if (viewInfoBeans == null) {
            return getEmptyViewInfoBean("viewInfoBeans is Empty");
        }
        List<ViewInfo> matchCache = new ArrayList();
        for (ViewInfo viewInfoBean : viewInfoBeans) {
            String filterSpecialCharacterText = StringUtil.filterSpecialCharacters(viewInfoBean.getText());
            VoiceLogUtil.debug(TAG, "exactMatch: format text = " + filterSpecialCharacterText);
            // An empty filtered text is skipped because contains("") would match it.
            if (TextUtils.isEmpty(filterSpecialCharacterText)) {
                continue;
            } else if (filterSpecialCharacterText.equals(asr)) {
                matchCache.add(viewInfoBean);
            } else if (filterSpecialCharacterText.contains(asr)) {
                matchCache.add(viewInfoBean);
            } else if (filterSpecialCharacterText.toUpperCase().equals(asr.toUpperCase())) {
                matchCache.add(viewInfoBean);
            } else if (filterSpecialCharacterText.toUpperCase().contains(asr.toUpperCase())) {
                matchCache.add(viewInfoBean);
            }
        }
        if (matchCache.size() == 0) {
            return getEmptyViewInfoBean("filter SpecialCharacters match miss");
        } else if (matchCache.size() == 1) {
            return getSuccessMatchResultBean(matchCache.get(0), 1);
        }
        // Filtering is done again here because matchCache keeps the raw ViewInfo objects, not
        // their filtered texts.
        for (ViewInfo viewInfobeen : matchCache) {
            if (StringUtil.filterSpecialCharacters(viewInfobeen.getText()).equals(asr)) {
                return getSuccessMatchResultBean(viewInfobeen, 1);
            }
        }
        // For this phrase the last candidate whose raw text ends with it is chosen. If there is
        // none, the first candidate is used instead of the last.
        if ("语音播报".equals(asr)) {
            ViewInfo findInfo = null;
            for (ViewInfo viewInfo : matchCache) {
                if (viewInfo.getText().endsWith(asr)) {
                    findInfo = viewInfo;
                }
            }
            if (findInfo == null) {
                findInfo = matchCache.get(0);
            }
            return getSuccessMatchResultBean(findInfo, 1);
        }
        ViewInfo findInfo = matchCache.get(matchCache.size() - 1);
        return getSuccessMatchResultBean(findInfo, 1);
    }

    /**
     * the method used to match specially content
     *
     * @param viewInfoBeans the view info beans
     * @param asr the asr string
     * @param orderType the order type of the asr
     * @return match result
     */
    public static MatchResultBean exactMatchContent(List<ViewInfo> viewInfoBeans, String asr, int orderType) {
        // Stricter than exactMatch: each view text is NFKC-normalized, so full-width and
        // compatibility forms compare the same as their plain forms. It then needs whole-string
        // equality, as written or ignoring case, and never containment. The last matching view
        // wins, and the caller's orderType is passed into the result.
        VoiceLogUtil.debug(TAG, "exactMatch asrText = " + asr);
        if (viewInfoBeans == null || viewInfoBeans.size() == 0) {
            VoiceLogUtil.warn(TAG, "exactMatchContent viewInfoBeans is null");
            // This early exit comes before FuncRunStatistic.in, so no in/out pair or runtime is
            // recorded for an empty list.
            return new MatchResultBean.Builder().setResultType(2).setErrorText("viewInfoBeans is empty").build();
        }
        FuncRunStatistic.in(TAG, TAG_MATCH_VOICE_EXACT_MATCH_CONTENT);
        long startExactMatchContent = System.currentTimeMillis();
        List<ViewInfo> matchCache = new ArrayList();
        for (ViewInfo viewInfoBean : viewInfoBeans) {
            String formatText = Normalizer.normalize(viewInfoBean.getText(), Normalizer.Form.NFKC);
            VoiceLogUtil.debug(TAG, "exactMatch: format text chinese = " + formatText);
            if (!TextUtils.isEmpty(formatText)) {
                if (formatText.equals(asr)) {
                    matchCache.add(viewInfoBean);
                } else if (formatText.toUpperCase().equals(asr.toUpperCase())) {
                    matchCache.add(viewInfoBean);
                }
            }
        }
        if (matchCache.size() == 0) {
            VoiceLogUtil.warn(TAG, "had not match any view!");
            // Both exits below call out and runtime, so every in() that was recorded gets its
            // matching pair.
            FuncRunStatistic.out(TAG, TAG_MATCH_VOICE_EXACT_MATCH_CONTENT);
            FuncRunStatistic.runtime(TAG, TAG_MATCH_VOICE_EXACT_MATCH_CONTENT, System.currentTimeMillis() - startExactMatchContent);
            return new MatchResultBean.Builder().setResultType(2).setErrorText("not match any view").build();
        }
        ViewInfo findInfo = matchCache.get(matchCache.size() - 1);
        VoiceLogUtil.info(TAG, "match some view!");
        FuncRunStatistic.out(TAG, TAG_MATCH_VOICE_EXACT_MATCH_CONTENT);
        FuncRunStatistic.runtime(TAG, TAG_MATCH_VOICE_EXACT_MATCH_CONTENT, System.currentTimeMillis() - startExactMatchContent);
        return getSuccessMatchResultBean(findInfo, orderType);
    }

    /**
     * Example: "第十二首" matches PATTERN_NUM as a whole, so "十二" is returned. "十二" alone does not
     * match and comes back unchanged.
     */
    private static String filterIndex(String str) {
        if (PATTERN_NUM.matcher(str).matches()) {
            Matcher indexMatcher = PATTERN_INDEX.matcher(str);
            if (indexMatcher.find()) {
                return indexMatcher.group();
            }
        }
        return str;
    }

    /**
     * The filter statement asyn method
     *
     * @param wordCutContent the word cut content
     * @param listener the word cut result callback listener
     */
    public static void getAsynchronousResult(String wordCutContent, IHiAiWordCutResultCallback listener) {
        // Forwards to the word-cut singleton; the result arrives through listener rather than a
        // return value.
        HiAiWordCutUtil.getInstance().getAsynchronousResult(wordCutContent, listener);
    }

    /**
     * This method used to get the empty viewinfo bean
     *
     * @param errorText the error text
     * @return match result bean
     */
    public static MatchResultBean getEmptyViewInfoBean(String errorText) {
        // Every miss result in this class is built here or with the same type code 2, and error
        // text is the only other field set.
        return new MatchResultBean.Builder().setResultType(2).setErrorText(errorText).build();
    }

    /**
     * Decides whether asr text strFirst sounds like view text. With equal lengths it computes one
     * distance. If asr is longer, its statement and tone words are removed first, and it is
     * dropped if it is still longer. Otherwise a window the length of strFirst slides over text.
     * Example: length 2 against "打开设置" tests "打开", "开设" and "设置", and stops at the first distance
     * of 0.1 or less.
     */
    private static boolean getPinyinSimilarity(String strFirst, String text) {
        VoiceLogUtil.debug(TAG, "start getPinyinSimilarity between: " + strFirst + " " + text);
        String strSecond;
        float sim;
        if (strFirst.length() == text.length()) {
            sim = PhoneticSimilarityModel.getDistance(strFirst, text);
            VoiceLogUtil.info(TAG, "end getPinyinSimilarity: length is equal, with result = " + sim);
            return sim <= PINYIN_SIMILARITY_THRESHOLD_LEVEL_1;
        } else {
            if (strFirst.length() > text.length()) {
                VoiceLogUtil.debug(TAG, "end getPinyinSimilarity: node text is shorter then asr text, dropped");
                // Removing filler words can only shorten asr, so a longer asr gets a second chance
                // before it is rejected.
                strFirst = StringUtil.filterToneWord(StringUtil.filterStatement(strFirst));
                if (TextUtils.isEmpty(strFirst)) {
                    VoiceLogUtil.debug(TAG, "end getPinyinSimilarity: asr text after format is empty, dropped");
                    return false;
                } else if (strFirst.length() > text.length()) {
                    VoiceLogUtil.debug(TAG, "end getPinyinSimilarity: node text is shorter then asr text after format, dropped");
                    return false;
                }
            }
            // After filtering, the lengths may have become equal, so the single-comparison rule is
            // applied again.
            if (strFirst.length() == text.length()) {
                sim = PhoneticSimilarityModel.getDistance(strFirst, text);
                VoiceLogUtil.info(TAG, "end getPinyinSimilarity: length is equal, with result = " + sim);
                return sim <= PINYIN_SIMILARITY_THRESHOLD_LEVEL_1;
            }
            // sim keeps the distance of the last window tested, so the miss log reports that value
            // rather than the best one.
            sim = 0.0f;
            boolean matched = false;
            for (int offset = 0; offset < text.length(); offset++) {
                // Stops before substring would run past the end of text; the loop therefore tests
                // text.length() - strFirst.length() + 1 windows.
                if (strFirst.length() + offset > text.length()) {
                    break;
                }
                strSecond = text.substring(offset, strFirst.length() + offset);
                VoiceLogUtil.debug(TAG, "getPinyinSimilarity: strFirst = " + strFirst + " subText = " + strSecond);
                sim = PhoneticSimilarityModel.getDistance(strFirst, strSecond);
                if (sim <= PINYIN_SIMILARITY_THRESHOLD_LEVEL_1) {
                    matched = true;
                    break;
                } else if (sim <= PINYIN_SIMILARITY_THRESHOLD_LEVEL_2) {
                    VoiceLogUtil.info(TAG, "getPinyinSimilarity: nearly match, drop, result = " + sim);
                }
            }
            if (matched) {
                VoiceLogUtil.info(TAG, "end getPinyinSimilarity: matched with result = " + sim);
                return true;
            } else {
                VoiceLogUtil.info(TAG, "end getPinyinSimilarity: missed with result = " + sim);
                return false;
            }
        }
    }

    /**
     * This method used to get success match result bean
     *
     * @param viewInfoBean the view info bean of matched
     * @param orderType the order type of match
     * @return matched result bean
     */
    public static MatchResultBean getSuccessMatchResultBean(ViewInfo viewInfoBean, int orderType) {
        // A null view gives a miss instead of throwing. Otherwise the view's rect, text and id are
        // copied into a type-0 result.
        if (viewInfoBean == null) {
            return getEmptyViewInfoBean("viewInfoBean is empty");
        }
        VoiceLogUtil.info(TAG, "match viewId: " + viewInfoBean.getId());
        return new MatchResultBean.Builder().setResultType(0).setOrderType(orderType).setSuccessRect(viewInfoBean.getRect()).setSuccessText(viewInfoBean.getText()).setViewId(viewInfoBean.getId()).build();
    }

    /**
     * The filter statement synchronous method
     *
     * @param wordCutContent the word cut content
     * @return the word cut result content
     */
    public static String getSynchronizeResult(String wordCutContent) {
        // Blocking form of the word-cut call; the cut text is returned directly.
        return HiAiWordCutUtil.getInstance().getSynchronizeResult(wordCutContent);
    }

    /**
     * Strips the trailing page words. replace removes every occurrence, not only the suffix.
     * Example: "打开页面" becomes "打开".
     */
    private static String handlerDockAsrStatement(String str) {
        if (str.endsWith("页面")) {
            str = str.replace("页面", "");
        }
        if (str.endsWith("界面")) {
            return str.replace("界面", "");
        }
        return str;
    }

    /**
     * Exact home words map straight to one command. Otherwise the home words are removed, and what
     * remains must be one of DRALERIA_STATEMENT_STRINGS. Returns null when nothing applies, so the
     * generic checks in matchGlobalCommand run next.
     */
    private static GlobalCommandBean handlerDockGlobalCommand(String asr) {
        if (asr == null) {
            return null;
        }
        String remainder;
        if (isDraleRiaHome(asr)) {
            return new GlobalCommandBean(true, 18);
        } else if (isContainsDraleRiaHome(asr)) {
            // Removes each home word, then a trailing "面". Example: "回到主页面" becomes "回到面", then
            // "回到", which is in the list and gives code 18.
            remainder = asr.replace("主页", "").replace("桌面", "").replace("首页", "");
            if (remainder.endsWith("面")) {
                // replace drops every "面" in the remainder, not only the last one.
                remainder = remainder.replace("面", "");
            }
            for (String item : DRALERIA_STATEMENT_STRINGS) {
                if (item.equals(remainder)) {
                    return new GlobalCommandBean(true, 18);
                }
            }
        }
        // Only reached when the home checks did not return. The targets are tried in a fixed
        // order, and the first target with acceptable leftover wording decides the code.
        if (isDraleRiaCommand(asr, "音乐")) {
            return new GlobalCommandBean(true, 16);
        } else if (isDraleRiaCommand(asr, "电话")) {
            return new GlobalCommandBean(true, 17);
        } else if (!isDraleRiaCommand(asr, "导航")) {
            return null;
        } else {
            return new GlobalCommandBean(true, 15);
        }
    }

    /**
     * When asr mentions one of two words that a visible view also shows, this returns a
     * not-a-command bean. matchGlobalCommand passes it straight back, so the speech is left for
     * view matching. Returns null when there is no such conflict, and views with null text are
     * ignored.
     */
    private static GlobalCommandBean handlerGlobalConflict(List<ViewInfo> viewInfoList, String asr) {
        String viewText;
        if (asr.contains("首页")) {
            for (ViewInfo info : viewInfoList) {
                viewText = info.getText();
                if (viewText != null && viewText.contains("首页")) {
                    return new GlobalCommandBean(false);
                }
            }
        }
        if (asr.contains("退出")) {
            for (ViewInfo info : viewInfoList) {
                viewText = info.getText();
                if (viewText != null && viewText.contains("退出")) {
                    return new GlobalCommandBean(false);
                }
            }
        }
        return null;
    }

    /**
     * Returns a miss bean for a null or empty list and null otherwise, so matchLocalText can
     * return early.
     */
    private static MatchResultBean inputViewInfoListCheck(List<ViewInfo> viewInfoBeans) {
        if (viewInfoBeans == null || viewInfoBeans.size() == 0) {
            VoiceLogUtil.info(TAG, "viewInfoBeans is empty");
            return getEmptyViewInfoBean("viewInfoBeans is empty");
        }
        return null;
    }

    private static boolean isContainsDraleRiaHome(String asr) {
        return asr == null ? false : asr.contains("主页") || asr.contains("桌面") || asr.contains("首页");
    }

    private static boolean isGoBack(String asr) {
        // Two words must match the whole text, while "后退" may appear anywhere in it.
        return asr == null ? false : asr.equals("返回") || asr.contains("后退") || asr.equals("退出");
    }

    private static boolean isDraleRiaCommand(String asr, String applicationName) {
        if (asr == null || applicationName == null) {
            return false;
        }
        if (asr.contains(applicationName)) {
            asr = handlerDockAsrStatement(asr.replace(applicationName, ""));
            String[] strArr = DRALERIA_STATEMENT_STRINGS;
            for (String statement : strArr) {
                if (statement.equals(asr)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isDraleRiaHome(String asr) {
        return asr == null ? false : asr.equals("主页") || asr.equals("桌面") || asr.equals("首页");
    }

    private static boolean isScrollDown(String asr) {
        if (asr == null) {
            return false;
        }
        // Substring checks, so any text that contains one of these words counts.
        // matchGlobalCommand tests up before down, so text that contains words from both lists
        // gets the up code.
        boolean matched = asr.contains("向下") || asr.contains("下翻") || asr.contains("向下翻") || asr.contains("下滑") || asr.contains("往下") || asr.contains("上一页");
        return matched;
    }

    private static boolean isScrollLeft(String asr) {
        if (asr == null) {
            return false;
        }
        // Same substring rule for the left gestures; this is checked only after up and down have
        // both failed.
        boolean matched = asr.contains("左滑") || asr.contains("向左") || asr.contains("向左滑") || asr.contains("往左");
        return matched;
    }

    private static boolean isScrollRight(String asr) {
        if (asr == null) {
            return false;
        }
        // Same substring rule for the right gestures; it is the last gesture check before the
        // not-a-command fallback.
        boolean matched = asr.contains("右滑") || asr.contains("向右") || asr.contains("向右滑") || asr.contains("往右");
        return matched;
    }

    private static boolean isScrollUp(String asr) {
        if (asr == null) {
            return false;
        }
        boolean matched = asr.contains("向上") || asr.contains("上翻") || asr.contains("向上翻") || asr.contains("上滑") || asr.contains("往上") || asr.contains("下一页");
        return matched;
    }

    /**
     * This method used to match global command
     *
     * @param viewInfoBeans All view info beans
     * @param asr Asr text of voice
     * @param actName Package name
     * @return The global command bean
     */
    public static GlobalCommandBean matchGlobalCommand(List<ViewInfo> viewInfoBeans, String asr, String actName) {
        // Empty speech is never a command. The checks run in a fixed order and the first hit wins.
        // Conflicts and dock commands come first, and only for the one activity name below. The
        // generic checks follow: ending in "桌面" gives 3, back gives 2, up 6, down 7, left 4, right
        // 5, and anything else is not a command. Example: "向上向下" gives 6.
        if (TextUtils.isEmpty(asr)) {
            return new GlobalCommandBean(false);
        }
        GlobalCommandBean globalCommand;
        if ("com.huawei.draleria".equals(actName)) {
            // Without a view list the conflict check is skipped, so a conflicting word can still
            // become a dock command.
            if (viewInfoBeans != null) {
                globalCommand = handlerGlobalConflict(viewInfoBeans, asr);
                if (globalCommand != null) {
                    return globalCommand;
                }
            }
            globalCommand = handlerDockGlobalCommand(asr);
            if (globalCommand != null) {
                return globalCommand;
            }
        }
        if (asr.endsWith("桌面")) {
            return new GlobalCommandBean(true, 3);
        } else if (isGoBack(asr)) {
            return new GlobalCommandBean(true, 2);
        } else if (isScrollUp(asr)) {
            return new GlobalCommandBean(true, 6);
        } else if (isScrollDown(asr)) {
            return new GlobalCommandBean(true, 7);
        } else if (isScrollLeft(asr)) {
            return new GlobalCommandBean(true, 4);
        } else if (isScrollRight(asr)) {
            return new GlobalCommandBean(true, 5);
        } else {
            return new GlobalCommandBean(false);
        }
    }

    /**
     * Text matching entry, used to call other matching methods.
     * Priority :
     * 1. Exact Match with asr
     * 2. Statement Filter Match with asr
     * 3. Tone Filter Match with asr
     * 4. Number to Chinese Text Match
     * 5. Phonetic Similarity Match
     *
     * @param viewInfoBeans All view info beans
     * @param asrTextChineseNum Asr text of voice
     * @param asr Chinese text of voice
     * @return The result of matching.
     */
    public static MatchResultBean matchLocalText(List<ViewInfo> viewInfoBeans, String asrTextChineseNum, String asr) {
        // Each stage returns a non-null bean only on success, or on the early miss from empty
        // input in the first three stages, so the first non-null value ends the cascade.
        MatchResultBean matchResultBean = inputViewInfoListCheck(viewInfoBeans);
        if (matchResultBean != null) {
            return matchResultBean;
        }
        matchResultBean = doExactMatch(viewInfoBeans, asrTextChineseNum, asr);
        if (matchResultBean != null) {
            return matchResultBean;
        }
        matchResultBean = doStatementMatch(viewInfoBeans, asrTextChineseNum, asr);
        if (matchResultBean != null) {
            return matchResultBean;
        }
        matchResultBean = doToneMatch(viewInfoBeans, asrTextChineseNum, asr);
        if (matchResultBean != null) {
            return matchResultBean;
        }
        // This stage is given asr, not asrTextChineseNum.
        matchResultBean = doNumMatch(viewInfoBeans, asr);
        if (matchResultBean != null) {
            return matchResultBean;
        }
        // The pinyin stage runs only when asrTextChineseNum has two or more characters and is all
        // Chinese, because the distance model compares Chinese character strings. The counter and
        // timing are recorded only when this stage runs.
        if (!TextUtils.isEmpty(asrTextChineseNum) && asrTextChineseNum.length() >= 2 && StringUtil.isStringOnlyChinese(asrTextChineseNum)) {
            long startGetPinyin = System.currentTimeMillis();
            StatisticsBean.increase(20);
            FuncRunStatistic.in(TAG, TAG_MATCH_LOCAL_TEXT_GET_PINYIN);
            // The first view in list order whose Chinese-only text passes getPinyinSimilarity
            // wins. The out/runtime pair is recorded on both the hit path and the miss path.
            for (ViewInfo viewInfoBean : viewInfoBeans) {
                String filterStr = StringUtil.filterChinese(viewInfoBean.getText());
                if (!TextUtils.isEmpty(filterStr) && getPinyinSimilarity(asrTextChineseNum, filterStr)) {
                    FuncRunStatistic.out(TAG, TAG_MATCH_LOCAL_TEXT_GET_PINYIN);
                    FuncRunStatistic.runtime(TAG, TAG_MATCH_LOCAL_TEXT_GET_PINYIN, System.currentTimeMillis() - startGetPinyin);
                    return getSuccessMatchResultBean(viewInfoBean, 1);
                }
            }
            FuncRunStatistic.out(TAG, TAG_MATCH_LOCAL_TEXT_GET_PINYIN);
            FuncRunStatistic.runtime(TAG, TAG_MATCH_LOCAL_TEXT_GET_PINYIN, System.currentTimeMillis() - startGetPinyin);
        }
        VoiceLogUtil.info(TAG, "matchLocalText failed!");
        return getEmptyViewInfoBean("match local text miss");
    }

    /**
     * Removes statement words and then tone words first, and gives a miss if nothing is left.
     * Digits are then converted to Chinese numerals, so asr and view text, which doChineseNumMatch
     * converts the same way, use one numeral form.
     */
    private static MatchResultBean numberToChineseTextMatch(List<ViewInfo> viewInfoBeans, String asrTextChineseNum) {
        String filterToneWordAsrTextChineseNum = StringUtil.filterToneWord(StringUtil.filterStatement(asrTextChineseNum));
        if (TextUtils.isEmpty(filterToneWordAsrTextChineseNum)) {
            return getEmptyViewInfoBean("asrTextChineseNum is null numberToChineseTextMatch miss ");
        }
        filterToneWordAsrTextChineseNum = StringUtil.filterNumToChinese(filterToneWordAsrTextChineseNum);
        VoiceLogUtil.debug(TAG, "numberToChineseTextMatch asrTextChineseNum = " + filterToneWordAsrTextChineseNum);
        return doChineseNumMatch(filterToneWordAsrTextChineseNum, viewInfoBeans);
    }

    /**
     * Removes statement wording and reruns exactMatch with the rest. An empty result is a miss
     * here and is never passed on, since an empty string would be contained in every view text.
     */
    private static MatchResultBean statementFilterTextMatch(List<ViewInfo> viewInfoBeans, String asr) {
        String statementFilterText = StringUtil.filterStatement(asr);
        VoiceLogUtil.debug(TAG, "asrText after statement filter = " + statementFilterText);
        if (TextUtils.isEmpty(statementFilterText)) {
            return new MatchResultBean.Builder().setResultType(2).setErrorText("asr is null after statementFilterTextMatch").build();
        }
        return exactMatch(viewInfoBeans, statementFilterText);
    }

    /**
     * Like statementFilterTextMatch but removes tone words; the empty check guards exactMatch the
     * same way.
     */
    private static MatchResultBean toneFilterTextMatch(List<ViewInfo> viewInfoBeans, String asr) {
        String toneFilterText = StringUtil.filterToneWord(asr);
        VoiceLogUtil.debug(TAG, "asrText after tone filter = " + toneFilterText);
        if (TextUtils.isEmpty(toneFilterText)) {
            return getEmptyViewInfoBean("tone filter text match miss");
        }
        return exactMatch(viewInfoBeans, toneFilterText);
    }

    /**
     * This method used to parse View info list by json format
     *
     * @param iconInfo The json view info
     * @return List of view info
     */
    public static List<ViewInfo> viewInfoJsonParse(String iconInfo) {
        // Empty input gives a new empty list. Otherwise the string goes through the a_2 calls
        // before parsing. The result must be a top-level JSON array, since Gson's getAsJsonArray
        // throws IllegalStateException for anything else. Each element becomes one ViewInfo, and
        // array order is kept.
        if (TextUtils.isEmpty(iconInfo)) {
            VoiceLogUtil.warn(TAG, "iconInfo is null");
            return new ArrayList();
        }
        JsonArray jsonArray = new JsonParser().parse(a_2.b(a_2.a(iconInfo))).getAsJsonArray();
        Gson gson = new Gson();
        List<ViewInfo> viewInfoBeans = new ArrayList();
        Iterator it = jsonArray.iterator();
        while (it.hasNext()) {
            ViewInfo viewInfoBean = gson.fromJson((JsonElement) it.next(), ViewInfo.class);
            viewInfoBeans.add(viewInfoBean);
        }
        return viewInfoBeans;
    }

    /**
     * The filter statement asyn method
     *
     * @param wordCutContent the word cut content
     * @param cutMode        the mode of filter statement
     * @param listener       the word cut result callback listener
     */
    public static void getAsynchronousResult(String wordCutContent, int cutMode, IHiAiWordCutResultCallback listener) {
        // Overload that also passes cutMode through to the singleton; the result again arrives
        // through listener.
        HiAiWordCutUtil.getInstance().getAsynchronousResult(wordCutContent, cutMode, listener);
    }

    /**
     * The filter statement synchronous method
     *
     * @param wordCutContent the word cut content
     * @param cutMode        the mode of filter statement
     * @return the word cut result content
     */
    public static String getSynchronizeResult(String wordCutContent, int cutMode) {
        // Blocking overload that passes cutMode through and returns the cut text.
        return HiAiWordCutUtil.getInstance().getSynchronizeResult(wordCutContent, cutMode);
    }

    /**
     * Init hidia wordcut
     *
     * @param context the context of the hiai
     * @param listener the init callback
     */
    public static void initHiAiWordCut(Context context, IHiAiWordCutInitCallback listener) {
        // Initializes the same HiAiWordCutUtil singleton that both pairs of word-cut methods above
        // forward to.
        HiAiWordCutUtil.getInstance().init(context, listener);
    }
}
