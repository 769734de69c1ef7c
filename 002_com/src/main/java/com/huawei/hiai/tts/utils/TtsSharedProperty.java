/*
 * Caches TTS options read from the app's default shared preferences in a single lazily created
 * instance. doInit must run first: it sets the environment context and TLog's tag, then reads each
 * option and keeps it only when valid. Until it runs, the getters return false, -1 or empty.
 * TLog.sd reads isOpenSensitiveLogs to decide whether sensitive text is logged.
 */
package com.huawei.hiai.tts.utils;

import com.huawei.ids.pdk.util.EnvironmentUtil;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.tts.config.BaseConfig;

/**
 * TTS configuration which come from Shared Preference
 */
public class TtsSharedProperty {

    private static final String TAG = "TtsSharedProperty";

    private static final String PROP_IS_SAVE_TTS_DATA = "prop_is_save_tts_data";

    private static final String PROP_IS_OPEN_SECURITY_LOG = "prop_is_open_security_log";

    private static final String PROP_STREAM_CHANNEL = "prop_stream_channel";

    private static final String PROP_CONNECT_URL = "prop_connect_url";

    private static final String PROP_CONNECT_DOMAIN = "prop_connect_domain";

    /**
     * Stored integer that means enabled; any other value, such as 1, reads as disabled.
     */
    private static final int SET_PROP_TRUE = 100;

    /**
     * Returned by getStreamChannel when no accepted channel is configured.
     */
    private static final int INVALID_STREAM_CHANNEL = -1;

    private static final String URL_PRE_FIX = "https://";

    private boolean isSaveAudio = false;

    private boolean isOpenSensitiveLogs = false;

    private boolean isStreamChannelEffect = false;

    private boolean isUrlEffect = false;

    private int streamChannel = INVALID_STREAM_CHANNEL;

    private String url = "";

    private String domain = "";

    public void doInit(Context context) {
        EnvironmentUtil.setAppContext(context);
        // The tag is set before this method's first log line so that its messages and all later
        // ones carry the right prefix.
        TLog.initTag();
        TLog.i(TAG, "TtsSharedProperty doInit");
        if (context == null) {
            TLog.w(TAG, "TtsSharedProperty constructor context is null");
            // 给定默认值
            isSaveAudio = false;
            isOpenSensitiveLogs = false;
            isStreamChannelEffect = false;
            isUrlEffect = false;
            streamChannel = INVALID_STREAM_CHANNEL;
            url = "";
            domain = "";
            return;
        }

        // 从share_prfs里面读是否要存音频
        String sharePrfsPackage = SpUtil.getDefaultSharedPreferencesName(context);
        // A missing key reads as 0, which is not 100, so audio saving stays off.
        int isSaveInt = SpUtil.getInt(context, sharePrfsPackage, PROP_IS_SAVE_TTS_DATA, 0);
        isSaveAudio = (isSaveInt == SET_PROP_TRUE);
        TLog.i(TAG, "prop_is_save_tts_data: " + isSaveAudio);

        // 从share_prfs里面读敏感日志开关
        int isOpenLogInt = SpUtil.getInt(context, sharePrfsPackage, PROP_IS_OPEN_SECURITY_LOG, 0);
        isOpenSensitiveLogs = (isOpenLogInt == SET_PROP_TRUE);
        TLog.i(TAG, "prop_is_open_security_log: " + isOpenSensitiveLogs);

        // 从share_prfs里面读通道数
        int channel = SpUtil.getInt(context, sharePrfsPackage, PROP_STREAM_CHANNEL, INVALID_STREAM_CHANNEL);
        // The stored channel is kept only if it is in BaseConfig.getList(); otherwise both the
        // channel and its flag are reset.
        if (BaseConfig.getList().contains(channel)) {
            TLog.i(TAG, "prop_stream_channel effect");
            streamChannel = channel;
            isStreamChannelEffect = true;
        } else {
            streamChannel = INVALID_STREAM_CHANNEL;
            isStreamChannelEffect = false;
        }

        // 从share_prfs里面读url配置
        url = SpUtil.getString(context, sharePrfsPackage, PROP_CONNECT_URL, "");
        domain = SpUtil.getString(context, sharePrfsPackage, PROP_CONNECT_DOMAIN, "");
        if (!TextUtils.isEmpty(url) && url.startsWith(URL_PRE_FIX)
                && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(domain.trim())) {
            TLog.i(TAG, "prop_connect_url effect");
            isUrlEffect = true;
        } else {
            url = "";
            domain = "";
            isUrlEffect = false;
        }
    }

    /**
     * Returns -1 unless doInit accepted a channel; the flag only controls the log line.
     */
    public int getStreamChannel() {
        if (isStreamChannelEffect) {
            TLog.i(TAG, "stream channel from share_prfs");
        }
        return streamChannel;
    }

    public boolean isUrlEffect() {
        if (isUrlEffect) {
            TLog.i(TAG, "url from share_prfs");
        }
        return isUrlEffect;
    }

    public static TtsSharedProperty getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final TtsSharedProperty INSTANCE = new TtsSharedProperty();
    }

    public String getDomain() {
        return this.domain;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isOpenSensitiveLogs() {
        return this.isOpenSensitiveLogs;
    }

    public boolean isSaveAudio() {
        return this.isSaveAudio;
    }


}
