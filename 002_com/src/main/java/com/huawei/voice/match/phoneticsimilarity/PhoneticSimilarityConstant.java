/*
 * Fixed pinyin tables of initials, finals, finals with a y-sound spelling, and the initials that
 * change how u is read.
 */
package com.huawei.voice.match.phoneticsimilarity;

/*
* 声母、韵母表
* */
public class PhoneticSimilarityConstant {
    /**
     * The two-letter initials zh, ch and sh are listed next to z, c and s, and y and w are
     * included as initials.
     */
    public static final String[] CONSONANT_LIST = {
            "b", "p", "m", "f", "d", "t",
            "n", "l", "g", "k", "h", "j",
            "q", "x", "zh", "ch", "sh", "r",
            "z", "c", "s", "y", "w"
    };//声母

    /**
     * Finals are listed in both short and full spellings, such as "iu" and "iou" or "ui" and
     * "uei", and ü is listed both as "v" and as "u:".
     */
    public static final String[] VOWEL_LIST = {
            "a", "o", "e", "i", "u", "v", "u:", "er",
            "ao", "ai", "ou", "ei",
            "ia", "iao", "iu", "iou", "ie",
            "ui", "uei", "ua", "uo", "uai", "u:e", "ve",
            "an", "en", "in", "un", "uen", "vn", "u:n",
            "ian", "uan", "u:an", "van",
            "ang", "eng", "ing", "ong",
            "iang", "iong", "uang", "ueng"
    };//韵母

    public static final String [] Y_VOWELS = {
            "u", "ue", "uan", "un",
            "u:", "u:e", "u:an", "u:n"
    };//带y韵母

    public static final String [] T_CONSONANT = {
            "j", "g", "x"
    };//j,g,x后面的u读ü
}
