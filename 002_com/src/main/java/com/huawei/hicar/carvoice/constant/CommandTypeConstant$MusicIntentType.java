/*
 * Groups the string values used as music intent types; each member of this annotation type is an
 * implicit public static final String constant.
 */
package com.huawei.hicar.carvoice.constant;

/**
 * draleRia music intent type
 */
public @interface CommandTypeConstant$MusicIntentType {
    /**
     * Playback is matched by the value MediaCardData, not by a play-style word.
     */
    String PLAY = "MediaCardData";

    String PAUSE = "Pause";

    String RESUME = "Resume";

    String SWITCH = "Switch";

    String NEXT = "Next";

    String PREVIOUS = "Previous";

    String COLLECT = "Collect";

    String CANCEL_COLLECT = "Discollect";

    String SINGLE_LOOP = "SingleLoop";

    String LIST_LOOP = "ListLoop";

    String NORMAL = "Normal";

    String SHUFFLE = "Shuffle";

    String NLP_RECOGNIZE = "NLPRecognizer";
}
