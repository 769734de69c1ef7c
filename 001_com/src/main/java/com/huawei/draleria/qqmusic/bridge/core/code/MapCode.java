/*
 * Converts the slot bundle of a voice request into the forms that the music SDK calls take. Each
 * slot value is a string array, and only its first element is used. sMapCode, filled once in the
 * static block, maps voice slot keys to SDK keys and also decides which keys count: getSlotList
 * builds key=value pairs from it and getOriginVoiceTxt builds a query sentence. getBillBoardName
 * reads the billBoard slot, and getSimilarBillBoard picks the folder whose title shares the
 * longest common substring with it, measured by getLongComString.
 */
package com.huawei.draleria.qqmusic.bridge.core.code;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.qqmusic.bridge.bean.PageContent;
import com.huawei.draleria.qqmusic.common.utils.BundleUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 语音控制映射
 *
 */
public class MapCode {
    public static final String TAG = "MapCode ";
    // QQ音乐侧key
    public static final String VOICE_QQ_ARTIST = "singer";
    public static final String VOICE_QQ_ALBUM_NAME = "album";

    // 公共语音key
    public static final String VOICE_DRALERIA_ALBUM_NAME = "albumName";
    public static final String VOICE_DRALERIA_ARTIST = "artist";
    public static final String VOICE_DRALERIA_BILLBOARD = "billBoard";
    public static final String VOICE_DRALERIA_SONG_NAME = "songName";

    // 能力开放key
    public static final String VOICE_QQ_SONG_NAME = "song";
    public static final String VOICE_QQ_DECADE = "date";
    public static final String VOICE_DRALERIA_DECADE = "decade";
    public static final String VOICE_DRALERIA_GENDER = "gender";
    public static final String VOICE_QQ_GENDER = "sex";
    public static final String VOICE_MOOD = "mood";
    public static final String VOICE_INSTRUMENT = "instrument";
    public static final String VOICE_LANGUAGE = "language";
    public static final String VOICE_SCENE = "scene";
    public static final String VOICE_GENRE = "genre";
    public static final String VOICE_DRALERIA_MUSIC_TYPE = "musicType";

    // 拼接QQ SDK语音查询文本用
    public static final String VOICE_CONCATENATE_PLAY = "播放";
    public static final String VOICE_CONCATENATE_GENDER = "歌手";
    public static final String VOICE_CONCATENATE_MUSIC_TYPE = "的歌";

    /**
     * Public mutable static map, also returned by getsMapCode. Keys absent here, such as billBoard
     * and musicType, are left out of slot lists and add no value to the query text. Mood,
     * instrument, language, scene and genre keep the same name.
     */
    public static Map<String, String> sMapCode = new HashMap<>();

    static {
        sMapCode.put(VOICE_DRALERIA_SONG_NAME, VOICE_QQ_SONG_NAME);
        sMapCode.put(VOICE_DRALERIA_ARTIST, VOICE_QQ_ARTIST);
        sMapCode.put(VOICE_DRALERIA_ALBUM_NAME, VOICE_QQ_ALBUM_NAME);
        sMapCode.put(VOICE_DRALERIA_DECADE, VOICE_QQ_DECADE);
        sMapCode.put(VOICE_DRALERIA_GENDER, VOICE_QQ_GENDER);
        sMapCode.put(VOICE_MOOD, VOICE_MOOD);
        sMapCode.put(VOICE_INSTRUMENT, VOICE_INSTRUMENT);
        sMapCode.put(VOICE_LANGUAGE, VOICE_LANGUAGE);
        sMapCode.put(VOICE_SCENE, VOICE_SCENE);
        sMapCode.put(VOICE_GENRE, VOICE_GENRE);
    }

    /**
     * 获取所有key的映射集合
     *
     * @return Map Map
     */
    public static Map<String, String> getsMapCode() {
        return sMapCode;
    }

    /**
     * Returns the first billBoard value, or an empty string when the bundle, slot or array is
     * missing, which playSearchList treats as no billboard.
     */
    public static String getBillBoardName(Bundle bundle) {
        if (bundle == null) {
            LogUtils.info(TAG, "bundle is null");
            return "";
        }
        String[] keySlot = BundleUtils.getStringArray(bundle, VOICE_DRALERIA_BILLBOARD);
        if (keySlot == null || keySlot.length <= 0) {
            return "";
        }

        return keySlot[0];
    }

    /**
     * 获取两个字符串的最长公共子串的长度
     *
     * @param str1 str1
     * @param str2 str2
     * @return int
     */
    public static int getLongComString(String str1, String str2) {
        //匹配到的最长公共子串长度
        int com = 0;
        //当前子串在str1中的结束下标
        int end = 1;
        //当前子串在str1中的起始下标
        int start = 0;
        // Sliding window: end grows while str1[start,end) occurs in str2, otherwise the first
        // character is dropped. Any substring of a contained window is contained too, so the scan
        // still finds the longest match. When start reaches end the empty substring always
        // matches, so start never passes end. Example: "abc" against "xbc": "a" fails and start
        // becomes 1; "", "b" and "bc" then match, giving 2. An empty str1 gives 0, and null
        // arguments throw.
        while (end < str1.length() + 1) {
            if (str2.contains(str1.substring(start, end))) {
                //当有重复的字符时尝试截取长度
                if (com < (end - start)) {
                    com = end - start;
                }
                end++;
            } else {
                //删除第一个字符，测试剩余的是否是子串
                start++;
            }
        }
        return com;
    }

    public static String getOriginVoiceTxt(Bundle bundle) {
        // Starts with the play prefix, so a null or empty bundle yields just that prefix.
        StringBuilder builder = new StringBuilder(VOICE_CONCATENATE_PLAY);
        if (bundle == null || bundle.keySet() == null) {
            LogUtils.info(TAG, "bundle is null");
            return builder.toString();
        }
        // Values are appended with no separator in keySet iteration order, not spoken order:
        // artist X and songName Y give the prefix followed by XY or YX.
        for (String key : bundle.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String[] slotList = BundleUtils.getStringArray(bundle, key);
            if (slotList == null || slotList.length == 0) {
                continue;
            }
            // Gender is also in sMapCode, but this branch adds its value once followed by
            // VOICE_CONCATENATE_GENDER and skips the generic append.
            if (TextUtils.equals(VOICE_DRALERIA_GENDER, key)) {
                builder.append(slotList[0]);
                builder.append(VOICE_CONCATENATE_GENDER);
                continue;
            }
            if (getsMapCode().containsKey(key)) {
                builder.append(slotList[0]);
            }
        }
        // 带有音乐类型时在末尾追加后缀
        if (bundle.keySet().contains(VOICE_DRALERIA_MUSIC_TYPE)) {
            builder.append(VOICE_CONCATENATE_MUSIC_TYPE);
        }
        return builder.toString();
    }

    /**
     * Returns a fresh PageContent when there is no list or name. Otherwise the first entry is the
     * fallback when no title shares a character, and ties keep the earlier entry because the
     * comparison is strict. Example: "hot songs" scores 6 against "new songs" through " songs" but
     * only 3 against "hot", so "new songs" wins.
     */
    public static PageContent getSimilarBillBoard(List<PageContent> pageContentList, String pageContent) {
        PageContent defaultContent = new PageContent();
        if (pageContentList == null || pageContentList.isEmpty() || TextUtils.isEmpty(pageContent)) {
            LogUtils.warn(TAG, "getSimilarContent params null");
            return defaultContent;
        }

        int maxSimilar = 0;
        PageContent maxSimilarContent = pageContentList.get(0);

        for (PageContent content : pageContentList) {
            if (content == null || TextUtils.isEmpty(content.getMainTitle())) {
                continue;
            }
            int temp = MapCode.getLongComString(pageContent, content.getMainTitle());
            if (maxSimilar < temp) {
                maxSimilar = temp;
                maxSimilarContent = content;
            }
        }

        return maxSimilarContent;
    }

    /**
     * 获取qq能力开放的slot列表，每项格式为key=value
     *
     * @return ArrayList ArrayList<String>
     */
    public static ArrayList<String> getSlotList(Bundle bundle) {
        ArrayList<String> list = new ArrayList<>();
        if (bundle == null) {
            LogUtils.info(TAG, "bundle is null");
            return list;
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String[] listSlot = BundleUtils.getStringArray(bundle, key);
            if (listSlot == null || listSlot.length == 0) {
                continue;
            }
            // Mapped keys become SDK key=first value: artist X gives singer=X and gender F gives
            // sex=F. Unmapped keys such as billBoard and musicType are only logged.
            if (getsMapCode().containsKey(key)) {
                list.add(getsMapCode().get(key) + "=" + listSlot[0]);
            } else {
                LogUtils.warn(TAG, "MisMatch: key: " + key);
            }
        }
        return list;
    }
}
