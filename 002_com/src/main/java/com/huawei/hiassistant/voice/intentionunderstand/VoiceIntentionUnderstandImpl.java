package com.huawei.hiassistant.voice.intentionunderstand;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Intention understanding on the voice side: the time stamp that its understanding requests carry.
 */
public class VoiceIntentionUnderstandImpl {
    private VoiceIntentionUnderstandImpl() {
    }

    /**
     * The current local time, in the platform's date form, e.g. "2024-05-01 08:30:00".
     *
     * @return the time stamp
     */
    public static String getFormattedDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
