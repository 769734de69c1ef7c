/*
 * Stand-in for the TinyPinyin library (not served by Maven Central): the pinyin of a Chinese
 * character, handed on to ICU's Han-Latin transliteration, upper case without tone marks; any
 * other character is returned as it is.
 */
package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin of characters.
 */
public final class Pinyin {
    private static volatile Transliterator transliterator;

    private Pinyin() {
    }

    /**
     * The pinyin of a character.
     *
     * @param c the character
     * @return its pinyin in upper case, or the character itself when it is not Chinese
     */
    public static String toPinyin(char c) {
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return String.valueOf(c);
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(String.valueOf(c)).trim().toUpperCase(Locale.ROOT);
    }
}
