/*
 * Splits each pinyin syllable into an initial consonant and a vowel part, then rewrites the parts
 * into one spelling. The usual path is toPinyin to get syllables, then getConsonantAndVowelList to
 * split them, then pinyinRewrite to normalize them. The initials and vowels it recognises come
 * from the lists in PhoneticSimilarityConstant. pinyinRewrite changes the ConsonantAndVowel
 * objects it is given in place, so the caller's input list sees the rewritten values too.
 */
package com.huawei.voice.match.phoneticsimilarity;

import android.text.TextUtils;

import com.huawei.voice.match.util.PinyinUtil;
import com.huawei.voice.match.util.VoiceLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneticSimilarityUtil {
    private static final String TAG = "PhoneticSimilarityUtil";

    /**
     * Tries CONSONANT_LIST in array order, and the first entry that prefixes the syllable wins, so
     * that order decides between overlapping initials. Without an initial, the whole syllable must
     * exactly equal a VOWEL_LIST entry. Otherwise both parts come back empty and a warning is
     * logged. pinyin must not be null, because str.length() is called on it.
     */
    private static ConsonantAndVowel getConsonantAndVowel(String pinyin) {
        VoiceLogUtil.debug(TAG, "pinyin: str = " + pinyin);
        String str = pinyin;
        int length = str.length();
        for (int i = 0; i < PhoneticSimilarityConstant.CONSONANT_LIST.length; i++) {
            if (str.startsWith(PhoneticSimilarityConstant.CONSONANT_LIST[i])) {
                return new ConsonantAndVowel(0, PhoneticSimilarityConstant.CONSONANT_LIST[i], str.substring(PhoneticSimilarityConstant.CONSONANT_LIST[i].length(), length));
            }
        }
        for (int i = 0; i < PhoneticSimilarityConstant.VOWEL_LIST.length; i++) {
            if (str.equals(PhoneticSimilarityConstant.VOWEL_LIST[i])) {
                return new ConsonantAndVowel(0, "", pinyin);
            }
        }
        VoiceLogUtil.warn(TAG, "pinyin: your pinyin is error!");
        return new ConsonantAndVowel(0, "", "");
    }

    /**
     * Keeps input order and size: exactly one entry per syllable, including empty entries for
     * syllables that were not recognised.
     */
    static List<ConsonantAndVowel> getConsonantAndVowelList(List<String> pinyinList) {
        List<ConsonantAndVowel> consonantAndVowelList = new ArrayList<>();
        for (String pinyin : pinyinList) {
            consonantAndVowelList.add(getConsonantAndVowel(pinyin));
        }
        return consonantAndVowelList;
    }

    static List<ConsonantAndVowel> pinyinRewrite(List<ConsonantAndVowel> pinyinList) {
        List<ConsonantAndVowel> consonantAndVowelList = new ArrayList<>();
        int i = 0;
        while (i < pinyinList.size()) {
            ConsonantAndVowel consonantAndVowel = pinyinList.get(i);
            // Runs for every syllable, including vowel-only ones, before any check on the initial.
            if (!TextUtils.isEmpty(consonantAndVowel.getVowel()) && consonantAndVowel.getVowel().equals("v")) {
                consonantAndVowel.setVowel("u:");
            }
            // Syllables with no initial skip every rewrite below except the "v" rewrite above.
            if (!TextUtils.isEmpty(consonantAndVowel.getConsonant())) {
                if (consonantAndVowel.getConsonant().equals("y")) {
                    consonantAndVowel = processConsonantY(consonantAndVowel);
                }
                // Runs after the y check, but processConsonantY has already cleared the initial to
                // "", so a syllable is never handled as both y and w.
                if (consonantAndVowel.getConsonant().equals("w")) {
                    consonantAndVowel = processConsonantW(consonantAndVowel);
                }
                // Reached after y/w processing, so it tests whatever initial is left after that
                // step.
                if (Arrays.asList(PhoneticSimilarityConstant.T_CONSONANT).contains(consonantAndVowel.getConsonant()) && (consonantAndVowel.getVowel().equals("u") || consonantAndVowel.getVowel().equals("v"))) {
                    consonantAndVowel.setVowel("u:");
                }
                // These contractions still apply after y/w cleared the initial, e.g. w + "ei"
                // becomes "uei" in processConsonantW and then "ui" here.
                if (consonantAndVowel.getVowel().equals("iou")) {
                    consonantAndVowel.setVowel("iu");
                }
                if (consonantAndVowel.getVowel().equals("uei")) {
                    consonantAndVowel.setVowel("ui");
                }
                if (consonantAndVowel.getVowel().equals("uen")) {
                    consonantAndVowel.setVowel("un");
                }
            }
            consonantAndVowelList.add(consonantAndVowel);
            i++;
        }
        return consonantAndVowelList;
    }

    /**
     * Prefixes "u" and then collapses repeated u's. For example, vowel "u" becomes "uu" and then
     * "u", and vowel "a" becomes "ua". The initial is then dropped.
     */
    private static ConsonantAndVowel processConsonantW(ConsonantAndVowel consonantAndVowel) {
        consonantAndVowel.setVowel(("u" + consonantAndVowel.getVowel()).replace("uuu", "u").replace("uu", "u"));
        consonantAndVowel.setConsonant("");
        return consonantAndVowel;
    }

    /**
     * If the vowel is listed in Y_VOWELS, each "u" becomes "u:" unless "u:" is already present,
     * e.g. "uan" becomes "u:an". Any other vowel gets an "i" prefix with repeated i's collapsed,
     * e.g. "in" becomes "iin" and then "in". The initial is dropped in both cases.
     */
    private static ConsonantAndVowel processConsonantY(ConsonantAndVowel consonantAndVowel) {
        if (Arrays.asList(PhoneticSimilarityConstant.Y_VOWELS).contains(consonantAndVowel.getVowel())) {
            if (!consonantAndVowel.getVowel().contains("u:")) {
                consonantAndVowel.setVowel(consonantAndVowel.getVowel().replace("u", "u:"));
            }
        } else {
            consonantAndVowel.setVowel(("i" + consonantAndVowel.getVowel()).replace("iii", "i").replace("ii", "i"));
        }
        consonantAndVowel.setConsonant("");
        return consonantAndVowel;
    }

    static List<String> toPinyin(String input) {
        return PinyinUtil.getStringPinYinList(input);
    }
}
