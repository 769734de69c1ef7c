package com.huawei.hiassistant.platform.base.fullduplex;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex.State;

import java.util.Optional;

/**
 * The full-duplex state of the turns of a session.
 */
public interface FullDuplexStateManagerInterface {
    String getAsrResultByAudioStreamId(String audioStreamId);

    String getContextByAudioStreamId(String audioStreamId);

    String getCurrentAudioStreamId();

    State getCurrentState(InteractionIdInfo interactionIdInfo);

    Optional<InteractionIdInfo> getExitWaitIdInfo();

    Long getTimeoutValueOfDirectivesFinished();

    boolean isFirstDialog(InteractionIdInfo interactionIdInfo);

    boolean isFullDuplexMode();

    boolean needExitFullDuplex();

    boolean needExitFullDuplexByDirectivesFinished();

    boolean needExitFullDuplexByInvalidIntentions();

    void resetState();

    void resetTimeoutState();

    void saveAudioAsrResultMap(String audioStreamId, String asrResult);

    void saveAudioContextMap(String audioStreamId, String context);

    void setCurrentAudioStreamId(String audioStreamId);

    void setExitFullDuplexByDirectivesFinished(boolean isNeedExit);

    void setExitFullDuplexByInvalidIntentions(boolean isNeedExit);

    void setExitWaitIdInfo(InteractionIdInfo interactionIdInfo);

    void setTimeoutValueOfDirectivesFinished(Long newTimeout);

    void switchTo(InteractionIdInfo interactionIdInfo, State aimState);
}
