/*
 * Maps BaseConstants speaker numbers to local-engine speaker names and to relative resource
 * directories under "res". Three HashMaps keyed by speaker number back the three getters, and
 * getBuiltFrontResPath picks one of two front-end directories. Each path joins "res", a directory
 * name and File.separator, and ends with a separator. Numbers missing from a table return null
 * from HashMap.get.
 */
package com.huawei.hiai.tts.constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LocalEngineConstants {
    public static final String TTS_LOCAL_ENGINE_SPEAKER_XIAOYI = "xiaoyi";
    public static final String TTS_LOCAL_ENGINE_SPEAKER_ZIXIN = "ZiXin";

    /**
     * Key strings for the local engine's file-manager, resource-path, speaker-name, language and
     * mode parameters.
     */
    public static final String INTENT_FILE_MANAGER = "fileMgr";
    public static final String INTENT_FRONT_FILE_MANAGER = "frontFileMgr";
    public static final String ASSET_FILE_MANAGER = "assetFileManager";
    public static final String EXTERNAL_STORAGE_FILE_MANAGER = "externalStorageFileManager";
    public static final String INTENT_RES_PATH = "resPath";
    public static final String INTENT_FRONT_RES_PATH = "frontResPath";

    public static final String INTENT_SPEAKER_NAME = "speakerName";

    public static final String INTENT_LANG_TYPE = "langType";
    public static final String INTENT_LANG_CTX_TYPE = "langCtxType";

    public static final String INTENT_USER_MODE = "userMode";
    public static final String INTENT_SLOW_RATE = "slowRate";

    public static final String STRATEGY_BUILT = "built";
    public static final String STRATEGY_PATH = "path";

    /**
     * Root directory shared by every resource path below.
     */
    private static final String RES = "res";
    private static final String TTS_LOCAL_ENGINE_SPEAKER_YOYO = "yoyoHw";
    private static final String TTS_LOCAL_ENGINE_SPEAKER_MALE = "maleHw";
    private static final String TTS_LOCAL_ENGINE_SPEAKER_NEW_CHILD = "newChildHw";
    private static final String TTS_LOCAL_ENGINE_SPEAKER_XIAOYUE = "xiaoyueHW";
    private static final String RES_FRONT_ZH = "zh_front_root";
    private static final String RES_XIAOYI = "zh_xiaoyi_root";
    private static final String RES_YOYO = "zh_yoyo_root";
    private static final String RES_MALE = "zh_male_root";
    private static final String RES_NEW_CHILD = "zh_new_child_root";
    private static final String RES_MALE_TOYOTA = "zh_maleHw_root";
    private static final String RES_NEW_CHILD_TOYOTA = "zh_newChildHw_root";
    private static final String RES_XIAOYUE = "zh_xiaoyueHW_root";
    private static final String RES_FRONT_CT = "ct_front_root";
    private static final String RES_ZIXIN = "ct_ZiXin_root";

    /**
     * Where File.separator is "/", this is "res/zh_front_root/"; the trailing separator lets a
     * file name be appended directly.
     */
    private static final String FRONT_ZH_RES_PATH = RES + File.separator + RES_FRONT_ZH + File.separator;
    private static final String ZIXIN_RES_PATH = RES + File.separator + RES_ZIXIN + File.separator;

    private static final String XIAOYI_RES_PATH = RES + File.separator + RES_XIAOYI + File.separator;
    private static final String YOYO_RES_PATH = RES + File.separator + RES_YOYO + File.separator;
    private static final String MALE_RES_PATH = RES + File.separator + RES_MALE + File.separator;
    private static final String NEW_CHILD_RES_PATH = RES + File.separator + RES_NEW_CHILD + File.separator;

    private static final String MALE_TOYOTA_RES_PATH = RES + File.separator + RES_MALE_TOYOTA + File.separator;
    private static final String NEW_CHILD_TOYOTA_RES_PATH = RES + File.separator + RES_NEW_CHILD_TOYOTA + File.separator;
    private static final String XIAOYUE_RES_PATH = RES + File.separator + RES_XIAOYUE + File.separator;
    private static final String FRONT_CT_RES_PATH = RES + File.separator + RES_FRONT_CT + File.separator;

    /**
     * Six speakers have names: 0, 1, 3, 4, 9 and 11. Numbers 2, 5 to 8, 10, 12 and the 100-plus
     * values give null.
     */
    private static final Map<Integer, String> SPEAKER_NAME = new HashMap<Integer, String>() {
        {
            put(BaseConstants.SPEAKER_XIAOYI, TTS_LOCAL_ENGINE_SPEAKER_XIAOYI);
            put(BaseConstants.SPEAKER_YOYO, TTS_LOCAL_ENGINE_SPEAKER_YOYO);
            put(BaseConstants.SPEAKER_MAN, TTS_LOCAL_ENGINE_SPEAKER_MALE);
            put(BaseConstants.SPEAKER_NEW_CHILD, TTS_LOCAL_ENGINE_SPEAKER_NEW_CHILD);
            put(BaseConstants.SPEAKER_TOYOTA, TTS_LOCAL_ENGINE_SPEAKER_XIAOYUE);
            put(BaseConstants.SPEAKER_YUEYU, TTS_LOCAL_ENGINE_SPEAKER_ZIXIN);

        }
    };

    /**
     * Only speakers 0, 1, 3 and 4 have a path in this table.
     */
    private static final Map<Integer, String> MODEL_RES_PATH = new HashMap<Integer, String>() {
        {
            put(BaseConstants.SPEAKER_XIAOYI, XIAOYI_RES_PATH);
            put(BaseConstants.SPEAKER_YOYO, YOYO_RES_PATH);
            put(BaseConstants.SPEAKER_MAN, MALE_RES_PATH);
            put(BaseConstants.SPEAKER_NEW_CHILD, NEW_CHILD_RES_PATH);

        }
    };

    /**
     * In this second table, 3 and 4 map to different directories than in MODEL_RES_PATH. 9 and 11
     * appear only here, and 0 and 1 are absent.
     */
    private static final Map<Integer, String> MODEL_TOYOTA_RES_PATH = new HashMap<Integer, String>() {
        {
            put(BaseConstants.SPEAKER_MAN, MALE_TOYOTA_RES_PATH);
            put(BaseConstants.SPEAKER_NEW_CHILD, NEW_CHILD_TOYOTA_RES_PATH);
            put(BaseConstants.SPEAKER_TOYOTA, XIAOYUE_RES_PATH);
            put(BaseConstants.SPEAKER_YUEYU, ZIXIN_RES_PATH);

        }
    };

    private LocalEngineConstants() {
    }

    /**
     * The int index is boxed to an Integer key, e.g. getSpeakerName(9) returns "xiaoyueHW", and an
     * unmapped number returns null.
     */
    public static String getSpeakerName(int index) {
        return SPEAKER_NAME.get(index);
    }

    /**
     * Returns null for 9 and 11, since those appear only in MODEL_TOYOTA_RES_PATH.
     */
    public static String getBuiltModelResPath(int index) {
        return MODEL_RES_PATH.get(index);
    }


    public static String getBuiltModelToyotaResPath(int index) {
        return MODEL_TOYOTA_RES_PATH.get(index);
    }

    /**
     * Speaker 11 selects the ct front directory. Every other value, including unmapped ones, gets
     * the zh front directory, so this method never returns null.
     */
    public static String getBuiltFrontResPath(int friendSpeaker){
        if (friendSpeaker == BaseConstants.SPEAKER_YUEYU){
            return FRONT_CT_RES_PATH;
        }else {
            return FRONT_ZH_RES_PATH;
        }
    }

}
