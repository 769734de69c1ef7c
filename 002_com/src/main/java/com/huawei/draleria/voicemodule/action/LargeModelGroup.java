/*
 * Handles streaming large-model actions: streamed text for display, stream-state notices, streamed
 * speech, and markdown cards. Text payloads become chat items, which are posted to
 * StreamingTextManager on the BackgroundExecutor handler. The current streaming text id is kept
 * there and used to drop chunks from other streams. Speech payloads reuse one Intent across a
 * sequence of sendStreamTextToSpeak calls: streamState 0 for the start, 1 for each text batch, and
 * 2 for the end. START must come before PARTIAL and FINAL in a stream. HIGH priority and ALL do
 * the whole sequence in one call.
 */
package com.huawei.draleria.voicemodule.action;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.bean.recognize.common.StreamingSpeak;
import com.huawei.hiassistant.platform.commonaction.util.StreamTtsParseUtil;
import com.huawei.draleria.base.util.ListUtils;
import app.util3.DraleRiaLog;
import com.huawei.hicar.voicemodule.action.VoiceActionGroup;
import com.huawei.draleria.voicemodule.client.VoiceClient;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.ui.markdown.MarkdownImageUtils;

import executor.BackgroundExecutor;

import streamspeak.StreamSpeakManager;

import tts.TtsPlayer;

import ttsstate.TtsStateManager;

import java.util.List;
import java.util.UUID;

import streamingtext.StreamingTextManager;

import payload.ChatItemEntry;
import payload.ChatItemData;
import payload.StreamStatePayload;
import payload.StreamingTextPayload;
import payload.MarkdownPayload;

/**
 * Large model action
 *
 */
public class LargeModelGroup extends VoiceActionGroup {

    private static final String TAG = "LargeModelGroup ";

    /**
     * The Unicode zero-width space. processStreamingSpeak strips it from text before parsing.
     */
    private static final String ZERO_WIDTH_SPACE = "\u200B";

    /**
     * Number of split pieces joined into each speech send.
     */
    private static final int PUNCTUATION_INTERVALS = 2;

    private static final int ONLY_STOP_SPEAKING = 2;

    private static final int STOP_GENERATE = 1;

    /**
     * If toneId cannot be parsed, the method returns before adding style or forceToneStyle, so the
     * intent has no speaker extras at all. A style outside the four listed values is dropped.
     * Example: toneId "7" and style "poem" give speaker 7 and forceToneStyle true, with no style.
     */
    private void addStreamSpeakParams(Intent intent, String toneId, String style) {
        if (!TextUtils.isEmpty(toneId)) {
            try {
                intent.putExtra("speaker", Integer.parseInt(toneId));
            } catch (NumberFormatException e) {
                DraleRiaLog.error(TAG, "addStreamSpeakParams: exception ");
                return;
            }
        }
        if (TextUtils.isEmpty(style)) {
            return;
        }
        if (style.equals("interaction-broadcast")
                || style.equals("interaction-oral")
                || style.equals("reading")
                || style.equals("anthropomorphic")) {
            intent.putExtra("style", style);
        }
        if (!TextUtils.isEmpty(toneId)) {
            intent.putExtra("forceToneStyle", true);
        }
    }

    @Action(name = "DisplayStreamingText", nameSpace = "UserInteraction")
    public int processStreamingText(StreamingTextPayload payload) {
        if (payload == null || TextUtils.isEmpty(payload.getStreamingTextId())) {
            DraleRiaLog.warn(TAG, "StreamingTextPayload is null");
            return 0;
        }

        String streamingTextId = payload.getStreamingTextId();
        // A start chunk makes its id the current stream. A later chunk with another id is dropped
        // with result 1. An empty current id accepts any chunk.
        if (payload.isStart()) {
            StreamingTextManager.getInstance().setCurrentTextId(streamingTextId);
            StreamingTextManager.getInstance().setStreamingState(1);
        } else {
            String currentId = StreamingTextManager.getInstance().getCurrentTextId();
            if (!TextUtils.isEmpty(currentId) && !TextUtils.equals(currentId, streamingTextId)) {
                DraleRiaLog.warn(TAG, "processStreamingText: not current");
                return 1;
            }
        }

        DraleRiaLog.debug(TAG, "streamingText: " + payload.getOriginalText());
        showStreamingText(payload);
        // The final flag is only logged here. It also reaches the chat item through getDataEntry.
        if (payload.isFinal()) {
            DraleRiaLog.info(TAG, "processStreamingText isFinal");
        }
        return 0;
    }

    private ChatItemData getDataEntry(StreamingTextPayload payload) {
        ChatItemData data = new ChatItemData();
        data.put("sessionId", SessionManager.getInstance().getSessionId());
        data.put("originalText", payload.getOriginalText());
        data.put("streamingTextId", payload.getStreamingTextId());
        data.put("isStart", payload.isStart());
        data.put("isFinal", payload.isFinal());
        data.put("averageTokenLatency", payload.getAverageTokenLatency());
        data.put("disclaimerText", payload.getDisclaimerText());
        data.put("alarmText", payload.getAlarmText());
        return data;
    }

    private void showStreamingText(StreamingTextPayload payload) {
        ChatItemEntry entry = new ChatItemEntry();
        // Each chunk becomes a view-type-1 chat item keyed by the stream id.
        entry.setViewType(1);
        entry.setId(payload.getStreamingTextId());
        entry.setData(getDataEntry(payload));
        BackgroundExecutor.getInstance().getHandler().post(() -> StreamingTextManager.getInstance().addChatItem(entry));
    }

    @Action(name = "NotifyStreamState", nameSpace = "UserInteraction")
    public int processStreamState(StreamStatePayload payload) {
        if (payload == null) {
            DraleRiaLog.warn(TAG, "streamStatePayload is null");
            return 0;
        }

        int streamState = payload.getStreamState();
        DraleRiaLog.info(TAG, "processStreamState: streamState = " + streamState);
        // 1 stops generation through StreamingTextManager. 2 only cuts current speech. Any other
        // value is logged and ignored.
        if (streamState == STOP_GENERATE) {
            StreamingTextManager.getInstance().stopGenerating(true);
        } else if (streamState == ONLY_STOP_SPEAKING) {
            stopStreamSpeak();
        } else {
            DraleRiaLog.error(TAG, "processStreamState: invalid state = " + streamState);
        }
        return 0;
    }

    private void stopStreamSpeak() {
        // Stops TTS only when VoiceClient reports speaking, so an idle player is not touched.
        if (VoiceClient.getInstance().isSpeaking()) {
            TtsPlayer.getInstance().stopSpeak();
        }
    }

    @Action(name = "StreamingSpeak", nameSpace = "UserInteraction")
    public int processStreamingSpeak(StreamingSpeak payload) {
        if (payload == null) {
            DraleRiaLog.warn(TAG, "processStreamingSpeak is null");
            return 0;
        }

        Intent intent = new Intent();
        // The same intent carries speaker and style for every send below. streamState and
        // SpeakingIndex are overwritten on it between sends.
        addStreamSpeakParams(intent, payload.getToneId(), payload.getStyle());

        String speakText = "";
        String status = payload.getStatus();
        if (!TextUtils.isEmpty(payload.getText())) {
            // Strips zero-width spaces before markdown parsing, and passes the status to the
            // parser.
            speakText = StreamTtsParseUtil.markdown(payload.getText().replaceAll(ZERO_WIDTH_SPACE, ""), status);
        }
        List<String> speakTextList = MarkdownImageUtils.splitSpeakText(speakText);
        DraleRiaLog.info(TAG, "status = " + status + ", speakText = " + speakText);
        // High priority: read the whole text at once
        if ("high".equalsIgnoreCase(payload.getPriority())) {
            DraleRiaLog.warn(TAG, "processStreamingSpeak: high or all");
            streamSpeakStart();
            intent.putExtra("streamState", 0);
            sendStreamTextToSpeak("", intent);

            sendSplitStreamTextToSpeak(speakTextList, intent);

            intent.putExtra("streamState", 2);
            sendStreamTextToSpeak("\u3002", intent);
            return 1;
        }
        // Whole text delivered in one block
        if ("ALL".equalsIgnoreCase(status)) {
            DraleRiaLog.warn(TAG, "processStreamingSpeak: high or all");
            streamSpeakStart();
            intent.putExtra("streamState", 0);
            sendStreamTextToSpeak("", intent);

            sendSplitStreamTextToSpeak(speakTextList, intent);

            intent.putExtra("streamState", 2);
            sendStreamTextToSpeak("\u3002", intent);
            return 1;
        }
        // First block of data
        if ("START".equalsIgnoreCase(status)) {
            streamSpeakStart();
            intent.putExtra("streamState", 0);
            sendStreamTextToSpeak(speakText, intent);
            return 0;
        }
        // Receive data halfway and read out as they come
        if ("PARTIAL".equalsIgnoreCase(status)) {
            sendSplitStreamTextToSpeak(speakTextList, intent);
            return 0;
        }
        // Receive the last block of data and read it out as it comes
        if ("FINAL".equalsIgnoreCase(status)) {
            sendSplitStreamTextToSpeak(speakTextList, intent);
            intent.putExtra("streamState", 2);
            sendStreamTextToSpeak("", intent);
            return 1;
        }
        DraleRiaLog.info(TAG, "other status = " + status);
        // Unknown statuses send nothing.
        return 2;
    }

    private void sendSplitStreamTextToSpeak(List<String> speakTextList, Intent intent) {
        if (ListUtils.isEmpty(speakTextList)) {
            return;
        }
        StringBuilder combinedText = new StringBuilder();
        for (int i = 0; i < speakTextList.size(); i++) {
            DraleRiaLog.debug(TAG, "speakTextList index = " + i + ", text= " + speakTextList.get(i));
            combinedText.append(speakTextList.get(i));

            // Sends after every second piece and after the last one. Example: with 5 pieces, sends
            // go out at i = 1 (pieces 0 and 1), i = 3 (pieces 2 and 3) and i = 4 (piece 4), and
            // SpeakingIndex is 1, 3 and 4.
            if ((i + 1) % PUNCTUATION_INTERVALS == 0 || i == speakTextList.size() - 1) {
                intent.putExtra("SpeakingIndex", i);
                DraleRiaLog.debug(TAG, "combinedText , text= " + combinedText);
                intent.putExtra("streamState", 1);
                sendStreamTextToSpeak(combinedText.toString(), intent);
                combinedText.setLength(0); // Clear cache
            }
        }
    }

    private void streamSpeakStart() {
        StreamSpeakManager.getInstance().setSpeakState(3);

        AudioFocusManager.getInstance().requestAudioFocus(2);

        // Sets the callback that runs when TTS completes. The speak is finished only when TTS is
        // no longer playing and the dialog has ended. Otherwise the stream is kept open.
        TtsPlayer.getInstance().setCompleteCallback(() -> {
            DraleRiaLog.info(TAG, "streamingSpeak: tts complete");
            if (TtsStateManager.getInstance().isPlaying() || !SessionManager.getInstance().isDialogFinished()) {
                return;
            }
            StreamSpeakManager.getInstance().finishSpeak();
        });
    }

    @Action(name = "DisplayMarkdownCard", nameSpace = "UserInteraction")
    public int processMarkdownText(MarkdownPayload payload) {
        DraleRiaLog.debug(TAG, "displayMarkdownCard");

        // Wraps the markdown text as a single chunk with a new random id and both start and final
        // set. It therefore becomes the current stream and passes the id check in
        // processStreamingText.
        StreamingTextPayload textPayload = new StreamingTextPayload();
        textPayload.setOriginalText(payload.getText());
        textPayload.setStreamingTextId(UUID.randomUUID().toString());
        textPayload.setStart(true);
        textPayload.setFinal(true);
        return processStreamingText(textPayload);
    }
}
