/*
 * Maps a business-flow sub-state to the state the UI should show during full duplex. It uses a
 * static recording flag, which setIsAudioRecording changes only while the state manager reports
 * full-duplex mode.
 */
package com.huawei.hiassistant.platform.base.fullduplex;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.flow.BusinessFlowState;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 全双工子状态映射，将全双工子状态映射成现有的UI状态来处理
 *
 */

public class FullDuplexUiStateUtil {
	private static final String TAG = "FullDuplexUiStateUtil";

	private static volatile boolean isAudioRecording = false;

	public static BusinessFlowState mappingState(BusinessFlowState state, BusinessFlowState subState,
		InteractionIdInfo sessionTurn) {
		BusinessFlowState uiState = subState;
		// An unknown turn yields null, which is not NONE, so it is still mapped; only a turn
		// explicitly at NONE passes its sub-state through unchanged.
		if (FullDuplex.stateManager().getCurrentState(sessionTurn) != FullDuplex.State.NONE) {
			// READYING is kept unless the main state is PSEUDO. Any other sub-state shows as
			// DATA_ACQUISITION while recording, e.g. PSEUDO with READYING while recording gives
			// DATA_ACQUISITION.
			if (subState == BusinessFlowState.READYING && state != BusinessFlowState.PSEUDO) {
				return subState;
			} else if (isAudioRecording) {
				uiState = BusinessFlowState.DATA_ACQUISITION;
			}
		}
		KitLog.debug(TAG, "mappingState originState= {}, uiState= {}", subState, uiState);
		return uiState;
	}

	/**
	 * Set if mic is opening to record voice.
	 *
	 * @param isAudioRecording true is set mic opening, or false to be not
	 */
	public static void setIsAudioRecording(boolean isAudioRecording) {
		// Outside full duplex the call is ignored, so the flag keeps its last value, possibly
		// true, after full duplex ends.
		if (!FullDuplex.stateManager().isFullDuplexMode()) {
			KitLog.error(TAG, "setIsAudioRecording error, not in fullDuplex mode.");
			return;
		}
		FullDuplexUiStateUtil.isAudioRecording = isAudioRecording;
		KitLog.debug(TAG, "isAudioRecording = {}", FullDuplexUiStateUtil.isAudioRecording);
	}

	public static boolean isIsAudioRecording() {
		return isAudioRecording;
	}
}
