/*
 * Splits an SSML string into queued speech tasks on the shared SpeakTask singleton.
 * parseSsmlSpeakText clears the queue and rejects blank input. It then feeds the text as UTF-8
 * bytes to an XmlPullParser and hands that parser to parseXml. parseXml walks the event stream,
 * queuing an audio-URL task for each audio tag and a text task for each text event. When a speak
 * element closes and no audio tag has been seen, it replaces all of them with the raw SSML.
 * Results come back as ErrorCode values rather than exceptions, and tasks already queued stay
 * queued when parseXml reports an error.
 */
package com.huawei.hiai.tts.conn;

import android.text.TextUtils;

import com.huawei.hiai.tts.constants.ErrorCode;
import com.huawei.hiai.tts.utils.TLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SsmlParse {
    private static final String TAG_SPEAK = "speak";

    private static final String TAG_AUDIO = "audio";

    private static final String ATTRIBUTE_SRC = "src";

    private static final String TAG = "SsmlParse";

    /**
     * SsmlParse Instance
     *
     * @return SsmlParse
     */
    public static SsmlParse getInstance() {
        // Lazy holder idiom: INSTANCE is created on the first call, and JVM class initialisation
        // makes that happen once.
        return SsmlParse.InstanceHolder.INSTANCE;
    }

    /**
     * Returns SUCCESS or DO_SPEAK_WRONG_SSML_AUDIO, while parser exceptions propagate to the
     * caller. Both flags persist across the whole document, so an audio tag anywhere plus any
     * other non-speak tag anywhere gives the error, e.g. "<speak><audio
     * src='a'/><break/></speak>".
     */
    private int parseXml(XmlPullParser xmlParser, String ssmlText)
            throws XmlPullParserException, IOException {
        boolean isAudioTag = false;
        boolean isOtherTag = false;
        int eventType = xmlParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String startTagName = xmlParser.getName();
                    TLog.i(TAG, "XmlPullParser.START_TAG startTagName: " + startTagName);
                    if (TAG_SPEAK.equals(startTagName)) {
                        // Ignore the speak tag.
                        break;
                    }
                    if (TAG_AUDIO.equals(startTagName)) {
                        isAudioTag = true;
                        // getAttributeValue with a null namespace reads an unprefixed src; if the
                        // attribute is absent it returns null, and the task is queued with a null
                        // URL.
                        String audioUrl = xmlParser.getAttributeValue(null, ATTRIBUTE_SRC);
                        SpeakTask.getInstance().addSpeakTask(
                                new SpeakInfo(SpeakInfo.SpeakType.AUDIO_URL, audioUrl));
                    } else {
                        TLog.i(TAG, "XmlPullParser.START_TAG otherTag: " + startTagName);
                        isOtherTag = true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Every text event is queued as it stands, so "<speak>Hi<audio
                    // src='x'/>bye</speak>" yields TEXT "Hi", AUDIO_URL "x", TEXT "bye".
                    String speakText = xmlParser.getText();
                    SpeakTask.getInstance().addSpeakTask(
                            new SpeakInfo(SpeakInfo.SpeakType.TEXT, speakText));
                    TLog.i(TAG, "XmlPullParser.TEXT speakText length: "
                            + speakText.length());
                    break;
                case XmlPullParser.END_TAG:
                    String endTagName = xmlParser.getName();
                    TLog.i(TAG, "XmlPullParser.END_TAG endTagName: " + endTagName);
                    // isAudioTag is only ever set, never cleared, so this fallback discards the
                    // split tasks only when no audio tag came before the closing speak; a document
                    // whose root is not speak never reaches it.
                    if (TAG_SPEAK.equals(endTagName) && !isAudioTag) {
                        // If the SSML text can match "<speak> .. and .. </speak>" and has no "audio" tags,
                        // the original text is used directly for synthesis
                        SpeakTask.getInstance().resetSpeakTasks();
                        SpeakTask.getInstance().addSpeakTask(
                                new SpeakInfo(SpeakInfo.SpeakType.TEXT, ssmlText));
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlParser.next();
        }
        TLog.i(TAG, "parseXml isAudioTag: " + isAudioTag + " isOtherTag: " + isOtherTag);
        if (isAudioTag && isOtherTag) {
            // Return error code when the wrong SSML text which has audio and other tags is parsed.
            TLog.e(TAG, "Audio and other tags cannot coexist.");
            return ErrorCode.DO_SPEAK_WRONG_SSML_AUDIO;
        }
        return ErrorCode.SUCCESS;
    }

    /**
     * 解析ssml并拆分为不同的任务放到任务队列中
     * @param ssmlText 待解析的ssml文本
     * @return 错误码
     */
    public int parseSsmlSpeakText(String ssmlText) {
        TLog.i(TAG, "parseSsmlSpeakText");
        // Clearing happens before the emptiness check, so a rejected call also leaves no tasks
        // from an earlier request.
        SpeakTask.getInstance().resetSpeakTasks();
        // The trim check gives whitespace-only input such as "  " the same code as null or "".
        if (TextUtils.isEmpty(ssmlText) || TextUtils.isEmpty(ssmlText.trim())) {
            TLog.e(TAG, "parseSsmlSpeakText ssml text is empty");
            return ErrorCode.DO_SPEAK_WRONG_SSML_TEXT;
        }
        try (InputStream ssmlStream = new ByteArrayInputStream(ssmlText.getBytes(StandardCharsets.UTF_8))) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            // The encoding name passed here matches the bytes produced above, so both sides use
            // UTF-8.
            xmlParser.setInput(ssmlStream, String.valueOf(StandardCharsets.UTF_8));
            return parseXml(xmlParser, ssmlText);
        } catch (XmlPullParserException | IOException ex) {
            TLog.e(TAG, "parseSsmlSpeakText Exception: " + ex.getMessage());
            return ErrorCode.DO_SPEAK_WRONG_SSML_AUDIO;
        }
    }

    private static final class InstanceHolder {
        private static final SsmlParse INSTANCE = new SsmlParse();
    }
}
