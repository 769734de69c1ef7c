/*
 * Turns text into a list of lowercase pinyin strings, one per character, using the Pinyin helper
 * library. Characters whose conversion is empty are left out, so the list can be shorter than the
 * input. A null or empty input gives an empty list.
 */
package com.huawei.voice.match.util;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PinyinUtil {
    private static final String TAG = "PinyinUtil";

    public static List<String> getStringPinYinList(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>(1);
        }
        List<String> pinyinList = new ArrayList<>();
        for (int i = 0; i < str.length(); i++) {
            String pinyin = getCharPinYin(str.charAt(i));
            if (!TextUtils.isEmpty(pinyin)) {
                pinyinList.add(pinyin);
            }
        }
        return pinyinList;
    }

    /**
     * Removes every full-width comma, full-width full stop, hyphen and space, not just those at
     * the ends. A null str throws.
     */
    public static String removeStringSymbol(String str) {
        return str.replace("，", "").replace("。", "").replace("-", "").replace(" ", "");
    }

    private static String getCharPinYin(char c) {
        // Locale.ROOT keeps lowercasing the same on every device locale.
        return Pinyin.toPinyin(c).toLowerCase(Locale.ROOT);
    }
}
