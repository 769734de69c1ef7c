/*
 * Decides how a text is passed to the TTS service: as one speak call, as one long-text call, or as
 * a batch of segments. It also records how many segments were sent. getVersionSetting must run
 * first to cache the service version and the maximum text length. Until then the cached length
 * stays 0 and doTextSpeak falls back to 512 characters.
 */
package com.huawei.hiai.tts.sdk;

import com.huawei.hiai.tts.utils.SystemPropertyUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.util.ArrayList;
import java.util.Queue;

/**
 * save tts speak ability.
 */
class TtsSpeakAbility {
    private static final String TAG = "TtsSpeakAbility";

    private static final String TEN_11_009_0250 = "10.0.3.200";

    private static final long DEFAULT_MAX_TEXT_LENGTH = 512;

    private TTSAPIMulService mBaseService;

    /**
     * Number of segments in the last request: 1 for a single call, the split count for a batch,
     * and 0 after a reset.
     */
    private int mQueueSize = 0;

    private String mTtsSdkVersion;

    private long mTtsSupportMaxLen;

    TtsSpeakAbility(TTSAPIMulService baseService) {
        TLog.i(TAG, "enter TtsSpeakAbility");
        mBaseService = baseService;
        this.mQueueSize = 0;
    }

    private void doSpeakAdapterInner(String content, String extParam) {
        boolean verInvalid = SystemPropertyUtil.compareVersion(mTtsSdkVersion, TEN_11_009_0250);
        // The long-text call is used only when compareVersion against TEN_11_009_0250 returns
        // true, the cached maximum is non-negative and SystemPropertyUtil.isOversea is false.
        // Otherwise plain doSpeak is used.
        if (verInvalid && mTtsSupportMaxLen >= 0 && !SystemPropertyUtil.isOversea()) {
            TLog.i(TAG, "doSpeakAdapterInner doSpeakLongText");
            mBaseService.doSpeakLongText(content, extParam);
        } else {
            TLog.i(TAG, "doSpeakAdapterInner doSpeak");
            mBaseService.doSpeak(content, extParam);
        }
    }

    private long getSupportMaxLength() {
        // When compareVersion returns false, the service is not asked and the fixed 512 is used.
        if (!SystemPropertyUtil.compareVersion(mTtsSdkVersion, TEN_11_009_0250)) {
            return DEFAULT_MAX_TEXT_LENGTH;
        } else {
            return mBaseService.getSupportMaxLength();
        }
    }

    void doTextSpeak(String text, String savePath) {
        final int textLen = text.length();
        long supportMaxLength = (mTtsSupportMaxLen <= 0) ? DEFAULT_MAX_TEXT_LENGTH : mTtsSupportMaxLen;
        TLog.i(TAG, "doTextSpeak supportMaxLength " + supportMaxLength);
        // Example: with a 512 limit, a 300-character text goes out as one call. A 700-character
        // text is split by TtsStringUtil, which uses its own fixed 512 limit rather than
        // supportMaxLength.
        if (textLen <= supportMaxLength) {
            mQueueSize = 1;
            doSpeakAdapterInner(text, savePath);
        } else {
            Queue<String> msg = TtsStringUtil.splitText(text);
            mQueueSize = msg.size();
            mBaseService.doBatchSpeak(new ArrayList<>(msg), savePath);
        }
    }

    void getVersionSetting() {
        mTtsSdkVersion = mBaseService.getVersion();
        mTtsSupportMaxLen = getSupportMaxLength();

        TLog.i(TAG, "mTtsSupportMaxLen:" + mTtsSupportMaxLen);
    }

    int getQueueSize() {
        return mQueueSize;
    }

    void resetQueueSize() {
        mQueueSize = 0;
    }

    void setQueueSize(int queueSize) {
        this.mQueueSize = queueSize;
    }
}
