/*
 * Annotation type with no elements that only holds music intent names as implicitly public static
 * final strings. They cover playback, loop and shuffle modes, search sources, recognition and
 * collecting.
 */
package com.huawei.draleria.base.constant;

/**
 * 音乐的intent类型
 *
 */
public @interface CommandTypeConstant$MusicIntentType {
    String NEXT = "Next";
    String PREVIOUS = "Previous";
    String PLAY = "MediaCardData";
    String PAUSE = "Pause";
    String RESUME = "Resume";
    String SWITCH = "Switch";
    String SINGLE_LOOP = "SingleLoop";
    String LIST_LOOP = "ListLoop";
    String SHUFFLE = "Shuffle";
    String CLOSE = "Close";
    String SEARCH_LOCAL = "SearchLocal";
    String SEARCH_DOWNLOAD = "SearchDownload";
    String SEARCH_FAVORITE = "SearchFavorite";
    String SEARCH_RECENT = "SearchRecent";
    String NLP_RECOGNIZE = "NLPRecognizer";
    String COLLECT = "Collect";
    String CANCEL_COLLECT = "Discollect";
    String NORMAL = "Normal";
}
