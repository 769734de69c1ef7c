/*
 * Rewrites the speech of a two-intent reply so the second intent does not repeat the first. Index
 * 1 passes unchanged. For later indexes, text equal to the last spoken text becomes empty. A
 * simple reply (a configured phrase plus a Chinese full stop) is dropped when the last reply was
 * also simple, or may be swapped for another phrase. Other text loses a leading phrase and one
 * more character. Each result is cached for the base class report.
 */
package com.huawei.hiassistant.platform.base.multipintentions;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platformbase.R;

import java.util.Arrays;
import java.util.List;

public class DoubleIntentScriptProcessor extends BaseScriptProcessor {
    private static final String PERIOD = "\u3002";
    /**
     * Read from app resources when the class loads, so the app context must already be set by
     * then.
     */
    private static final List<String> SIMPLE_SPEAK_TEXT_LIST = Arrays.asList(IAssistantConfig.getInstance().getAppContext().getResources().getStringArray(R.array.simple_speak_text));

    private String lastSpeakText;

    private String cropComplexSpeakText(String oriSpeakText) {
        if (TextUtils.isEmpty(oriSpeakText)) {
            return "";
        }
        // The first entry that prefixes the text wins, so the order of the resource array matters.
        for (String item : SIMPLE_SPEAK_TEXT_LIST) {
            if (!oriSpeakText.startsWith(item)) {
                continue;
            }
            // With a two-character phrase, a text of three characters or fewer is returned whole;
            // longer text drops the phrase and the single character after it, whatever that
            // character is.
            if (oriSpeakText.length() <= item.length() + 1) {
                return oriSpeakText;
            }
            return oriSpeakText.substring(item.length() + 1);
        }
        return oriSpeakText;
    }

    private boolean isSimpleSpeak(String oriSpeakText) {
        if (TextUtils.isEmpty(oriSpeakText)) {
            return false;
        }
        // With a phrase "OK", "OK。" counts as simple, while "OK" and "OK。Go" do not.
        if (oriSpeakText.length() <= 1 || !oriSpeakText.endsWith(PERIOD)) {
            return false;
        }
        return SIMPLE_SPEAK_TEXT_LIST.contains(oriSpeakText.substring(0, oriSpeakText.length() - 1));
    }

    /**
     * convert old simple speak text to new simple speak text
     * @param oriSpeakText old simple speak text
     * @return new simple speak text
     */
    private String transformSimpleSpeakText(String oriSpeakText) {
        // Expects a non-empty text ending in the period, which holds because process calls this
        // only after isSimpleSpeak returned true.
        String lastSpeakWithoutPeriod = oriSpeakText.substring(0, oriSpeakText.length() - 1);
        lastSpeakText = MultiIntentionManager.getLastSpeakText();
        if (TextUtils.isEmpty(lastSpeakText) || !lastSpeakText.startsWith(lastSpeakWithoutPeriod)) {
            return oriSpeakText;
        }

        // Picks the first phrase that differs from the current one, so the list needs at least two
        // entries for any swap to happen.
        for (String item : SIMPLE_SPEAK_TEXT_LIST) {
            if (TextUtils.equals(item, lastSpeakWithoutPeriod)) {
                continue;
            }

            return item + PERIOD;
        }
        return oriSpeakText;
    }

    @Override
    public String process(String intentName,
                          String intentId,
                          String result,
                          String oriSpeakText,
                          int index) {
        String newSpeakText = oriSpeakText;
        // The first intent's text is never altered.
        if (index != 1) {
            if (!TextUtils.equals(oriSpeakText, MultiIntentionManager.getLastSpeakText())) {
                boolean isLastSpeakSimple = isSimpleSpeak(MultiIntentionManager.getLastSpeakText());
                if (isSimpleSpeak(oriSpeakText)){
                     if (!isLastSpeakSimple) {
                        newSpeakText = transformSimpleSpeakText(oriSpeakText);
                     } else {
                          newSpeakText = "";
                     }
                } else {
                    newSpeakText = cropComplexSpeakText(oriSpeakText);
                }
            } else {
                newSpeakText = "";
            }
        }
        cacheMultiIntentInfo(new MultiIntentInfo(String.valueOf(index),
                intentName, intentId, result, newSpeakText));
        return newSpeakText;
    }

}
