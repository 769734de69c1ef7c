/*
 * Keeps the playback state, play mode, play rate and status label reported by an external media
 * app. Each value is set by its own setter and read back by a getter. Getters on unset values fall
 * back to defaults: LOOP_ALL for mode, RATE_NORMAL for rate and 0 for state.
 */
package app.mediadata;

import android.media.session.PlaybackState;

import androidx.annotation.NonNull;

import com.huawei.draleria.externalapps.media.ExternalMediaConstant;

import app.music.MediaUtils;
import app.util3.DraleRiaLog;

/**
 * 来自外部APP的媒体播放状态信息封装类
 */
public class PlayStateData {
    private PlaybackState playbackState;
    private ExternalMediaConstant.MediaPlayMode playMode;
    private ExternalMediaConstant.MediaPlayRate playRate;
    private String stateLabel;

    /**
     * 获取播放模式
     *
     * @return 播放模式id
     */
    public int getPlayMode() {
        if (playMode == null) {
            DraleRiaLog.warn("PlayStateData ", "getPlayMode, mPlayMode is null!");
            return ExternalMediaConstant.MediaPlayMode.LOOP_ALL.getValue();
        }
        return playMode.getValue();
    }

    /**
     * 获取播放速率
     *
     * @return 播放速率
     */
    public int getPlayRate() {
        if (playRate == null) {
            DraleRiaLog.warn("PlayStateData ", "getPlayRate, mPlayRate is null!");
            return ExternalMediaConstant.MediaPlayRate.RATE_NORMAL.getValue();
        }
        return playRate.getValue();
    }

    /**
     * getState
     *
     * @return getState播放状态
     */
    public int getState() {
        if (playbackState == null) {
            DraleRiaLog.warn("PlayStateData ", "getState, mPlaybackState is null!");
            // 0 is returned when no PlaybackState has been set; the platform also uses 0 for
            // STATE_NONE.
            return 0;
        }
        return playbackState.getState();
    }

    /**
     * 获取播放状态中的当前位置
     *
     * @return 当前播放位置
     */
    public int getPlayActions() {
        // Returns the position that MediaUtils derives from the stored state, which may still be
        // null here.
        return MediaUtils.getCurrentPosition(playbackState);
    }

    /**
     * 获取状态文本
     *
     * @return 播放文本状态内容
     */
    public String getStateLabel() {
        // Null until setStateLabel is called.
        return stateLabel;
    }

    /**
     * 设置播放模式
     *
     * @param mode 传入的播放模式
     */
    public void setPlayMode(@NonNull ExternalMediaConstant.MediaPlayMode mode) {
        // The NonNull annotation is not enforced; a null mode makes getPlayMode fall back to
        // LOOP_ALL.
        playMode = mode;
    }

    /**
     * 设置播放速率
     *
     * @param rate 传入的播放速率
     */
    public void setPlayRate(@NonNull ExternalMediaConstant.MediaPlayRate rate) {
        // Likewise, a null rate makes getPlayRate fall back to RATE_NORMAL.
        playRate = rate;
    }

    /**
     * 设置状态文本
     *
     * @param label 收到的状态文本内容
     */
    public void setStateLabel(String label) {
        stateLabel = label;
    }

    /**
     * 更新媒体会话中的播放状态
     *
     * @param state 播放状态对象
     */
    public void setPlaybackState(@NonNull PlaybackState state) {
        playbackState = state;
    }
}
