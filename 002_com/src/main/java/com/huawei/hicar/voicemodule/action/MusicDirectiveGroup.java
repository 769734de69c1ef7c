/*
 * Turns music-related voice actions into work for an external media handler. Most handlers send a
 * fixed action name as a media directive, while the two MediaCardData handlers take a directive
 * url from the card payload instead. Each directive carries a fresh random request id and the
 * intent name held by VoiceIntentManager, and replies come back through one listener bound to the
 * inherited doTts. A url is either handed to a running text recognition turn or stored as the
 * session tag, where NlpRecognizerDirectiveGroup later reads it as a play url. clear() resets the
 * request id and removes any pending timeout.
 */
package com.huawei.hicar.voicemodule.action;

import android.text.TextUtils;

import com.huawei.draleria.base.entity.HeaderPayload;
import com.huawei.draleria.base.voice.media.MediaDirectiveListener;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;
import com.huawei.draleria.voicemodule.intent.common.payload.MediaCardDataPayload;

import app.util3.DraleRiaLog;

import java.util.UUID;

import voice.VoiceResult2;

import app.voice.TextRecognizeManager;

public class MusicDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "MusicDirectiveGroup ";

    /**
     * One listener is shared by every directive this group sends, and each reply is routed to the
     * doTts method inherited from VoiceActionGroup.
     */
    private final MediaDirectiveListener mMediaDirectiveListener = this::doTts;

    /**
     * Returns 2 when the url was passed to an active recognition turn as result code 1. Otherwise
     * it returns 0 after saving the url as the session tag, so a url is never both forwarded and
     * stored.
     */
    private int handleHwMusicUrl(String url) {
        // While a recognition turn is running, hand the url to it and end this turn
        if (TextRecognizeManager.getInstance().isRecognizing()) {
            DraleRiaLog.d(TAG, "stop this turn");
            TextRecognizeManager.getInstance().notifyResult(1, url);
            return 2;
        }
        // Kept in SessionManager so that a later NLPRecognizer media intent in
        // NlpRecognizerDirectiveGroup can attach it as the play url.
        SessionManager.getInstance().setSessionTag(url);
        return 0;
    }

    /**
     * Each call replaces the group's request id with a new UUID before building the result, so the
     * id sent is the one stored when the call returns.
     */
    private void sendDirectiveByAction(String action) {
        setRequestId(UUID.randomUUID().toString());
        DraleRiaLog.d(TAG, "sendDirectiveByAction: " + action + ", mRequestId: " + this.mRequestId);
        // The intent name is read from VoiceIntentManager at send time, not from the header
        // payload, which these handlers ignore.
        VoiceResult2.Builder builder = new VoiceResult2.Builder().setAction(action).setIntentName(VoiceIntentManager.getInstance().getIntentName()).setRequestId(this.mRequestId);
        ExternalFeatureProxy2.getInstance().sendMediaDirective(builder.build(), this.mMediaDirectiveListener);
    }

    @Override // com.huawei.hicar.voicemodule.action.VoiceActionGroup
    public void clear() {
        super.clear();
        DraleRiaLog.d(TAG, "clear actiongroup");
        // Resets the request id to the empty string and drops any timeout armed by collect or
        // disCollect.
        setRequestId("");
        removeTimeOut();
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Resume", nameSpace = "Media.Music")
    public int resume(HeaderPayload header) {
        sendDirectiveByAction("Resume");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "MediaCardData", nameSpace = "Media.Voice")
    public int playListenVoice(MediaCardDataPayload voicePayload) {
        // A null payload, null card params or an empty directive url all end here with 0, and
        // nothing is sent or stored.
        if (voicePayload == null || voicePayload.getCardParams() == null || TextUtils.isEmpty(voicePayload.getCardParams().getDirectiveUrl())) {
            DraleRiaLog.w(TAG, "voicePayload null");
            return 0;
        }
        DraleRiaLog.d(TAG, "playListenVoice");
        return handleHwMusicUrl(voicePayload.getCardParams().getDirectiveUrl());
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "MediaCardData", nameSpace = "Media.AudioVideo")
    public int playMusic(MediaCardDataPayload mediaCardDataPayload) {
        if (mediaCardDataPayload == null || mediaCardDataPayload.getCardParams() == null || TextUtils.isEmpty(mediaCardDataPayload.getCardParams().getDirectiveUrl())) {
            DraleRiaLog.w(TAG, "mediaCardDataPayload null");
            return 0;
        }
        DraleRiaLog.d(TAG, "playMusic");
        return handleHwMusicUrl(mediaCardDataPayload.getCardParams().getDirectiveUrl());
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Switch", nameSpace = "Media.Music")
    public int switchMedia(HeaderPayload header) {
        sendDirectiveByAction("Switch");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Pause", nameSpace = "Media.Music")
    public int pause(HeaderPayload header) {
        sendDirectiveByAction("Pause");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Close", nameSpace = "Media.Music")
    public int closeMusic(HeaderPayload header) {
        sendDirectiveByAction("Close");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "ListLoop", nameSpace = "Media.Music")
    public int listLoop(HeaderPayload header) {
        sendDirectiveByAction("ListLoop");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "SingleLoop", nameSpace = "Media.Music")
    public int singleLoop(HeaderPayload header) {
        sendDirectiveByAction("SingleLoop");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Shuffle", nameSpace = "Media.Music")
    public int shuffle(HeaderPayload header) {
        sendDirectiveByAction("Shuffle");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Next", nameSpace = "Media.Music")
    public int next(HeaderPayload header) {
        sendDirectiveByAction("Next");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Previous", nameSpace = "Media.Music")
    public int previous(HeaderPayload header) {
        sendDirectiveByAction("Previous");
        return 1;
    }

    /**
     * The lower-case stop action is served by sending the Pause action name, so it behaves the
     * same as pause().
     */
    @com.huawei.hiassistant.platform.base.action.Action(name = "stop", nameSpace = "Media.Music")
    public int stop(HeaderPayload header) {
        sendDirectiveByAction("Pause");
        return 1;
    }

    /**
     * Unlike the plain actions, collect and disCollect arm a timeout through startTimeout before
     * the directive goes out; clear() removes it.
     */
    @com.huawei.hiassistant.platform.base.action.Action(name = "Collect", nameSpace = "Media.Music")
    public int collect(HeaderPayload header) {
        setRequestId(UUID.randomUUID().toString());
        startTimeout(this.mRequestId);
        sendDirectiveByAction("Collect");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Discollect", nameSpace = "Media.Music")
    public int disCollect(HeaderPayload header) {
        setRequestId(UUID.randomUUID().toString());
        startTimeout(getRequestId());
        sendDirectiveByAction("Discollect");
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Normal", nameSpace = "Media.Music")
    public int playNormalMode(HeaderPayload header) {
        sendDirectiveByAction("Normal");
        return 1;
    }
}
