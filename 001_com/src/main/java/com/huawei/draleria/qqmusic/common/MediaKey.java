/*
 * Gathers the constants used as keys and action names for media features: plugin connection keys,
 * action names, bundle keys, metadata keys, UI style keys and a few plain result keys. Most values
 * take the form draleria.media.<kind>.<NAME>, where kind is action, bundle or metadata. Several
 * values break that pattern, so each must be copied exactly. Every field is a static final
 * compile-time constant, so callers compile the value into their own code, and changing one means
 * every user must be rebuilt.
 */
package com.huawei.draleria.qqmusic.common;

/*
 * 描述：媒体能力中相关的Key定义
 */
public class MediaKey {

    /**
     * A package name rather than a key, so it follows Android package naming instead of the
     * draleria.media scheme.
     */
    public static final String PACKAGE_QQ_MUSIC = "com.tencent.qqmusic";

    /**
     * 与插件进行交互使用key
     */
    public static final String PLUGIN_CONNECT_CODE = "PLUGIN_CONNECT_CODE";
    /**
     * Like the code key above it, each PLUGIN_ key's value is exactly its own field name, with no
     * dotted prefix.
     */
    public static final String PLUGIN_CONNECT_REQUEST_ID = "PLUGIN_CONNECT_REQUEST_ID";
    public static final String PLUGIN_CONNECT_MSG = "PLUGIN_CONNECT_MSG";
    public static final String PLUGIN_PACKAGE_NAME = "PLUGIN_PACKAGE_NAME";

    /**
     * 基础服务
     */
    public static final String SUPPORT_SCROLL_PROGRESS = "draleria.media.bundle.SUPPORT_SCROLL_PROGRESS";
    public static final String MEDIA_BUNDLE_REQUEST_ID = "draleria.media.bundle.REQUEST_ID";
    /**
     * These two values use the com.huawei.draleria prefix, not draleria.media. Keys are matched as exact
     * strings, so the prefix must stay as it is.
     */
    public static final String MEDIA_PLAY_SEARCH_RESULT = "com.huawei.draleria.response.playfromsearch";
    public static final String MEDIA_VOICE_SEARCH = "com.huawei.draleria.playmusic.fromsearch";
    /**
     * MEDIA_ID and PARENT_ID exist both here and among the metadata keys below, with different
     * prefixes, so a bundle key never equals its metadata namesake.
     */
    public static final String MEDIA_BUNDLE_MEDIA_ID = "draleria.media.bundle.MEDIA_ID";
    public static final String MEDIA_BUNDLE_PARENT_ID = "draleria.media.bundle.PARENT_ID";
    public static final String MEDIA_BUNDLE_PAGE_SIZE = "draleria.media.bundle.PAGE_SIZE";
    public static final String MEDIA_BUNDLE_RESULT = "draleria.media.bundle.RESULT";
    public static final String MEDIA_BUNDLE_FOR_DRALERIA = "draleria.media.bundle.FOR_DRALERIA";
    public static final String MEDIA_BUNDLE_HAS_CHILD = "draleria.media.bundle.HAS_CHILD";
    public static final String MEDIA_BUNDLE_MEDIA_TYPE = "draleria.media.bundle.MEDIA_TYPE";

    /**
     * 播放器相关命令
     */
    public static final String MEDIA_ACTION_LOAD_QUEUE = "draleria.media.action.LOAD_QUEUE";
    /**
     * LOAD_QUEUE and UPDATE_QUEUE are action names, while the QUEUE_ keys that follow use the
     * bundle prefix instead.
     */
    public static final String MEDIA_ACTION_UPDATE_QUEUE = "draleria.media.action.UPDATE_QUEUE";
    public static final String MEDIA_BUNDLE_QUEUE_RESULT = "draleria.media.bundle.QUEUE_RESULT";
    public static final String MEDIA_BUNDLE_QUEUE_EXTRA = "draleria.media.bundle.QUEUE_EXTRA";
    public static final String MEDIA_BUNDLE_QUEUE_PAGE_INDEX = "draleria.media.bundle.QUEUE_PAGE_INDEX";
    public static final String MEDIA_BUNDLE_QUEUE_TOTAL_SIZE = "draleria.media.bundle.QUEUE_TOTAL_SIZE";
    public static final String MEDIA_ACTION_FORCE_STOP = "draleria.media.action.FORCE_STOP";
    /**
     * The field name says QQ_PLUGIN but the value ends in PLUGIN_PKG_NAME; only the value is
     * matched.
     */
    public static final String MEDIA_BUNDLE_QQ_PLUGIN = "draleria.media.bundle.PLUGIN_PKG_NAME";

    /**
     * 播放器当前的状态信息
     */
    public static final String MEDIA_KEY_PROGRESS = "draleria.media.metadata.PROGRESS_ENABLE";
    /**
     * MEDIA_KEY_PROGRESS above ends in PROGRESS_ENABLE rather than PROGRESS, and both keys here
     * carry the metadata prefix even though their field names start with MEDIA_KEY_.
     */
    public static final String MEDIA_KEY_PLAY_STATE = "draleria.media.metadata.PLAY_STATE";

    /**
     * 媒体属性
     */
    public static final String MEDIA_METADATA_MEDIA_ID = "draleria.media.metadata.MEDIA_ID";
    public static final String MEDIA_METADATA_PARENT_ID = "draleria.media.metadata.PARENT_ID";
    public static final String MEDIA_METADATA_FAVORITE_STATE = "draleria.media.metadata.FAVORITE_STATE";
    public static final String MEDIA_METADATA_ICON_URL = "draleria.media.metadata.ICON_URL";
    public static final String MEDIA_METADATA_LYRICS = "draleria.media.metadata.LYRICS";
    /**
     * Long values are wrapped onto a second line only for length; each is still a single literal.
     */
    public static final String MEDIA_METADATA_NEXT_BUTTON_ENABLE =
            "draleria.media.metadata.NEXT_BUTTON_ENABLE";
    public static final String MEDIA_METADATA_PREV_BUTTON_ENABLE =
            "draleria.media.metadata.PREV_BUTTON_ENABLE";
    public static final String MEDIA_METADATA_PLAY_FUNCTION_BUTTON_ENABLE =
            "draleria.media.metadata.PLAY_FUNCTION_BUTTON_ENABLE";
    public static final String MEDIA_METADATA_LIKE_BUTTON_ENABLE =
            "draleria.media.metadata.LIKE_BUTTON_ENABLE";
    public static final String MEDIA_METADATA_VIP = "draleria.media.metadata.VIP";
    /**
     * The value has the draleria.media.bundle prefix, not draleria.media.metadata. Lookups must use this
     * exact string.
     */
    public static final String MEDIA_METADATA_TAGS = "draleria.media.bundle.TAGS";
    /**
     * IS_AUDITION uses the same metadata prefix as the AUDITION_START_DURATION and
     * AUDITION_END_DURATION keys further down.
     */
    public static final String MEDIA_METADATA_IS_AUDITION = "draleria.media.metadata.IS_AUDITION";
    /**
     * The concatenation is joined at compile time into the one constant
     * "draleria.media.metadata.PLAY_MODE_LIST". The split only shortens the line.
     */
    public static final String MEDIA_METADATA_PLAY_MODE_LIST = "draleria.media.metadata" +
            ".PLAY_MODE_LIST";

    /**
     * 注册插件的模式，
     */
    public static final String MEDIA_METADATA_CHECK_PAYMENT = "draleria.media.metadata.CHECK_PAYMENT";
    /**
     * Like CHECK_PAYMENT above, this uses the metadata prefix although it sits under the
     * plugin-mode heading.
     */
    public static final String MEDIA_METADATA_SHOW_PLAY_BUTTON =
            "draleria.media.metadata.SHOW_PLAY_BUTTON";

    /**
     * 小窗可见播放进度属性
     */
    public static final String MEDIA_BUNDLE_IS_MUSIC = "draleria.media.bundle.IS_MUSIC";

    /**
     * 提示窗动作、内容展示
     */
    public static final String MEDIA_ACTION_DIALOG = "draleria.media.action.DIALOG";
    public static final String MEDIA_ACTION_DIALOG_CANCEL = "draleria.media.action.DIALOG_CANCEL";
    public static final String MEDIA_ACTION_PLAY_MODE_CHANGE =
            "draleria.media.action.PLAY_MODE_CHANGE";
    public static final String MEDIA_ACTION_FAVORITE_STATE_CHANGE =
            "draleria.media.action.FAVORITE_STATE_CHANGE";
    public static final String MEDIA_BUNDLE_PLAY_MODE = "draleria.media.bundle.PLAY_MODE";
    /**
     * Holds the same string as MEDIA_ACTION_DIALOG, draleria.media.action.DIALOG, so the two
     * fields are interchangeable in any comparison or lookup.
     */
    public static final String MEDIA_BUNDLE_DIALOG = "draleria.media.action.DIALOG";
    public static final String MEDIA_BUNDLE_DIALOG_ID = "draleria.media.bundle.DIALOG_ID";
    public static final String MEDIA_BUNDLE_DIALOG_TITLE = "draleria.media.bundle.DIALOG_TITLE";
    public static final String MEDIA_BUNDLE_DIALOG_CONTENT = "draleria.media.bundle.DIALOG_CONTENT";
    /**
     * The value ends in DIALOG_LEFT_BUTTON_TEXT, one word longer than the field name.
     */
    public static final String MEDIA_BUNDLE_DIALOG_LEFT_BUTTON =
            "draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT";
    /**
     * Shares the FAVORITE_STATE suffix with MEDIA_METADATA_FAVORITE_STATE, but the prefixes
     * differ, so they are two separate keys.
     */
    public static final String MEDIA_BUNDLE_FAVORITE_STATE = "draleria.media.bundle.FAVORITE_STATE";

    //音频播放相关属性
    public static final String MEDIA_AUDITION_START_DURATION = "draleria.media.metadata" +
            ".AUDITION_START_DURATION";
    /**
     * Both audition duration keys join at compile time, for example into
     * draleria.media.metadata.AUDITION_END_DURATION.
     */
    public static final String MEDIA_AUDITION_END_DURATION = "draleria.media.metadata" +
            ".AUDITION_END_DURATION";
    /**
     * This joins to "draleria.media.bundle.EXTRA_PLAY_MODE". The value has no IS_SUPPORT part.
     */
    public static final String MEDIA_BUNDLE_IS_SUPPORT_EXTRA_PLAY_MODE = "draleria.media.bundle" +
            ".EXTRA_PLAY_MODE";
    /**
     * The value ends in PLAY_MODE_EXTRA_BITMAP_LIST, which is longer than the field name.
     */
    public static final String MEDIA_BUNDLE_PLAY_MODE_EXTRA_LIST =
            "draleria.media.bundle.PLAY_MODE_EXTRA_BITMAP_LIST";

    // 默认的页码大小
    public static final int DEFAULT_PAGE_SIZE = 100;
    // 默认的起始页码
    public static final int DEFAULT_PAGE_INDEX = 1;

    public static final String MEDIA_BUNDLE_IS_CANCEL = "draleria.media.bundle.IS_CANCEL";

    /**
     * UI列表属性
     */
    public static final String MEDIA_BUNDLE_ALBUM_IMAGE_STYLE =
            "draleria.media.bundle.ALBUM_IMAGE_STYLE";
    /**
     * Every UI list key is a bundle key ending in _STYLE except TITLE_LINKABLE and
     * LOGO_HIGH_LIGHT_COLOR.
     */
    public static final String MEDIA_BUNDLE_TITLE_LINKABLE = "draleria.media.bundle.TITLE_LINKABLE";
    public static final String MEDIA_BUNDLE_PATTERN_STYLE = "draleria.media.bundle.PATTERN_STYLE";
    public static final String MEDIA_BUNDLE_LOGO_HIGH_LIGHT_COLOR =
            "draleria.media.bundle.LOGO_HIGH_LIGHT_COLOR";
    /**
     * These split strings join at compile time with no extra characters, e.g.
     * "draleria.media.bundle.DETAIL_PAGE_STYLE".
     */
    public static final String MEDIA_BUNDLE_DETAIL_PAGE_STYLE = "draleria.media.bundle" +
            ".DETAIL_PAGE_STYLE";
    public static final String MEDIA_BUNDLE_TABS_STYLE =
            "draleria.media.bundle.TABS_STYLE";
    public static final String MEDIA_BUNDLE_THIRD_TITLE_STYLE = "draleria.media.bundle" +
            ".THIRD_TITLE_STYLE";
    public static final String MEDIA_BUNDLE_SUB_TITLE_STYLE =
            "draleria.media.bundle.SUB_TITLE_STYLE";
    public static final String MEDIA_BUNDLE_INDEX_STYLE = "draleria.media.bundle.INDEX_STYLE";
    public static final String MEDIA_BUNDLE_LINE_STYLE = "draleria.media.bundle.LINE_STYLE";
    public static final String MEDIA_BUNDLE_UI_STYLE = "draleria.media.bundle.UI_STYLE";
    /**
     * Joins to draleria.media.bundle.GRIDLIST_STYLE; GRIDLIST is one word in both the field name
     * and the value.
     */
    public static final String MEDIA_BUNDLE_GRIDLIST_STYLE = "draleria.media.bundle" +
            ".GRIDLIST_STYLE";

    /**
     * 媒体结果对应Bundle中的Key
     */
    public static final String RESULT_KEY_PLAY_STATE = "play_state";
    /**
     * Unlike every other string here, the RESULT_KEY_ values are short lowercase words with no
     * dots.
     */
    public static final String RESULT_KEY_SONG_ID = "song_id";
    /**
     * The field is spelled CURP_LAY_TIME while its value reads cur_play_time; only the value is
     * matched.
     */
    public static final String RESULT_KEY_CURP_LAY_TIME = "cur_play_time";
}
