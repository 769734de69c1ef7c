/*
 * Scores how alike two equal-length Chinese strings sound. getDistance turns each string into
 * pinyin, splits every syllable into initial, final and tone, and rewrites the spellings. It then
 * sums a per-character distance and scales that sum by how many parts differ. The per-character
 * distance is the smaller of a Euclidean distance between 2D codes and a fixed value of 2 from a
 * lookup pair table, plus a tone term. Both tables live in the static phoneticSimilarityMapBean,
 * which parseJsonData must load before getDistance is called and clear() discards. A lower score
 * means the strings sound closer, and input that fails a check returns 100.
 */
package com.huawei.voice.match.phoneticsimilarity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.voice.cs.util.FuncRunStatistic;
import com.huawei.voice.match.phoneticsimilarity.bean.PhoneticSimilarityMapBean;
import com.huawei.voice.match.phoneticsimilarity.bean.PhoneticSimilarityMapThreeBean;
import com.huawei.voice.match.phoneticsimilarity.bean.PhoneticSimilarityMapTwoStrBean;
import com.huawei.voice.match.util.VoiceLogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

public class PhoneticSimilarityModel {
    private static final String TAG = "PhoneticSimilarityModel";

    /**
     * Shared by every call. It is null until parseJsonData succeeds and becomes null again after
     * clear(). While it is null, each character scores 100 in getEditDistanceClose2dCode.
     */
    private static PhoneticSimilarityMapBean phoneticSimilarityMapBean;

    /**
     * @param strings 待验证的数组
     * @param stringb 待验证的数组
     * @return 如果数组是有效且长度相同返回true，否则false
     */
    private static boolean consonantAndVowelListCheck(List<ConsonantAndVowel> strings, List<ConsonantAndVowel> stringb){
        final String srcStr = "get_distance: ConsonantAndVowel str size is empty";
        if (strings == null || stringb == null) {
            return false;
        } else if (strings.size() == 0 || stringb.size() == 0) {
            VoiceLogUtil.warn(TAG, srcStr);
            return false;
        }
        if (strings.size() != stringb.size()) {
            VoiceLogUtil.warn(TAG, "get_distance: ConsonantAndVowel str size is not the same!");
            return false;
        }
        return true;
    }

    /**
     * @param strings 待计算的数组
     * @param stringb 待计算的数组
     * @param src 源字符串的长度，用于归一
     * @return 归一后的音韵距离
     */
    private static float doDistanceCalculate(List<ConsonantAndVowel> strings, List<ConsonantAndVowel> stringb, int src){
        if (strings == null || stringb == null) {
            return 1.0f;
        }
        float res = 0.0f;
        float numDiff = 0;
        // The divisor is 2.1 per source character, so a two-character input is divided by 4.2.
        float divisor = src * 2.1f;
        int checkedLen = Math.min(strings.size(), stringb.size());
        // The loop stops at src characters and never passes the shorter list, so every index it
        // reads exists in both lists.
        for (int lp = 0; lp < src && lp < checkedLen; lp++){
            //每个字在音韵上的距离
            ConsonantAndVowel a = strings.get(lp);
            ConsonantAndVowel b = stringb.get(lp);
            // An empty final ends the whole comparison with 10000, well above the 100 returned for
            // rejected input.
            if (TextUtils.isEmpty(a.getVowel()) || TextUtils.isEmpty(b.getVowel())) {
                VoiceLogUtil.error(TAG, "get_distance: input string is error!");
                return 10000;
            }
            res += getEditDistanceClose2dCode(a, b);
            VoiceLogUtil.debug(TAG, "get_distance: res = " + res);
            // A different initial counts only when the first string's character has one, so an
            // initial that exists only on the second side adds nothing to numDiff.
            if (!TextUtils.isEmpty(a.getConsonant()) && !a.getConsonant().equals(b.getConsonant())) {
                numDiff++;
            }
            if (!a.getVowel().equals(b.getVowel())) {
                numDiff++;
            }
            if (a.getTone() != b.getTone()) {
                // A tone mismatch adds just 0.01, so a tone-only difference barely raises
                // diffRatio.
                numDiff += 0.01;
            }
        }
        VoiceLogUtil.debug(TAG, "get_distance: numDiff = " + numDiff);
        float diffRatio = numDiff / divisor;
        VoiceLogUtil.debug(TAG, "get_distance: diffRatio = " + diffRatio);
        // Example: in two-character strings whose second characters differ only in initial, the
        // per-character distance is 2 when the pair table matches. Then numDiff is 1, diffRatio is
        // 1/4.2, and the result is about 0.476.
        res = diffRatio * res;
        VoiceLogUtil.debug(TAG, "getDistance result = " + res);
        return res;
    }

    /**
     * @param src Source string
     * @param des On string
     * @return 长度一致且有效返回true，否则false
     */
    private static boolean inputCheck(String src, String des){
        // Lengths are compared as Java String lengths. "权利" against "权力" passes, while "权利"
        // against "权" fails, and getDistance then returns 100.
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(des)) {
            VoiceLogUtil.warn(TAG, "get_distance: the two input str is empty!");
            return false;
        }
        if (src.length() != des.length()) {
            VoiceLogUtil.warn(TAG, "get_distance: the two input do not have the same length!");
            return false;
        }
        return true;
    }

    /**
     * @param src 待验证数组
     * @param des 待验证数组
     * @return 如果数组是有效且长度相同返回true，否则false
     */
    private static boolean pinyinRewriteCheck(List<ConsonantAndVowel> src, List<ConsonantAndVowel> des){
        final String srcStr = "get_distance: ConsonantAndVowel str size is empty after pinyinRewrite";
        if (src == null || des == null) {
            return false;
        }
        if (src.size() == 0 || des.size() == 0) {
            VoiceLogUtil.warn(TAG, srcStr);
            return false;
        }
        if (src.size() == des.size()) {
            return true;
        } else {
            VoiceLogUtil.warn(TAG, "get_distance: ConsonantAndVowel str size is not the same after pinyinRewrite!");
            return false;
        }
    }

    /**
     * @param src 待验证数组
     * @param des 待验证数组
     * @return 如果数组是有效且长度相同返回true，否则false
     */
    private static boolean pinyinListCheck(List<String> src, List<String> des){
        final String srcStr = "get_distance: pinyin str size is empty ";
        if (src == null || des == null) {
            return false;
        }
        if (src.size() == 0 || des.size() == 0) {
            VoiceLogUtil.warn(TAG, srcStr);
            return false;
        }
        if (src.size() == des.size()){
            return true;
        } else {
            VoiceLogUtil.warn(TAG, "get_distance: first pinyin str size is not same to second "
                + "Perhaps contain none Chinese language.");
            return false;
        }
    }

    /**
     * @param a 获取前check两个输入的长度是否相同，返回音韵距离
     * @param b 获取前check两个输入的长度是否相同，返回音韵距离
     * @return 返回最终的归一距离
     */
    public static float getDistance(String a, String b){
        // Each failed check returns the same 100, so a caller cannot tell which stage rejected the
        // input.
        if (!inputCheck(a, b)) {
            return 100;
        }
        //1. 首先获取拼音
        List<String> pinyinSrc = PhoneticSimilarityUtil.toPinyin(a);
        List<String> pinyinDes = PhoneticSimilarityUtil.toPinyin(b);

        if (!pinyinListCheck(pinyinSrc, pinyinDes)) {
            return 100;
        }

        //2. 拆分为每个字的声母、韵母和声调
        List<ConsonantAndVowel> conAVowelSrc = PhoneticSimilarityUtil.getConsonantAndVowelList(pinyinSrc);
        List<ConsonantAndVowel> conAVowelDes = PhoneticSimilarityUtil.getConsonantAndVowelList(pinyinDes);

        if (!consonantAndVowelListCheck(conAVowelSrc, conAVowelDes)) {
            return 100;
        }

        //3. 预处理：拼音改写
        conAVowelSrc = PhoneticSimilarityUtil.pinyinRewrite(conAVowelSrc);
        conAVowelDes = PhoneticSimilarityUtil.pinyinRewrite(conAVowelDes);
        if (!pinyinRewriteCheck(conAVowelSrc, conAVowelDes)) {
            return 100;
        }

        //4. 计算距离
        return doDistanceCalculate(conAVowelSrc, conAVowelDes, a.length());
    }

    /**
     * Straight-line distance between two 2D codes, for example (0,0) to (3,4) gives 5. A null side
     * gives 0.
     */
    private static double getDistance2dCode(PhoneticSimilarityMapValue src, PhoneticSimilarityMapValue des){
        if (src == null || des == null) {
            return 0;
        }
        float disx = Math.abs(src.getX() - des.getX());
        float disy = Math.abs(src.getY() - des.getY());
        return Math.sqrt(Math.pow(disx, 2) + Math.pow(disy, 2));
    }

    private static double getEditDistanceClose2dCode(ConsonantAndVowel a, ConsonantAndVowel b){
        double result = 100;
        if (a == null || b == null) {
            return result;
        }
        VoiceLogUtil.debug(TAG, "get_edit_distance_close_2d_code: a.getConsonant = " + a.getConsonant());
        VoiceLogUtil.debug(TAG, "get_edit_distance_close_2d_code: b.getConsonant = " + b.getConsonant());
        // These default to (0,0), so a name that is missing from a table, such as an empty
        // initial, sits at the origin.
        PhoneticSimilarityMapValue srcCon = new PhoneticSimilarityMapValue(0, 0);
        PhoneticSimilarityMapValue desCon = new PhoneticSimilarityMapValue(0, 0);
        PhoneticSimilarityMapValue srcVow = new PhoneticSimilarityMapValue(0, 0);
        PhoneticSimilarityMapValue desVow = new PhoneticSimilarityMapValue(0, 0);

        if (phoneticSimilarityMapBean == null) {
            VoiceLogUtil.warn(TAG, "phoneticSimilarity is null.");
            return result;
        }

        List<PhoneticSimilarityMapThreeBean> constantTwoDCodeList = phoneticSimilarityMapBean.getConsonantMapTwoDCode();
        List<PhoneticSimilarityMapThreeBean> vowelTwoDCodeList = phoneticSimilarityMapBean.getVowelMapTwoDCode();

        if (constantTwoDCodeList == null || constantTwoDCodeList.size() == 0) {
            return result;
        }
        if (vowelTwoDCodeList == null || vowelTwoDCodeList.size() == 0) {
            return result;
        }

        // The scan never stops early, so if a name appears more than once in a table, the last
        // entry sets the code.
        for (PhoneticSimilarityMapThreeBean c : constantTwoDCodeList) {
            if (c.getName().equals(a.getConsonant()))
                srcCon = new PhoneticSimilarityMapValue(c.getX(), c.getY());
            if (c.getName().equals(b.getConsonant())) {
                desCon = new PhoneticSimilarityMapValue(c.getX(), c.getY());
            }
        }
        for (PhoneticSimilarityMapThreeBean c : vowelTwoDCodeList) {
            if (c.getName().equals(a.getVowel())) {
                srcVow = new PhoneticSimilarityMapValue(c.getX(), c.getY());
            }
            if (c.getName().equals(b.getVowel())) {
                desVow = new PhoneticSimilarityMapValue(c.getX(), c.getY());
            }
        }

        // The distances for the initials and for the finals are added together. Both are already
        // non-negative.
        result = Math.abs(getDistance2dCode(srcCon, desCon)) + Math.abs(getDistance2dCode(srcVow, desVow));
        // 取二维编码距离与硬编码映射距离中的较小值，再加上声调差
        double hardcodeDistance = getSimDisFromHardcodeMap(a, b);

        // The tone term is one tenth of the tone gap, for example tones 1 and 4 add 0.3.
        return Math.min(result, hardcodeDistance) + Math.abs(a.getTone() - b.getTone()) * 1.0 / 10;
    }

    /**
     * Returns 2 when the pair table links the two syllables, and Float.MAX_VALUE otherwise. The
     * caller's Math.min then falls back to the 2D distance. The only caller has already checked
     * that phoneticSimilarityMapBean is not null.
     */
    private static float getSimDisFromHardcodeMap(ConsonantAndVowel a, ConsonantAndVowel b) {
        List<PhoneticSimilarityMapTwoStrBean> hardcodeList = phoneticSimilarityMapBean.getHardcodeMap();
        if (hardcodeList == null || hardcodeList.size() == 0){
            return Float.MAX_VALUE;
        }
        if (a == null || b == null) {
            return 100;
        }
        String temp = "";
        boolean success = false;
        for (PhoneticSimilarityMapTwoStrBean c : hardcodeList) {
            // The key is initial plus final, for example "zh" + "ang" gives "zhang". The last
            // matching entry wins.
            if (c.getKey().equals(a.getConsonant() + a.getVowel())) {
                temp = c.getValue();
            }
        }
        // Once a's syllable has an entry, the result is decided here, and the reverse lookup below
        // is skipped even when the match fails.
        if (!TextUtils.isEmpty(temp)) {
            success = temp.equals(b.getConsonant() + b.getVowel());
            return success ? 2 : Float.MAX_VALUE;
        }
        // The reverse lookup runs only when a's syllable has no entry, so a pair stored in either
        // direction can match.
        for (PhoneticSimilarityMapTwoStrBean c : hardcodeList) {
            if (c.getKey().equals(b.getConsonant() + b.getVowel())) {
                temp = c.getValue();
            }
        }
        if (!TextUtils.isEmpty(temp)) {
            success = temp.equals(a.getConsonant() + a.getVowel());
            return success ? 2 : Float.MAX_VALUE;
        }
        return Float.MAX_VALUE;
    }


    /**
     * Loads the tables once. Further calls return at once until clear() resets the bean.
     */
    public static void parseJsonData(Context context){
        FuncRunStatistic.in(TAG, "parseJsonData");
        if (phoneticSimilarityMapBean != null) {
            return;
        }
        long start = System.currentTimeMillis();
        Gson gson = new Gson();
        BufferedReader reader = null;
        try {
            // The asset is read with the platform default charset.
            InputStream inputStream = context.getAssets().open("phoneticSimilarityConstantJson.json");
            reader = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));
            FuncRunStatistic.out(TAG, "parseJsonData");
            FuncRunStatistic.runtime(TAG, "parseJsonData", System.currentTimeMillis() - start);
            phoneticSimilarityMapBean = gson.fromJson(reader,
                new TypeToken<PhoneticSimilarityMapBean>() {
                }.getType());
        } catch (IOException e) {
            // On an IOException the bean stays null, and later distance calls fall back to 100 per
            // character.
            VoiceLogUtil.error(TAG, "e.msg = " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    VoiceLogUtil.error(TAG, "e.msg = " + e.getMessage());
                }
            }
        }
    }

    /**
     * After this call, distances are not table-based until parseJsonData runs again.
     */
    public static void clear() {
        phoneticSimilarityMapBean = null;
    }
}
